/*
 * Shows a paged list of the user's own threads, replies or favorites, chosen by the TOPIC extra,
 * and opens a thread's detail screen on tap. onCreate starts the first request and wires up the
 * XListView. getBoardList posts the query, and its callback parses rows through getBBSList into
 * the shared newsList that the adapter displays. Pull-to-refresh and load-more go through
 * onRefresh and onLoadMore: each waits one second on mHandler, requests page 1 or the next page,
 * then stops the list's indicators through onLoad.
 */
package com.zg163.project.xqhuiguan.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zg163.project.xqhuiguan.R;
import com.zg163.project.xqhuiguan.activity.bbs.BBSDetailActivity;
import com.zg163.project.xqhuiguan.adapter.NewsListAdapter;
import com.zg163.project.xqhuiguan.app.AppApplication;
import com.zg163.project.xqhuiguan.base.BaseActivity;
import com.zg163.project.xqhuiguan.bean.News;
import com.zg163.project.xqhuiguan.http.AjaxCallBack;
import com.zg163.project.xqhuiguan.http.ApiAsyncTask;
import com.zg163.project.xqhuiguan.http.Result;
import com.zg163.project.xqhuiguan.tool.LogUtil;
import com.zg163.project.xqhuiguan.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTopicListActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Intent extra key whose value picks the list: "topic", "reply", or any other value, which
	 * gets the favorites title. The same value is sent as the request's type parameter.
	 */
	public static String TOPIC = "topic";
	private XListView listView;
	private Handler mHandler;
	NewsListAdapter newsAdapter;
	ArrayList<News> newsList = new ArrayList<News>();
	/**
	 * Set from the response's has_next flag; it decides whether pull-to-load-more is offered.
	 */
	private boolean hasMore;
	/**
	 * Last page that loaded successfully; it changes only in the request callback or when a
	 * refresh resets it to 1.
	 */
	private int page = 1;
	private int pageSize = 10;
	private String topicType;
	private TextView topicTitle;
	ProgressBar detail_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_list);
		topicType = getIntent().getStringExtra(TOPIC);
		getBoardList(page);
		mHandler = new Handler();
		findViewById(R.id.publish_btn).setVisibility(View.INVISIBLE);
		listView = (XListView) findViewById(R.id.event_listview);
		topicTitle = (TextView) findViewById(R.id.news_list_title);
		detail_loading = (ProgressBar) findViewById(R.id.detail_loading);
		newsAdapter = new NewsListAdapter(UserTopicListActivity.this, newsList);
		if (topicType.equals("topic")) {
			topicTitle.setText("我的发表");
		} else if (topicType.equals("reply")) {
			topicTitle.setText("我的回复");
		} else {
			topicTitle.setText("我的收藏");
		}
		listView.setAdapter(newsAdapter);
		// Load-more stays off until a response reports has_next equal to 1.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(UserTopicListActivity.this,
						BBSDetailActivity.class);
				// The clicked position is reduced by one before indexing newsList, so row 1 maps
				// to the first item; the list is taken to hold one row ahead of the data.
				intent.putExtra(BBSDetailActivity.TOPICID, newsList.get(position - 1)
						.getTopicId());
				intent.putExtra(BBSDetailActivity.TOPICSUB, newsList
						.get(position - 1).getSubject());
				startActivity(intent);

			}
		});
	}

	public void getBoardList(final int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", topicType);
		// Favorites need an extra idtype of tid; the other list types send only the common
		// parameters.
		if(topicType.equals("favorite"))
		{
			params.put("idtype", "tid");
		}
		params.put("isImageList", "1");
		params.put("page", page + "");
		params.put("pageSize", pageSize + "");
		params.put("token", AppApplication.token);
		params.put("secret", AppApplication.secret);
		ApiAsyncTask.getObject(UserTopicListActivity.this, "帖子请求中，请稍候...",
				false, "/apk/app/web/?r=user/topiclist", params, new AjaxCallBack() {
					@Override
					public void receive(Result result) {
						detail_loading.setVisibility(View.GONE);
						if (result.isSuccess()) {
							LogUtil.e("", "result is --------"
									+ result.getObj().toString());
							String resultsString = result.getObj().toString();
							try {
								JSONObject jsonObject = new JSONObject(
										resultsString);
								// A response with rs "0" is dropped: the list, the page and the
								// load-more state stay as they were.
								if (jsonObject.getString("rs").equals("0")) {

								} else {
									hasMore = jsonObject.getInt("has_next") == 1 ? true
											: false;
									if (!hasMore) {
										listView.setPullLoadEnable(false);
									} else {
										listView.setPullLoadEnable(true);
									}
									// The page counter moves only here, after success. Page 1
									// replaces the list and any later page is appended, so loading
									// page 2 keeps page 1's ten rows and adds the new ones after
									// them.
									UserTopicListActivity.this.page = page;
									if(page == 1){
										newsList.clear();
									}
									newsList.addAll(getBBSList(jsonObject
											.getJSONArray("list")));
									newsAdapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
	}

	/**
	 * Builds one News per array element. If a field is missing, that element is left out.
	 */
	protected ArrayList<News> getBBSList(JSONArray jsonArray) {
		ArrayList<News> newsList = new ArrayList<News>();
		for (int i = 0; i < jsonArray.length(); i++) {
			News news = new News();
			ArrayList<String> imgList = new ArrayList<String>();
			try {
				JSONObject jsonItem = new JSONObject(jsonArray.get(i)
						.toString());
				news.setBoardId(jsonItem.getString("board_id"));
				news.setBoardName(jsonItem.getString("board_name"));
				news.setTopicId(jsonItem.getString("topic_id"));
				news.setType(jsonItem.getString("type_id"));
				news.setTitle(jsonItem.getString("title"));
				news.setUserId(jsonItem.getString("user_id"));
				news.setUserNickName(jsonItem.getString("user_nick_name"));
				news.setLastReplyDate(jsonItem.getString("last_reply_date"));
				news.setHot(jsonItem.getString("hot"));
				news.setHits(jsonItem.getString("hits"));
				news.setReplies(jsonItem.getString("replies"));
				news.setEssence(jsonItem.getString("essence"));
				news.setTop(jsonItem.getString("top"));
				news.setStatus(jsonItem.getString("status"));
				news.setSubject(jsonItem.getString("subject"));
				news.setPic_path(jsonItem.getString("pic_path"));
				newsList.add(news);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return newsList;
	}
	public void doBack(View v) {
		UserTopicListActivity.this.finish();
	}

	@Override
	public void onRefresh() {
		// The one-second delay runs on the handler created in onCreate. onLoad then closes the
		// indicators at once, without waiting for the reply.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {					
					page = 1;
					getBoardList(page);
					onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
					// The page counter advances only when the next page arrives, so a failed
					// request is asked for again.
					getBoardList(page + 1);
					// This redraw runs before the reply arrives; the appended rows are drawn by
					// the notify call in the request callback.
					newsAdapter.notifyDataSetChanged();
					onLoad();
			}
		}, 1000);
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Stops both pull indicators and labels the last refresh with a fixed "just now" text
		// rather than a clock time.
		listView.setRefreshTime("刚刚");
	}

}
