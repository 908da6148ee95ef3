/*
 * Builds a swipeable news screen whose pages and top labels are added together: addPage appends a
 * fragment to fragments and a clickable TextView to columns, so the Nth fragment and the Nth label
 * added belong to each other. onCreate adds three fixed pages, attaches the pager and highlights
 * the first label, then getNewsTypes fetches the news board's classification types and appends one
 * page per type when the reply arrives. Swipes and label taps both end in selectColumn, which
 * recolors the labels.
 */
package com.zg163.project.xqhuiguan;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zg163.project.xqhuiguan.fragment.FirstNewsFragment;
import com.zg163.project.xqhuiguan.fragment.NewsFragment;
import com.zg163.project.xqhuiguan.fragment.SecondNewsFragment;
import com.zg163.project.xqhuiguan.http.AjaxCallBack;
import com.zg163.project.xqhuiguan.http.ApiAsyncTask;
import com.zg163.project.xqhuiguan.http.HttpConstants;
import com.zg163.project.xqhuiguan.http.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯页：头条、本地、资讯版块全部及其各分类，左右滑动或点击顶部栏目切换。
 */
public class MainActivity extends FragmentActivity {
	// 资讯版块的ID
	public static String NEWSBOARDID = "2";
	/**
	 * Pager items in position order; the adapter reads straight from this list, so entries are
	 * only appended, never reordered, to stay aligned with the labels.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ViewPager mViewPager;
	private LinearLayout columns;
	private FragmentPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		columns = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		addPage(new FirstNewsFragment(), "头条", 0);
		addPage(new SecondNewsFragment(), "本地", 0);
		addPage(new NewsFragment(), "全部", -1);
		// getItem returns the already built fragment and getCount follows the list, so
		// notifyDataSetChanged after appending is enough for the pager to show new pages.
		pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		};
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectColumn(position);
			}
		});
		// Colors the first label now, since onPageSelected isn't fired for the initial page.
		selectColumn(0);
		getNewsTypes();
	}

	/**
	 * 添加一页及其顶部栏目，参数与NewsFragment读取的一致
	 */
	private void addPage(Fragment fragment, String text, int boardId) {
		Bundle args = new Bundle();
		args.putString("text", text);
		args.putInt(NewsFragment.BOARDID, boardId);
		fragment.setArguments(args);
		fragments.add(fragment);
		// Captured per label so a tap jumps to this page; after the three fixed pages, the first
		// fetched type gets position 3.
		final int position = fragments.size() - 1;
		TextView column = new TextView(this);
		column.setText(text);
		column.setTextSize(16);
		column.setPadding(20, 10, 20, 10);
		column.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(position);
			}
		});
		columns.addView(column);
	}

	/**
	 * Paints the label at position with #D43D3D and every other label with #333333; position 1,
	 * for example, marks only the second label.
	 */
	private void selectColumn(int position) {
		for (int i = 0; i < columns.getChildCount(); i++) {
			((TextView) columns.getChildAt(i)).setTextColor(i == position ? Color.parseColor("#D43D3D") : Color.parseColor("#333333"));
		}
	}

	/**
	 * 请求资讯版块的分类，每个分类加一页
	 */
	private void getNewsTypes() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("boardId", NEWSBOARDID);
		params.put("page", "1");
		ApiAsyncTask.getObject(this, "", false, HttpConstants.TOPICLIST, params, new AjaxCallBack() {
			@Override
			public void receive(Result result) {
				if (result.isSuccess()) {
					try {
						JSONObject jsonObject = new JSONObject(result.getObj().toString());
						// Any rs other than "0" is read as a type list; with "0", or when the
						// request fails, the screen keeps just its three fixed pages.
						if (!jsonObject.getString("rs").equals("0")) {
							JSONArray types = jsonObject.getJSONArray("classificationType_list");
							for (int i = 0; i < types.length(); i++) {
								JSONObject type = types.getJSONObject(i);
								addPage(new NewsFragment(), type.getString("name"), type.getInt("id"));
							}
							pagerAdapter.notifyDataSetChanged();
							// New TextViews start with their default text color, so all labels are
							// recolored against the page currently shown.
							selectColumn(mViewPager.getCurrentItem());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void doBack(View v) {
		finish();
	}
}
