/*
 * Links an open id, received as an intent extra, to an existing account. onBind checks the two
 * fields, login posts the username and password, and on success getQQInfro posts the open id with
 * the returned token and secret. Success there stores the open id, sets the app-wide login state,
 * broadcasts UserActivity.LOGIN_OK and closes the screen. With no account, registBind starts
 * RegistActivity with the same open id, and a matching result also closes this screen. Leaving
 * while still not logged in clears the stored open-id data.
 */
package com.zg163.project.xqhuiguan.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.zg163.project.xqhuiguan.R;
import com.zg163.project.xqhuiguan.app.AppApplication;
import com.zg163.project.xqhuiguan.base.BaseActivity;
import com.zg163.project.xqhuiguan.http.AjaxCallBack;
import com.zg163.project.xqhuiguan.http.ApiAsyncTask;
import com.zg163.project.xqhuiguan.http.Result;
import com.zg163.project.xqhuiguan.tool.KeeperInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindQQActivity extends BaseActivity {
	/**
	 * Extra key used both to read the incoming open id and to forward it to RegistActivity.
	 */
	public static String OPENIND = "open_id";
	private EditText userName;
	private EditText passWord;
	/**
	 * Replaced in onCreate; getStringExtra gives null if the launching Intent had no such extra.
	 */
	private String openid = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_bind);
     	ShareSDK.initSDK(this);
		openid = getIntent().getStringExtra(BindQQActivity.OPENIND);
		userName = (EditText) findViewById(R.id.user_name);
		passWord = (EditText) findViewById(R.id.password);
	}
    	
    @Override
        public void onDestroy() {
    	// 未绑定就离开时才清除QQ授权，绑定成功后保留
    	if (!AppApplication.isLogin)
    		KeeperInfo.clearQQInfo(BindQQActivity.this);
        super.onDestroy();
        }
	/**
	 * 顶部导航条的返回按钮被点击的时候
	 * 
	 * @param v
	 */
	public void doBack(View v) {
		finish();
	}

	/**
	 * 当立即绑定定按钮被点击的时候
	 * 
	 * @param v
	 */
	public void onBind(View v) {
		
		String uName = userName.getText().toString();
		String pWord = passWord.getText().toString();
		// Only one toast is shown per tap, the username check first. The fields are not trimmed,
		// so a lone space counts as filled in.
		if (uName.equals("") )  {
			Toast.makeText(this, "请输入您的用户名!", 3000).show();
		}else if(pWord.equals("")){
			// 否则Toast提示用户
			Toast.makeText(this, "请输入您的密码！", 3000).show();
		}else {
		
			try {
				login(uName, pWord);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 当在没有账号的时候，进行注册操作
	 * 
	 * @param v
	 */
	public void registBind(View v) {
		Intent it = new Intent();
		it.setClass(this, RegistActivity.class);
		it.putExtra(OPENIND, openid);
		// Request code 1100 is matched in onActivityResult.
		startActivityForResult(it, 1100);
	}
	
	private void login(String username,String password){
		Map<String,String> params = new HashMap<String,String>();
		 params.put("username", username);
		 params.put("password", password);
		 // The token and secret in this response are not stored app-wide; they are only passed on
		 // to getQQInfro.
		 params.put("type", "login");
		 ApiAsyncTask.getObject(this, "登录请求中，请稍候...", true,"/apk/app/web/?r=user/login", params,
		         new AjaxCallBack() {
		      @Override
		      public void receive(Result result) {
		        if (result.isSuccess()) {
		          String resultsString = result.getObj().toString();
		          try {
		            JSONObject jobject = new JSONObject(resultsString);
		            // rs "0" means login failed: the server's head.errInfo is shown and no binding
		            // request is sent.
		            if(jobject.getString("rs").equals("0")){
		            	Toast.makeText(BindQQActivity.this,jobject.getJSONObject("head").getString("errInfo"), 3000).show();
		            }else{
		            	getQQInfro(openid,jobject.getString("token"),jobject.getString("secret"));
		            }
		          } catch (JSONException e) {
		            e.printStackTrace();
		          }
		        }
		      }
		    });
	}
	/**
	 * Second step of the bind. Its response decides whether the stored open-id data is cleared or
	 * kept and whether the app-wide token and secret are replaced.
	 */
	private void getQQInfro(final String opend_id, String token, String secret) {
		Map<String,String> params = new HashMap<String,String>();
		 params.put("openid", opend_id);
		 params.put("token", token);
		 params.put("secret", secret);
		 ApiAsyncTask.getObject(this, "登录信息请求中，请稍\ufffd?...", false,"/apk/app/web/?r=user/qqlogin", params,
		         new AjaxCallBack() {
		      @Override
		      public void receive(Result result) {
		        if (result.isSuccess()) {
		          String resultsString = result.getObj().toString();
		          try {
		            JSONObject jobject = new JSONObject(resultsString);
		           
		            if(jobject.getString("rs").equals("0")){
		            	Toast.makeText(BindQQActivity.this,jobject.getJSONObject("head").getString("errInfo"), 3000).show();
		            	KeeperInfo.clearQQInfo(BindQQActivity.this);
		            }else{
		            	KeeperInfo.keepOpenId(BindQQActivity.this, opend_id);
		            	// Setting isLogin before finish makes the onDestroy check skip
		            	// clearQQInfo, so the data kept by keepOpenId survives.
		            	AppApplication.isLogin = true;
		            	AppApplication.token = jobject.getString("token");
		            	AppApplication.secret = jobject.getString("secret");
		            	Intent it = new Intent(UserActivity.LOGIN_OK);
		            	sendBroadcast(it);
		            	finish();
		            
		            }
		          } catch (JSONException e) {
		            e.printStackTrace();
		          }
		        }
		      }
		    });
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 11000 for request 1100 closes this screen as well; any other result
		// leaves it open.
		if (requestCode == 1100 && resultCode == 11000) {
			finish();
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}
}
