/*
 * Shows a board's topic list in a pull-to-refresh XListView and opens a topic's detail screen when
 * a row is tapped. onCreate reads the arguments and starts the first page request, whose callback
 * appends parsed topics to the shared newsList. Once the view exists and the page is visible, the
 * handler's SET_NEWSLIST message attaches an adapter over that list. Pull-down reloads page 1 and
 * pull-up asks for page + 1, and each usable response turns pull-up on or off from its has_next
 * flag.
 */
package com.zg163.project.xqhuiguan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zg163.project.xqhuiguan.MainActivity;
import com.zg163.project.xqhuiguan.R;
import com.zg163.project.xqhuiguan.activity.bbs.BBSDetailActivity;
import com.zg163.project.xqhuiguan.adapter.NewsListAdapter;
import com.zg163.project.xqhuiguan.bean.News;
import com.zg163.project.xqhuiguan.http.AjaxCallBack;
import com.zg163.project.xqhuiguan.http.ApiAsyncTask;
import com.zg163.project.xqhuiguan.http.Result;
import com.zg163.project.xqhuiguan.tool.LogUtil;
import com.zg163.project.xqhuiguan.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment implements XListView.IXListViewListener {
	public static String BOARDID = "board_id";
	/**
	 * The one backing list for every adapter this fragment builds. Responses change it in place
	 * and never replace it, so an adapter made earlier still shows the current data.
	 */
	ArrayList<News> newsList = new ArrayList<News>();
	/**
	 * Last page that loaded successfully. Only the response callback changes it, so a request that
	 * fails or is rejected leaves it as it was.
	 */
	private int page = 1;
	public static final int SET_NEWSLIST = 0;
	private int pageSize = 10;
	private boolean hasMore;
	Activity activity;
	String text;
	NewsListAdapter newsAdapter;
	XListView mListView;
	private Handler mHandler;
	private int boardId;
	ProgressBar detail_loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments are optional. Without them text is empty and boardId is 0, which Bundle.getInt
		// also returns when the key is absent.
		Bundle args = getArguments();
		text = args != null ? args.getString("text") : "";
		boardId = args != null ? args.getInt(BOARDID) : 0;
		initData();
		mHandler = new Handler();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			if (newsList == null || newsList.size() == 0) {
				// While no topics have arrived yet, the message is sent from a short-lived thread
				// after a 2 ms sleep. The Handler still runs handleMessage on the thread that
				// created it, so the view work stays on that thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(2);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.obtainMessage(SET_NEWSLIST).sendToTarget();
					}
				}).start();
			} else {
				handler.obtainMessage(SET_NEWSLIST).sendToTarget();
			}
		}
		// The adapter is set only the first time the view is shown, so the list keeps its scroll
		// position when the user comes back to this page.
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.news_fragment, null);
		mListView = (XListView) view.findViewById(R.id.mListView);
		TextView item_textview = (TextView) view
				.findViewById(R.id.item_textview);
		detail_loading = (ProgressBar) view.findViewById(R.id.detail_loading);
		item_textview.setText(text);

		// Pull-up loading stays off until a response reports has_next equal to 1.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Log.e("", "position is -------------" + position);
				Intent intent = new Intent();
				intent.setClass(activity, BBSDetailActivity.class);
				// The row position is shifted down by one to index newsList, so position 1 opens
				// newsList.get(0). The detail screen receives the topic id, the trimmed source
				// label and the subject.
				intent.putExtra(BBSDetailActivity.TOPICID,
						newsList.get(position - 1).getTopicId());
				intent.putExtra(BBSDetailActivity.TOPICCOME,
						newsList.get(position - 1).getSource());
				intent.putExtra(BBSDetailActivity.TOPICSUB,
						newsList.get(position - 1).getSubject());
				startActivity(intent);
			}

		});
		// Covers the page becoming visible before its view existed: the SET_NEWSLIST sent then was
		// dropped because mListView was still null.
		if (getUserVisibleHint())
			handler.obtainMessage(SET_NEWSLIST).sendToTarget();
		return view;
	}

	private void initData() {
		newsAdapter = new NewsListAdapter(activity, newsList);
		// The first page is requested before any view exists. The response only fills newsList and
		// notifies newsAdapter, which SET_NEWSLIST later replaces with one set on the list.
		getNewsList(page);

	}

	/**
	 * Requests one page of topics from MainActivity.NEWSBOARDID. Any boardId other than -1, the
	 * default 0 included, adds a type filter; for example, boardId 5 sends filterId "5" with
	 * filterType "typeid".
	 */
	private void getNewsList(final int page) {
		LogUtil.e("", "board is---------------" + boardId);
		Map<String, String> params = new HashMap<String, String>();
		params.put("boardId", MainActivity.NEWSBOARDID);
		params.put("isImageList", "1");
		params.put("page", page + "");
		params.put("pageSize", pageSize + "");
		if (boardId != -1) {
			params.put("filterId", boardId + "");
			params.put("filterType", "typeid");
		}

		ApiAsyncTask.getObject(activity, "帖子请求中，请稍候...", false,
				"/apk/app/web/?r=forum/topiclist", params, new AjaxCallBack() {
					@Override
					public void receive(Result result) {
						// A failed result, or a response whose rs is "0", leaves newsList, page
						// and the pull-up state untouched.
						if (result.isSuccess()) {
							LogUtil.e("",
									"result is --------" + result.getObj().toString());
							String resultsString = result.getObj().toString();
							try {
								JSONObject jsonObject = new JSONObject(
										resultsString);
								if (!jsonObject.getString("rs").equals("0")) {
									hasMore = jsonObject.getInt("has_next") == 1;
									if (hasMore == false) {
										mListView.setPullLoadEnable(false);
									} else {
										mListView.setPullLoadEnable(true);
									}
									// page is recorded only here, after a usable response. Page 1
									// clears the list first, so a refresh replaces the entries
									// instead of appending to them.
									NewsFragment.this.page = page;
									if (page == 1) {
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
	 * Parses each element into a News. If a required key is missing, the JSONException is caught
	 * and that element is left out.
	 */
	protected ArrayList<News> getBBSList(JSONArray array) {
		// This local list shadows the field. The caller appends the result, so parsing itself
		// never changes the fragment's state.
		ArrayList<News> newsList = new ArrayList<News>();
		for (int i = 0; i < array.length(); i++) {
			News news = new News();
			List<String> imageList = new ArrayList<String>();
			try {
				JSONObject object = new JSONObject(array.get(i)
						.toString());
				news.setBoardId(object.getString("board_id"));
				news.setBoardName(object.getString("board_name"));
				news.setTopicId(object.getString("topic_id"));
				news.setType(object.getString("type_id"));
				news.setTitle(object.getString("title"));
				news.setUserId(object.getString("user_id"));
				news.setUserNickName(object.getString("user_nick_name"));
				news.setLastReplyDate(object.getString("last_reply_date"));
				news.setVote(object.getString("vote"));
				news.setHot(object.getString("hot"));
				news.setHits(object.getString("hits"));
				news.setReplies(object.getString("replies"));
				news.setEssence(object.getString("essence"));
				news.setTop(object.getString("top"));
				news.setStatus(object.getString("status"));
				news.setSubject(object.getString("subject"));
				news.setPic_path(object.getString("pic_path"));
				news.setRatio(object.getString("ratio"));
				news.setUserAvatar(object.getString("userAvatar"));
				news.setGender(object.getString("gender"));
				news.setRecommendAdd(object.getString("recommendAdd"));
				news.setIsHasRecommendAdd(object.getString("isHasRecommendAdd"));
				news.setSourceWebUrl(object.getString("sourceWebUrl"));
				if (object.has("source")) {
					String source = object.getString("source");
					// Drops the three-character label when the text starts with it. For example,
					// "来源：报社" becomes "报社".
					if (source.startsWith("来源") && source.length() >= 3) {
						news.setSource(source.substring(3, source.length()));
					} else {
						news.setSource(source);
					}
				}
				// getJSONArray throws when imageList is absent, which drops the whole entry, not
				// just its images.
				for (int j = 0; j < object.getJSONArray("imageList").length(); j++) {
					imageList.add(object.getJSONArray("imageList").get(j)
							.toString());
				}
				news.setImageList(imageList);
				newsList.add(news);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return newsList;
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Refresh waits one second on mHandler and then restarts from page 1. onLoad stops
				// the header right after the request is issued, not when its response arrives.
				page = 1;// 刷新需要设置初始化的页数
				getNewsList(page);
				onLoad();
			}
		}, 1000);

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// page moves on only when the next page arrives, so a failed request is asked
				// for again.
				getNewsList(page + 1);
				// This notifies with the list as it stands; the response callback notifies again
				// once the new page has been appended.
				newsAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 1000);
	}

	private void onLoad() {
		// Both indicators are stopped whichever gesture started the load, and the refresh label is
		// set to a fixed text.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	/**
	 * The handler is bound to the thread that constructs the fragment. SET_NEWSLIST touches views,
	 * so it does nothing until onCreateView has run.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_NEWSLIST:
				// Before onCreateView there is nothing to show; onCreateView sends this again.
				if (mListView == null)
					break;
				// The spinner is hidden whenever the message finds a view, even if newsList is
				// still empty.
				detail_loading.setVisibility(View.GONE);
				if (mListView.getAdapter() == null) {
					// The new adapter wraps the same newsList and replaces the field's earlier
					// adapter, so later notifyDataSetChanged calls reach the adapter the list
					// actually shows.
					newsAdapter = new NewsListAdapter(activity, newsList);
					mListView.setAdapter(newsAdapter);
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

}
