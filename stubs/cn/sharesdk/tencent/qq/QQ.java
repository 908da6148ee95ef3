// Stand-in for ShareSDK's QQ platform (not rebuilt): no account until a test authorizes one with setTestOpenId.
package cn.sharesdk.tencent.qq;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

import java.util.HashMap;

public class QQ extends Platform {
	private static String openId;

	public QQ(Context context) {
	}

	/** Test hook: the QQ account the next authorization grants; null or "" means authorization fails. */
	public static void setTestOpenId(String id) {
		openId = id;
	}

	@Override
	public PlatformDb getDb() {
		return new PlatformDb(openId);
	}

	@Override
	public void removeAccount() {
		openId = null;
	}

	/**
	 * Answers at once on the caller's thread, unlike ShareSDK.
	 */
	@Override
	public void showUser(String account) {
		if (listener == null) {
			return;
		}
		if (TextUtils.isEmpty(openId)) {
			listener.onError(this, ACTION_USER_INFOR, new Throwable("QQ授权失败"));
		} else {
			listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>());
		}
	}
}
