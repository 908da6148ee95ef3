/*
 * Binds a forum topic detail list in which row 0 is a header built from the Topic and every later
 * row is one ReplayTopic reply, shifted by one position. Both the header body and each reply body
 * are lists of Content blocks: type "0" is text and type "1" is an image. They are rendered into a
 * LinearLayout each time the row is bound. The favourite and like buttons call doCollect and
 * doSupport, which post to the server through ApiAsyncTask and update the tapped view in the
 * callback. The isFavor field is shared between header binding and the favourite callback. When
 * AppApplication.isLogin is false, actions open UserActivity for a result instead.
 */
package com.zg163.project.xqhuiguan.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zg163.project.xqhuiguan.R;
import com.zg163.project.xqhuiguan.activity.bbs.BBSDetailImagesActivity;
import com.zg163.project.xqhuiguan.activity.bbs.BBSReportActivity;
import com.zg163.project.xqhuiguan.activity.bbs.ReplyBBSActivity;
import com.zg163.project.xqhuiguan.activity.user.UserActivity;
import com.zg163.project.xqhuiguan.app.AppApplication;
import com.zg163.project.xqhuiguan.bean.Content;
import com.zg163.project.xqhuiguan.bean.ReplayTopic;
import com.zg163.project.xqhuiguan.bean.Topic;
import com.zg163.project.xqhuiguan.http.AjaxCallBack;
import com.zg163.project.xqhuiguan.http.ApiAsyncTask;
import com.zg163.project.xqhuiguan.http.Result;
import com.zg163.project.xqhuiguan.tool.ImageLoadUtil;
import com.zg163.project.xqhuiguan.tool.LogUtil;
import com.zg163.project.xqhuiguan.tool.XiQinTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	Context context;
	/**
	 * Reply rows only; the topic itself is kept separately in topic and shown as the header.
	 */
	private ArrayList<ReplayTopic> newsList;
	private Topic topic;
	private ImageLoadUtil imageLoadUtil;
	
	/**
	 * Favourite state of the current topic, set when the header is bound and flipped by the
	 * doCollect callback; it decides whether the next tap sends "delfavorite" or "favorite".
	 */
	private boolean isFavor = false;

	/**
	 * context is cast to Activity when a login screen is launched for a result, so it must be an
	 * Activity.
	 */
	public NewsDetailAdapter(Context context, ArrayList<ReplayTopic> newsList, Topic topic) {
		super();
		this.context = context;
		this.newsList = newsList;
		this.topic = topic;
		inflater = LayoutInflater.from(context);
		imageLoadUtil = new ImageLoadUtil();
	}

	// One extra row at position 0 for the topic header
	@Override
	public int getCount() {
		LogUtil.e("", "size is ---------" + (newsList == null ? 0 : newsList.size()));
		// A null list gives zero rows, so the header only shows once a list (even an empty one) is
		// supplied; an empty list gives exactly one row.
		return newsList == null ? 0 : newsList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 maps to topic and position n to newsList.get(n - 1); with an empty list this
		// returns null even for position 0, but getView reads the topic field directly for the
		// header.
		return newsList == null || newsList.size() == 0 ? null
				: (position == 0 ? topic : newsList.get(position - 1));
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public Topic getTopic() {
		return topic;
	}

	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HeadHolder headHolder;
		final ViewHolder mHolder;
		// Both branches inflate a fresh view on every call and do not reuse convertView, so
		// listeners and content blocks are rebuilt on each bind.
		if (position == 0) {
			String time = topic.getCreateDate();
			LogUtil.e("", "creat_data is ------------" + time);
			convertView = inflater.inflate(R.layout.bbs_detail_head, null);
			headHolder = new HeadHolder();
			headHolder.titleText = (TextView) convertView.findViewById(R.id.detail_title_text);
			headHolder.returnNum = (TextView) convertView.findViewById(R.id.return_num);
			headHolder.readNum = (TextView) convertView.findViewById(R.id.read_num);
			headHolder.titleTime = (TextView) convertView.findViewById(R.id.bbs_time);
			headHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);
			headHolder.shareWechat= (TextView) convertView.findViewById(R.id.share_wechat);
			headHolder.shareWechatFriends = (TextView) convertView.findViewById(R.id.share_wechat_friends);
			headHolder.collect = (ImageView) convertView.findViewById(R.id.collect);
			headHolder.zanNum = (TextView) convertView.findViewById(R.id.zan_num);
			headHolder.itemMore = (ImageView) convertView.findViewById(R.id.detail_item_more);
			headHolder.nickName = (TextView) convertView.findViewById(R.id.nick_name);
			headHolder.authorLevel = (TextView) convertView.findViewById(R.id.author_level);
			headHolder.authorIcon = (ImageView) convertView.findViewById(R.id.author_icon);
			headHolder.titleHeadLayout = (RelativeLayout) convertView.findViewById(R.id.head_title_layout);
			headHolder.returnCome = (TextView) convertView.findViewById(R.id.return_come);
			// When is_favor is null, isFavor keeps its previous value and the icon keeps the
			// layout's default.
			if (topic.getIs_favor() != null) {
				if (topic.getIs_favor().equals("1")) {
					isFavor = true;
					headHolder.collect.setImageResource(R.drawable.shoucang_true);
				} else {
					isFavor = false;
					headHolder.collect.setImageResource(R.drawable.shoucang);
				}
			}
			// Topics posted under the nickname "zg163_news" hide the author block and show a
			// source line instead.
			if (topic.getUserNickName() != null && topic.getUserNickName().equals("zg163_news")) {
				headHolder.titleHeadLayout.setVisibility(View.GONE);
				headHolder.returnCome.setVisibility(View.VISIBLE);
			}
			if (topic.getUserNickName() != null && topic.getUserNickName().equals("zg163_news")) {
				// Example: a title "Title(来源:X)" splits on "来源" into "Title(" and ":X)"; the title
				// drops its last character, giving "Title", and the source drops its first and
				// last characters, giving "X".
				if (topic.getTitle().contains("(来源")) {
					String title = getUname(topic.getTitle())[0];
					String uname = getUname(topic.getTitle())[1];
					headHolder.returnCome.setText(uname.subSequence(1, uname.length() - 1));
					headHolder.titleText.setText(title.substring(0, title.length() - 1));
				} else {
					headHolder.returnCome.setText(topic.getSource());
					headHolder.titleText.setText(topic.getTitle());
				}
			} else {
				headHolder.titleText.setText(topic.getTitle());
			}
			// These counters are set straight from the topic's strings, so doSupport later
			// increments whatever text zanNum holds.
			headHolder.returnNum.setText(topic.getReplies());
			headHolder.readNum.setText(topic.getHits());
			headHolder.titleTime.setText(getTime(topic.getCreateDate()));
			headHolder.zanNum.setText(topic.getExtraPanel());
			headHolder.nickName.setText(topic.getUserNickName());
			headHolder.authorLevel.setText(topic.getUserTitle());
			imageLoadUtil.loadImage(topic.getIcon(), R.drawable.touxiang, headHolder.authorIcon, true);
			headHolder.shareWechat.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			headHolder.shareWechatFriends.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			// Tapping favourite while logged in either removes or adds the favourite depending on
			// isFavor; a logged-out tap opens the login screen for request code 1003.
			headHolder.collect.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (AppApplication.isLogin) {
						if (isFavor) {
							doCollect("delfavorite", topic.getTopicId(), headHolder.collect);
						} else {
							doCollect("favorite", topic.getTopicId(), headHolder.collect);
						}
					} else {
						Intent intent = new Intent();
						intent.setClass(context, UserActivity.class);
						intent.putExtra(UserActivity.ISBUY, 2);
						intent.putExtra(UserActivity.TYPE, true);
						((Activity)context).startActivityForResult(intent, 1003);
					}
				}
			});
			// Liking is only sent when logged in; otherwise the login screen is started with
			// request code 1002.
			headHolder.zanNum.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (AppApplication.isLogin) {
						doSupport(topic.getTopicId(), headHolder.zanNum);
					} else {
						Intent intent = new Intent();
						intent.setClass(context, UserActivity.class);
						intent.putExtra(UserActivity.ISBUY, 1);
						intent.putExtra(UserActivity.TYPE, true);
						((Activity)context).startActivityForResult(intent, 1002);
					}
				}
			});
			// A logged-in user gets the report screen for this topic id; otherwise the login
			// screen opens with request code 1004.
			headHolder.itemMore.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (AppApplication.isLogin) {
						Intent intent = new Intent();
						intent.setClass(context, BBSReportActivity.class);
						intent.putExtra(BBSReportActivity.TID, topic.getTopicId());
						context.startActivity(intent);
					}else {
						Intent intent = new Intent();
						intent.setClass(context, UserActivity.class);
						intent.putExtra(UserActivity.ISBUY, 3);
						intent.putExtra(UserActivity.TYPE, true);
						((Activity)context).startActivityForResult(intent, 1004);
					}
				}
			});
			// getContents() is dereferenced without a null check, so the topic must carry a
			// (possibly empty) content list.
			if (topic.getContents().size() != 0) {
				showContent(headHolder.contentLayout, topic.getContents());
			}
		} else {
			View view = inflater.inflate(R.layout.bbs_detail_item, null);
			mHolder = new ViewHolder();
			mHolder.replayTime = (TextView) view.findViewById(R.id.replay_time);
			mHolder.itemContentLayout = (LinearLayout) view.findViewById(R.id.item_content_layout);
			mHolder.nickName = (TextView) view.findViewById(R.id.nick_name);
			mHolder.authorLevel = (TextView) view.findViewById(R.id.author_level);
			mHolder.louNum = (TextView) view.findViewById(R.id.lou_num);
			mHolder.itemMore = (ImageView) view.findViewById(R.id.detail_item_more);
			mHolder.replay = (ImageView) view.findViewById(R.id.replay);
			mHolder.replayIcon = (ImageView) view.findViewById(R.id.replay_author_icon);
			mHolder.replayLayout = (LinearLayout) view.findViewById(R.id.replay_layout);
			mHolder.commentName = (TextView) view.findViewById(R.id.comment_name);
			mHolder.commentContent = (TextView) view.findViewById(R.id.comment_content);
			view.setTag(mHolder);
			// For reply rows this resolves to newsList.get(position - 1).
			final ReplayTopic replayTopic = (ReplayTopic) getItem(position);
			LogUtil.e("", "url is ---------" + replayTopic.getIcon());
			imageLoadUtil.loadImage(replayTopic.getIcon(), R.drawable.touxiang, mHolder.replayIcon, true);
			mHolder.replayTime.setText(XiQinTool.getTime(replayTopic.getPostsDate()));
			mHolder.nickName.setText(replayTopic.getReplyName());
			mHolder.authorLevel.setText(replayTopic.getLevel());
			mHolder.louNum.setText(replayTopic.getPosition() + "楼");
			// The quote block is hidden only when the quote text equals the empty string.
			if (replayTopic.getQuoteContent().equals("")) {
				mHolder.replayLayout.setVisibility(View.GONE);
			}
			mHolder.commentName.setText(replayTopic.getQuoteContent());
			mHolder.itemMore.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			// A reply to a reply passes the reply's post id together with the parent topic's
			// title, board and topic ids.
			mHolder.replay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (AppApplication.isLogin) {
						Intent intent = new Intent();
						intent.setClass(context, ReplyBBSActivity.class);
						intent.putExtra(ReplyBBSActivity.REPLYID, replayTopic.getReplyPostsId());
						intent.putExtra(ReplyBBSActivity.TITLE, topic.getTitle());
						intent.putExtra(ReplyBBSActivity.BOARDID, topic.getBoardId());
						intent.putExtra(ReplyBBSActivity.TOPICID, topic.getTopicId());
						context.startActivity(intent);
					}else {
						Intent intent = new Intent();
						intent.setClass(context, UserActivity.class);
						intent.putExtra(UserActivity.ISBUY, 2);
						intent.putExtra(UserActivity.TYPE, true);
						((Activity)context).startActivityForResult(intent, 1003);
					}
				}
			});
			showReplayContent(mHolder.itemContentLayout, replayTopic.getContents());
			return view;
		}
		return convertView;
	}
	
	/**
	 * Renders the header body and rebuilds the global image list in the same order that the images
	 * are added, so each image's tag is its index in AppApplication.imageList.
	 */
	private void showContent(LinearLayout contentLayout, List<Content> contents) {
		// The global list is cleared on every header bind so it holds only this topic's images.
		AppApplication.imageList.clear();
		int j = 0; 
		for (int i = 0; i < contents.size(); i++) {
			Content content = contents.get(i);
			if (content.getType().equals("0")) {
				WebView webView = new WebView(context);
				// Text blocks are rendered as HTML in a full-width WebView wrapped in a styled
				// paragraph.
				LayoutParams linearParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				webView.setLayoutParams(linearParams);
				webView.loadDataWithBaseURL(null, "<p style='line-height:25px;font-size:18px;color:#444444'>" + content.getInfor() + "</p>", "text/html", "UTF-8", null);
				contentLayout.addView(webView);
			} else if (content.getType().equals("1")) {
				ImageView imageView = new ImageView(context);
				LogUtil.e("", "j is -------------" + j);
				// j counts image blocks only. Example: blocks of types [0, 1, 0, 1] give the two
				// images tags 0 and 1, matching their positions in imageList.
				imageView.setTag(j);
				imageLoadUtil.loadImageDetail(content.getInfor(), R.drawable.moren, imageView, false);
				imageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						LogUtil.e("", "v tag is --------------" + v.getTag().toString());
						Intent intent = new Intent();
						intent.setClass(context, BBSDetailImagesActivity.class);
						// The tag is passed as the start index for the image viewer.
						intent.putExtra(BBSDetailImagesActivity.TAG, Integer.valueOf(v.getTag().toString()));
						context.startActivity(intent);
					}
				});
				AppApplication.imageList.add(content.getInfor());
				contentLayout.addView(imageView);
				j = j + 1;
			}
		}
	}
	
	/**
	 * Reply bodies show text through XiQinTool.showChatText in a TextView; reply images are not
	 * clickable and are not added to imageList. Blocks of any other type are skipped.
	 */
	private void showReplayContent(LinearLayout contentLayout, List<Content> contents) {
		for (int i = 0; i < contents.size(); i++) {
			Content content = contents.get(i);
			if (content.getType().equals("0")) {
				TextView textView = new TextView(context);
				LayoutParams linearParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				linearParams.gravity = Gravity.CENTER_VERTICAL;
				textView.setLayoutParams(linearParams);
				textView.setTextSize(18.0f);
				textView.setTextColor(context.getResources().getColor(R.color.title_text));
				textView.setLineSpacing(0, 1.2f);
				XiQinTool.showChatText(context, content.getInfor(), textView);
				contentLayout.addView(textView);
			} else if (content.getType().equals("1")) {
				ImageView imageView = new ImageView(context);
				imageLoadUtil.loadImageDetail(content.getInfor(), R.drawable.moren, imageView, false);
				contentLayout.addView(imageView);
			}
		}
	}
	
	/**
	 * Posts a "support" action for the thread with the stored token and secret. On a successful
	 * HTTP result it shows the server's errcode text as a toast in both cases; only when rs is not
	 * "0" does it also raise the shown count.
	 */
	public void doSupport(String id, final TextView zanNum) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tid", id);
		params.put("type", "thread");
		params.put("action", "support");
		params.put("token", AppApplication.token);
		params.put("secret", AppApplication.secret);
		ApiAsyncTask.getObject(context, "评论提交中，请稍候...", false, "/apk/app/web/?r=forum/support", params, new AjaxCallBack() {

			@Override
			public void receive(Result result) {
				if (result.isSuccess()) {
					LogUtil.e("", "result is --------" + result.getObj().toString());
					String resultsString = result.getObj().toString();
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(resultsString);
						if (jsonObject.getString("rs").equals("0")) {
				    		Toast.makeText(context, jsonObject.getString("errcode"), 3000).show();
			    		} else {
			    			Toast.makeText(context, jsonObject.getString("errcode"), 3000).show();
			    			// The current text is parsed as an integer and incremented, e.g. "12"
			    			// becomes "13".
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
	 * Sends either "favorite" or "delfavorite" for the topic id and updates isFavor and the icon
	 * in the callback, depending on rs and the current isFavor.
	 */
	public void doCollect(final String action, String topicId, final ImageView collectImg) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", action);
		params.put("id", topicId);
		params.put("idtype", "tid");
		params.put("token", AppApplication.token);
		params.put("secret", AppApplication.secret);
		ApiAsyncTask.getObject(context, "评论提交中，请稍候...", false, "/apk/app/web/?r=user/userfavorite", params, new AjaxCallBack() {

			@Override
			public void receive(Result result) {
				if (result.isSuccess()) {
					LogUtil.e("", "result is --------" + result.getObj().toString());
					String resultsString = result.getObj().toString();
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(resultsString);
						// rs "0" changes state only for an add request; a remove request with rs
						// "0" leaves isFavor and the icon unchanged.
						if (jsonObject.getString("rs").equals("0")) {
							if (action.equals("favorite")) {
								isFavor = true;
								collectImg.setImageResource(R.drawable.shoucang_true);
							}
			    		} else {
			    			// Otherwise the new state is the opposite of isFavor: a removal shows
			    			// a fixed success toast, and an addition shows the server's errcode
			    			// text.
			    			if (isFavor) {
				    			Toast.makeText(context, "取消收藏成功！", 3000).show();
				    			isFavor = false;
				    			collectImg.setImageResource(R.drawable.shoucang);	
							}else {
								isFavor = true;
								Toast.makeText(context, jsonObject.getString("errcode"), 3000).show();
								collectImg.setImageResource(R.drawable.shoucang_true);
							}
			    		}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Treats the string as epoch milliseconds and formats it as yyyy-MM-dd in the default time
	 * zone; a null time becomes "0", the epoch date.
	 */
	private String getTime(String time) {
		time = time == null ? "0" : time;
		SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd");
		return format.format(new Long(time));
	}
	
	/**
	 * Splits the title on "来源"; the caller only uses it after checking that the title contains
	 * "(来源", and reads parts 0 and 1.
	 */
	private String[] getUname(String title) {
		LogUtil.e("", "title[0] is ----------------" + title.split("来源")[0]);
		LogUtil.e("", "title[1] is ----------------" + title.split("来源")[1]);
		return title.split("来源");
	}

	/**
	 * Views of the header row, filled on each bind and not stored as a tag.
	 */
	static class HeadHolder {
		TextView titleText;
		TextView returnNum;
		TextView readNum;
		TextView titleTime;
		LinearLayout contentLayout;
		TextView shareWechat;
		TextView shareWechatFriends;
		ImageView collect;
		TextView zanNum;
		ImageView itemMore;
		RelativeLayout titleHeadLayout;
		TextView nickName;
		TextView authorLevel;
		ImageView authorIcon;
		TextView returnCome;
	}
	
	/**
	 * Views of one reply row; the holder is set as the row's tag, though getView never reads it
	 * back.
	 */
	static class ViewHolder {
		TextView replayTime;
		LinearLayout itemContentLayout;
		TextView nickName;
		TextView authorLevel;
		TextView louNum;
		ImageView itemMore;
		ImageView replay;
		ImageView replayIcon;
		LinearLayout replayLayout;
		TextView commentName;
		TextView commentContent;
	}
}
