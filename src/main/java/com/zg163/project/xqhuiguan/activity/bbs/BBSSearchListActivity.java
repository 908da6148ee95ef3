/*
 * Searches forum topics by keyword and shows the results as a paged, pull-to-refresh list; tapping
 * a row opens that topic's detail screen. The Enter key or the search button stores the keyword
 * and requests page 1. getSearchList posts the request, and its callback parses the reply with
 * this class's own getBBSList, replacing the rows on page 1 and appending them otherwise, with
 * load-more turned on by has_next. keyWord is kept, so refresh and load-more repeat the last
 * search. Unlike the board list, a reply with rs "0" shows its errcode as a toast.
 */
package com.zg163.project.xqhuiguan.activity.bbs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.zg163.project.xqhuiguan.R;
import com.zg163.project.xqhuiguan.adapter.NewsListAdapter;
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

public class BBSSearchListActivity extends BaseActivity implements XListView.IXListViewListener {
	
	private EditText searchEdit;
	
	private XListView listView;
	NewsListAdapter newsAdapter;
	
	private Handler mHandler;
	
	/**
	 * Last page whose reply was accepted; only the request callback sets it.
	 */
	private int page = 1;
	private int pageSize = 10;
	private boolean hasMore;
	
	ArrayList<News> newsList = new ArrayList<News>();
	
	/**
	 * The last searched keyword; before any search it is empty, so a refresh sends an empty
	 * keyword.
	 */
	private String keyWord = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_search_list);
		mHandler = new Handler();
		
		listView = (XListView) findViewById(R.id.search_listview);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		newsAdapter = new NewsListAdapter(this,newsList);
		// Load-more stays off until a search reply reports a next page.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setAdapter(newsAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(BBSSearchListActivity.this, BBSDetailActivity.class);
				// list positions are offset by the pull-to-refresh header
				intent.putExtra(BBSDetailActivity.TOPICID, newsList.get(position-1).getTopicId());
				intent.putExtra(BBSDetailActivity.TOPICSUB, newsList.get(position-1).getSubject());
				startActivity(intent);
			}
		});
		
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter starts a search, so the matching key-up does not send
				// a second request.
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
					if(!searchEdit.getText().toString().equals("")){
						keyWord = searchEdit.getText().toString();
						page = 1;
						getSearchList(keyWord, page);
						// Hides the keyboard after a search so the results are not covered.
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}else{
						Toast.makeText(BBSSearchListActivity.this, "请输入搜索关键字", 3000).show();
					}
				}
				// Returning false lets the edit box handle the key as well.
				return false;
			}
		});
	}	
	
	public void doSearch(View v){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Unlike the Enter key, the search button gives no message when the box is empty, and
        // the previous keyword stays for refresh and load-more.
		if(!searchEdit.getText().toString().equals("")){
			keyWord = searchEdit.getText().toString();
			page = 1;
			getSearchList(keyWord, page);
		}
	}
	
	/**
	 * Same paging as the board list: page 1 replaces the rows, e.g. a new search after loading 20
	 * rows shows only its first 10.
	 */
	public void getSearchList(String keyword,final int page){
		Map<String, String> params = new HashMap<String, String>();
		params.put("keyword", keyword);
		params.put("page", page+"");
		params.put("pageSize", pageSize+"");
		ApiAsyncTask.getObject(BBSSearchListActivity.this,"帖子请求中，请稍候...", false,"/apk/app/web/?r=forum/search", params,new AjaxCallBack() {
			@Override
			public void receive(Result result) 
			{
				if(result.isSuccess()){
					LogUtil.e("", "result is --------" + result.getObj().toString());
					String resultsString = result.getObj().toString();
					JSONObject json;
					try {
						json = new JSONObject(resultsString);
						// A refused search leaves the current rows and the page unchanged.
						if(json.getString("rs").equals("0")){
							Toast.makeText(BBSSearchListActivity.this, json.getString("errcode"), 3000).show();
						}else{
							hasMore = json.getInt("has_next")==1?true:false;
							if(!hasMore){
								listView.setPullLoadEnable(false);
							}else{
								listView.setPullLoadEnable(true);
							}
							// The page is recorded only after a reply is accepted, so load-more
							// asks for the page after the last one accepted.
							BBSSearchListActivity.this.page = page;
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
	 * Reads fewer fields than the board list, with no board name, vote, images or source; every
	 * key read below must be present or that row is dropped.
	 */
	protected ArrayList<News> getBBSList(JSONArray jsonArray){
		ArrayList<News> tmpNewsList = new ArrayList<News>();
		for (int i = 0; i < jsonArray.length(); i++) {
			News news = new News();
			// A row that fails partway through is left out.
			try {
				JSONObject object = new JSONObject(jsonArray.get(i).toString());
				news.setBoardId(object.getString("board_id"));
				news.setTopicId(object.getString("topic_id"));
				news.setType(object.getString("type_id"));
				news.setTitle(object.getString("title"));
				news.setUserId(object.getString("user_id"));
				news.setUserNickName(object.getString("user_nick_name"));
				news.setLastReplyDate(object.getString("last_reply_date"));
				news.setHot(object.getString("hot"));
				news.setHits(object.getString("hits"));
				news.setReplies(object.getString("replies"));
				news.setEssence(object.getString("essence"));
				news.setTop(object.getString("top"));
				news.setStatus(object.getString("status"));
				news.setSubject(object.getString("subject"));
				news.setPic_path(object.getString("pic_path"));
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

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Repeats the last search from page 1 after a one-second delay; onLoad runs right
				// after the request is issued, not when its reply arrives.
				page = 1;
				getSearchList(keyWord,page);
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page is increased only when the next page arrives, so a failed request is
				// asked for again.
				getSearchList(keyWord,page + 1);
				// Redraws the current rows only; the new page's rows are added later, when its
				// callback runs.
				newsAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 1000);
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}	
}
