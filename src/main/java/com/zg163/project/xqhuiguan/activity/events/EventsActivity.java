/*
 * Shows a paged list of forum topics from one fixed board and opens a detail screen for the topic
 * the user taps. getNewsList requests one page, and its callback parses the JSON through
 * getBBSList into the shared newsList, which the adapter displays. Pull-to-refresh and load-more
 * each post a delayed request through mHandler and then call onLoad to stop the list's indicators.
 * Tapping a row calls getBBSDetail, which fetches that topic's first post, finds the first content
 * entry that has a url and passes that url and the topic title to EventsDetailActivity.
 */
package com.zg163.project.xqhuiguan.activity.events;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zg163.project.xqhuiguan.R;
import com.zg163.project.xqhuiguan.adapter.NewsEventListAdapter;
import com.zg163.project.xqhuiguan.app.AppApplication;
import com.zg163.project.xqhuiguan.base.BaseActivity;
import com.zg163.project.xqhuiguan.bean.Content;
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

public class EventsActivity extends BaseActivity implements XListView.IXListViewListener {

		/**
		 * Copies has_next from the last successful response (true only for 1) and decides whether
		 * the list footer allows loading more.
		 */
		private boolean hasMore;
		private XListView listView;// 活动列表控件
		private Handler mHandler; // 延时加载
		private ProgressBar progressBar;
		ArrayList<News> newsList = new ArrayList<News>();// 新闻集合
		NewsEventListAdapter newsAdapter;
		/**
		 * Holds the last page that loaded successfully. onRefresh sets it to 1, onLoadMore asks
		 * for page + 1, and the list callback writes the requested number back only when rs is not
		 * "0".
		 */
		private int page = 1;// 页数，加载更多和下拉刷新的时候需要变化
		private int pageSize = 10;// 每页的加载的新闻的个数
		/**
		 * Sent as boardId with every list request, so every page comes from the same board.
		 */
		private static String EVENTID = "1481";  
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			 // Starts the first-page request; its callback later writes into the progress bar,
			 // list view and adapter assigned in the lines below.
			 getNewsList(page);
			setContentView(R.layout.activity_events);
			mHandler = new Handler();
			progressBar = (ProgressBar) findViewById(R.id.detail_loading);
			listView = (XListView) findViewById(R.id.event_listview);
			 // The adapter holds this same newsList instance, so callbacks change the list in
			 // place and call notifyDataSetChanged instead of building a new adapter.
			 newsAdapter = new NewsEventListAdapter(this, newsList);
				listView.setAdapter(newsAdapter);
				// Loading more stays off until a response reports has_next equal to 1.
				listView.setPullLoadEnable(false);
			    listView.setXListViewListener(this);//注册监听
			    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    	/**
			    	 * 用户点击某个活动后，根据帖子ID请求活动详情
			    	 * 
			    	 */
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Log.e("","position is -------------"+position);
						// The clicked position is one ahead of the newsList index: position 3
						// reads newsList.get(2), and position 0 would give index -1 and throw.
						getBBSDetail(newsList.get(position-1).getTopicId());
					}
				});
		}

		/**
		 * Sends one asynchronous list request; the page argument shadows the field, and the field
		 * is updated only inside the success branch of the callback.
		 */
		private void getNewsList(int page) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("boardId", EVENTID);
				params.put("isImageList", "1");
				params.put("page", page + "");
				params.put("pageSize", pageSize + "");
				ApiAsyncTask.getObject(this, "帖子请求中，请稍候...", false,
						"/apk/app/web/?r=forum/topiclist", params, new AjaxCallBack() {
							@Override
							public void receive(Result result) {
								if (result.isSuccess()) {
				                    LogUtil.e("","result is --------"+result.getObj().toString());
									String resultsString = result.getObj().toString();
				                    try {
	                                    //解析JSON的原始数据
										JSONObject jsonObject = new JSONObject(resultsString);
										// An rs of "0" counts as failure. In that case nothing
										// changes: the loading bar stays visible, page keeps its
										// old value and the list is left as it was.
										if (!jsonObject.getString("rs").equals("0")) {
											 progressBar.setVisibility(View.GONE);//加载成功后隐藏loading条
											 // If page is 2 and a load-more request for 3 returns
											 // rs "0", page stays 2, so the next load-more asks
											 // for 3 again.
											 EventsActivity.this.page = page;//只有加载成功的页才算数
		                                     //检查是否还有更多的新闻，
											 hasMore = jsonObject.getInt("has_next") == 1 ? true
														: false;
												if (!hasMore) {
													listView.setPullLoadEnable(false);
												} else {
													listView.setPullLoadEnable(true);
												}
											//如果是下拉刷新的话则清楚原始数据，否则则追加
											if(page == 1){
												newsList.clear();
											}
		                                     //转换JSON为ArrayList集合
											newsList.addAll(getBBSList(jsonObject.getJSONArray("list")));
											newsAdapter.notifyDataSetChanged();//更改数据更新界面
										}
									
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
		}
		
	  /**
	   * Builds one News per array entry. A missing or mistyped key, including imageList, throws
	   * JSONException, which is caught per entry, so only that entry is dropped and the loop goes
	   * on. An empty array gives an empty list.
	   */
	  protected ArrayList<News> getBBSList(JSONArray parentArray) {
		  ArrayList<News> newsArray = new ArrayList<News>();
		  for(int i= 0;i<parentArray.length();i++){
		      News news = new News ();
		      List<String> imageList = new ArrayList<String> ();
		      JSONObject json;
		    try {
		      json = new JSONObject(parentArray.get(i).toString());
		      news.setBoardId(json.getString("board_id"));
		      news.setBoardName(json.getString("board_name"));
		      news.setTopicId(json.getString("topic_id"));
		      news.setType(json.getString("type_id"));
		      news.setTitle(json.getString("title"));
		      news.setUserId(json.getString("user_id"));
		      news.setUserNickName(json.getString("user_nick_name"));
		      news.setLastReplyDate(json.getString("last_reply_date"));
		      news.setVote(json.getString("vote"));
		      news.setHot(json.getString("hot"));
		      news.setHits(json.getString("hits"));
		      news.setReplies(json.getString("replies"));
		      news.setEssence(json.getString("essence"));
		      news.setTop(json.getString("top"));
		      news.setStatus(json.getString("status"));
		      news.setSubject(json.getString("subject"));
		      news.setPic_path(json.getString("pic_path"));
		      news.setRatio(json.getString("ratio"));
		      news.setUserAvatar(json.getString("userAvatar"));
		      news.setGender(json.getString("gender"));
		      news.setRecommendAdd(json.getString("recommendAdd"));
		      news.setIsHasRecommendAdd(json.getString("isHasRecommendAdd"));
		      news.setSourceWebUrl(json.getString("sourceWebUrl"));
		      // imageList is required and is read again on each pass; each element is stored as
		      // its string form.
		      for(int l = 0;l<json.getJSONArray("imageList").length();l++){
		        imageList.add(json.getJSONArray("imageList").get(l).toString());
		      }
		      news.setImageList(imageList);
		      newsArray.add(news);
		    } catch (JSONException e) {
		      e.printStackTrace();
		    }
		  }
		return newsArray;
		}

		@Override
		public void onRefresh() {
			// Runs on the Handler created in onCreate, one second after the pull gesture.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					page = 1;
					getNewsList(page);
					// onLoad runs right after the request is sent, not when the response arrives,
					// so the refresh indicator stops before the new rows appear.
					onLoad();//停止刷新和加载更多
				}
			}, 1000);
		}

		@Override
		public void onLoadMore() {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getNewsList(page + 1);
					// This refresh happens before the asynchronous response arrives; the appended
					// rows are shown by the notifyDataSetChanged in the list callback.
					newsAdapter.notifyDataSetChanged();//更改数据更新界面
					onLoad();//停止刷新和加载更多
				}
			}, 1000);
		}

		/**
		 * 处理刷新和加载更多项
		 * 
		 */
		private void onLoad() {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime("刚刚");
		}

		/**
		 * Requests page 1 with pageSize 1 of the topic's posts, using the app-wide token and
		 * secret, and opens EventsDetailActivity with the first non-empty content url it finds.
		 * Failure shows a toast.
		 */
		public void getBBSDetail(String topicID) {
			Map<String,String> params = new HashMap<String,String>();
			 params.put("topicId", topicID);
			 params.put("page", "1");
			 params.put("pageSize", "1");
			 params.put("token", AppApplication.token);
			 params.put("secret", AppApplication.secret);
			 ApiAsyncTask.getObject(this, "活动请求中，请稍候...", true,"/apk/app/web/?r=forum/postlist", params,
			         new AjaxCallBack() {
			      @Override
			      public void receive(Result result) {
			        if (result.isSuccess()) {
			          LogUtil.e("","result is --------"+result.getObj().toString());
			          String resultsString = result.getObj().toString();
			          List<Content> list = new ArrayList<Content>();
			          try {
			            JSONObject jobject = new JSONObject(resultsString);
			            // rs "0" means failure here as well, and it leads to the toast in the else
			            // branch.
			            if(!jobject.getString("rs").equals("0")){
			            list = doContents(jobject.getJSONObject("topic").getJSONArray("content"));
			            Content content = new Content();
			            // The first non-empty url wins: for urls "", "" and a link, the third
			            // entry is chosen.
			            for(int i = 0;i<list.size();i++){
			            	if(!list.get(i).getUrl().equals("")){
			            		content = list.get(i);
			            		break;
			            	}
			            }
			            // When no entry has a non-empty url, content is still the new Content()
			            // built above; this check on its url decides whether to show the failure
			            // toast and stop.
			            if (content.getUrl() == null) {
			            	Toast.makeText(EventsActivity.this, "活动详情请求失败，请稍后再试！", Toast.LENGTH_LONG).show();
			            	return;
			            }
			            LogUtil.e("","content title is ----------"+content.getInfor());
			            LogUtil.e("","content url is ----------"+content.getUrl());
			            Intent it = new Intent ();
			            it.setClass(EventsActivity.this, EventsDetailActivity.class);
			            it.putExtra(EventsDetailActivity.EVENTURL, content.getUrl());
			            // The title comes from the topic object, not from the chosen content
			            // entry's infor.
			            it.putExtra("title", jobject.getJSONObject("topic").getString("title"));
			            startActivity(it);
			            }else{
			            	Toast.makeText(EventsActivity.this, "活动详情请求失败，请稍后再试！", Toast.LENGTH_LONG).show();
			            }
			          } catch (JSONException e) {
			            e.printStackTrace();
			            Toast.makeText(EventsActivity.this, "活动详情请求失败，请稍后再试！", Toast.LENGTH_LONG).show();
			          }
			        }
			      }
			    });
			}
		  /**
		   * Converts each entry into a Content with infor, type and url. An entry missing any of
		   * these throws, and is skipped by the per-entry catch, so the returned list can be
		   * shorter than the array.
		   */
		  private List<Content> doContents(JSONArray jArray) {
		  	List<Content> list = new ArrayList<Content>();
		    for(int i = 0;i<jArray.length();i++){
		      Content content = new Content ();
		      JSONObject json;
		    try {
		      json = new JSONObject(jArray.get(i).toString());
		      content.setInfor(json.getString("infor"));
		      content.setType(json.getString("type"));
		      content.setUrl(json.getString("url"));
		      list.add(content);
		    } catch (JSONException e) {
		      e.printStackTrace();
		    }
		
		  }
		  return list;
		  }
		
	}
