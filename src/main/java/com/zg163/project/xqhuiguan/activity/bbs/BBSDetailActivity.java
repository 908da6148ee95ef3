/*
 * Shows one forum topic with its paged replies and lets a logged-in user post a reply to it.
 * onCreate wires the views and an adapter over the shared replayTopics list. onResume,
 * pull-to-refresh and load-more all call getBBSDetail, whose callback parses the response through
 * doTopic, doReplayTopic and doContents. On page 1 it replaces the list; on later pages it appends
 * to it. It also records page, boardId and titleText. btnClick has getReplayContent fill the
 * object field before doBBSReplayAction sends it, and a successful post reloads page 1, so a reply
 * needs a prior successful first-page load to supply boardId and titleText.
 */
package com.zg163.project.xqhuiguan.activity.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zg163.project.xqhuiguan.R;
import com.zg163.project.xqhuiguan.XqtgTabHomeActivity;
import com.zg163.project.xqhuiguan.activity.user.UserActivity;
import com.zg163.project.xqhuiguan.adapter.NewsDetailAdapter;
import com.zg163.project.xqhuiguan.app.AppApplication;
import com.zg163.project.xqhuiguan.base.BaseActivity;
import com.zg163.project.xqhuiguan.bean.BBSDetail;
import com.zg163.project.xqhuiguan.bean.Content;
import com.zg163.project.xqhuiguan.bean.ReplayTopic;
import com.zg163.project.xqhuiguan.bean.Topic;
import com.zg163.project.xqhuiguan.chat.FaceConversionUtil;
import com.zg163.project.xqhuiguan.chat.FaceRelativeLayout;
import com.zg163.project.xqhuiguan.chat.Utils;
import com.zg163.project.xqhuiguan.http.AjaxCallBack;
import com.zg163.project.xqhuiguan.http.ApiAsyncTask;
import com.zg163.project.xqhuiguan.http.Result;
import com.zg163.project.xqhuiguan.tool.LogUtil;
import com.zg163.project.xqhuiguan.tool.ShareUtil;
import com.zg163.project.xqhuiguan.tool.XiQinTool;
import com.zg163.project.xqhuiguan.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSDetailActivity extends BaseActivity implements
		XListView.IXListViewListener {
	/**
	 * Intent extra keys read in onCreate: TOPICID selects the topic to load, TOPICSUB becomes the
	 * share text and TOPICCOME is stamped on the topic as its source.
	 */
	public static String TOPICID = "topic_id";
	public static String TOPICSUB = "topic_sub";
	public static String TOPICCOME = "topic_come";
	/**
	 * The same list instance is held by newsDetailAdapter, so it is only cleared and appended to,
	 * never replaced; getBBSDetail clears it for page 1 and appends for later pages.
	 */
	private ArrayList<ReplayTopic> replayTopics;
	private String shareContent;
	private String topicCome;
	private String topicId;
	private TextView titleBoard;
	private XListView listView;
	private BBSDetail bbsDetail;
	private Handler mHandler;
	/**
	 * Mirrors has_next from the last successful response and decides whether pull-up loading is
	 * enabled.
	 */
	private boolean hasMore;
	private String shareUrl;
	private String shareTitle;
	/**
	 * Last page that loaded successfully; onLoadMore asks for page + 1, and only a successful
	 * response moves this forward.
	 */
	private int page = 1;
	private int pageSize = 10;
	private NewsDetailAdapter newsDetailAdapter;
	InputMethodManager imm;
	ProgressBar detail_loading;
	private RelativeLayout dialogLayout;
	private FaceRelativeLayout faceRelativeLayout;// 表情布局
	private EditText editText;
	private String titleText, boardId;
	/**
	 * Reused for every reply: getReplayContent puts the same keys each time, so each send
	 * overwrites the previous reply's values before object.toString() is sent.
	 */
	private JSONObject object = new JSONObject();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FaceConversionUtil.getInstace().getFileText(this);
		setContentView(R.layout.activity_bbs_detail);
		topicCome = getIntent().getStringExtra(TOPICCOME);
		shareContent = getIntent().getStringExtra(TOPICSUB);
		// The thread policy only logs disk and network access on this thread, while the VM policy
		// logs a leaked SQLite object and then kills the process.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads()
				.detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
				.build());
		// initChat only installs the keyboard handler and sets the soft input mode, so it needs
		// none of the views found below.
		initChat();
		mHandler = new Handler();
		detail_loading=(ProgressBar)findViewById(R.id.detail_loading);
		dialogLayout=(RelativeLayout)findViewById(R.id.dialog_layout);
		faceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.biaoqing_layout);
		titleBoard = (TextView) findViewById(R.id.detail_title);
		topicId = getIntent().getStringExtra(TOPICID);
		listView = (XListView) findViewById(R.id.detail_listview);
		editText = (EditText) findViewById(R.id.et_sendmessage);
		// An empty topic and reply list let the adapter draw before the first response; the real
		// topic is handed over later through setTopic.
		bbsDetail = new BBSDetail();
		bbsDetail.setTopic(new Topic());
		bbsDetail.setReplayTopics(new ArrayList<ReplayTopic>());
		replayTopics = new ArrayList<ReplayTopic>();
		newsDetailAdapter = new NewsDetailAdapter(this, replayTopics,
				bbsDetail.getTopic());
		listView.setAdapter(newsDetailAdapter);
		// Pull-up loading stays off until a response reports has_next == 1.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The load runs on every resume from page 1, so returning from another screen shows the
		// topic and its replies afresh instead of appending the later page again.
		page = 1;
		getBBSDetail(page);
	}

	/**
	 * The page parameter shadows the field, and the field is assigned only inside a successful
	 * response. For example, with the field at 2, load-more requests 3; if the server answers rs
	 * "0", the field stays 2 and the next load-more asks for 3 again.
	 */
	public void getBBSDetail(final int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("topicId", topicId);
		params.put("page", page + "");
		params.put("token", AppApplication.token);
		params.put("secret", AppApplication.secret);
		ApiAsyncTask.getObject(this, "帖子请求中，请稍候...", false,
				"/apk/app/web/?r=forum/postlist", params,
				new AjaxCallBack() {
					@Override
					public void receive(Result result) {
						// A failed request shows its result object as the toast text and leaves
						// the list and page unchanged.
						if (result.isSuccess()) {
							detail_loading.setVisibility(View.GONE);
							dialogLayout.setVisibility(View.GONE);
							LogUtil.e("", "result is --------"
									+ result.getObj().toString());
							String resultsString = result.getObj().toString();
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(resultsString);
								// rs equal to "0" marks a server-side error whose message is read
								// from head.errInfo; any other rs is treated as data.
								if (jsonObject.getString("rs").equals("0")) {
									Toast.makeText(
											BBSDetailActivity.this,
											jsonObject.getJSONObject("head")
													.getString("errInfo"), Toast.LENGTH_LONG)
											.show();
								} else {
									shareUrl = jsonObject
											.getString("forumTopicUrl");
									// Only has_next == 1 enables pull-up; any other number
									// disables it.
									if (jsonObject.getInt("has_next") == 1) {
										hasMore = true;
									} else {
										hasMore = false;
									}
									if (!hasMore) {
										listView.setPullLoadEnable(false);
									} else {
										listView.setPullLoadEnable(true);
									}
									BBSDetailActivity.this.page = page;
									// Only the first page carries the topic to rebuild; later
									// pages add replies without touching the topic.
									if (page == 1) {
										replayTopics.clear();
										Topic topic = doTopic(jsonObject
												.getJSONObject("topic"));
										topic.setBoardId(jsonObject
												.getString("boardId"));
										topic.setSource(topicCome);
										// Kept as the title of any reply sent from this screen.
										titleText = topic.getTitle();
										newsDetailAdapter.setTopic(topic);
									}

									replayTopics.addAll(doReplayTopic(jsonObject
											.getJSONArray("list")));
									newsDetailAdapter.notifyDataSetChanged();
									// Kept as the fid of any reply sent from this screen.
									boardId = jsonObject.getString("boardId");
									titleBoard.setText(jsonObject
											.getString("forumName"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(BBSDetailActivity.this,
									result.getObj().toString(), Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	/**
	 * Each array element is parsed on its own: an element missing any of these keys throws before
	 * it is added and is dropped, while the rest are kept. An empty array gives an empty list,
	 * which the caller appends as no change.
	 */
	protected ArrayList<ReplayTopic> doReplayTopic(JSONArray jsonArray) {
		ArrayList<ReplayTopic> replayTopics = new ArrayList<ReplayTopic>();
		LogUtil.e("", "arrya size is ------------" + jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			ReplayTopic topic = new ReplayTopic();
			JSONObject object = null;
			try {
				object = new JSONObject(jsonArray.get(i).toString());
				topic.setReplyId(object.getString("reply_id"));
				topic.setReplyType(object.getString("reply_type"));
				topic.setReplyName(object.getString("reply_name"));
				topic.setReplyPostsId(object.getString("reply_posts_id"));
				topic.setPosition(object.getString("position"));
				topic.setPostsDate(object.getString("posts_date"));
				topic.setIcon(object.getString("icon"));
				topic.setLevel(object.getString("level"));
				topic.setUserTitle(object.getString("userTitle"));
				topic.setLocation(object.getString("location"));
				topic.setMobileSign(object.getString("mobileSign"));
				topic.setReplyStatus(object.getString("reply_status"));
				topic.setStatus(object.getString("status"));
				topic.setRoleNum(object.getString("role_num"));
				topic.setTitle(object.getString("title"));
				topic.setIsQuote(object.getString("is_quote"));
				topic.setQuoteContent(object.getString("quote_content"));
				topic.setQuoteUserName(object.getString("quote_user_name"));
				topic.setContents(doContents(object
						.getJSONArray("reply_content")));
				replayTopics.add(topic);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return replayTopics;
	}

	/**
	 * Each part needs both infor and type; a part missing either is skipped, and the others keep
	 * their order.
	 */
	private List<Content> doContents(JSONArray jsonArray) {
		List<Content> contents = new ArrayList<Content>();
		for (int i = 0; i < jsonArray.length(); i++) {
			Content content = new Content();
			JSONObject object;
			try {
				object = new JSONObject(jsonArray.get(i).toString());
				content.setInfor(object.getString("infor"));
				content.setType(object.getString("type"));
				contents.add(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return contents;
	}

	/**
	 * Reads extParams.recommendAdd from the second element of the array. If the array has fewer
	 * than two elements or a key is missing, JSONException is caught and "0" is returned.
	 */
	private String getZanNum(JSONArray jsonArray) {
		String zanNum = "0";
		JSONObject object;
		try {
			object = new JSONObject(jsonArray.get(1).toString());
			zanNum = object.getJSONObject("extParams")
					.getString("recommendAdd");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return zanNum;
	}

	/**
	 * Unlike doReplayTopic, a missing key stops filling at that field but the partly filled Topic
	 * is still returned. shareTitle is set first, so sharing gets the title even when later keys
	 * fail.
	 */
	protected Topic doTopic(JSONObject jsonObject) {
		Topic topic = new Topic();
		try {
			shareTitle = jsonObject.getString("title");
			topic.setTopicId(jsonObject.getString("topic_id"));
			topic.setTitle(jsonObject.getString("title"));
			topic.setType(jsonObject.getString("type"));
			topic.setSortId(jsonObject.getString("sortId"));
			topic.setUserId(jsonObject.getString("user_id"));
			topic.setUserNickName(jsonObject.getString("user_nick_name"));
			topic.setReplies(jsonObject.getString("replies"));
			topic.setHits(jsonObject.getString("hits"));
			topic.setEssence(jsonObject.getString("essence"));
			topic.setVote(jsonObject.getString("vote"));
			topic.setHot(jsonObject.getString("hot"));
			topic.setTop(jsonObject.getString("top"));
			topic.setIs_favor(jsonObject.getString("is_favor"));
			topic.setCreateDate(jsonObject.getString("create_date"));
			topic.setIcon(jsonObject.getString("icon"));
			topic.setLevel(jsonObject.getString("level"));
			topic.setUserTitle(jsonObject.getString("userTitle"));
			topic.setPollInfo(jsonObject.getString("poll_info"));
			topic.setActivityInfo(jsonObject.getString("activityInfo"));
			topic.setLocation(jsonObject.getString("location"));
			topic.setMobileSign(jsonObject.getString("mobileSign"));
			topic.setStatus(jsonObject.getString("status"));
			topic.setReplyStatus(jsonObject.getString("reply_status"));
			topic.setFlag(jsonObject.getString("flag"));
			topic.setGender(jsonObject.getString("gender"));
			topic.setReplyPostsId(jsonObject.getString("reply_posts_id"));
			topic.setContents(doContents(jsonObject.getJSONArray("content")));
			topic.setExtraPanel(getZanNum(jsonObject
					.getJSONArray("extraPanel")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return topic;
	}

	/**
	 * When AppApplication.hasLaunch is false, the home tab activity is started so that leaving
	 * this screen lands on the main screen.
	 */
	public void doBack(View v) {
		this.finish();
		if (!AppApplication.hasLaunch) {
			Intent intent = new Intent();
			intent.setClass(BBSDetailActivity.this, XqtgTabHomeActivity.class);
			startActivity(intent);
			BBSDetailActivity.this.finish();
		}
	}

	/**
	 * The share text falls back to the topic title when no TOPICSUB extra was given. shareUrl and
	 * shareTitle stay null until a first page has loaded.
	 */
	public void doShare(View v) {
		if (TextUtils.isEmpty(shareContent)) {
			new ShareUtil(BBSDetailActivity.this).showShare(
					shareUrl, shareTitle, shareTitle);
		} else {
			new ShareUtil(BBSDetailActivity.this).showShare(
					shareUrl, shareTitle, shareContent);
		}
	}

	/**
	 * The handler lives in a static field of Utils, so other code can post what == 1 to hide the
	 * keyboard. The catch covers getCurrentFocus() returning null when no view has focus.
	 */
	private void initChat() {
		Utils.handlerInput = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					try {
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
			}
		};

		// imm is assigned in the same main-thread call that installs the handler, so it is set
		// before any posted message can be handled.
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// 默认隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onDestroy() {
		// the static handler would otherwise keep this closed screen alive
		Utils.handlerInput = null;
		super.onDestroy();
	}

	/**
	 * Empty text does nothing. A logged-out user is sent to UserActivity with request 1005, which
	 * onActivityResult does not handle, so the typed text stays in the box for a second tap.
	 */
	public void btnClick(View v) {
		String replayContent = editText.getText().toString();
		if (!replayContent.equals("")) {
			if (AppApplication.isLogin) {
				getReplayContent(replayContent);
				// getReplayContent must run first because it fills the object field that is
				// serialised here.
				doBBSReplayAction(object.toString(), "reply");
			} else {
				Intent intent = new Intent();
				intent.setClass(BBSDetailActivity.this, UserActivity.class);
				intent.putExtra(UserActivity.ISBUY, 4);
				intent.putExtra(UserActivity.TYPE, true);
				startActivityForResult(intent, 1005);
			}

		}
	}

	/**
	 * The reply JSON is passed through XiQinTool.doEncodeBase and sent as topic_body, with act
	 * naming the admin action; this screen only sends "reply".
	 */
	private void doBBSReplayAction(String json, String act) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("topic_body", XiQinTool.doEncodeBase(json));
		params.put("token", AppApplication.token);
		params.put("secret", AppApplication.secret);
		params.put("act", act);
		ApiAsyncTask.getObject(this, "评论提交中，请稍候...", true,
				"/apk/app/web/?r=forum/topicadmin", params,
				new AjaxCallBack() {
					@Override
					public void receive(Result result) {
						if (result.isSuccess()) {
							LogUtil.e("", "result is --------"
									+ result.getObj().toString());
							String resultsString = result.getObj().toString();
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(resultsString);
								if (jsonObject.getString("rs").equals("0")) {
									Toast.makeText(
											BBSDetailActivity.this,
											jsonObject.getJSONObject("head")
													.getString("errInfo"), Toast.LENGTH_LONG)
											.show();
								} else {
									// The input is cleared and page 1 is reloaded after
									// onRefresh's one-second delay, so the new reply appears in
									// the list.
									editText.setText("");
									onRefresh();
									Toast.makeText(BBSDetailActivity.this,
											"评论回复成功！", Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(BBSDetailActivity.this,
									result.getObj().toString(), Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	/**
	 * The content value is the string form of a JSON array, not a nested array. tid links the
	 * reply to this topic and fid to the board recorded by the last load.
	 */
	private void getReplayContent(String str) {
		LogUtil.e("", "replayContent is --------------" + str);
		JSONArray array = new JSONArray();
		try {
			object.put("fid", boardId);
			object.put("isShowPostion", "1");
			object.put("location", "");
			object.put("sortId", "-1");
			object.put("isAnonymous", "0");
			object.put("isHidden", "0");
			object.put("title", titleText);
			object.put("isOnlyAuthor", "0");
			object.put("longitude", AppApplication.lng);
			object.put("latitude", AppApplication.lat);
			object.put("typeId", "3");
			object.put("tid", topicId);
			JSONObject contentObject = new JSONObject();
			contentObject.put("infor", str);
			contentObject.put("type", "0");
			contentObject.put("url", "");
			// A single content part of type "0" carries the whole typed text.
			array.put(0, contentObject);
			object.put("content", array.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// The reload starts after one second, and onLoad hides the refresh header as soon as the
		// request is issued, not when its response arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				getBBSDetail(page);
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// page moves forward only when the next page comes back, so a failed request is
				// asked for again by the next load-more.
				getBBSDetail(page + 1);
				// This runs before the response arrives; the list actually changes in
				// getBBSDetail's callback, which notifies again.
				newsDetailAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 1000);
	}

	/**
	 * Stops both the pull-down and pull-up indicators and labels the refresh time.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open face panel and consumes the key, so a second press is
			// needed to leave.
			if (faceRelativeLayout.getView().getVisibility() == View.VISIBLE) {
				faceRelativeLayout.getView().setVisibility(View.GONE);
				return true;
			}

			// When the app was not launched normally, the home tab activity is started before the
			// key falls through to the default back handling.
			if (!AppApplication.hasLaunch) {
				Intent intent = new Intent();
				intent.setClass(BBSDetailActivity.this, XqtgTabHomeActivity.class);
				startActivity(intent);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1002 with result 8889 runs doSupport for this topic; 1003 with 9000 does
		// nothing; 1004 with 9001 opens the report screen for this topic id.
		if (requestCode == 1002
				&& resultCode == 8889) {
			// The like count view is taken from the topic row, list position 1 (after the
			// refresh header), counted from the first row on screen.
			newsDetailAdapter.doSupport(topicId,
					(TextView) listView.getChildAt(1 - listView.getFirstVisiblePosition()).findViewById(R.id.zan_num));
		} else if (requestCode == 1003
				&& resultCode == 9000) {

		} else if (requestCode == 1004
				&& resultCode == 9001) {
			Intent intent = new Intent();
			intent.setClass(BBSDetailActivity.this, BBSReportActivity.class);
			intent.putExtra(BBSReportActivity.TID, topicId);
			startActivity(intent);
		}
	}
}
