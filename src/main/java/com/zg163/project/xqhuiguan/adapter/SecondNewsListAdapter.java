/*
 * Binds News items to list rows, choosing per item between a large single-image layout and the
 * regular news row. Items whose image size flag is "1" get the big layout with title, picture and
 * a fixed label. All others get the news row, filled with author, title, images and reply count,
 * plus a promotion badge and a hidden reply count for web links. A fresh row is inflated on every
 * call, so recycled views are not reused and no per-row state needs resetting. doSupport posts a
 * support action and increments the shown count when "rs" is not "0".
 */
package com.zg163.project.xqhuiguan.adapter;

import android.annotation.SuppressLint;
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

/**
 * Rows are inflated with a null parent, which is the lint warning suppressed here.
 */
@SuppressLint("InflateParams")
public class SecondNewsListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private ArrayList<News> newsList;
	private ImageLoadUtil imageLoadUtil;

	Activity activity;

	/**
	 * Groups the child views of a regular row. It is attached as the tag but never read back,
	 * because rows are rebuilt on each call.
	 */
	static class ViewHolder {
		ImageView newsTag, imageViewOnly, imageView01, imageView02, imageView03;
		TextView newsUserName;
		TextView textContent;
		TextView replayNum;
		LinearLayout imageLayout;
	}

	/**
	 * Keeps the caller's list for getCount and getItem. The Activity provides the inflater,
	 * drawables and the context for toasts and requests.
	 */
	public SecondNewsListAdapter(Activity activity, ArrayList<News> contentList) {
		super();
		this.activity = activity;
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
		// Returns null for a null or empty list; otherwise position must lie within the list.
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
		// convertView is ignored: the two item layouts differ, and each call inflates whichever
		// one the item needs.
		View targetView = null;
		final News news = (News) getItem(position);
		// The null check comes first so a missing flag falls through to the regular row.
		if (news.getImgSize() != null && news.getImgSize().equals("1")) {
			targetView = inflater.inflate(R.layout.listview_first_big_item,
					null);
			TextView title = (TextView) targetView.findViewById(R.id.events_title);
			ImageView image = (ImageView) targetView.findViewById(R.id.image_event);
			TextView tuiguangName = (TextView) targetView.findViewById(R.id.news_tuiguang);
			// Uses the moren drawable as placeholder rather than default_load.
			imageLoadUtil.loadImage(news.getPic_path(), R.drawable.moren, image,
					true);
			title.setText(news.getTitle());
			tuiguangName.setText("示例资讯");
		} else {

			targetView = inflater.inflate(R.layout.listview_news_item, null);
			ViewHolder mHolder = new ViewHolder();
			mHolder.newsTag = (ImageView) targetView.findViewById(R.id.news_tag);
			mHolder.newsUserName = (TextView) targetView
					.findViewById(R.id.news_username);
			mHolder.textContent = (TextView) targetView
					.findViewById(R.id.news_title);
			mHolder.imageView01 = (ImageView) targetView
					.findViewById(R.id.image_01);
			mHolder.imageView02 = (ImageView) targetView
					.findViewById(R.id.image_02);
			mHolder.imageView03 = (ImageView) targetView
					.findViewById(R.id.image_03);
			mHolder.imageViewOnly = (ImageView) targetView
					.findViewById(R.id.image_only);
			mHolder.replayNum = (TextView) targetView.findViewById(R.id.zan_num);
			mHolder.imageLayout = (LinearLayout) targetView
					.findViewById(R.id.image_layout);
			targetView.setTag(mHolder);

			mHolder.newsTag.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.list_touxiang));

			// Official items (nickname "zg163_news") show the source as the author. A title such
			// as "Foo(来源:Bar)" splits into "Foo(" and ":Bar)", giving title "Foo" and author
			// "Bar". Without the marker, the source field is used.
			if (news.getUserNickName().equals("zg163_news")) { // 如果是官方新闻，按照帖子的格式显示在角标上
				if (news.getTitle().contains("(来源")) {
					String title = getUname(news.getTitle())[0];
					String uname = getUname(news.getTitle())[1];
					mHolder.newsUserName.setText(uname.subSequence(1,
							uname.length() - 1));
					mHolder.textContent.setText(title.substring(0,
							title.length() - 1));
				} else {
					mHolder.newsUserName.setText(news.getSource());
					mHolder.textContent.setText(news.getTitle());
				}
			} else { // 如果是其他帖子，按照原样显示
				mHolder.newsUserName.setText(news.getUserNickName());
				mHolder.textContent.setText(news.getTitle());
			}

			if (news.getImageList() != null
					&& news.getImageList().size() != 0) {
				// Three or more images fill the three-slot strip. From index 2 on, each pass
				// reloads entry 2 into the third slot, so any extra URLs are only logged.
				if (news.getImageList().size() >= 3) {
					mHolder.imageLayout.setVisibility(View.VISIBLE);
					mHolder.imageViewOnly.setVisibility(View.GONE);
					for (int i = 0; i < news.getImageList().size(); i++) {
						if (i == 0) {
							imageLoadUtil.loadImage(news.getImageList().get(0),
									R.drawable.default_load,
									mHolder.imageView01, true);
						} else if (i == 1) {
							imageLoadUtil.loadImage(news.getImageList().get(1),
									R.drawable.default_load,
									mHolder.imageView02, true);
						} else {
							imageLoadUtil.loadImage(news.getImageList().get(2),
									R.drawable.default_load,
									mHolder.imageView03, true);
						}
						LogUtil.e("", "imageurl si -----------"
								+ news.getImageList().get(i));
					}
				} else {
					// One or two images show only the first, in the single view.
					mHolder.imageLayout.setVisibility(View.GONE);
					mHolder.imageViewOnly.setVisibility(View.VISIBLE);
					imageLoadUtil.loadImage(news.getImageList().get(0),
							R.drawable.default_load, mHolder.imageViewOnly,
							true);
				}
			} else {
				// With no image list, an empty pic path hides all images; any other path fills the
				// single view.
				if (news.getPic_path().equals("")) {
					mHolder.imageLayout.setVisibility(View.GONE);
					mHolder.imageViewOnly.setVisibility(View.GONE);
				} else {
					mHolder.imageLayout.setVisibility(View.GONE);
					mHolder.imageViewOnly.setVisibility(View.VISIBLE);
					imageLoadUtil.loadImage(news.getPic_path(),
							R.drawable.default_load, mHolder.imageViewOnly,
							true);
				}
			}

			mHolder.replayNum.setText(news.getReplies());
			// Web link items keep the reply count's space but hide it with INVISIBLE.
			if (news.getType().equals("weblink")) {
				mHolder.replayNum.setVisibility(View.INVISIBLE);
			}
			// Promoted items replace the default avatar drawable set above, so this must run after
			// it.
			if(news.getIsAdv() != null && news.getIsAdv().equals("1")){
				mHolder.newsTag.setImageResource(R.drawable.tuiguang);
			}
		}
		return targetView;
	}

	/**
	 * Sends tid, an empty pid, type "thread", action "support" and the app-wide token and secret.
	 * The callback acts only when the request succeeded.
	 */
	private void doSupport(String tid, final TextView zanNum) {	//点赞帖子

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
							LogUtil.e("", "result is --------"
									+ result.getObj().toString());
							String resultsString = result.getObj().toString();
							try {
								JSONObject jsonObject = new JSONObject(
										resultsString);
								// Either way the server's errcode text is toasted; only an "rs"
								// other than "0" bumps the count.
								if (jsonObject.getString("rs").equals("0")) {
									Toast.makeText(activity,
											jsonObject.getString("errcode"),
											3000).show();
								} else {
									Toast.makeText(activity,
											jsonObject.getString("errcode"),
											3000).show();
									// Parses the current count text and adds one, e.g. "7" becomes
									// "8". Non-numeric text is not covered by the JSON catch.
									zanNum.setText(Integer.valueOf(zanNum
											.getText().toString()) + 1 + "");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * The caller uses parts 0 and 1 of this split.
	 */
	private String[] getUname(String title) {
		return title.split("来源");
	}
}
