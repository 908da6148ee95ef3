/*
 * Shows prebuilt views as carousel pages and ties each page to the HeadAdver at the same index.
 * instantiateItem adds the page to the pager and attaches its click handler, and destroyItem
 * removes it. views and headAdvers must be index-aligned, and headAdvers must be at least as long
 * as views.
 */
package com.zg163.project.xqhuiguan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zg163.project.xqhuiguan.activity.bbs.BBSDetailActivity;
import com.zg163.project.xqhuiguan.activity.events.EventsDetailActivity;
import com.zg163.project.xqhuiguan.bean.HeadAdver;
import com.zg163.project.xqhuiguan.tool.LogUtil;

import java.util.List;

public class MainViewPagerAdapter extends PagerAdapter {
	// 界面列表
	private List<View> views;
	private List<HeadAdver> headAdvers;
	private Context context;
	public MainViewPagerAdapter(Context context,List<View> views,List<HeadAdver> headAdvers) {
		this.views = views;
		this.headAdvers = headAdvers;
		this.context=context;
	}

	@Override
	public void destroyItem(View view, int position, Object object) {
		((ViewPager) view).removeView(views.get(position));
	}

	@Override
	public void finishUpdate(View view) {

	}

	@Override
	public int getCount() {
		if (views != null) {
			return views.size();
		}
		return 0;
	}

	@Override
	public Object instantiateItem(View view, final int position) {
		LogUtil.e("", "......................................"+position);
		// The click target is fixed when the page is instantiated: a "topic" source_type opens the
		// topic by source_id, and any other type opens the event page at pic_toUrl.
		final HeadAdver headAdver = headAdvers.get(position);
		View pageView = views.get(position);
		pageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (headAdver.getSource_type().equals("topic")) {
					Intent intent = new Intent();
					intent.setClass(context, BBSDetailActivity.class);
					intent.putExtra(BBSDetailActivity.TOPICID, headAdver.getSource_id());
					intent.putExtra(BBSDetailActivity.TOPICSUB, headAdver.getTitle());
					context.startActivity(intent);
				}
				else {
					Intent intent = new Intent();
					intent.setClass(context, EventsDetailActivity.class);
					intent.putExtra(EventsDetailActivity.EVENTURL, headAdver.getPic_toUrl());
					intent.putExtra("title", headAdver.getTitle());
					context.startActivity(intent);
				}
			
			}
		});
		((ViewPager) view).addView(pageView);

		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the page view itself as the
		// page key.
		return view == object;
	}

}
