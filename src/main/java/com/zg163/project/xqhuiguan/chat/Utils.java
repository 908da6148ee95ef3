package com.zg163.project.xqhuiguan.chat;

import android.os.Handler;

/**
 * The screen that shows the reply bar sets handlerInput; what 1 asks it to hide the keyboard.
 */
public class Utils {
	/**
	 * Null until that screen sets it, so every sender must check for null first.
	 */
	public static Handler handlerInput;
}
