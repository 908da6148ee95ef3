/*
 * Shows the forum's board categories in a pull-to-refresh list, with a visible board title and a
 * back button. At creation it copies the entries of AppApplication.listCategories into its own
 * listData when that cache is set, and only otherwise asks the server. A successful reply is
 * parsed by doResult and getBoards into Category objects with their Board entries, which replace
 * listData's contents before the adapter is notified. Unlike BBSActivity, a reply here never
 * writes the cache. A pull-down always asks the server again, even when the cache was used.
 */
package com.zg163.project.xqhuiguan.activity.bbs;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.zg163.project.xqhuiguan.R;
import com.zg163.project.xqhuiguan.adapter.CategoryAdapter;
import com.zg163.project.xqhuiguan.app.AppApplication;
import com.zg163.project.xqhuiguan.base.BaseActivity;
import com.zg163.project.xqhuiguan.bean.Board;
import com.zg163.project.xqhuiguan.bean.Category;
import com.zg163.project.xqhuiguan.http.AjaxCallBack;
import com.zg163.project.xqhuiguan.http.ApiAsyncTask;
import com.zg163.project.xqhuiguan.http.Result;
import com.zg163.project.xqhuiguan.tool.LogUtil;
import com.zg163.project.xqhuiguan.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSCategoryActivity extends BaseActivity implements XListView.IXListViewListener {
	private Handler mHandler;
	private XListView listView;
	private CategoryAdapter mCustomBaseAdapter;
	ProgressBar detail_loading;
	private ArrayList<Category> listData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs);
		listData = new ArrayList<Category>();
		detail_loading=(ProgressBar) findViewById(R.id.detail_loading);
		// 已有缓存的版块列表时直接使用，否则请求接口
		if (AppApplication.listCategories!=null) {
			// addAll copies the cached entries into this screen's own list, so a later clear here
			// leaves the cached list's size and order alone. The loading bar is hidden at once
			// because no request is made.
			listData.addAll(AppApplication.listCategories);
			detail_loading.setVisibility(View.GONE);
		}else{
			getForumlist();
		}
		
		
		listView = (XListView) findViewById(R.id.listView1);
		findViewById(R.id.board_title).setVisibility(View.VISIBLE);

		mHandler = new Handler();
		
		mCustomBaseAdapter = new CategoryAdapter(BBSCategoryActivity.this, listData, true);
		listView.setAdapter(mCustomBaseAdapter);
		listView.setPullLoadEnable(false);
		
		listView.setXListViewListener(this);
		
	}

	/**
	 * Builds fixed sample data, not server data: three categories with 4, 4 and 3 boards, each
	 * name ending in its loop index, 0 up to n-1.
	 */
	private ArrayList<Category> getData() {
		ArrayList<Category> listData = new ArrayList<Category>();
		Category categoryOne = new Category("西秦视窗");
		for (int i = 0; i < 4; i++) {
			Board bbsColumn = new Board();
			bbsColumn.setBroadName("西秦快报" + i);
			categoryOne.addItem(bbsColumn);
		}
		Category categoryTwo = new Category("盐都生活");
		for (int i = 0; i < 4; i++) {
			Board bbsColumn = new Board();
			bbsColumn.setBroadName("美食娱乐" + i);
			categoryTwo.addItem(bbsColumn);
		}
		Category categoryThree = new Category("分类信息");
		for (int i = 0; i < 3; i++) {
			Board bbsColumn = new Board();
			bbsColumn.setBroadName("信息广场" + i);
			categoryThree.addItem(bbsColumn);
		}

		listData.add(categoryOne);
		listData.add(categoryTwo);
		listData.add(categoryThree);

		return listData;
	}
	
	 /**
     * 获取论坛版块列表
     */
    public void getForumlist() {

    	String urlString ="/apk/app/web/?r=forum/forumlist";

    	// Nothing changes unless result.isSuccess(); on failure the list keeps its contents and,
    	// if a request was made at creation, the loading bar stays visible.
    	ApiAsyncTask.getObject(BBSCategoryActivity.this, "登录请求中，请稍\ufffd?...", false,urlString, null, new AjaxCallBack() {
			
			@Override
			public void receive(Result result) {
				
				if (result.isSuccess()) {
					
					detail_loading.setVisibility(View.GONE);
					
					LogUtil.e("", "result is --------" + result.getObj().toString());

					String resultsString = result.getObj().toString();
					try {
						JSONObject jsonObject = new JSONObject(resultsString);
						
						// An "rs" of "0" leaves the list as it is, and any other value replaces it
						// with the parsed "list". A JSONException from a missing key is caught and
						// printed, with the same effect.
						if (!jsonObject.getString("rs").equals("0")) {
							JSONArray jsonResult = jsonObject.getJSONArray("list");
							
							listData.clear();
							listData.addAll(doResult(jsonResult));
							mCustomBaseAdapter.notifyDataSetChanged();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		});

    }
    
    /**
     * A category is added only after its id, name, type and "board_list" all parse, so a broken
     * element is dropped and the rest are kept; for example, two good elements and one bad one
     * give two categories.
     */
    protected ArrayList<Category> doResult(JSONArray jsonResult) {
		ArrayList<Category> arrayList = new ArrayList<Category>();
		for (int i = 0; i < jsonResult.length(); i++) {
			Category category = new Category();
			try {
				JSONObject json = new JSONObject(jsonResult.get(i).toString());
				category.setCategoryID(json.getString("board_category_id"));
				category.setmCategoryName(json
						.getString("board_category_name"));
				category.setCategoryType(json
						.getString("board_category_type"));
				JSONArray jsonResultBoard = json.getJSONArray("board_list");
				category.setmCategoryItem(getBoards(jsonResultBoard));
				arrayList.add(category);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return arrayList;
	}

	/**
	 * Each board needs all eleven keys, read as strings; one missing key drops only that board,
	 * because the add is the last step in the try.
	 */
	private List<Board> getBoards(JSONArray json) {

		List<Board> listData = new ArrayList<Board>();

		for (int i = 0; i < json.length(); i++) {
			try {
				Board board = new Board();
				JSONObject jsonObject = new JSONObject(json.get(i).toString());
				board.setBroadId(jsonObject.getString("board_id"));
				board.setBroadName(jsonObject.getString("board_name"));
				board.setDescription(jsonObject.getString("description"));
				board.setBoardChild(jsonObject.getString("board_child"));
				board.setBoardImg(jsonObject.getString("board_img"));
				board.setLastPostsDate(jsonObject
						.getString("last_posts_date"));
				board.setBoardContent(jsonObject
						.getString("board_content"));
				board.setForumRedirect(jsonObject
						.getString("forumRedirect"));
				board.setTdPostsNum(jsonObject.getString("td_posts_num"));
				board.setTopicTotalNum(jsonObject
						.getString("topic_total_num"));
				board.setPostsTotalNum(jsonObject
						.getString("posts_total_num"));
				board.setIsFocus(jsonObject.getString("is_focus"));
				listData.add(board);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return listData;
	}

	/**
	 * The layout's back button (android:onClick); it closes this screen.
	 */
	public void doBack(View v) {
		finish();
	}
	
	@Override
	public void onRefresh() {
		// onLoad is called right after getForumlist returns, not from the reply callback, so the
		// header stops about one second after the pull even if the reply comes later or fails.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getForumlist();
				onLoad();
			}
		}, 1000);
	}
	
	@Override
	public void onLoadMore() {}
	
	/**
	 * Ends both the refresh and the load-more state, which is needed even though pull-up loading
	 * is off, and sets the last-refresh label to a fixed text.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

}
