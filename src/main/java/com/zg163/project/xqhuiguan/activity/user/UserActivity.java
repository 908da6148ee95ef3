/*
 * Serves the login form and the personal center in one activity, swapping layouts with
 * setContentView. A successful password or QQ login here ends by broadcasting LOGIN_OK, which
 * loginReceiver turns into onLoginOk, and any sender of that action takes the same path. onLoginOk
 * either returns a result code to the caller or shows the center. setLogin and setQQLogin write
 * the session into AppApplication's static fields and are also used by the launch screen's silent
 * re-login.
 */
package com.zg163.project.xqhuiguan.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.zg163.project.xqhuiguan.R;
import com.zg163.project.xqhuiguan.app.AppApplication;
import com.zg163.project.xqhuiguan.base.BaseActivity;
import com.zg163.project.xqhuiguan.http.AjaxCallBack;
import com.zg163.project.xqhuiguan.http.ApiAsyncTask;
import com.zg163.project.xqhuiguan.http.HttpConstants;
import com.zg163.project.xqhuiguan.http.Result;
import com.zg163.project.xqhuiguan.tool.KeeperInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的：未登录时显示登录表单，登录后显示个人中心。以 TYPE 为 true 打开时，登录成功后按 ISBUY 返回结果码。
 */
public class UserActivity extends BaseActivity {
	/**
	 * Action of the login broadcast; the receiver listens for it from onCreate until onDestroy.
	 */
	public static final String LOGIN_OK = "com.zg163.project.xqhuiguan.LOGIN_OK";
	public static final String ISBUY = "is_buy";
	public static final String TYPE = "type";
	private EditText userName;
	private EditText passWord;

	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onLoginOk();
		}
	};

	/**
	 * 登录成功（本页、注册页或绑定页发出 LOGIN_OK）：以 TYPE 打开时按 ISBUY 返回结果码并关闭，否则显示个人中心。
	 */
	private void onLoginOk() {
		if (getIntent().getBooleanExtra(TYPE, false)) {
			// For example ISBUY 2 returns 9000; a missing or unlisted ISBUY sets no result, so the
			// caller sees the default canceled result.
			switch (getIntent().getIntExtra(ISBUY, -1)) {
			case 0:
				setResult(8888);
				break;
			case 1:
				setResult(8889);
				break;
			case 2:
				setResult(9000);
				break;
			case 3:
				setResult(9001);
				break;
			}
			finish();
		} else {
			showUserCenter();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// RECEIVER_NOT_EXPORTED exists from API 33; it keeps other apps' broadcasts out, while
		// this app's own LOGIN_OK still arrives.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(loginReceiver, new IntentFilter(LOGIN_OK), RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(loginReceiver, new IntentFilter(LOGIN_OK));
		}
		if (AppApplication.isLogin) {
			showUserCenter();
		} else {
			showLogin();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; leaving it out would leak the receiver.
		unregisterReceiver(loginReceiver);
		super.onDestroy();
	}

	/**
	 * userName and passWord only point at live fields while this layout is shown; doLogin relies
	 * on them.
	 */
	private void showLogin() {
		setContentView(R.layout.activity_user);
		userName = (EditText) findViewById(R.id.user_name);
		passWord = (EditText) findViewById(R.id.password);
	}

	private void showUserCenter() {
		setContentView(R.layout.activity_user_center);
		((TextView) findViewById(R.id.user_name)).setText(AppApplication.userName);
	}

	public void doBack(View v) {
		finish();
	}

	public void doLogin(View v) {
		// Both are trimmed, then checked username first, so an all-space entry gets the
		// empty-field toast.
		String uName = userName.getText().toString().trim();
		String pWord = passWord.getText().toString().trim();
		if (uName.equals("")) {
			Toast.makeText(this, "请输入您的用户名!", 3000).show();
		} else if (pWord.equals("")) {
			Toast.makeText(this, "请输入您的密码！", 3000).show();
		} else {
			login(uName, pWord);
		}
	}

	private void login(final String username, final String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		ApiAsyncTask.getObject(this, "登录请求中，请稍候...", true, HttpConstants.LOGIN, params, new AjaxCallBack() {
			@Override
			public void receive(Result result) {
				if (result.isSuccess()) {
					try {
						JSONObject jsonObject = new JSONObject(result.getObj().toString());
						if (jsonObject.getString("rs").equals("0")) {
							// rs "0" shows the errcode text from the reply and leaves the form as
							// it is.
							Toast.makeText(UserActivity.this, jsonObject.getString("errcode"), 3000).show();
						} else {
							// The session is written before the broadcast so that showUserCenter,
							// reached through onLoginOk, reads the new userName; the kept pair
							// lets the launch screen log in again next time.
							setLogin(username, password, jsonObject);
							KeeperInfo.keepUserName(UserActivity.this, username);
							KeeperInfo.keepPassword(UserActivity.this, password);
							sendBroadcast(new Intent(LOGIN_OK));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(UserActivity.this, result.getObj().toString(), 3000).show();
				}
			}
		});
	}

	/**
	 * 登录成功的回答（uid、token、secret）连同用户名和密码记入 AppApplication
	 */
	public static void setLogin(String username, String password, JSONObject jsonObject) throws JSONException {
		AppApplication.userName = username;
		AppApplication.password = password;
		AppApplication.userId = jsonObject.getString("uid");
		AppApplication.token = jsonObject.getString("token");
		AppApplication.secret = jsonObject.getString("secret");
		AppApplication.isLogin = true;
	}

	/**
	 * QQ 登录成功的回答（userName、uid、token、secret）记入 AppApplication
	 */
	public static void setQQLogin(JSONObject jsonObject) throws JSONException {
		// userName and uid fall back to "" when absent, while token and secret are required;
		// password is left untouched.
		AppApplication.userName = jsonObject.optString("userName");
		AppApplication.userId = jsonObject.optString("uid");
		AppApplication.token = jsonObject.getString("token");
		AppApplication.secret = jsonObject.getString("secret");
		AppApplication.isLogin = true;
	}

	public void toRegist(View v) {
		startActivity(new Intent(this, RegistActivity.class));
	}

	public void toRegistPhone(View v) {
		startActivity(new Intent(this, RegistPhoneActivity.class));
	}

	public void qqLogin(View v) {
		// The SDK is initialised on each tap before the QQ platform object is built.
		ShareSDK.initSDK(this);
		Platform qq = new QQ(this);
		qq.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				// The platform's stored user id serves as the openid; the request is moved to the
				// UI thread, as are the toasts of the other two callbacks, because it shows
				// progress and may start activities.
				final String openid = platform.getDb().getUserId();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						qqLoginRequest(openid);
					}
				});
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(UserActivity.this, "QQ授权失败，请稍后重试！", 3000).show();
					}
				});
			}

			@Override
			public void onCancel(Platform platform, int action) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(UserActivity.this, "已取消QQ登录", 3000).show();
					}
				});
			}
		});
		// Starts authorisation and the user request; the outcome comes back through the listener
		// set above.
		qq.showUser(null);
	}

	/**
	 * 用 openid 登录；rs 为 "0" 表示该 QQ 尚未绑定账号，转到绑定页面。
	 */
	private void qqLoginRequest(final String openid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openid);
		ApiAsyncTask.getObject(this, "登录请求中，请稍候...", true, HttpConstants.QQLOGIN, params, new AjaxCallBack() {
			@Override
			public void receive(Result result) {
				if (result.isSuccess()) {
					try {
						JSONObject jsonObject = new JSONObject(result.getObj().toString());
						// With rs "0" the openid is passed to BindQQActivity under OPENIND;
						// otherwise it is kept through KeeperInfo, the session is set, and only
						// then does LOGIN_OK go out.
						if (jsonObject.getString("rs").equals("0")) {
							Intent intent = new Intent(UserActivity.this, BindQQActivity.class);
							intent.putExtra(BindQQActivity.OPENIND, openid);
							startActivity(intent);
						} else {
							KeeperInfo.keepOpenId(UserActivity.this, openid);
							setQQLogin(jsonObject);
							sendBroadcast(new Intent(LOGIN_OK));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(UserActivity.this, result.getObj().toString(), 3000).show();
				}
			}
		});
	}

	/**
	 * The type string, "topic", "reply" or "favorite" from the three buttons below, goes under
	 * UserTopicListActivity.TOPIC.
	 */
	private void openTopicList(String type) {
		Intent intent = new Intent(this, UserTopicListActivity.class);
		intent.putExtra(UserTopicListActivity.TOPIC, type);
		startActivity(intent);
	}

	public void myTopic(View v) {
		openTopicList("topic");
	}

	public void myReply(View v) {
		openTopicList("reply");
	}

	public void myFavorite(View v) {
		openTopicList("favorite");
	}

	public void changePassword(View v) {
		startActivity(new Intent(this, ChangePwordActivity.class));
	}

	public void logout(View v) {
		// Calls KeeperInfo.clearInfo, resets every session field of AppApplication to its empty
		// value, then switches this same activity back to the login form.
		KeeperInfo.clearInfo(this);
		AppApplication.isLogin = false;
		AppApplication.userName = "";
		AppApplication.password = "";
		AppApplication.userId = "";
		AppApplication.token = "";
		AppApplication.secret = "";
		showLogin();
	}
}
