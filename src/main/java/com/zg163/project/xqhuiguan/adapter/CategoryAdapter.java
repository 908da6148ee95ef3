/*
 * Flattens a list of Category objects into ListView rows. Each category's first row is a header
 * string, and each later row holds one or two Board objects shown side by side. getCount, getItem
 * and getItemViewType all walk the categories with a running start offset to turn a list position
 * into a category and an index inside it. Tapping a board either opens its thread list or, when
 * the adapter is built in category mode, fetches the board's classifications through getNewsClass.
 * The choice then goes back to the host Activity, either directly or through the dialog from
 * showDialogList.
 */
package com.zg163.project.xqhuiguan.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zg163.project.xqhuiguan.R;
import com.zg163.project.xqhuiguan.activity.bbs.BBSListActivity;
import com.zg163.project.xqhuiguan.bean.Board;
import com.zg163.project.xqhuiguan.bean.Category;
import com.zg163.project.xqhuiguan.http.AjaxCallBack;
import com.zg163.project.xqhuiguan.http.ApiAsyncTask;
import com.zg163.project.xqhuiguan.http.Result;
import com.zg163.project.xqhuiguan.tool.ImageLoadUtil;
import com.zg163.project.xqhuiguan.tool.LogUtil;
import com.zg163.project.xqhuiguan.tool.XiQinTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<Category> mListData;
	private static final int TYPE_CATEGORY_ITEM = 0;
	private static final int TYPE_ITEM = 1;
	private Context context;
	/**
	 * In category mode the post-count badge is hidden, and a tap selects a board for the calling
	 * Activity instead of opening it.
	 */
	private boolean isCategory;
	private ImageLoadUtil imageLoadUtil;

	public CategoryAdapter(Context context, ArrayList<Category> pData,
			boolean isCategory) {
		this.mListData = pData;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.isCategory = isCategory;
		imageLoadUtil = new ImageLoadUtil();

	}

	@Override
	public int getCount() {
		// Each category reports its own row count, header included, so the total is their sum; a
		// null list gives zero rows.
		int count = 0;
		if (mListData == null)
			return count;

		for (Category category : mListData) {
			count += category.getItemCount();
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		if (mListData == null || position < 0 || position > getCount()) {
			return item;
		}

		// Walk example with categories of 3 and 2 rows: position 4 gives index 4 in the first,
		// which is not below 3, so the offset becomes 3. That gives index 1 in the second
		// category, whose second row is returned.
		int categroyFirstIndex = 0;

		for (Category category : mListData) {
			int size = category.getItemCount();
			LogUtil.e("", "position is ======================="+position);
			LogUtil.e("", "categroyFirstIndex is ============="+categroyFirstIndex);
			int categoryIndex = position - categroyFirstIndex;
			if (categoryIndex < size) {
				item = category.getItem(categoryIndex);
				break;
			}

			categroyFirstIndex += size;
		}

		return item;
	}
	
	@Override
	public int getItemViewType(int position) {
		int itemViewType = TYPE_ITEM;
		
		if (mListData == null || position < 0 || position > getCount()) {
			return itemViewType;
		}

		int categroyFirstIndex = 0;

		for (Category category : mListData) {
			int size = category.getItemCount();
			int categoryIndex = position - categroyFirstIndex;
			// A position is a header only when it equals a category's start offset; with sizes 3
			// and 2 that is positions 0 and 3.
			if (categoryIndex == 0) {
				itemViewType = TYPE_CATEGORY_ITEM;
				break;
			}

			categroyFirstIndex += size;
		}
		
		return itemViewType;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the ListView ask isEnabled for each row, which keeps header rows
		// from being click targets.
		return false;
	}
	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_CATEGORY_ITEM;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LogUtil.e("", "position is -------------"+position);
		int type = getItemViewType(position);
			// A new row view is inflated on every call, so nothing carries over from a recycled
			// convertView.
			switch (type) {
			case TYPE_CATEGORY_ITEM:
				convertView = mInflater.inflate(R.layout.listview_item_header,
						null);

				TextView textView = (TextView) convertView
						.findViewById(R.id.header);
				// For a header row the category item is cast to String; for board rows it is cast
				// to a List of Board.
				String itemValue = (String) getItem(position);
				textView.setText(itemValue);
				break;
			case TYPE_ITEM:
				convertView = mInflater.inflate(R.layout.listview_item, null);
				final ViewHolder viewHolder = new ViewHolder();
				viewHolder.content1 = (TextView) convertView
						.findViewById(R.id.content1);
				viewHolder.contentIcon1 = (ImageView) convertView
						.findViewById(R.id.content_icon1);
				viewHolder.contentNum1 = (TextView) convertView
						.findViewById(R.id.content_num1);
				viewHolder.contentTime1 = (TextView) convertView
						.findViewById(R.id.content_time1);
				viewHolder.content2 = (TextView) convertView
						.findViewById(R.id.content2);
				viewHolder.contentIcon2 = (ImageView) convertView
						.findViewById(R.id.content_icon2);
				viewHolder.contentNum2 = (TextView) convertView
						.findViewById(R.id.content_num2);
				viewHolder.contentTime2 = (TextView) convertView
						.findViewById(R.id.content_time2);
				viewHolder.layout1 = (LinearLayout) convertView
						.findViewById(R.id.board_item_01);
				viewHolder.layout2 = (LinearLayout) convertView
						.findViewById(R.id.board_item_02);
				convertView.setTag(viewHolder);
				if(isCategory){
					viewHolder.contentNum1.setVisibility(View.INVISIBLE);
				}
				final Board board01 = (Board) ((List) getItem(position)).get(0);
				viewHolder.content1.setText(board01.getBroadName());
				imageLoadUtil.loadImage(board01.getBoardImg(), R.drawable.bankuai, viewHolder.contentIcon1, true);
				// The badge appears only when today's post count is neither empty nor "0".
				if(!board01.getTdPostsNum().equals("") && !board01.getTdPostsNum().equals("0")){
					viewHolder.contentNum1.setText(board01.getTdPostsNum());
					viewHolder.contentNum1.setBackgroundResource(R.drawable.yuan);
					viewHolder.contentNum1.setPadding(0, 0, 0, 0);
				}
				viewHolder.contentTime1.setText(XiQinTool.getTime(board01.getLastPostsDate()));
				viewHolder.layout1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(isCategory)
						{
							getNewsClass(board01.getBroadName(),board01.getBroadId());
						}else{
							Intent intent = new Intent();
							intent.setClass(context, BBSListActivity.class);
							intent.putExtra(BBSListActivity.BOARDID, board01.getBroadId());
							intent.putExtra(BBSListActivity.BOARDNAME, board01.getBroadName());
							context.startActivity(intent);
						}

					}
				});

				
				// The right half is filled only when the row holds two boards. A single-board row
				// leaves layout2 with no text and no click handler.
				if (((List) getItem(position)).size() == 2) {
					if(isCategory){
						viewHolder.contentNum2.setVisibility(View.INVISIBLE);
					}
					final Board board02 = (Board) ((List) getItem(position))
							.get(1);
					viewHolder.content2.setText(board02.getBroadName());
					imageLoadUtil.loadImage(board02.getBoardImg(), R.drawable.bankuai, viewHolder.contentIcon2, true);
					if(!board02.getTdPostsNum().equals("") && !board02.getTdPostsNum().equals("0")){
						viewHolder.contentNum2.setText(board02.getTdPostsNum());
						viewHolder.contentNum2.setBackgroundResource(R.drawable.yuan);
						viewHolder.contentNum2.setPadding(0, 0, 0, 0);
					}
					viewHolder.contentTime2.setText(XiQinTool.getTime(board02.getLastPostsDate()));
					viewHolder.layout2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(isCategory)
							{
								getNewsClass(board02.getBroadName(),board02.getBroadId());
							}else{
								Intent intent = new Intent();
								intent.setClass(context, BBSListActivity.class);
								intent.putExtra(BBSListActivity.BOARDID, board02.getBroadId());
								intent.putExtra(BBSListActivity.BOARDNAME, board02.getBroadName());
								context.startActivity(intent);
							}
						}
					});
				}

				break;
			default:
				break;
			}
		
		return convertView;
	}
	private class ViewHolder {
		public TextView content1;
		public ImageView contentIcon1;
		public TextView contentNum1;
		public TextView contentTime1;
		public TextView content2;
		public ImageView contentIcon2;
		public TextView contentNum2;
		public TextView contentTime2;
		public LinearLayout layout1;
		public LinearLayout layout2;
	}
	/**
	 * Asks for page 1, with a page size of 1, of the board's thread list and reads only
	 * classificationType_list from the reply.
	 */
	private void getNewsClass(final String boardName,final String boardId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("boardId", boardId);
		params.put("isImageList", "1");
		params.put("page", 1 + "");
		params.put("pageSize", 1 + "");
		ApiAsyncTask.getObject(this.context, "帖子请求中，请稍候...", false,
				"/apk/app/web/?r=forum/topiclist", params, new AjaxCallBack() {
					@Override
					public void receive(Result result) {
						if (result.isSuccess()) {
							LogUtil.e("", "result is --------"
									+ result.getObj().toString());
							String resultsString = result.getObj().toString();
							try {
								JSONObject jsonObject = new JSONObject(
										resultsString);
								// When rs is "0", the server's errcode text is shown in a toast
								// and nothing is handed back.
								if (jsonObject.getString("rs").equals("0")) {
									Toast.makeText(context, jsonObject.getString("errcode"), Toast.LENGTH_LONG).show();
								} else {
									// A board with no classifications is handed back at once with
									// an empty aid, using result code 8888 and the name, board_id
									// and aid extras. The cast requires the context to be an
									// Activity.
									if (jsonObject.getJSONArray(
											"classificationType_list").length() == 0) {
										Intent intent = new Intent();
										intent.putExtra("name", boardName);
										intent.putExtra("board_id",boardId);
										intent.putExtra("aid", "");
										((Activity) context).setResult(8888,
												intent);
										((Activity) context).finish();
									} else {
										showDialogList(jsonObject
												.getJSONArray("classificationType_list"),boardName,boardId);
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
	 * Adds one tappable row per classification. An entry missing name or id raises JSONException
	 * and is left out of the dialog.
	 */
	private void showDialogList(final JSONArray jsonArray, final String boardName,final String boardId) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		final Dialog dialog = new Dialog(context);
		// inflate the layout
		dialog.setContentView(R.layout.dialog_list);
		LinearLayout dialogLayout = (LinearLayout) dialog
				.findViewById(R.id.dialog_list);

		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jsonItem = new JSONObject(jsonArray.get(i)
						.toString());
				final String nameString = jsonItem.getString("name");				
				final String idString = jsonItem.getString("id");				
				final RelativeLayout linear = (RelativeLayout) mInflater
						.inflate(R.layout.dialog_list_item, null);
				TextView tName = (TextView) linear
						.findViewById(R.id.dialog_item_name);
				tName.setText(nameString);
				tName.setTag(idString);
				tName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// The returned name joins board and classification with a hyphen, so board
						// "A" with class "B" gives "A-B"; aid carries the class id.
						intent.putExtra("name", boardName + "-" + nameString);
						intent.putExtra("board_id",boardId);
						intent.putExtra("aid", idString);
						((Activity) context).setResult(8888, intent);
						((Activity) context).finish();
						// The dialog is dismissed after finish is called, so it closes along with
						// the Activity.
						dialog.dismiss();
					}
				});
				dialogLayout.addView(linear);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		dialog.setTitle("选择新闻分类");
		dialog.show();
	}
}
