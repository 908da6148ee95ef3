/*
 * Binds News items into list rows, each showing the title in 【】 brackets followed by the subject,
 * plus the first image. Row views are recycled, and their child views are found once and kept in a
 * ViewHolder stored as the row's tag.
 */
package com.zg163.project.xqhuiguan.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zg163.project.xqhuiguan.R;
import com.zg163.project.xqhuiguan.bean.News;
import com.zg163.project.xqhuiguan.tool.ImageLoadUtil;

import java.util.ArrayList;

public class NewsEventListAdapter extends BaseAdapter {
	Activity activity;
	private LayoutInflater inflater = null;
	private ArrayList<News> newsList;
	private ImageLoadUtil imageLoadUtil;

	public NewsEventListAdapter(Activity activity, ArrayList<News> newsList) {
		super();
		this.activity = activity;
		this.newsList = newsList;
		inflater = LayoutInflater.from(activity);
		imageLoadUtil = new ImageLoadUtil();
	}

	@Override
	public int getCount() {
		return newsList == null ? 0 : newsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an empty list; otherwise the position indexes newsList directly, with
		// no header offset.
		return newsList == null || newsList.size() == 0 ? null
				: newsList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_events_item, null);
			mHolder = new ViewHolder();
			mHolder.textContent = (TextView) convertView.findViewById(R.id.events_title);
			mHolder.imageView = (ImageView) convertView.findViewById(R.id.image_event);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		News news = (News) getItem(position);
		// Example: title "A" and subject "B" give the text "【A】B".
		mHolder.textContent.setText("【" + news.getTitle() + "】" + news.getSubject());
		// Only the first image is shown. With no images an empty URL is loaded, so the row falls
		// back to the default_load placeholder and does not keep the picture from a recycled row.
		if (news.getImageList().size() != 0) {
			imageLoadUtil.loadImage(news.getImageList().get(0), R.drawable.default_load, mHolder.imageView, true);
		} else {
			imageLoadUtil.loadImage("", R.drawable.default_load, mHolder.imageView, true);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView textContent;
		ImageView imageView;

	}
}
