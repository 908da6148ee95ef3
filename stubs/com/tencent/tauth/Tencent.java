// Stand-in for the Tencent open SDK (not rebuilt): it keeps no session of its own, so logout has nothing to clear.
package com.tencent.tauth;

import android.content.Context;

public class Tencent {
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void logout(Context context) {
	}
}
