/*
 * Builds a plain-text ACTION_SEND intent whose text is the message, a newline and the URL, and
 * opens it through a chooser with the Context given at construction.
 */
package com.zg163.project.xqhuiguan.tool;

import android.content.Context;
import android.content.Intent;

/** Shares a link through the platform's own share chooser. */
public class ShareUtil {
	private Context context;

	public ShareUtil(Context context) {
		this.context = context;
	}

	public void showShare(String url, String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
		context.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
