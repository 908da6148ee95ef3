/*
 * Shows one forum board's topics as a paged, pull-to-refresh list and opens a topic's detail
 * screen when a row is tapped. onCreate reads the board id and name from the launching intent and
 * requests page 1. getBoardList posts the request, and its callback parses the reply with
 * getBBSList, replacing the rows on page 1 and appending them otherwise, then enables load-more
 * only when the reply's has_next is 1. onRefresh and onLoadMore rerun that request after a
 * one-second delay. Publishing first sends a logged-out user to the login screen and resumes in
 * onActivityResult.
 */
package com.zg163.project.xqhuiguan.activity.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zg163.project.xqhuiguan.R;
import com.zg163.project.xqhuiguan.activity.user.UserActivity;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSListActivity extends BaseActivity implements XListView.IXListViewListener{
	
	/**
	 * Intent extra keys that launching screens use for the board id and its display name.
	 */
	public static String BOARDID = "board_id";
	public static String BOARDNAME = "board_name";
	
	private XListView listView;
	NewsListAdapter newsAdapter;
	
	private Handler mHandler;
	
	/**
	 * Last page whose reply was accepted; only the request callback sets it, so it lags any
	 * request still pending.
	 */
	private int page = 1;
	private int pageSize = 10;
	/**
	 * Taken from has_next in the latest accepted reply.
	 */
	private boolean hasMore;
	
	/**
	 * Backing rows passed to the adapter in onCreate; after each change to it,
	 * notifyDataSetChanged is called so the list redraws.
	 */
	ArrayList<News> newsList = new ArrayList<News>();
	
	private String boardId;
	private String boardName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_list);
		mHandler = new Handler();
		
		boardId = getIntent().getStringExtra(BOARDID);
		boardName = getIntent().getStringExtra(BOARDNAME);

		getBoardList(page);
		
		listView = (XListView) findViewById(R.id.event_listview);
		newsAdapter = new NewsListAdapter(this,newsList);
		TextView titleTextView = (TextView)findViewById(R.id.news_list_title);
		titleTextView.setText(boardName);
		// Load-more starts off and is switched on only after a reply reports a next page.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setAdapter(newsAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(BBSListActivity.this, BBSDetailActivity.class);
				// list positions are offset by the pull-to-refresh header
				intent.putExtra(BBSDetailActivity.TOPICID, newsList.get(position-1).getTopicId());
				intent.putExtra(BBSDetailActivity.TOPICSUB, newsList.get(position-1).getSubject());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Sends page and pageSize as strings, e.g. page 2 becomes "2" and pageSize "10"; the page
	 * parameter is final so the callback can record it once the reply arrives.
	 */
	public void getBoardList(final int page){
		Map<String, String> params = new HashMap<String, String>();
		params.put("boardId", boardId);
		params.put("isImageList", "1");
		params.put("page", page+"");
		params.put("pageSize", pageSize+"");
		ApiAsyncTask.getObject(BBSListActivity.this,"帖子请求中，请稍候...", false,"/apk/app/web/?r=forum/topiclist", params,new AjaxCallBack() {
			@Override
			public void receive(Result result) 
			{
				if(result.isSuccess()){
					LogUtil.e("", "result is --------" + result.getObj().toString());
					String resultsString = result.getObj().toString();
					JSONObject json;
					try {
						json = new JSONObject(resultsString);
						// A reply whose rs is "0" changes nothing; any other rs value is read as
						// data, and a JSONException only prints its trace.
						if(json.getString("rs").equals("0")){
						}else{
							hasMore = json.getInt("has_next")==1?true:false;
							if(!hasMore){
								listView.setPullLoadEnable(false);
							}else{
								listView.setPullLoadEnable(true);
							}
							// The page is recorded only after the rs and has_next reads succeed,
							// so load-more always asks for the page after the last one accepted.
							BBSListActivity.this.page = page;
							// Page 1 replaces the rows and later pages append, e.g. refreshing
							// after pages 1 to 3 drops 30 rows and shows the first 10 again.
							if(page == 1){
								newsList.clear();
							}
							newsList.addAll(getBBSList(json.getJSONArray("list")));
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
	 * A topic that throws a JSONException partway through is left out.
	 */
	protected ArrayList<News> getBBSList(JSONArray jsonArray){
		ArrayList<News> tmpNewsList = new ArrayList<News>();
		for (int i = 0; i < jsonArray.length(); i++) {
			News news = new News();
			// A fresh image list per topic, so topics never share one list.
			List<String> tmpImageList = new ArrayList<String>();
			try {
				// Every key read with getString below must be present, or the whole topic is
				// dropped.
				JSONObject object = new JSONObject(jsonArray.get(i).toString());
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
				// imageList is required too; each entry is stored through its toString form.
				for (int j = 0; j < object.getJSONArray("imageList").length(); j++) {
					tmpImageList.add(object.getJSONArray("imageList").get(j).toString());
				}
				news.setImageList(tmpImageList);
				// source is the only optional field; when absent, setSource is never called for
				// that topic.
				if(object.has("source")){
					String tmpSource = object.getString("source");
					// strip the leading "来源：" label
					if(tmpSource.startsWith("来源") && tmpSource.length() >= 3){
						// Drops the first three characters, which covers the two-character label
						// plus its colon, e.g. "来源：新华网" becomes "新华网".
						news.setSource(tmpSource.substring(3, tmpSource.length()));
					}else{
						news.setSource(tmpSource);
					}
				}
				tmpNewsList.add(news);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return tmpNewsList;
	}
	
	public void doBack(View v){
		finish();
	}
	
	public void toPublish(View v){
		// Checks the login flag kept in AppApplication; if the user is not logged in, the login
		// screen opens instead.
		if(AppApplication.isLogin){
			Intent intent = new Intent();
			intent.setClass(BBSListActivity.this, SendBBSActivity.class);
			startActivity(intent);
		}else{
			Intent intent = new Intent();
			intent.setClass(this, UserActivity.class);
			intent.putExtra(UserActivity.ISBUY, 0);
			intent.putExtra(UserActivity.TYPE, true);
			// Request code 1001 is matched in onActivityResult, so a successful login leads
			// straight on to publishing.
			startActivityForResult(intent,1001);
		}
	}

	@Override
	public void onRefresh() {
		// After one second, resets to page 1 and requests it; onLoad runs right after the request
		// is issued, not when its reply arrives.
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
				// The page is advanced only when the next page arrives, so a failed request is
				// asked for again.
				getBoardList(page + 1);
				newsAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 1000);
	}

	/**
	 * Ends both the header and footer loading states and sets the refresh-time label to fixed
	 * text.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// returning from a successful login: continue to the publish screen
		if (1001 == requestCode && resultCode == 8888) {
			Intent intent = new Intent();
			intent.setClass(BBSListActivity.this, SendBBSActivity.class);
			startActivity(intent);
		}
	}	
}
