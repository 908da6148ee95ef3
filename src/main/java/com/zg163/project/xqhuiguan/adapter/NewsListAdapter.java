/*
 * Binds a list of News items to rows of a list view, one row layout per item. getView reuses
 * recycled rows through a ViewHolder kept in the view's tag. It fills the author and title text,
 * splitting official-news titles on their source marker, and picks one of three image layouts from
 * the item's image list or single picture path. doSupport posts a support action for a thread and
 * bumps the count shown in a given TextView when the server's "rs" field is not "0". Both
 * rendering and the request use the Activity passed to the constructor.
 */
package com.zg163.project.xqhuiguan.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zg163.project.xqhuiguan.R;
import com.zg163.project.xqhuiguan.app.AppApplication;
import com.zg163.project.xqhuiguan.bean.News;
import com.zg163.project.xqhuiguan.http.AjaxCallBack;
import com.zg163.project.xqhuiguan.http.ApiAsyncTask;
import com.zg163.project.xqhuiguan.http.Result;
import com.zg163.project.xqhuiguan.tool.ImageLoadUtil;
import com.zg163.project.xqhuiguan.tool.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private ArrayList<News> newsList;
	private ImageLoadUtil imageLoadUtil;

	Activity activity;
	
	/**
	 * Caches the row's child views so a recycled row skips findViewById; it is stored as the row
	 * view's tag.
	 */
	static class ViewHolder {
		ImageView newsTag,
				imageViewOnly, imageView01, imageView02, imageView03;
		TextView newsUserName;
		TextView textContent;
		TextView replayNum;
		LinearLayout imageLayout;
	}

	/**
	 * Holds the given list as is, and getCount and getItem read it on every call. The Activity
	 * supplies the inflater, drawable resources and the context for toasts and requests.
	 */
	public NewsListAdapter(Activity activity, ArrayList<News> contentList) {
		super();
		this.activity=activity;
		this.newsList = contentList;
		inflater = LayoutInflater.from(activity);
		imageLoadUtil = new ImageLoadUtil();
	}

	@Override
	public int getCount() {
		return newsList == null ? 0 : newsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the list is null or empty; otherwise position must be within the
		// list's bounds.
		if (newsList != null && newsList.size() != 0) {
			return newsList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// A null convertView means there is no row to recycle, so a fresh row is inflated and its
		// holder built; otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_news_item, null);
			mHolder = new ViewHolder();
			mHolder.newsTag = (ImageView) convertView.findViewById(R.id.news_tag);
			mHolder.newsUserName = (TextView) convertView.findViewById(R.id.news_username);
			mHolder.textContent = (TextView) convertView.findViewById(R.id.news_title);
			mHolder.imageView01 = (ImageView) convertView.findViewById(R.id.image_01);
			mHolder.imageView02 = (ImageView) convertView.findViewById(R.id.image_02);
			mHolder.imageView03 = (ImageView) convertView.findViewById(R.id.image_03);
			mHolder.imageViewOnly = (ImageView) convertView.findViewById(R.id.image_only);
			mHolder.replayNum = (TextView) convertView.findViewById(R.id.zan_num);
			mHolder.imageLayout = (LinearLayout) convertView.findViewById(R.id.image_layout);
			convertView.setTag(mHolder);
		}else{
			mHolder =(ViewHolder) convertView.getTag();
		}
		
		final News news = (News) getItem(position);
		// Reset on every bind because a recycled row may still show another item's drawable.
		mHolder.newsTag.setImageDrawable(activity.getResources().getDrawable(R.drawable.list_touxiang));
		if(news.getUserNickName().equals("zg163_news")){		//如果是官方新闻，按照帖子的格式显示在角标上
				// Example: "Foo(来源:Bar)" splits into "Foo(" and ":Bar)". Dropping the last char of
				// the first gives "Foo", and trimming both ends of the second gives "Bar". Only
				// the first two split parts are read.
				if (news.getTitle().contains("(来源")) {
					String title = getUname(news.getTitle())[0];
					String uname = getUname(news.getTitle())[1];
					LogUtil.e("", "title is ..............." + title);
					LogUtil.e("", "uname is ..............." + uname);
					mHolder.newsUserName.setText(uname.subSequence(1,
							uname.length() - 1));
					mHolder.textContent.setText(title.substring(0,
							title.length() - 1));
				} else {
					LogUtil.e("", "source is ..............." + news.getSource());
					mHolder.newsUserName.setText(news.getSource());
					mHolder.textContent.setText(news.getTitle());
				}
		}else{	//如果是其他帖子，按照原样显示
			mHolder.newsUserName.setText(news.getUserNickName());
			mHolder.textContent.setText(news.getTitle());
		}
		
		
		// Each branch sets the visibility of both image containers, so a recycled row never keeps
		// the previous item's layout.
		if(news.getImageList() != null && news.getImageList().size() != 0){
			if(news.getImageList().size() >= 3){
				mHolder.imageLayout.setVisibility(View.VISIBLE);
				mHolder.imageViewOnly.setVisibility(View.GONE);
				// Indices 0 and 1 go to the first two views, and every index from 2 up loads entry
				// 2 into the third view. So only the first three URLs are shown, while the log
				// prints each one.
				for(int i = 0; i < news.getImageList().size(); i ++){
					if(i == 0){
						imageLoadUtil.loadImage(news.getImageList().get(0), R.drawable.default_load,
								mHolder.imageView01,true);
					}else if(i == 1){
						imageLoadUtil.loadImage(news.getImageList().get(1), R.drawable.default_load,
								mHolder.imageView02,true);
					}else{
						imageLoadUtil.loadImage(news.getImageList().get(2), R.drawable.default_load,
								mHolder.imageView03,true);
					}
					LogUtil.e("", "imageurl si -----------"+news.getImageList().get(i));
				}
			}else{
				// One or two images: the strip is hidden and only the first URL is shown in the
				// single view.
				mHolder.imageLayout.setVisibility(View.GONE);
				mHolder.imageViewOnly.setVisibility(View.VISIBLE);
				imageLoadUtil.loadImage(news.getImageList().get(0),
						R.drawable.default_load, mHolder.imageViewOnly, true);
			}
		}else{
			// With no image list, an empty pic path hides all images; any other path goes to the
			// single view.
			if(news.getPic_path().equals("")){
				mHolder.imageLayout.setVisibility(View.GONE);
				mHolder.imageViewOnly.setVisibility(View.GONE);
			}else{
				mHolder.imageLayout.setVisibility(View.GONE);
				mHolder.imageViewOnly.setVisibility(View.VISIBLE);
				imageLoadUtil.loadImage(news.getPic_path(),
						R.drawable.default_load, mHolder.imageViewOnly, true);
			}
		}
		
		mHolder.replayNum.setText(news.getReplies());

		return convertView;
	}
	
	/**
	 * Sends tid with type "thread" and action "support", plus the app-wide token and secret. It
	 * changes zanNum only on a successful response.
	 */
	private void doSupport(String tid,final TextView zanNum) {
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("tid", tid);
		params.put("pid", "");
		params.put("type", "thread");
		params.put("action", "support");
		params.put("token", AppApplication.token);
		params.put("secret", AppApplication.secret);
		ApiAsyncTask.getObject(activity, "评论提交中，请稍候...", false,
				"/apk/app/web/?r=forum/support", params, new AjaxCallBack() {
					
					@Override
					public void receive(Result result) {
						if (result.isSuccess()) {
							LogUtil.e("", "result is --------" + result.getObj().toString());
							String resultsString = result.getObj().toString();
							try {
								JSONObject jsonObject = new JSONObject(resultsString);
								// An "rs" equal to "0" only shows the server's errcode text; any
								// other value also adds one to the count.
								if(jsonObject.getString("rs").equals("0")){
									Toast.makeText(activity,jsonObject.getString("errcode"), 3000).show();
								}else{
									Toast.makeText(activity,jsonObject.getString("errcode"), 3000).show();
									// The count text must parse as an integer; the catch below
									// handles only JSON errors.
									zanNum.setText(Integer.valueOf(zanNum.getText().toString()) + 1 + "");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	/**
	 * Splits on the source marker; the caller reads parts 0 and 1.
	 */
	private String[] getUname(String title){
		return title.split("来源");
	}

}
