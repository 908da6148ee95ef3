/*
 * Marks the app as launched and quietly restores the previous session. The stored username and
 * password are sent to LOGIN, or, lacking either, a stored openid is sent to QQLOGIN. A good reply
 * fills AppApplication through UserActivity's setLogin or setQQLogin. No progress is shown and
 * failed requests are dropped. openTab maps the bottom buttons to their screens.
 */
package com.zg163.project.xqhuiguan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zg163.project.xqhuiguan.activity.bbs.BBSActivity;
import com.zg163.project.xqhuiguan.activity.bbs.BBSSearchListActivity;
import com.zg163.project.xqhuiguan.activity.events.EventsActivity;
import com.zg163.project.xqhuiguan.activity.user.UserActivity;
import com.zg163.project.xqhuiguan.app.AppApplication;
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
 * 启动页：记录已启动，用保存的账号（或 QQ 的 openid）在后台重新登录，底部按钮打开各个栏目。
 */
public class XqtgTabHomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		AppApplication.hasLaunch = true;
		final String username = KeeperInfo.readUserName(this);
		final String password = KeeperInfo.readPassword(this);
		String openid = KeeperInfo.readOpenId(this);
		// 没有保存用户名和密码、但保存了 openid 时（QQ 登录的用户），用 openid 重新登录
		final boolean byQQ = username.equals("") || password.equals("");
		// Neither a full account pair nor an openid is stored, so no request is made.
		if (byQQ && openid.equals("")) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		if (byQQ) {
			params.put("openid", openid);
		} else {
			params.put("username", username);
			params.put("password", password);
		}
		ApiAsyncTask.getObject(this, "", false, byQQ ? HttpConstants.QQLOGIN : HttpConstants.LOGIN, params, new AjaxCallBack() {
			@Override
			public void receive(Result result) {
				if (result.isSuccess()) {
					try {
						JSONObject jsonObject = new JSONObject(result.getObj().toString());
						// With rs "0" a QQ attempt calls KeeperInfo.clearQQInfo, while a rejected
						// password login leaves everything as it was.
						if (jsonObject.getString("rs").equals("0")) {
							if (byQQ) {
								KeeperInfo.clearQQInfo(XqtgTabHomeActivity.this);
							}
						} else if (byQQ) {
							UserActivity.setQQLogin(jsonObject);
						} else {
							UserActivity.setLogin(username, password, jsonObject);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 底部栏目按钮被点击的时候，打开对应的页面
	 * 
	 * @param v
	 */
	public void openTab(View v) {
		Class<?> cls;
		switch (v.getId()) {
		case R.id.menu_tab_category:
			cls = BBSActivity.class;
			break;
		case R.id.menu_tab_cart:
			cls = EventsActivity.class;
			break;
		case R.id.menu_tab_more:
			cls = BBSSearchListActivity.class;
			break;
		case R.id.menu_tab_personal:
			cls = UserActivity.class;
			break;
		default:
			// Every other view id falls through to MainActivity.
			cls = MainActivity.class;
		}
		startActivity(new Intent(this, cls));
	}
}
