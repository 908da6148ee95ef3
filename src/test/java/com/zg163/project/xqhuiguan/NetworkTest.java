/*
 * Checks how the app reacts when there is no network or no answer, and exercises the POST path of
 * MyHttpService. The first test removes the active network through the ConnectivityManager shadow
 * and reads the toast MainActivity shows. It then switches MyHttpService.NetWork() between no
 * network and a connected mobile network, checking each toast. The second test sends an async
 * request to a port that was just closed, then posts good and bad logins to the ForumServer from
 * AppTestSupport.
 */
package com.zg163.project.xqhuiguan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zg163.project.xqhuiguan.http.ApiAsyncTask;
import com.zg163.project.xqhuiguan.http.HttpConstants;
import com.zg163.project.xqhuiguan.http.MyHttpService;
import com.zg163.project.xqhuiguan.http.Result;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** No network, no answer, MyHttpService.NetWork() and postRequest. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	@Test
	public void noNetworkToastsAndNetWorkNamesTheNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = AppTestSupport.start(MainActivity.class, new Intent());
		// A condition that is always true idles the main looper once, so the posted toast is shown
		// before it is read.
		AppTestSupport.waitFor(() -> true);
		assertEquals("当前的网络不可用，请开启网络！", ShadowToast.getTextOfLatestToast());

		MyHttpService http = new MyHttpService(main);
		assertFalse(http.NetWork());
		assertEquals("没有网络连接.", ShadowToast.getTextOfLatestToast());
		// Type TYPE_MOBILE makes NetWork() return true with the mobile-data toast.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(http.NetWork());
		assertEquals("当前为移动网络，请注意流量控制！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noAnswerGivesFailureMessageAndPostIsAnswered() throws Exception {
		int closed;
		// The port is bound and then released when the try block ends, so nothing listens on it
		// and the connection fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		Result[] got = new Result[1];
		// The callback stores the Result, and waitFor idles the main looper until it arrives.
		ApiAsyncTask.getObject(RuntimeEnvironment.getApplication(), "", false, "http://127.0.0.1:" + closed + HttpConstants.FORUMLIST, null, r -> got[0] = r);
		AppTestSupport.waitFor(() -> got[0] != null);
		assertFalse(got[0].isSuccess());
		assertEquals("服务器未响应，请检查您的网络，稍后重试！", got[0].getObj());

		Map<String, String> params = new HashMap<String, String>();
		params.put("username", "tester");
		params.put("password", "123456");
		// The seed user tester answers with uid 1.
		assertEquals("1", new JSONObject(MyHttpService.postRequest(HttpConstants.LOGIN, params)).getString("uid"));
		params.put("password", "wrong");
		// A wrong password still returns a JSON body, with rs "0" and the error text in errcode.
		JSONObject answer = new JSONObject(MyHttpService.postRequest(HttpConstants.LOGIN, params));
		assertEquals("0", answer.getString("rs"));
		assertEquals("用户名或密码错误", answer.getString("errcode"));
	}
}
