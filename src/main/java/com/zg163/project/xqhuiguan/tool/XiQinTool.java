package com.zg163.project.xqhuiguan.tool;

import android.content.Context;
import android.util.Base64;
import android.widget.TextView;

import com.zg163.project.xqhuiguan.chat.FaceConversionUtil;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Unit conversion, date display, protocol encoding and emoji text helpers. */
public class XiQinTool {

	public static int px2dip(Context context, float pxValue) {
		// Adding 0.5 rounds to the nearest value for non-negative input, so 75px at density 1.5
		// gives 50.
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2px(Context context, float dipValue) {
		// For example, 10dp at density 1.5 gives 15px.
		return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** A time in milliseconds since 1970 as "yyyy-MM-dd HH:mm"; anything else is returned as it is. */
	public static String getTime(String time) {
		try {
			// Uses the device's time zone; text that is not a number, including null, falls
			// through to the catch and comes back unchanged.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(time)));
		} catch (NumberFormatException e) {
			return time;
		}
	}

	/** Base64 of the UTF-8 bytes, as the forum protocol expects for topic_body. */
	public static String doEncodeBase(String json) {
		// NO_WRAP keeps the whole output on a single line with no line breaks.
		return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/** Shows a reply's text with its [name] emoji codes as images. */
	public static void showChatText(Context context, String text, TextView textView) {
		textView.setText(FaceConversionUtil.getInstace().getExpressionString(context, text));
	}
}
