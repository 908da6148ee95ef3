/*
 * Runs the email registration screen, which also completes a QQ account binding when an open id
 * arrives in the launching intent. doRegist checks the form, then takes one of two chains of async
 * requests. Without an open id it calls registe, then login on success. With one it calls bind,
 * then getQQInfro. Each callback parses the response JSON, treats an "rs" value of "0" as a server
 * refusal, and on success writes login state into AppApplication's static fields, broadcasts
 * UserActivity.LOGIN_OK and finishes. The shared fields openId and gender choose the branch and
 * carry the selected gender.
 */
package com.zg163.project.xqhuiguan.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity {
	private EditText email;
	private EditText userName;
	private EditText passWord;
	private EditText passWordAgain;
	private LinearLayout genderLayout;
	private View genderLine;
	private RadioGroup genderGroup;
	/**
	 * Replaced in onCreate by the intent extra, which can be null. A non-empty value sends
	 * doRegist down the QQ bind path.
	 */
	private String openId = "";
	/**
	 * Starts at 0, so onCreate checks the first radio child. The listener keeps it at 0, 1 or 2,
	 * and only bind sends it to the server.
	 */
	private int gender = 0;//index of the checked gender radio button

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getStringExtra returns null when the extra is absent, which is why the check below tests
		// for null as well as empty.
		openId = this.getIntent().getStringExtra(BindQQActivity.OPENIND);
		setContentView(R.layout.activity_regist);
		email = (EditText) findViewById(R.id.email);
		userName = (EditText) findViewById(R.id.user_name);
		passWord = (EditText) findViewById(R.id.password);
		passWordAgain = (EditText) findViewById(R.id.password_again);
		genderLayout = (LinearLayout) findViewById(R.id.gender_layout);
		genderLine = findViewById(R.id.gender_line);
		genderGroup = (RadioGroup) findViewById(R.id.gender_group);
		// Gender is only sent by bind, so its row and divider are hidden for a plain registration.
		if (openId == null || openId.equals("")) {
			genderLayout.setVisibility(View.GONE);
			genderLine.setVisibility(View.GONE);
		}
		RadioButton button = (RadioButton) genderGroup.getChildAt(gender);
		button.setChecked(true);
		genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each radio id to the number later sent as the gender. Any other id leaves
				// gender unchanged.
				switch (checkedId) {
				case R.id.radio_01:
					gender = 0;
					break;
				case R.id.radio_02:
					gender = 1;
					break;
				case R.id.radio_03:
					gender = 2;
					break;

				default:
					break;
				}
			}
		});
	}

	public void doBack(View v){
		finish();
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, each with its own toast. The
	 * order is: empty fields, password length, password match, email format.
	 */
	public void doRegist(View v){
		String emailString = email.getText().toString().trim();
		String usernameString = userName.getText().toString().trim();
		String passwordString = passWord.getText().toString().trim();
		String passwrodagainString  = passWordAgain.getText().toString().trim();
		// Every field is trimmed first, so input made only of spaces counts as empty.
		if(emailString.equals("")||usernameString.equals("")||passwordString.equals("")||passwrodagainString.equals("")){
			Toast.makeText(this, "请填写完整的注册信息！", 3000).show();
		}else{
			// The allowed length is 6 to 20 inclusive. "abc12" (5 characters) is rejected, and a
			// 20-character password passes.
			if(passwordString.length()<6||passwordString.length()>20){
				Toast.makeText(this, "密码格式错误，请重新输入！", 3000).show();
			}else{
				if(!passwordString.equals(passwrodagainString)){
					Toast.makeText(this, "密码错误，请重新输入！", 3000).show();
				}else{
					if(isEmail(emailString)){
						// When open id is non-empty, bind is called with gender as a string; for
						// example, the third radio gives "2". Otherwise a plain registration is
						// sent.
						if (openId != null && !openId.equals("")) {
							bind(usernameString, passwordString, emailString, openId,gender+"");
						}else{
							registe(emailString, usernameString, passwordString);
						}
					}else{
						Toast.makeText(this, "邮箱格式不正确！", 3000).show();
					}
				}
			}
		}
	}
	
	/**
	 * Posts the new account, and if the server accepts it, logs straight in with the same
	 * credentials.
	 */
	private void registe(final String email,final String username,final String password){
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		params.put("email", email);
		ApiAsyncTask.getObject(this, "注册请求中，请稍等...", true, "/apk/app/web/?r=user/register", params, new AjaxCallBack() {
			@Override
			public void receive(Result result) {
				if(result.isSuccess()){
					LogUtil.e("", "result is --------"+result.getObj().toString());
					String resultsString = result.getObj().toString();
					try {
						JSONObject jsonObject = new JSONObject(resultsString);
						// Only "rs" equal to "0" is treated as failure, and its message comes from
						// "errcode". A missing key throws JSONException, which is caught and only
						// printed, so the user sees nothing.
						if(jsonObject.getString("rs").equals("0")){
							Toast.makeText(RegistActivity.this, jsonObject.getString("errcode"), 3000).show();
						}else{
							try {
								// login is asynchronous, so the success toast below appears before
								// the login response arrives.
								login(username,password);
							} catch (Exception e) {
								e.printStackTrace();
							}
							Toast.makeText(RegistActivity.this, "注册成功！", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(RegistActivity.this, result.getObj().toString(), 3000).show();
				}
			}
		});
	}
	/**
	 * Signs in after registration. On acceptance it stores the session globally and on disk, then
	 * closes the screen.
	 */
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
						// A refused login just closes the screen with no message, although the
						// account was already created.
						if(jsonObject.getString("rs").equals("0")){
							finish();
						}else{
							// Session values go into AppApplication statics for the rest of the
							// app. The LOGIN_OK broadcast notifies listeners, and KeeperInfo
							// persists the username and password.
							AppApplication.userName=username;
							AppApplication.password=password;
							AppApplication.userId=jsonObject.getString("uid");
							AppApplication.token=jsonObject.getString("token");
							AppApplication.secret=jsonObject.getString("secret");
							AppApplication.isLogin = true;
							Intent intent = new Intent(UserActivity.LOGIN_OK);
							sendBroadcast(intent);
							KeeperInfo.keepUserName(RegistActivity.this, username);
							KeeperInfo.keepPassword(RegistActivity.this, password);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(RegistActivity.this, result.getObj().toString(), 3000).show();
				}
			}
		});
		
	}
	
	/**
	 * Registers an account tied to the QQ open id and gender. An accepted response continues into
	 * getQQInfro.
	 */
	private void bind(final String username,final String password,String email,final String openId,String gender) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		params.put("email", email);
		params.put("oauthToken", "");
		params.put("openId", openId);
		params.put("gender", gender);
		ApiAsyncTask.getObject(this, "注册请求中，请稍等...", true, "/apk/app/web/?r=user/saveqq", params, new AjaxCallBack() {
			@Override
			public void receive(Result result) {
				if(result.isSuccess()){
					LogUtil.e("", "result is --------received");
					String resultsString = result.getObj().toString();
					try {
						JSONObject jsonObject = new JSONObject(resultsString);
						if(jsonObject.getString("rs").equals("0")){
							Toast.makeText(RegistActivity.this, jsonObject.getJSONObject("head").getString("errInfo"), 3000).show();
						}else{
							// Passes on the token and secret that the bind response returned.
							// getQQInfro needs them to sign in with the open id.
							getQQInfro(openId,jsonObject.getString("token"),jsonObject.getString("secret"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	public boolean isEmail(String email){
		String str="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return  m.matches();
	}
	
	/**
	 * Signs in with the open id and the bind credentials. On success it saves the open id and
	 * login state and returns to the caller.
	 */
	private void getQQInfro(final String opend_id,String token,String secret) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", opend_id);
		params.put("token", token);
		params.put("secret", secret);
		ApiAsyncTask.getObject(this, "登录信息请求中，请稍\ufffd?...", false, "/apk/app/web/?r=user/qqlogin", params, new AjaxCallBack() {

			@Override
			public void receive(Result result) {
				if(result.isSuccess()){
					LogUtil.e("", "result is --------received");
					String resultsString = result.getObj().toString();
					try {
						JSONObject jsonObject = new JSONObject(resultsString);
						if(jsonObject.getString("rs").equals("0")){
							Toast.makeText(RegistActivity.this, jsonObject.getJSONObject("head").getString("errInfo"), 3000).show();
							// A refused QQ login also clears the stored QQ info through
							// KeeperInfo.
							KeeperInfo.clearQQInfo(RegistActivity.this);
						}else{
							KeeperInfo.keepOpenId(RegistActivity.this, opend_id);
							AppApplication.isLogin = true;
							AppApplication.token=jsonObject.getString("token");
							AppApplication.secret=jsonObject.getString("secret");
							Intent intent = new Intent(UserActivity.LOGIN_OK);
							sendBroadcast(intent);
							// Result code 11000 is delivered to the launching activity's
							// onActivityResult before this screen finishes.
							setResult(11000);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
}
