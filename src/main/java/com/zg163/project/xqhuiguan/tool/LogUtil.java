package com.zg163.project.xqhuiguan.tool;

import android.util.Log;

/** Log output of the app. */
public class LogUtil {
	public static void e(String tag, String msg) {
		// Nothing here filters by level or build, so every message is logged as an error.
		Log.e(tag, msg);
	}
}
