/*
 * Shows board 6 topics in a pull-to-refresh list and mixes in portal news entries at positions
 * given by their displayorder. onCreate starts two independent requests: the paged topic list
 * fills newsList, and the portal list fills insertList. Whichever response arrives second runs the
 * merge through doInsertNews, so entries are placed in either arrival order. SET_NEWSLIST attaches
 * an adapter over newsList once the view exists. A tap opens either a web page or a topic detail,
 * depending on the entry's type.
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

import com.zg163.project.xqhuiguan.R;
import com.zg163.project.xqhuiguan.activity.bbs.BBSDetailActivity;
import com.zg163.project.xqhuiguan.activity.events.EventsDetailActivity;
import com.zg163.project.xqhuiguan.adapter.SecondNewsListAdapter;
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

public class SecondNewsFragment extends Fragment implements XListView.IXListViewListener {
	public static String BOARDID = "board_id";
	/**
	 * Shared backing list for the adapters and the merge. It is only changed in place, so the
	 * adapter and doInsertNews always work on the same object.
	 */
	ArrayList<News> newsList = new ArrayList<News>();
	/**
	 * Last topic page that loaded. Only the topic callback sets it, so repeated pull-ups after a
	 * failure ask for the same next page.
	 */
	private int page = 1;
	public static final int SET_NEWSLIST = 0;
	private int pageSize = 10;
	private boolean hasMore;
	Activity activity;
	String text;
	SecondNewsListAdapter newsAdapter;
	XListView mListView;
	private Handler mHandler;
	private int boardId;
	ProgressBar detail_loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Without arguments, text is empty and boardId is 0; boardId is used only in a log line.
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
				// While no topics have arrived, the message comes from a background thread after a
				// 2 ms sleep and is handled on the Handler's own thread.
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

		// Pull-up loading stays off until a topic response reports has_next equal to 1.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				
				// Portal web links carry type "weblink", taken from source_type; they open
				// EventsDetailActivity with their URL and title. Every other entry opens
				// BBSDetailActivity. In both branches, position 1 maps to newsList index 0.
				if (newsList.get(position - 1).getType().equals("weblink")) {
					Intent intent = new Intent();
					intent.setClass(activity, EventsDetailActivity.class);
					intent.putExtra(EventsDetailActivity.EVENTURL,
							newsList.get(position - 1).getSourceWebUrl());
					intent.putExtra("title",
							newsList.get(position - 1).getTitle());
					startActivity(intent);
				} else {
					Log.e("", "position is -------------" + position);
					Intent intent = new Intent();
					intent.setClass(activity, BBSDetailActivity.class);
					intent.putExtra(BBSDetailActivity.TOPICID,
							newsList.get(position - 1).getTopicId());
					intent.putExtra(BBSDetailActivity.TOPICCOME,
							newsList.get(position - 1).getSource());
					intent.putExtra(BBSDetailActivity.TOPICSUB,
							newsList.get(position - 1).getSubject());
					startActivity(intent);
				}
			}

		});
		// Re-sends the message in case the page became visible before the view existed and the
		// earlier message was dropped.
		if (getUserVisibleHint())
			handler.obtainMessage(SET_NEWSLIST).sendToTarget();
		return view;
	}

	private void initData() {
		newsAdapter = new SecondNewsListAdapter(activity, newsList);
		// Neither request waits for the other; each callback checks whether the other's data is
		// already there before merging.
		getNewsList(page);
		getNewsTurnList();
	}

	/**
	 * Always asks for board 6 with no type filter, so the boardId argument plays no part in the
	 * request.
	 */
	private void getNewsList(final int page) {
		LogUtil.e("", "board is---------------" + boardId);
		Map<String, String> params = new HashMap<String, String>();
		params.put("boardId", "6");
		params.put("isImageList", "1");
		params.put("page", page + "");
		params.put("pageSize", pageSize + "");
		ApiAsyncTask.getObject(activity, "帖子请求中，请稍候...", false,
				"/apk/app/web/?r=forum/topiclist", params, new AjaxCallBack() {
					@Override
					public void receive(Result result) {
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
									// page changes only after a usable response. Page 1 first
									// clears newsList, which also removes the portal entries
									// merged into it earlier.
									SecondNewsFragment.this.page = page;
									if (page == 1) {
										newsList.clear();
									}
									newsList.addAll(getBBSList(jsonObject
											.getJSONArray("list")));
									// Merges now if the portal list came first. After a page-1
									// clear the entries are placed again. On later pages, entries
									// already placed are skipped, and entries whose displayorder
									// was too large may now fit; for example, order 15 fits once
									// page 2 brings the list to 20 topics.
									if(insertList.size()>0){
										doInsertNews(insertList);
									}
									
									newsAdapter.notifyDataSetChanged();
									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
	}

	protected ArrayList<News> getBBSList(JSONArray array) {
		// Local list that shadows the field; the caller appends the result, and parsing changes no
		// state.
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
					// Removes the first three characters of a source that starts with the label; a
					// source that is exactly the label plus one character becomes empty.
					if (source.startsWith("来源") && source.length() >= 3) {
						news.setSource(source.substring(3, source.length()));
					} else {
						news.setSource(source);
					}
				}
				// An entry with no imageList key throws here and is dropped entirely.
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

	/**
	 * Portal entries waiting to be merged. They are kept after a merge, so later topic pages can
	 * place the ones that did not fit yet.
	 */
	ArrayList<News> insertList = new ArrayList<News>();

	/**
	 * Fetches only the first page of portal module 6; insertList never holds more than that page.
	 */
	private void getNewsTurnList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("moduleId", "6");
		params.put("page", "1");
		ApiAsyncTask.getObject(activity, "帖子请求中，请稍候...", false,
				"/apk/app/web/?r=portal/newslist", params, new AjaxCallBack() {
					@Override
					public void receive(Result result) {
						if (result.isSuccess()) {
							LogUtil.e("",
									"result is --------" + result.getObj().toString());
							String resultsString = result.getObj().toString();
							try {
								JSONObject jsonObject = new JSONObject(
										resultsString);
								if (!jsonObject.getString("rs").equals("0")) {
									// Cleared before refilling, so repeated responses replace the
									// pending entries instead of piling them up.
									insertList.clear();
									insertList.addAll(getInsertNewsList(jsonObject
											.getJSONArray("list")));
									// Merges only if topics are already present; otherwise the
									// topic callback merges when its page arrives.
									if(newsList.size()>0){
										doInsertNews(insertList);
									}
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
	 * Builds entries from the portal list. "weblink" items keep only title, URL, image and
	 * ordering data, while other items map source_id to the topic id. An item missing a key is
	 * left out.
	 */
	protected ArrayList<News> getInsertNewsList(JSONArray array) {
		ArrayList<News> newsList = new ArrayList<News>();
		for (int i = 0; i < array.length(); i++) {
			News news = new News();
			try {
				JSONObject object = new JSONObject(array.get(i)
						.toString());
				// Web-link entries get a fixed display name and an empty reply count, and keep
				// their image size for the adapter.
				if (object.getString("source_type").equals("weblink")) {// 网页
					LogUtil.e("", "..............1");
					news.setTitle(object.getString("title"));
					news.setSourceWebUrl(object.getString("url"));
					news.setPic_path(object.getString("imgurl"));
					news.setUserNickName("示例资讯");
					news.setReplies("");
					news.setType(object.getString("source_type"));
					news.setDisplayorder(object.getString("displayorder"));
					news.setIsAdv(object.getString("is_adv"));
					news.setImgSize(object.getString("imgsize"));
					LogUtil.e("", "..............2");
				} else {// 新闻
					LogUtil.e("", "..............3");
					// Other portal entries use source_id as the topic id and summary as the
					// subject, which BBSDetailActivity receives on tap.
					news.setTopicId(object.getString("source_id"));
					news.setType(object.getString("source_type"));
					news.setTitle(object.getString("title"));
					news.setUserId(object.getString("user_id"));
					news.setUserNickName(object.getString("user_nick_name"));
					news.setLastReplyDate(object.getString("last_reply_date"));
					news.setHits(object.getString("hits"));
					news.setReplies(object.getString("replies"));
					news.setSubject(object.getString("summary"));
					news.setPic_path(object.getString("pic_path"));
					news.setRatio(object.getString("ratio"));
					news.setUserAvatar(object.getString("userAvatar"));
					news.setGender(object.getString("gender"));
					news.setRecommendAdd(object.getString("recommendAdd"));
					news.setIsHasRecommendAdd(object
							.getString("isHasRecommendAdd"));
					news.setSourceWebUrl(object.getString("sourceWebUrl"));
					news.setDisplayorder(object.getString("displayorder"));
					news.setIsAdv(object.getString("is_adv"));
				}
				newsList.add(news);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return newsList;
	}

	/**
	 * displayorder is used as a target index in newsList. An entry is placed only when its index
	 * is below the current size; for example, with 10 items, order 3 becomes index 3 and order 10
	 * is skipped. Entries are inserted in list order, so each insert shifts the items after it. An
	 * entry with an empty or non-numeric displayorder is skipped too.
	 */
	private void doInsertNews(ArrayList<News> insertList) {
		for (int i = 0; i < insertList.size(); i++) {
			News news = insertList.get(i);
			// contains finds an entry that an earlier merge call already placed, since the same
			// News object is held in insertList, so no entry is inserted twice.
			if (news.getDisplayorder() != null && news.getDisplayorder().matches("\\d+")
					&& newsList.size() > Integer.valueOf(news.getDisplayorder())
					&& !newsList.contains(news)) {
				// Each index is applied to the list as it grows. With 10 topics and orders 2 then
				// 5, the first insert makes the size 11, and the second lands at index 5 of that
				// longer list.
				newsList.add(Integer.valueOf(news.getDisplayorder()), news);
			}
		}

	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				page = 1;// 刷新需要设置初始化的页数
				getNewsList(page);
				// Clearing before the new portal request stops the topic callback from merging old
				// portal entries if fresh topics arrive first.
				insertList.clear();
				getNewsTurnList();
				// The header is stopped once both requests are issued, without waiting for either
				// response.
				onLoad();
			}
		}, 1000);

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Portal entries are merged into the new page in the topic callback, not here.
				getNewsList(page + 1);
				newsAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 1000);
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// Both indicators are reset whichever gesture started the load, and the refresh label is
		// set to a fixed text.
		mListView.setRefreshTime("刚刚");
	}

	/**
	 * Sets the adapter, over the same newsList, the first time the view is shown, so merged entries
	 * stay visible and the list keeps its scroll position when the user comes back.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_NEWSLIST:
				// Before onCreateView there is nothing to show; onCreateView sends this again.
				if (mListView == null)
					break;
				// The spinner hides once a view exists, even if neither response has arrived yet.
				detail_loading.setVisibility(View.GONE);
				if (mListView.getAdapter() == null) {
					// The new adapter replaces the field, so both callbacks' notifyDataSetChanged
					// calls reach the adapter attached to the list.
					newsAdapter = new SecondNewsListAdapter(activity, newsList);
					mListView.setAdapter(newsAdapter);
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

}
