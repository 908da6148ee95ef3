package com.zg163.project.xqhuiguan.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager for use inside a list row: a horizontal drag keeps the list from taking the touch.
 */
public class MyViewPager extends ViewPager {
	private float downX, downY;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The down point is the origin for every later move in this gesture.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// While the horizontal distance from the down point exceeds the vertical one, the list
			// may not take the touch; for example, 30 right and 10 down keeps it in the pager.
			getParent().requestDisallowInterceptTouchEvent(
					Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY));
		}
		return super.dispatchTouchEvent(ev);
	}
}
