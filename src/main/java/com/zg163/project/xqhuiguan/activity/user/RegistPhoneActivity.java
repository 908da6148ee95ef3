/*
 * Runs the phone number registration screen. The user requests an SMS code, then submits the phone
 * number, code, username and password. getSms asks the server for a code, and on success starts or
 * restarts a 60-second countdown on the request button. MyThread drives the countdown with one
 * message per second to the Handler, which updates the button on the UI thread. doRegist checks
 * the fields and calls registPhone, which logs in on success. login stores the session in
 * AppApplication statics, broadcasts UserActivity.LOGIN_OK and finishes. onDestroy interrupts the
 * timer thread so its loop ends.
 */
package com.zg163.project.xqhuiguan.activity.user;

import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zg163.project.xqhuiguan.R;
import com.zg163.project.xqhuiguan.app.AppApplication;
import com.zg163.project.xqhuiguan.base.BaseActivity;
import com.zg163.project.xqhuiguan.http.AjaxCallBack;
import com.zg163.project.xqhuiguan.http.ApiAsyncTask;
import com.zg163.project.xqhuiguan.http.MyHttpService;
import com.zg163.project.xqhuiguan.http.Result;
import com.zg163.project.xqhuiguan.tool.KeeperInfo;
import com.zg163.project.xqhuiguan.tool.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistPhoneActivity extends BaseActivity {
	private EditText phone;
	private EditText code;
	private EditText password;
	private TextView getVerify;
	private EditText uname;
	private String phoneString;
	/**
	 * Created once in onCreate and started on the first accepted code request. A Java Thread can
	 * only be started once, so later requests reuse the running thread.
	 */
	private Thread thread;
	/**
	 * Seconds left on the countdown. getSms resets it to 60, and the handler lowers it by one per
	 * tick.
	 */
	private int recLen = 60;
	private ContentObserver mObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_phone);
		phone = (EditText)findViewById(R.id.phone_num_show);
		code = (EditText)findViewById(R.id.verify_num);
		password = (EditText)findViewById(R.id.regist_password);
		getVerify  = (TextView)findViewById(R.id.get_verify);
		uname = (EditText)findViewById(R.id.regist_uname);
		thread = new Thread(new MyThread());
	}

	public void getCode(View v){
		phoneString = phone.getText().toString().trim();
		// Only the trimmed length is checked, which must be exactly 11 characters; the characters
		// themselves are not validated.
		if(phoneString.length()!=11){
			Toast.makeText(this, "手机格式不正确！", 3000).show();
		}else{
			// 没有网络时请求不会发出，按钮保持可用
			getVerify.setClickable(!MyHttpService.isOpenNetwork(this));
			getSms(phoneString);
		}
	}
	
	public void doBack(View v){
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Interrupting wakes the sleep inside MyThread, whose catch returns and ends the loop. It
		// has no effect if the thread was never started.
		thread.interrupt();
		super.onDestroy();
	}
	
	private void getSms(String mobile){
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		ApiAsyncTask.getObject(this, "注册请求中，请稍等...", false, "/apk/app/web/?r=app/getcodenew", params, new AjaxCallBack() {

			@Override
			public void receive(Result result) {
				if(result.isSuccess()){
					LogUtil.e("", "result is --------"+result.getObj().toString());
					String resultsString = result.getObj().toString();
					try {
						JSONObject jsonObject = new JSONObject(resultsString);
						if(jsonObject.getString("rs").equals("0")){
							Toast.makeText(RegistPhoneActivity.this, jsonObject.getJSONObject("head").getString("errInfo"), Toast.LENGTH_LONG).show();
					    	((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0,  InputMethodManager.HIDE_NOT_ALWAYS); 
							getVerify.setClickable(true);
						}else{
							// If the thread is already ticking, starting it again is skipped.
							// Resetting recLen below is enough to restart the countdown.
							if(!thread.isAlive()){
								thread.start();
							}
							recLen=60;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						getVerify.setClickable(true);
					}
				}else{
					Toast.makeText(RegistPhoneActivity.this, result.getObj().toString(), 3000).show();
					getVerify.setClickable(true);
				}
			}
			
		});
	}
	
	public void doRegist(View v){
		// Unlike getCode, these values are not trimmed, so a phone entry made of spaces passes the
		// empty check.
		phoneString = phone.getText().toString();
		String verifyString = code.getText().toString();
		String pWord = password.getText().toString();
		String unameString = uname.getText().toString();
		if(phoneString.equals("")){
			Toast.makeText(this, "请输入手机号码！", 3000).show();
		}else{
			if(unameString.equals("")){
				Toast.makeText(this, "请输入登录帐号！", 3000).show();
			}else{
				if(verifyString.equals("")){
					Toast.makeText(this, "请输入短信验证码！", 3000).show();
				}else{
					if(pWord.equals("")){
						Toast.makeText(this, "请输入登录密码！", 3000).show();
					}else{
						registPhone(phoneString, verifyString, pWord,unameString);
					}
				}
			}	
		}
	}
	
	public class MyThread implements Runnable {
		@Override
		public void run() {
			// Sends a tick every second until interrupted. It keeps sending ticks after the
			// countdown reaches 0, which keeps the button in its ready state.
			while (true) {
				try {
					Thread.sleep(1000); // 线程暂停1秒，单位毫秒
					Message message = new Message();
					message.what = 1; // 发送消息
					handler.sendMessage(message); // 需要senMessage方法，才能执行handleMessage方法
				} catch (InterruptedException e) {
					return; // 页面关闭时停止计时
				}
			}
		}
	}
	/**
	 * Created with the activity, so it is bound to the main looper. handleMessage therefore runs
	 * on the UI thread and can touch views.
	 */
	final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
	        super.handleMessage(msg);
            switch (msg.what) {
	            case 1:
	            	// Starting from 60, the first tick shows 59 and the sixtieth shows 0. The
	            	// sixty-first tick re-enables the button and restores its colour.
	            	if (recLen != 0) {
	            		recLen--;
	            		getVerify.setText("获取验证码(" + (recLen) + ")");
	            		getVerify.setClickable(false);
	            		getVerify.setBackgroundColor(Color.parseColor("#bbbbbb"));
	            	} else {
	            		getVerify.setText("重新获取验证码");
	            		getVerify.setClickable(true);
	            		getVerify.setBackgroundColor(getResources().getColor(R.color.title_bg));
	            	}
	            	break;
            	default:
            		break;
            }
        }
	};
	
	private void registPhone(String mobile,String code,String password,String unameString){
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", unameString);
		params.put("password", password);
		params.put("email", "1");//此参数固定传1
		params.put("mobile", mobile);
		params.put("code", code);
		params.put("type", "mregister");//手机注册此参数固定为mregister
		ApiAsyncTask.getObject(this, "注册请求中，请稍等...", false, "/apk/app/web/?r=user/register", params, new AjaxCallBack() {
			@Override
			public void receive(Result result) {
				if(result.isSuccess()){
					LogUtil.e("", "result is --------"+result.getObj().toString());
					String resultsString = result.getObj().toString();
					try {
						JSONObject jsonObject = new JSONObject(resultsString);
						if(jsonObject.getString("rs").equals("0")){
							Toast.makeText(RegistPhoneActivity.this, jsonObject.getJSONObject("head").getString("errInfo"), Toast.LENGTH_LONG).show();
						}else{
							// login runs asynchronously, so the success toast shows before the
							// login response arrives.
							login(unameString,password);
							Toast.makeText(RegistPhoneActivity.this, "用户注册成功！", 3000).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(RegistPhoneActivity.this, result.getObj().toString(), 3000).show();
				}
			}
		});
	}
	
	private void login(final String username, final String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		ApiAsyncTask.getObject(this, "登录请求中，请稍等...", false, "/apk/app/web/?r=user/login", params, new AjaxCallBack() {
			@Override
			public void receive(Result result) {
				if(result.isSuccess()){
					LogUtil.e("", "result is --------received");
					String resultsString = result.getObj().toString();
					try {
						JSONObject jsonObject = new JSONObject(resultsString);
						// A refused login closes the screen without a message, even though
						// registration succeeded.
						if(jsonObject.getString("rs").equals("0")){
							finish();
						}else{
							// The broadcast is sent before the username, uid, token and secret are
							// copied into AppApplication; they are set later in this same
							// callback.
							AppApplication.isLogin = true;
							Intent intent = new Intent(UserActivity.LOGIN_OK);
							sendBroadcast(intent);
							KeeperInfo.keepUserName(RegistPhoneActivity.this, username);
							KeeperInfo.keepPassword(RegistPhoneActivity.this, password);
							AppApplication.userName=username;
							AppApplication.password=password;
							AppApplication.userId=jsonObject.getString("uid");
							AppApplication.token=jsonObject.getString("token");
							AppApplication.secret=jsonObject.getString("secret");
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(RegistPhoneActivity.this, result.getObj().toString(), 3000).show();
				}
			}
		});
		
	}
	
}
