/*
 * Changes the logged-in user's password. changePassword checks the three trimmed fields: all
 * filled, each 6 to 20 characters long, and the new one equal to its confirmation. change then
 * posts the old and new passwords with the app-wide token and secret. On success the new password
 * is stored through KeeperInfo and the activity finishes with result 8888.
 */
package com.zg163.project.xqhuiguan.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zg163.project.xqhuiguan.R;
import com.zg163.project.xqhuiguan.app.AppApplication;
import com.zg163.project.xqhuiguan.base.BaseActivity;
import com.zg163.project.xqhuiguan.http.AjaxCallBack;
import com.zg163.project.xqhuiguan.http.ApiAsyncTask;
import com.zg163.project.xqhuiguan.http.Result;
import com.zg163.project.xqhuiguan.tool.KeeperInfo;
import com.zg163.project.xqhuiguan.tool.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwordActivity extends BaseActivity{
	private EditText oldPword;
	private EditText newPword;
	private EditText confirmPword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_word);
		oldPword = (EditText) findViewById(R.id.old_password);
		newPword = (EditText) findViewById(R.id.new_password);
		confirmPword = (EditText) findViewById(R.id.confirm_password);
	}
	/**
	 * 密码修改
	 * @param v
	 */
	public void changePassword(View v) {
		// Trimming means spaces at either end are neither counted nor sent: " abcdef " becomes
		// "abcdef", which passes the length check.
		String oldpassword = oldPword.getText().toString().trim();
		String password = newPword.getText().toString().trim();
		String confirmpassword = confirmPword.getText().toString().trim();
		// 检查三项密码是否有未填写的
		if (oldpassword.equals("")||password.equals("")||confirmpassword.equals("")){
			Toast.makeText(ChangePwordActivity.this, "请输入完整信息！", 3000).show();
		} else if (oldpassword.length() < 6
				|| oldpassword.length() > 20||password.length() < 6
				|| password.length() > 20||confirmpassword.length() < 6
				|| confirmpassword.length() > 20) {
			// Any field outside 6 to 20 characters fails here; for example, "abc12" has 5
			// characters.
			Toast.makeText(ChangePwordActivity.this, "密码格式错误！", 3000)
					.show();

		}else if(!password.equals(confirmpassword)){
			// Reached only when all three lengths are valid, so a mismatch toast always refers to
			// passwords of acceptable length.
			Toast.makeText(ChangePwordActivity.this, "确认密码错误！", 3000).show();
		}else {
			// 三项密码长度均在6到20之间且确认密码一致，提交修改
				change(oldpassword,password);
			}
		
	}
	
	/**
	 * Sends the update with type "password". password is final because the callback stores it
	 * after the server accepts it.
	 */
	private void change(String oldpassword,final String password) {
		Map<String,String> params = new HashMap<String,String>();
		 params.put("type", "password");
		 params.put("oldPassword", oldpassword);
		 params.put("newPassword", password);
		 params.put("token", AppApplication.token);
		 params.put("secret", AppApplication.secret);
		ApiAsyncTask.getObject(this, "修改请求中，请稍等...", true,"/apk/app/web/?r=user/updateuserinfo", params,
		         new AjaxCallBack() {
		      @Override
		      public void receive(Result result) {
		        if (result.isSuccess()) {
		          LogUtil.e("","result is --------"+result.getObj().toString());
		          String resultsString = result.getObj().toString();
		          try {
		            JSONObject jobject = new JSONObject(resultsString);
		            // rs "0" means the server refused; the errcode string is shown as is and the
		            // screen stays open.
		            if(jobject.getString("rs").equals("0")){
		            	Toast.makeText(ChangePwordActivity.this, jobject.getString("errcode"), 3000).show();
		            	
		            }else{
		            	Toast.makeText(ChangePwordActivity.this, "密码修改成功！", 3000).show();
		            	// Keeps the locally stored password in step with the one just accepted by
		            	// the server.
		            	KeeperInfo.keepPassword(ChangePwordActivity.this, password);
		            	// Result code 8888 tells the calling activity that the change succeeded.
		            	ChangePwordActivity.this.setResult(8888);
		            	ChangePwordActivity.this.finish();
		            }
		          } catch (JSONException e) {
		            e.printStackTrace();
		          }
		        }else{
		        	 // When the request itself fails, the text of the result object is shown
		        	 // instead.
		        	 Toast.makeText(ChangePwordActivity.this, result.getObj().toString(), 3000).show();
		        }
		      }
		    });
	}
	
	public void doBack(View v) {
		finish();
	}
}
