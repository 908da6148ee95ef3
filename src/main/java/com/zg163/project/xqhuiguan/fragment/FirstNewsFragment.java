/*
 * Builds the headline list, then loads ads and headline news through two independent requests the
 * first time the tab becomes visible. A tapped news row opens either a web page or a forum topic.
 * The three lists are created here and handed to FirstNewsListAdapter by reference, so each
 * callback clears and refills them in place and then calls notifyDataSetChanged rather than
 * passing new lists. Pull-to-refresh runs the same two requests.
 */
package com.zg163.project.xqhuiguan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zg163.project.xqhuiguan.R;
import com.zg163.project.xqhuiguan.activity.bbs.BBSDetailActivity;
import com.zg163.project.xqhuiguan.activity.events.EventsDetailActivity;
import com.zg163.project.xqhuiguan.adapter.FirstNewsListAdapter;
import com.zg163.project.xqhuiguan.bean.HeadAdver;
import com.zg163.project.xqhuiguan.bean.News;
import com.zg163.project.xqhuiguan.http.AjaxCallBack;
import com.zg163.project.xqhuiguan.http.ApiAsyncTask;
import com.zg163.project.xqhuiguan.http.HttpConstants;
import com.zg163.project.xqhuiguan.http.Result;
import com.zg163.project.xqhuiguan.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头条页：顶部轮播广告和四个活动入口，下面是头条新闻。
 */
public class FirstNewsFragment extends Fragment implements XListView.IXListViewListener {
	/**
	 * Shared by reference with the adapter; assigning new list objects to these fields would leave
	 * the adapter showing the old ones.
	 */
	ArrayList<News> newsList = new ArrayList<News>();
	ArrayList<HeadAdver> headList = new ArrayList<HeadAdver>();
	ArrayList<HeadAdver> eventList = new ArrayList<HeadAdver>();
	FirstNewsListAdapter newsAdapter;
	XListView mListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.first_news_fragment, container, false);
		mListView = (XListView) view.findViewById(R.id.mListView);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		newsAdapter = new FirstNewsListAdapter(getActivity(), newsList, headList, eventList);
		mListView.setAdapter(newsAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// 第0行是下拉刷新头，第1行是轮播广告，新闻从第2行开始
				if (position < 2)
					return;
				// Row position 2 is newsList index 0, so position 5 opens newsList.get(3).
				News news = newsList.get(position - 2);
				Intent intent = new Intent();
				// Only an exact "weblink" type opens the web page screen; every other type opens
				// the forum topic.
				if (news.getType().equals("weblink")) {
					intent.setClass(getActivity(), EventsDetailActivity.class);
					intent.putExtra(EventsDetailActivity.EVENTURL, news.getSourceWebUrl());
					intent.putExtra("title", news.getTitle());
				} else {
					intent.setClass(getActivity(), BBSDetailActivity.class);
					intent.putExtra(BBSDetailActivity.TOPICID, news.getTopicId());
					intent.putExtra(BBSDetailActivity.TOPICCOME, news.getSource());
					intent.putExtra(BBSDetailActivity.TOPICSUB, news.getSubject());
				}
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		// 轮播随视图销毁停止计时，重建视图时新的头部重新开始
		newsAdapter.stopAutoScroll();
		super.onDestroyView();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// 页面显示时视图可能还没建好，所以等当前消息处理完再请求
		if (isVisibleToUser && newsList.size() == 0) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					getData();
				}
			});
		}
	}

	private void getData() {
		// The two requests run independently and either may finish first; each callback touches
		// only its own lists.
		ApiAsyncTask.getObject(getActivity(), "", false, HttpConstants.GETAD, new HashMap<String, String>(), new AjaxCallBack() {
			@Override
			public void receive(Result result) {
				JSONObject jsonObject = getAnswer(result);
				if (jsonObject != null) {
					try {
						// A list is cleared before it is parsed, so a JSONException leaves it
						// empty instead of keeping the old ads; eventList is left untouched if
						// head_list already failed.
						headList.clear();
						headList.addAll(getAdverList(jsonObject.getJSONArray("head_list")));
						eventList.clear();
						eventList.addAll(getAdverList(jsonObject.getJSONArray("event_list")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Notified even when parsing threw, so the adapter shows whatever was filled
					// before the exception.
					newsAdapter.notifyDataSetChanged();
				}
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		params.put("moduleId", "1");
		// The page is always 1, so only the first page is ever requested, in line with load-more
		// being switched off.
		params.put("page", "1");
		ApiAsyncTask.getObject(getActivity(), "", false, HttpConstants.NEWSTURN, params, new AjaxCallBack() {
			@Override
			public void receive(Result result) {
				JSONObject jsonObject = getAnswer(result);
				if (jsonObject != null) {
					try {
						newsList.clear();
						// 头条与本地新闻的插入条目格式相同，沿用其解析
						newsList.addAll(new SecondNewsFragment().getInsertNewsList(jsonObject.getJSONArray("list")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					newsAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 成功的回答（rs不为"0"）返回其JSON，否则返回null
	 */
	private JSONObject getAnswer(Result result) {
		if (result.isSuccess()) {
			try {
				JSONObject jsonObject = new JSONObject(result.getObj().toString());
				// An rs of "0" gives null; a body without rs throws, which is caught and also
				// gives null.
				if (!jsonObject.getString("rs").equals("0"))
					return jsonObject;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private ArrayList<HeadAdver> getAdverList(JSONArray array) throws JSONException {
		ArrayList<HeadAdver> list = new ArrayList<HeadAdver>();
		for (int i = 0; i < array.length(); i++) {
			// Each of the five fields is required: a missing key throws and aborts the whole
			// array.
			JSONObject object = array.getJSONObject(i);
			HeadAdver adver = new HeadAdver();
			adver.setTitle(object.getString("title"));
			adver.setPic_path(object.getString("pic_path"));
			adver.setPic_toUrl(object.getString("pic_toUrl"));
			adver.setSource_type(object.getString("source_type"));
			adver.setSource_id(object.getString("source_id"));
			list.add(adver);
		}
		return list;
	}

	@Override
	public void onRefresh() {
		getData();
		// The header closes as soon as the requests are sent, not when their answers arrive.
		mListView.stopRefresh();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onLoadMore() {
		// 头条只有一页，不开启加载更多
		mListView.stopLoadMore();
	}
}
