/*
 * Exercises sign-in under Robolectric: re-login on launch from saved credentials or a QQ openid,
 * the login and registration forms, SMS registration, QQ login and binding, the user center lists
 * and password change. fill and click drive the forms by finding a clickable TextView by its label
 * in the window's view tree. Outcomes are read from AppApplication's static login fields,
 * KeeperInfo's saved values, toasts and started intents. get calls server routes directly to
 * prepare accounts or check results, and fresh makes user names that do not clash on the shared
 * server. QQ authorisation is controlled through QQ.setTestOpenId.
 */
package com.zg163.project.xqhuiguan;

import static com.zg163.project.xqhuiguan.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;

import com.zg163.project.xqhuiguan.activity.user.*;
import com.zg163.project.xqhuiguan.app.AppApplication;
import com.zg163.project.xqhuiguan.http.MyHttpService;
import com.zg163.project.xqhuiguan.tool.KeeperInfo;
import com.zg163.project.xqhuiguan.view.XListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Re-login at launch, login, registrations, QQ login and bind, Me when logged in. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {
	/**
	 * Field ids in the order fill types its texts.
	 */
	private static final int[] LOGIN = { R.id.user_name, R.id.password }, REGIST = { R.id.email, R.id.user_name, R.id.password, R.id.password_again };
	/**
	 * Shared across this class's tests; keeps names made in the same millisecond apart.
	 */
	private static int seq;

	@Test
	public void launcherLogsInAgainWithSavedNameAndPasswordOrOpenId() throws Exception {
		login(null, null);
		// With a saved name and password, the launcher logs in again on its own.
		KeeperInfo.keepUserName(RuntimeEnvironment.getApplication(), "tester");
		KeeperInfo.keepPassword(RuntimeEnvironment.getApplication(), "123456");
		start(XqtgTabHomeActivity.class, new Intent());
		waitFor(() -> AppApplication.isLogin);
		assertEquals("tester|123456|1", AppApplication.userName + "|" + AppApplication.password + "|" + AppApplication.userId);

		// a QQ user saved only the openid: bound -> logged in with its user name; unbound -> the QQ account is cleared
		String name = fresh(), openid = "qq" + name;
		serverRegister(name);
		login(name, "abcdef");
		get("user/qqlogin", "openid", openid, "token", AppApplication.token, "secret", AppApplication.secret);
		login(null, null);
		// Only the openid is left saved, so the launcher has to log in by QQ.
		KeeperInfo.clearInfo(RuntimeEnvironment.getApplication());
		KeeperInfo.keepOpenId(RuntimeEnvironment.getApplication(), openid);
		start(XqtgTabHomeActivity.class, new Intent());
		waitFor(() -> AppApplication.isLogin);
		assertEquals(name, AppApplication.userName);

		login(null, null);
		KeeperInfo.keepOpenId(RuntimeEnvironment.getApplication(), "qq-unbound");
		// For an openid with no bound account, the launcher drops the QQ account. In the QQ test
		// class removeAccount nulls the openid, and the wait below polls for exactly that.
		QQ.setTestOpenId("qq-unbound");
		start(XqtgTabHomeActivity.class, new Intent());
		waitFor(() -> new QQ(null).getDb().getUserId() == null);
		assertFalse(AppApplication.isLogin);
	}

	@Test
	public void loginFormLogsInAndSavesThenLogoutClears() {
		login(null, null);
		UserActivity a = start(UserActivity.class, new Intent());
		fill(a, "登录", LOGIN, "tester", "123456");
		waitFor(() -> screenText(a).contains("退出登录"));
		assertTrue(AppApplication.isLogin && screenText(a).contains("tester") && !AppApplication.secret.isEmpty());
		assertEquals("tester|123456|1", AppApplication.userName + "|" + AppApplication.password + "|" + AppApplication.userId);
		assertEquals("tester|123456", saved(a));
		click(a, "退出登录");
		assertFalse(AppApplication.isLogin);
		// Both saved values read back empty after logout.
		assertEquals("|", saved(a));
		assertTrue(screenText(a).contains("QQ登录"));
	}

	@Test
	public void loginFormMessagesAndLinks() {
		login(null, null);
		UserActivity a = start(UserActivity.class, new Intent());
		// Checks run in order: name, then password, then the server's verdict.
		fill(a, "登录", LOGIN, "", "");
		assertEquals("请输入您的用户名!", toast());
		fill(a, "登录", LOGIN, "tester", "");
		assertEquals("请输入您的密码！", toast());
		fill(a, "登录", LOGIN, "tester", "wrong1");
		waitFor(() -> "用户名或密码错误".equals(toast()));
		assertFalse(AppApplication.isLogin);
		click(a, "邮箱注册");
		assertEquals(RegistActivity.class.getName(), next(a));
		click(a, "手机注册");
		assertEquals(RegistPhoneActivity.class.getName(), next(a));
	}

	@Test
	public void loginForCallerFinishesWithResultByIsBuy() {
		// ISBUY 0..3 map in order to these result codes; with TYPE true the screen finishes with
		// that code after logging in.
		int[] codes = { 8888, 8889, 9000, 9001 };
		for (int i = 0; i < codes.length; i++) {
			login(null, null);
			UserActivity a = start(UserActivity.class, new Intent().putExtra(UserActivity.TYPE, true).putExtra(UserActivity.ISBUY, i));
			fill(a, "登录", LOGIN, "tester", "123456");
			waitFor(a::isFinishing);
			assertEquals(codes[i], shadowOf(a).getResultCode());
		}
	}

	@Test
	public void registerByEmailThenLogsIn() {
		login(null, null);
		RegistActivity a = start(RegistActivity.class, new Intent());
		// The gender row is hidden for a plain registration and shown when registering from the QQ
		// bind screen.
		assertEquals(View.GONE, a.findViewById(R.id.gender_layout).getVisibility());
		String name = fresh();
		fill(a, "注册", REGIST, name + "@example.com", name, "abcdef", "abcdef");
		waitFor(a::isFinishing);
		assertEquals(name + "|abcdef|true", AppApplication.userName + "|" + AppApplication.password + "|" + AppApplication.isLogin);
		assertEquals(name + "|abcdef", saved(a));
	}

	@Test
	public void registerByEmailMessages() {
		RegistActivity a = start(RegistActivity.class, new Intent());
		// Each row holds email, name, password, repeat and the expected toast. The checks are, in
		// order: a missing field, a too-short password, a repeat that differs, and an email
		// without '@'.
		String[][] cases = { { "", "x", "abcdef", "abcdef", "请填写完整的注册信息！" }, { "x@example.com", "x", "abc", "abc", "密码格式错误，请重新输入！" },
				{ "x@example.com", "x", "abcdef", "abcdeg", "密码错误，请重新输入！" }, { "x.example.com", "x", "abcdef", "abcdef", "邮箱格式不正确！" } };
		for (String[] c : cases) {
			fill(a, "注册", REGIST, c);
			assertEquals(c[4], toast());
		}
		// A valid form with a taken name gets past the local checks and is refused by the server,
		// and the screen stays open.
		fill(a, "注册", REGIST, "x@example.com", "tester", "abcdef", "abcdef");
		waitFor(() -> "用户名已存在".equals(toast()));
		assertFalse(a.isFinishing());
	}

	@Test
	public void registerByPhoneWithSmsCode() throws Exception {
		login(null, null);
		ActivityController<RegistPhoneActivity> screen = Robolectric.buildActivity(RegistPhoneActivity.class, new Intent()).setup();
		RegistPhoneActivity a = screen.get();
		// A 139 number from the last eight digits of nanoTime/1000, zero-padded by %08d: 12345
		// gives 13900012345. That makes a clash with a registered number unlikely.
		String mobile = String.format("139%08d", System.nanoTime() / 1000 % 100000000), name = fresh();
		TextView button = (TextView) a.findViewById(R.id.get_verify);
		// offline: no code is asked for and the button stays usable
		ConnectivityManager network = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// A null active network means offline; the saved info is put back before the next step.
		shadowOf(network).setActiveNetworkInfo(null);
		fill(a, "获取验证码", new int[] { R.id.phone_num_show }, mobile);
		assertEquals("当前的网络不可用，请开启网络！", toast());
		assertTrue(button.isClickable());
		shadowOf(network).setActiveNetworkInfo(online);
		// Ten digits, one too few.
		fill(a, "获取验证码", new int[] { R.id.phone_num_show }, "1380000000");
		assertEquals("手机格式不正确！", toast());
		// Relies on an existing account holding this mobile.
		fill(a, "获取验证码", new int[] { R.id.phone_num_show }, "13800000001");
		waitFor(() -> "该手机号已注册".equals(toast()));
		fill(a, "获取验证码", new int[] { R.id.phone_num_show }, mobile);
		// Once a code is sent, the button counts down from 59 and stops being clickable.
		waitFor(() -> button.getText().toString().equals("获取验证码(59)"));
		assertFalse(button.isClickable());
		int[] form = { R.id.regist_uname, R.id.regist_password, R.id.verify_num };
		// smsCode gives the code the server made for this mobile; appending a 1 makes a
		// seven-digit wrong code.
		fill(a, "注册", form, name, "abcdef", SERVER.smsCode(mobile) + "1");
		waitFor(() -> "验证码错误".equals(toast()));
		fill(a, "注册", form, name, "abcdef", SERVER.smsCode(mobile));
		waitFor(a::isFinishing);
		assertEquals(name + "|abcdef|true", AppApplication.userName + "|" + AppApplication.password + "|" + AppApplication.isLogin);
		assertEquals(name + "|abcdef", saved(a));
		// the countdown stops with the screen
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		String shown = button.getText().toString();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, button.getText().toString());
	}

	@Test
	public void qqLoginUnboundRegistersAndBindsThenLogsInByQQ() {
		login(null, null);
		String name = fresh(), openid = "qq" + name;
		UserActivity user = start(UserActivity.class, new Intent());
		// An unbound openid makes the QQ button open the bind screen.
		BindQQActivity bind = start(BindQQActivity.class, qqLogin(user, openid));
		click(bind, "没有账号？注册并绑定");
		Intent registIntent = shadowOf(bind).getNextStartedActivityForResult().intent;
		RegistActivity regist = start(RegistActivity.class, registIntent);
		assertEquals(View.VISIBLE, regist.findViewById(R.id.gender_layout).getVisibility());
		fill(regist, "注册", REGIST, name + "@example.com", name, "abcdef", "abcdef");
		waitFor(regist::isFinishing);
		// Registering from the bind screen finishes with 11000 and saves the openid.
		assertEquals(11000, shadowOf(regist).getResultCode());
		assertEquals(openid, KeeperInfo.readOpenId(regist));
		waitFor(() -> screenText(user).contains("退出登录"));
		// Handing that 11000 result back finishes the bind screen too.
		shadowOf(bind).receiveResult(registIntent, 11000, null);
		assertTrue(bind.isFinishing());

		login(null, null);
		UserActivity again = start(UserActivity.class, new Intent());
		// Now that it is bound, QQ login signs in directly and opens no screen, so qqLogin gives
		// null.
		assertNull(qqLogin(again, openid));
		waitFor(() -> screenText(again).contains(name) && screenText(again).contains("退出登录"));
	}

	@Test
	public void qqLoginBindsExistingAccount() throws Exception {
		login(null, null);
		String name = fresh(), openid = "qq" + name;
		serverRegister(name);
		UserActivity user = start(UserActivity.class, new Intent());
		// A null openid makes authorisation fail: the QQ class reports an error instead of
		// completing.
		QQ.setTestOpenId(null);
		click(user, "QQ登录");
		assertEquals("QQ授权失败，请稍后重试！", toast());
		// Built through a controller so the bind screen can be destroyed before the last QQ login.
		ActivityController<BindQQActivity> bindScreen = Robolectric.buildActivity(BindQQActivity.class, qqLogin(user, openid)).setup();
		BindQQActivity bind = bindScreen.get();
		fill(bind, "立即绑定", LOGIN, name, "wrong1");
		waitFor(() -> "用户名或密码错误".equals(toast()));
		fill(bind, "立即绑定", LOGIN, name, "abcdef");
		waitFor(bind::isFinishing);
		assertTrue(AppApplication.isLogin);
		assertEquals(openid, KeeperInfo.readOpenId(bind));
		// Without a session, qqlogin answers with the account bound to this openid.
		assertEquals(name, get("user/qqlogin", "openid", openid).getString("userName"));
		// the QQ authorisation outlives the bind screen: the next QQ login goes straight in
		bindScreen.pause().stop().destroy();
		login(null, null);
		UserActivity again = start(UserActivity.class, new Intent());
		click(again, "QQ登录");
		waitFor(() -> screenText(again).contains(name) && screenText(again).contains("退出登录"));
	}

	@Test
	public void userCenterListsOwnTopicsRepliesAndFavourites() throws Exception {
		login("tester", "123456");
		get("user/userfavorite", "action", "favorite", "id", "118", "token", AppApplication.token, "secret", AppApplication.secret);
		UserActivity user = start(UserActivity.class, new Intent());
		String[] buttons = { "我的发表", "我的回复", "我的收藏" }, types = { "topic", "reply", "favorite" };
		for (int i = 0; i < types.length; i++) {
			click(user, buttons[i]);
			Intent intent = shadowOf(user).getNextStartedActivity();
			assertEquals(types[i], intent.getStringExtra(UserTopicListActivity.TOPIC));
			UserTopicListActivity list = start(UserTopicListActivity.class, intent);
			assertEquals(buttons[i], ((TextView) list.findViewById(R.id.news_list_title)).getText().toString());
			// The same list fetched straight from the server is the expected content.
			JSONArray want = get("user/topiclist", "type", types[i], "token", AppApplication.token, "secret", AppApplication.secret)
					.getJSONArray("list");
			assertTrue(want.length() > 0);
			// Counts data rows only, so the screen must show exactly as many topics as the server
			// sent.
			waitFor(() -> rows(list) == want.length());
			for (int j = 0; j < want.length(); j++)
				assertTrue(screenText(list).contains(want.getJSONObject(j).getString("title").split("\\(来源")[0]));
		}
	}

	@Test
	public void changePasswordChecksAndSavesTheNewOne() throws Exception {
		String name = fresh();
		serverRegister(name);
		login(name, "abcdef");
		ChangePwordActivity a = start(ChangePwordActivity.class, new Intent());
		int[] form = { R.id.old_password, R.id.new_password, R.id.confirm_password };
		String[][] cases = { { "", "1234567", "1234567", "请输入完整信息！" }, { "abcdef", "123", "123", "密码格式错误！" },
				{ "abcdef", "1234567", "1234568", "确认密码错误！" } };
		for (String[] c : cases) {
			fill(a, "确认修改", form, c);
			assertEquals(c[3], toast());
		}
		// Passes the local checks but the server refuses the wrong old password.
		fill(a, "确认修改", form, "wrong12", "1234567", "1234567");
		waitFor(() -> "原密码错误".equals(toast()));
		fill(a, "确认修改", form, "abcdef", "1234567", "1234567");
		waitFor(a::isFinishing);
		// Success finishes with 8888 and saves the new password locally.
		assertEquals(8888, shadowOf(a).getResultCode());
		assertEquals("1234567", KeeperInfo.readPassword(a));
		// The server now holds 1234567 for this account.
		login(name, "1234567");
	}

	/** Grants the QQ stand-in this openid, taps the QQ button and returns the screen it opens (the bind screen), if any. */
	private static Intent qqLogin(UserActivity user, String openid) {
		QQ.setTestOpenId(openid);
		// Drops intents already started so the peek below sees only one from this tap.
		while (shadowOf(user).getNextStartedActivity() != null)
			;
		click(user, "QQ登录");
		// Either outcome ends the wait: a started screen (unbound openid) or a login (bound
		// openid).
		waitFor(() -> shadowOf(user).peekNextStartedActivity() != null || AppApplication.isLogin);
		Intent next = shadowOf(user).peekNextStartedActivity();
		if (next != null)
			assertEquals(BindQQActivity.class.getName(), next(user));
		return next;
	}

	private static int rows(UserTopicListActivity list) {
		XListView view = (XListView) list.findViewById(R.id.event_listview);
		// Data rows only: the adapter count minus the list's header and footer views.
		return view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
	}

	private static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static String saved(Activity a) {
		return KeeperInfo.readUserName(a) + "|" + KeeperInfo.readPassword(a);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String fresh() {
		// At millis ending in 123456 with seq 0, this gives t4u1234560.
		return "t4u" + System.currentTimeMillis() % 1000000 + (seq++);
	}

	private static void fill(Activity a, String button, int[] ids, String... texts) {
		// Ids and texts pair by index, so extra texts are ignored; the case rows rely on this, as
		// their last item is the expected toast.
		for (int i = 0; i < ids.length; i++)
			((EditText) a.findViewById(ids[i])).setText(texts[i]);
		// Tapped after all fields are set.
		click(a, button);
	}

	private static void click(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		v.performClick();
	}

	private static View find(View v, String text) {
		// Depth-first over the view tree; the first clickable TextView whose text equals the label
		// exactly wins.
		if (v instanceof TextView && v.isClickable() && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	private static void serverRegister(String name) throws Exception {
		assertEquals(1, get("user/register", "username", name, "password", "abcdef", "email", name + "@example.com").getInt("rs"));
	}

	private static JSONObject get(String path, String... kv) throws Exception {
		SERVER.getPort();
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			params.put(kv[i], kv[i + 1]);
		// The route goes after "r=" and the pairs go to getRequest as a map. An odd count of kv
		// items throws at the last one.
		return new JSONObject(MyHttpService.getRequest("/apk/app/web/?r=" + path, params));
	}
}
