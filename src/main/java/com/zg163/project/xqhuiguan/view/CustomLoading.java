package com.zg163.project.xqhuiguan.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.zg163.project.xqhuiguan.R;

/**
 * The loading dialog shown while a request runs; closeDialog may be called from any thread.
 */
public class CustomLoading {
	private Dialog dialog;

	public CustomLoading(Context context) {
		// Uses the default loading message.
		this(context, "加载中，请稍候...");
	}

	public CustomLoading(Context context, String message) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.progressbar);
		// Touches outside do not close the dialog, but the back key still cancels it because it
		// stays cancelable.
		dialog.setCanceledOnTouchOutside(false);
		((TextView) dialog.findViewById(R.id.down_msg)).setText(message);
	}

	public void showDialog() {
		dialog.show();
	}

	public void closeDialog() {
		// Dialog.dismiss posts itself to the dialog's own thread when called from another one.
		dialog.dismiss();
	}
}
