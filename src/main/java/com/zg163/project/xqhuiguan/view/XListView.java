/*
 * Adds a pull-to-refresh header whose visible height follows the finger, and a load-more footer
 * that fires on a click or when the list comes to rest at its last row. Moves resize the header at
 * a damped rate; releasing past its full height holds it open and calls onRefresh. The listener
 * must then call stopRefresh or stopLoadMore to clear the flags that block repeat triggers. The
 * footer is attached at the first setAdapter, so it comes after the adapter's rows.
 */
package com.zg163.project.xqhuiguan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zg163.project.xqhuiguan.R;

/**
 * A ListView whose row 0 is a pull-to-refresh header and whose last row is a load-more footer.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private View headerContainer, footer, footerContent;
	private TextView headerHint, headerTime, footerHint;
	private ProgressBar headerProgress, footerProgress;
	private int headerHeight;
	/**
	 * -1 means no touch is being tracked; onTouchEvent takes the first event it sees as the start.
	 */
	private float lastY = -1;
	private boolean loadEnable, refreshing, loading, footerAdded;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The header's visible part is its container's height inside a wrapper, starting at 0.
		headerContainer = inflater.inflate(R.layout.xlistview_header, null);
		headerHint = (TextView) headerContainer.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) headerContainer.findViewById(R.id.xlistview_header_time);
		headerProgress = (ProgressBar) headerContainer.findViewById(R.id.xlistview_header_progressbar);
		// The header's full height, read from its layout; a release past it starts a refresh, and
		// the header is then held at it.
		headerHeight = headerContainer.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		LinearLayout header = new LinearLayout(context);
		header.addView(headerContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Not selectable, so it gives no item click, but it still takes position 0, which is why
		// list rows start at 1.
		addHeaderView(header, null, false);

		footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		footerContent.setVisibility(View.GONE);
		footerContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The flag stops a second setAdapter from adding the footer twice; the footer goes in just
		// before the first adapter is set.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
		// Hiding the content keeps the footer row but leaves it empty; loadEnable also makes
		// startLoadMore ignore idle scrolls.
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void stopRefresh() {
		refreshing = false;
		headerHint.setText("下拉刷新");
		headerProgress.setVisibility(View.INVISIBLE);
		setVisibleHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerHint.setText("查看更多");
		footerProgress.setVisibility(View.GONE);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	private int getVisibleHeight() {
		return headerContainer.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		// Negative heights are raised to 0, so an upward move cannot push the header below closed.
		headerContainer.getLayoutParams().height = Math.max(0, height);
		headerContainer.requestLayout();
	}

	private void startLoadMore() {
		// Stops idle scrolls or clicks that come while a load runs until stopLoadMore clears
		// loading.
		if (!loadEnable || loading)
			return;
		loading = true;
		footerHint.setText("正在加载...");
		footerProgress.setVisibility(View.VISIBLE);
		if (listener != null)
			listener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a stream whose DOWN event never arrived here, so the first delta is 0 instead of
		// being measured from -1.
		if (lastY == -1)
			lastY = ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header resizes only when no refresh is running and the top row is in view; once
			// it is partly open, upward moves shrink it too. A 90 px move changes it by 50 px (90
			// / 1.8).
			if (!refreshing && getFirstVisiblePosition() == 0 && (getVisibleHeight() > 0 || dy > 0)) {
				setVisibleHeight(getVisibleHeight() + (int) (dy / 1.8f));
				headerHint.setText(getVisibleHeight() > headerHeight ? "松开刷新" : "下拉刷新");
			}
			break;
		// UP, CANCEL and any other action end the gesture; each can start a refresh or close the
		// header.
		default:
			lastY = -1;
			if (!refreshing && getVisibleHeight() > headerHeight) {
				// Released past the header's full height: show it at that height and refresh.
				refreshing = true;
				headerHint.setText("正在刷新...");
				headerProgress.setVisibility(View.VISIBLE);
				setVisibleHeight(headerHeight);
				if (listener != null)
					listener.onRefresh();
			} else if (!refreshing) {
				setVisibleHeight(0);
			}
			break;
		}
		// The event still goes to ListView, so the list scrolls while the header is being pulled.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so the last position is the footer: with 10
		// rows the count is 12, and resting at position 11 starts a load.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1)
			startLoadMore();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
