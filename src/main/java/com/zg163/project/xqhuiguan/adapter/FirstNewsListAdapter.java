/*
 * Feeds a ListView whose row 0 is a header built from two HeadAdver lists and whose later rows
 * each show one News item. The header combines a MyViewPager carousel with pages from headNews
 * shown through MainViewPagerAdapter, a row of dot indicators, a title, and four fixed event tiles
 * from eventNews. getView for row 0 must call initViews before initDots, because the dots are
 * sized from the views list that initViews builds. The carousel advances through myHandler, whose
 * delayed messages are re-armed by sendAutoScrollMsg on every page selection. vp, headTitle,
 * views, dots and currentIndex are shared fields that are overwritten each time row 0 is built,
 * and news rows pick one of two layouts by the item's image-size flag.
 */
package com.zg163.project.xqhuiguan.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zg163.project.xqhuiguan.R;
import com.zg163.project.xqhuiguan.activity.bbs.BBSDetailActivity;
import com.zg163.project.xqhuiguan.activity.events.EventsDetailActivity;
import com.zg163.project.xqhuiguan.app.AppApplication;
import com.zg163.project.xqhuiguan.bean.HeadAdver;
import com.zg163.project.xqhuiguan.bean.News;
import com.zg163.project.xqhuiguan.http.AjaxCallBack;
import com.zg163.project.xqhuiguan.http.ApiAsyncTask;
import com.zg163.project.xqhuiguan.http.Result;
import com.zg163.project.xqhuiguan.tool.ImageLoadUtil;
import com.zg163.project.xqhuiguan.tool.LogUtil;
import com.zg163.project.xqhuiguan.view.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class FirstNewsListAdapter extends BaseAdapter
{
	/**
	 * When null the list shows no rows at all, not even the header; otherwise it shows one row per
	 * item plus the header.
	 */
	private ArrayList<News> newsList;
	Activity activity;
	private LayoutInflater inflater = null;
	private ImageLoadUtil imageLoadUtil;
	
	/**
	 * One indicator per carousel page; the single disabled dot marks the page shown, and its index
	 * is kept in currentIndex.
	 */
	private  ImageView[] dots;
    private TextView headTitle;
	private List<HeadAdver> headNews;
	private List<HeadAdver> eventNews;
	/**
	 * Carousel pages in headNews order, so page i, dot i and headNews.get(i) all refer to the same
	 * entry.
	 */
	private List<View> views;
	private MyViewPager vp;
	private int currentIndex;
	
	private static final int AUTO_SCROLL_PIC_MSG_DELAY = 3000;
	private static final int HANDLER_AUTO_SCROLL_PIC_MSG = 0;

	/**
	 * arg1 is the page shown when the message was queued and arg2 the page to move to. Setting the
	 * page fires onPageSelected, which queues the next message, and this keeps the carousel
	 * looping.
	 */
	private Handler myHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case HANDLER_AUTO_SCROLL_PIC_MSG :
					LogUtil.e("", "current item is ........." + msg.arg1);
					LogUtil.e("", "next item is ........." + msg.arg2);
					vp.setCurrentItem(msg.arg2);
					break;
				default :
					break;
			}
		}
	};
	
	/**
	 * The header still occupies row 0 here, but its carousel and event tiles start empty.
	 */
	public FirstNewsListAdapter(Activity activity, ArrayList<News> newsList)
	{
		this.activity = activity;
		this.newsList = newsList;
		this.headNews = new ArrayList<HeadAdver>();
		this.eventNews = new ArrayList<HeadAdver>();
		inflater = LayoutInflater.from(this.activity);
		imageLoadUtil = new ImageLoadUtil();
	}
	
	

	public FirstNewsListAdapter(Activity activity,
			ArrayList<News> newsList,List<HeadAdver> headNews,List<HeadAdver> eventNews) {
		this.activity = activity;
		this.newsList = newsList;
		this.headNews = headNews;
		this.eventNews = eventNews;
		inflater = LayoutInflater.from(this.activity);
		imageLoadUtil = new ImageLoadUtil();
	}



	@Override
	public int getCount()
	{
		// The extra row is the header; for example 10 news items give 11 rows, where row 0 is the
		// header and rows 1 to 10 map to items 0 to 9.
		return newsList == null ? 0 : newsList.size()+1;
	}
	
	@Override
	public Object getItem(int position)
	{
		// Takes an index into newsList, not a list row, so getView subtracts one before calling
		// it.
		return newsList != null && newsList.size() != 0 ? newsList.get(position) : null;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is never reused, so every call inflates a fresh layout and the holder tag is
		// never read back.
		View view=null;
		// Each time row 0 is bound, the header is rebuilt, vp and headTitle are reassigned, and
		// the carousel timer restarts.
		if(position ==0){
			view = inflater.inflate(R.layout.listview_news_head_item, null);
			vp=(MyViewPager) view.findViewById(R.id.viewpager);
			headTitle = (TextView) view.findViewById(R.id.head_title);
			ImageView imageView01 = (ImageView) view.findViewById(R.id.event_01);
			ImageView imageView02 = (ImageView) view.findViewById(R.id.event_02);
			ImageView imageView03 = (ImageView) view.findViewById(R.id.event_03);
			ImageView imageView04 = (ImageView) view.findViewById(R.id.event_04);
			TextView text01 = (TextView) view.findViewById(R.id.event_text_01);
			TextView text02 = (TextView) view.findViewById(R.id.event_text_02);
			TextView text03 = (TextView) view.findViewById(R.id.event_text_03);
			TextView text04 = (TextView) view.findViewById(R.id.event_text_04); 
			LinearLayout eventLayout01 = (LinearLayout) view.findViewById(R.id.event_layout_01);
			LinearLayout eventLayout02 = (LinearLayout) view.findViewById(R.id.event_layout_02);
			LinearLayout eventLayout03 = (LinearLayout) view.findViewById(R.id.event_layout_03);
			LinearLayout eventLayout04 = (LinearLayout) view.findViewById(R.id.event_layout_04);
			eventLayout01.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Each tile reads a fixed index when tapped; a tile past the loaded events does
					// nothing.
					if (eventNews.size() > 0)
						eventClick(eventNews.get(0));
				}
			});
			eventLayout02.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (eventNews.size() > 1)
						eventClick(eventNews.get(1));
				}
			});
			eventLayout03.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (eventNews.size() > 2)
						eventClick(eventNews.get(2));
				}
			});
			eventLayout04.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (eventNews.size() > 3)
						eventClick(eventNews.get(3));
				}
			});
			// Tiles get images and titles only when there are exactly four events; with any other
			// count they keep their layout defaults, yet taps still open whichever events exist.
			if(eventNews.size()==4){
				imageLoadUtil.loadImage(eventNews.get(0).getPic_path(), R.drawable.default_load, imageView01, true);
				text01.setText(eventNews.get(0).getTitle());
				imageLoadUtil.loadImage(eventNews.get(1).getPic_path(), R.drawable.default_load, imageView02, true);
				text02.setText(eventNews.get(1).getTitle());
				imageLoadUtil.loadImage(eventNews.get(2).getPic_path(), R.drawable.default_load, imageView03, true);
				text03.setText(eventNews.get(2).getTitle());
				imageLoadUtil.loadImage(eventNews.get(3).getPic_path(), R.drawable.default_load, imageView04, true);
				text04.setText(eventNews.get(3).getTitle());
			}
			// Must run before initDots, which sizes the dots array from the views list built here.
			initViews(activity);
			initDots((LinearLayout)view.findViewById(R.id.ll),activity);
			if (headNews.size()>0) {
				headTitle.setText(headNews.get(0).getTitle());
			}
		}else{
			// List row n shows news item n-1.
			final News news = (News) getItem(position-1);
			// An imgSize of "1" selects the large single-image layout; null or any other value
			// uses the standard row.
			if(news.getImgSize()!=null&&news.getImgSize().equals("1")){
				view = inflater.inflate(R.layout.listview_first_big_item, null);
				TextView eventsTitle = (TextView) view.findViewById(R.id.events_title);
				ImageView image_event = (ImageView) view.findViewById(R.id.image_event);
				TextView tuiguang_name = (TextView) view.findViewById(R.id.news_tuiguang);
				imageLoadUtil.loadImage(news.getPic_path(), R.drawable.moren, image_event, true);
				eventsTitle.setText(news.getTitle());
				tuiguang_name.setText("西秦快报");
			}else {
				view = inflater.inflate(R.layout.listview_news_item, null);
				final ViewHolder holder = new ViewHolder();
				
				holder.newsTag = (ImageView) view.findViewById(R.id.news_tag);
				holder.newsUserName = (TextView) view.findViewById(R.id.news_username);
				holder.textContent = (TextView) view.findViewById(R.id.news_title);
				holder.imageView01 = (ImageView) view.findViewById(R.id.image_01);
				holder.imageView02 = (ImageView) view.findViewById(R.id.image_02);
				holder.imageView03 = (ImageView) view.findViewById(R.id.image_03);
				holder.imageViewOnly = (ImageView) view.findViewById(R.id.image_only);
				holder.replayNum = (TextView) view.findViewById(R.id.zan_num);
				holder.imageLayout = (LinearLayout) view.findViewById(R.id.image_layout);
				
				view.setTag(holder);
				holder.newsTag.setImageDrawable(activity.getResources().getDrawable(R.drawable.list_touxiang));
				if (news.getUserNickName().equals("zg163_news")) {
					// The title is split at the source marker into a headline and a source name.
					// For a title "A(来源:B)", the parts are "A(" and ":B)", which gives the name
					// "B" and the content "A".
					if (news.getTitle().contains("(来源")) {
						String first = getUname(news.getTitle())[0];
						String last = getUname(news.getTitle())[1];
						holder.newsUserName.setText(last.subSequence(1, last.length()-1));
						holder.textContent.setText(first.substring(0, first.length()-1));
					}else {
						holder.newsUserName.setText(news.getSource());
						holder.textContent.setText(news.getTitle());
					}
					
				}else {
					holder.newsUserName.setText(news.getUserNickName());
					holder.textContent.setText(news.getTitle());
				}
				// With no image list, the row shows either the single pic_path image or nothing.
				// With three or more images it shows the three-image strip, and with one or two it
				// shows only the first image.
				if(news.getImageList()==null||news.getImageList().size()==0){
					if(news.getPic_path().equals("")){
						holder.imageLayout.setVisibility(View.GONE);
						holder.imageViewOnly.setVisibility(View.GONE);
					}else {
						holder.imageLayout.setVisibility(View.GONE);
						holder.imageViewOnly.setVisibility(View.VISIBLE);
						imageLoadUtil.loadImage(news.getPic_path(), R.drawable.default_load, holder.imageViewOnly, true);
					}
					
				}else if(news.getImageList().size()>=3){
					holder.imageLayout.setVisibility(View.VISIBLE);
					holder.imageViewOnly.setVisibility(View.GONE);
					
					// Every index of 2 or higher loads the third URL into the third view, so only
					// the first three images are shown.
					for (int i = 0; i < news.getImageList().size(); i++) {

							if(i==0){
								imageLoadUtil.loadImage(news.getImageList().get(0), R.drawable.default_load, holder.imageView01, true);
							}else if (i==1) {
								imageLoadUtil.loadImage(news.getImageList().get(1), R.drawable.default_load, holder.imageView02, true);
							}else{
								imageLoadUtil.loadImage(news.getImageList().get(2), R.drawable.default_load, holder.imageView03, true);
							}
						
						LogUtil.e("", "imageurl si -----------" + news.getImageList().get(i));
					}
				}else {
					holder.imageLayout.setVisibility(View.GONE);
					holder.imageViewOnly.setVisibility(View.VISIBLE);
					imageLoadUtil.loadImage(news.getImageList().get(0), R.drawable.default_load, holder.imageViewOnly, true);

				}
				holder.replayNum.setText(news.getReplies());
				// INVISIBLE hides the reply count for web links but keeps its space in the layout.
				if(news.getType().equals("weblink")){
					holder.replayNum.setVisibility(View.INVISIBLE);
				}
				// Promoted items swap the avatar for the promotion badge.
				if (news.getIsAdv()!=null&&news.getIsAdv().equals("1")) {
					holder.newsTag.setImageResource(R.drawable.tuiguang);
				}
				
				
				
			}

		}

		return view;
	}
	
	/**
	 * Posts a support action for thread id with the session token and secret. Both response
	 * branches toast errcode, but only a response whose rs is not "0" adds one to the integer
	 * parsed from zanNum's text; a failed request or bad JSON changes nothing.
	 */
	private void doSupport(String id,final TextView zanNum) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tid", id);
		params.put("pid", "");
		params.put("type", "thread");
		params.put("action", "support");
		
		params.put("token", AppApplication.token);
		params.put("secret", AppApplication.secret);
		
		ApiAsyncTask.getObject(activity, "评论提交中，请稍候...", false, "/apk/app/web/?r=forum/support", params,
				new AjaxCallBack()
				{
					@Override
					public void receive(Result result)
					{
						if (result.isSuccess())
						{
							LogUtil.e("", "result is --------"+result.getObj().toString());
							String resultsString = result.getObj().toString();
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(resultsString);
								if (jsonObject.getString("rs").equals("0")) {
									Toast.makeText(activity, jsonObject.getString("errcode"), 3000).show();
								}else {
									Toast.makeText(activity, jsonObject.getString("errcode"), 3000).show();
									zanNum.setText(Integer.valueOf(zanNum.getText().toString())+1+"");
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							
						}
				}});
	}



	/**
	 * Only the first two parts are read by callers, so a second marker in the title cuts the
	 * source name short.
	 */
	private String[] getUname(String string) {
		return string.split("来源");
	}



	static class ViewHolder {
		
		ImageView newsTag;
		TextView newsUserName;
		TextView textContent;
		ImageView imageView01;
		ImageView imageView02;
		ImageView imageView03;
		ImageView imageViewOnly;
		TextView replayNum;
		LinearLayout imageLayout;
		
	}
	
	/**
	 * Builds one clickable image page per headNews entry and installs a new pager adapter and
	 * listener on the current vp. Auto-scroll starts only with two or more pages, so a single
	 * banner stays still.
	 */
	private void initViews(Context context) {
		views = new ArrayList<View>();
		for (int i = 0; i < headNews.size(); i++) {
			final HeadAdver advers = headNews.get(i);	
			ImageView img = new ImageView(context);
			img.setClickable(true);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			LogUtil.e("", "pic path is ..................."+advers.getPic_path());
			LogUtil.e("", "adver type is ..................."+advers.getSource_type());
			LogUtil.e("", "adver title is ..................."+advers.getTitle());
			ImageLoadUtil utils = new ImageLoadUtil();
			utils.loadImage(advers.getPic_path(), R.drawable.moren, img, true);
			views.add(img);
		}
		MainViewPagerAdapter vpAdapter = new MainViewPagerAdapter(
				activity, views,headNews);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With one page or an out-of-range position, no next message is queued and the
				// carousel stops advancing.
				if (headNews != null
						&& headNews.size() > position
						&& headNews.size() > 1)
					sendAutoScrollMsg(position);
				headTitle.setText(headNews.get(position).getTitle());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		if (headNews.size() > 1)
			sendAutoScrollMsg(0);
	}
	/**
	 * Appends one dot per page to ll, which comes from the layout inflated fresh for row 0, then
	 * disables dot 0 to mark the first page.
	 */
	private void initDots(LinearLayout ll,Context context) {

		dots = new ImageView[views.size()];

		for (int i = 0; i < views.size(); i++) {
			ImageView imgv = new ImageView(context);
			imgv.setPadding(15, 15, 15, 15);
			imgv.setImageResource(R.drawable.dot_line);
			dots[i] = imgv;
			dots[i].setEnabled(true);
			ll.addView(imgv);// 添加点
		}

		currentIndex = 0;
		if (dots.length != 0) {
			dots[currentIndex].setEnabled(false);
		}

	}
	
	/**
	 * Queues the move to the next page AUTO_SCROLL_PIC_MSG_DELAY ms later, wrapping from the last
	 * page back to 0; with 4 pages, index 3 leads to 0.
	 */
	private void sendAutoScrollMsg(int index){
		int nextIndex;
		// The last page wraps to 0; for example, with 3 pages index 2 leads to 0.
		if ((views.size() - 1) == index) {
			nextIndex = 0;
		}else {
			nextIndex = index + 1;
		}
		// Removing pending scroll messages first keeps only one timer alive when a user swipe also
		// fires onPageSelected.
		myHandler.removeMessages(HANDLER_AUTO_SCROLL_PIC_MSG);
		Message msg = myHandler.obtainMessage(HANDLER_AUTO_SCROLL_PIC_MSG, index, nextIndex);
		myHandler.sendMessageDelayed(msg, AUTO_SCROLL_PIC_MSG_DELAY);
		// Marks the page just shown rather than the next one, which keeps the dots in step with
		// onPageSelected.
		setCurrentDot(index);
	}
	
	private void setCurrentDot(int position) {
		
		// Out-of-range positions and the page already marked are ignored, so repeated calls for
		// the same page change nothing.
		if (position < 0 || position > views.size() - 1
				|| currentIndex == position) {
			return;
		}
		dots[position].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = position;
	}
	
	/**
	 * Stops the carousel's timer; the fragment calls it when the header's views are destroyed.
	 */
	public void stopAutoScroll() {
		myHandler.removeMessages(HANDLER_AUTO_SCROLL_PIC_MSG);
	}
	
	/**
	 * A pic_toUrl starting with "http" is opened as a web page, while any other value is passed on
	 * as a topic id.
	 */
	private void eventClick(HeadAdver headAdver){
		if (headAdver.getPic_toUrl().startsWith("http")) {
			Intent intent = new Intent();
			intent.setClass(activity, EventsDetailActivity.class);
			intent.putExtra(EventsDetailActivity.EVENTURL, headAdver.getPic_toUrl());
			intent.putExtra("title", headAdver.getTitle());
			activity.startActivity(intent);
		}else {
			Intent intent = new Intent();
			intent.setClass(activity, BBSDetailActivity.class);
			intent.putExtra(BBSDetailActivity.TOPICID, headAdver.getPic_toUrl());
			intent.putExtra(BBSDetailActivity.TOPICSUB, headAdver.getTitle());
			activity.startActivity(intent);
		}
	}
}
