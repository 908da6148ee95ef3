/*
 * Loads the event's web page with JavaScript on and keeps its navigation inside this screen.
 */
package com.zg163.project.xqhuiguan.activity.events;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zg163.project.xqhuiguan.R;
import com.zg163.project.xqhuiguan.base.BaseActivity;

/**
 * 活动详情：在 WebView 中打开 EVENTURL，标题取自 "title"。
 */
public class EventsDetailActivity extends BaseActivity {
	public static String EVENTURL = "event_url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_events_detail);
		((TextView) findViewById(R.id.event_detail_title)).setText(getIntent().getStringExtra("title"));
		WebView webView = (WebView) findViewById(R.id.webview_second);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links the page follows inside this WebView instead of
		// handing them to an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(EVENTURL));
	}

	public void doBack(View v) {
		finish();
	}
}
