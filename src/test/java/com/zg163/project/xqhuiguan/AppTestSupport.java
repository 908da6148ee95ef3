package com.zg163.project.xqhuiguan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.TextView;

import com.zg163.project.xqhuiguan.activity.user.UserActivity;
import com.zg163.project.xqhuiguan.app.AppApplication;
import com.zg163.project.xqhuiguan.http.HttpConstants;
import com.zg163.project.xqhuiguan.http.MyHttpService;

import forum.ForumServer;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Test support: one stand-in forum server for the run (the app's service.ip points at it), answers awaited on the main looper, and the text a screen shows. */
public class AppTestSupport {
	/**
	 * One server for the whole test run, shared by every test class through this static field.
	 */
	public static final ForumServer SERVER = ForumServer.start(0);

	static {
		// Set when this class is first loaded, so the address is in place before any activity
		// started through these helpers reads it.
		System.setProperty("service.ip", SERVER.baseUrl());
	}

	/** Runs the main looper until the condition holds (the app's requests answer on background threads). */
	public static void waitFor(Callable<Boolean> condition) {
		// Ten seconds at most, then the wait fails.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				// Runs the work posted to the main thread first, so answers delivered there are
				// seen by the check below.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call())
					return;
				// The deadline is checked only after the condition, so a condition that just came
				// true still passes.
				if (System.currentTimeMillis() > end)
					throw new AssertionError("timed out waiting; screen shows: " + toastAnd(null));
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			// Assertion failures, the timeout included, keep their type. Other exceptions from the
			// condition or the sleep are wrapped unchecked.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Logs the seed user in through the app's own HTTP service (for tests that need a user), or logs out with null. */
	public static void login(String name, String password) {
		// State is cleared before the null check, so login(null, null) always leaves the app
		// logged out.
		AppApplication.isLogin = false;
		AppApplication.userName = AppApplication.password = AppApplication.userId = AppApplication.token = AppApplication.secret = "";
		if (name == null)
			return;
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", name);
		params.put("password", password);
		try {
			// Any failure, from the request or from parsing the answer, fails the test.
			UserActivity.setLogin(name, password, new JSONObject(MyHttpService.getRequest(HttpConstants.LOGIN, params)));
		} catch (Exception e) {
			throw new AssertionError("login failed", e);
		}
	}

	/**
	 * setup() runs create, start and resume before the activity is returned.
	 */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		SERVER.getPort();
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Every text the view tree shows, adapter rows included, one per line. */
	public static String screenText(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	public static String screenText(Activity activity) {
		return screenText(activity.getWindow().getDecorView());
	}

	public static String toastAnd(Activity activity) {
		String toast = ShadowToast.getTextOfLatestToast();
		return "toast=" + toast + (activity == null ? "" : "\n" + screenText(activity));
	}

	private static void collect(View view, StringBuilder out) {
		// Hidden or gone views are skipped, and so is everything under them.
		if (view == null || view.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are skipped so no blank lines appear.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		// Checked before ViewGroup because an AdapterView is one. Rows come from the adapter, each
		// built fresh, so rows that are off screen are listed too.
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			Adapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++)
				collect(adapter.getView(i, null, list), out);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), out);
		}
	}
}
