/*
 * Wires the send bar after inflation: the face button toggles the emoji panel, a tap on the text
 * field hides it, and each page in FaceConversionUtil.emojiLists becomes a seven-column grid in a
 * ViewPager with its own indicator dot. Choosing a face inserts its code at the cursor as an image
 * span, and the extra last cell deletes a whole code or one character. onFinishInflate must have
 * run before any click, because every handler uses the fields it sets.
 */
package com.zg163.project.xqhuiguan.chat;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zg163.project.xqhuiguan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply send bar with its emoji panel (layout face_relativelayout).
 */
public class FaceRelativeLayout extends RelativeLayout implements View.OnClickListener {
	private View view;
	private EditText et;
	/**
	 * One dot per page, in page order, so a page index is also a dot index.
	 */
	private final List<View> dots = new ArrayList<View>();

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		view = findViewById(R.id.ll_facechoose);
		et = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_face).setOnClickListener(this);
		et.setOnClickListener(this);
		FaceConversionUtil util = FaceConversionUtil.getInstace();
		// The table must be loaded before the loop reads emojiLists; if no face loads, the pager
		// has no pages and no dots.
		util.getFileText(getContext());
		final List<View> pages = new ArrayList<View>();
		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.iv_image);
		for (List<String> codes : util.emojiLists) {
			pages.add(makePage(codes));
			ImageView dot = new ImageView(getContext());
			dot.setPadding(8, 8, 8, 8);
			dot.setImageResource(R.drawable.dot_line);
			dotLayout.addView(dot);
			dots.add(dot);
		}
		ViewPager vp = (ViewPager) findViewById(R.id.vp_contains);
		vp.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View v, Object o) {
				// Each page's key object is its own View, as returned by instantiateItem.
				return v == o;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are built once and kept in the list; destroyItem only detaches them, so
				// the same view can be attached again.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object o) {
				container.removeView((View) o);
			}
		});
		vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
		// The first dot is lit here because onPageSelected does not fire for the page shown at
		// start.
		selectDot(0);
	}

	public View getView() {
		return view;
	}

	private void selectDot(int position) {
		for (int i = 0; i < dots.size(); i++)
			dots.get(i).setAlpha(i == position ? 1f : 0.3f);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_face) {
			if (view.getVisibility() == View.VISIBLE) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
				// With no handler set, the panel still opens and nothing else happens.
				if (Utils.handlerInput != null)
					Utils.handlerInput.sendEmptyMessage(1);
			}
		} else if (v.getId() == R.id.et_sendmessage) {
			view.setVisibility(View.GONE);
		}
	}

	/** A grid of one page's faces, with a delete cell after the last face. */
	private View makePage(final List<String> codes) {
		GridView grid = new GridView(getContext());
		grid.setNumColumns(7);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// One cell more than there are faces, for delete: a full page of 20 has 21 cells,
				// three rows of seven.
				return codes.size() + 1;
			}

			@Override
			public Object getItem(int position) {
				return position < codes.size() ? codes.get(position) : null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_face, parent, false);
				ImageView image = (ImageView) convertView.findViewById(R.id.item_iv_face);
				// The image is set for every position, so a recycled cell never keeps a face from
				// an earlier position.
				image.setImageResource(position < codes.size()
						? FaceConversionUtil.getInstace().getFaceRes(codes.get(position))
						: R.drawable.face_del_ico_dafeult);
				return convertView;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (position < codes.size())
					insertFace(codes.get(position));
				else
					deleteFace();
			}
		});
		return grid;
	}

	private void insertFace(String code) {
		// getSelectionStart is -1 when the field has no cursor, so that case inserts at 0; a
		// selected range is not replaced, only inserted before.
		int start = Math.max(et.getSelectionStart(), 0);
		et.getText().insert(start, FaceConversionUtil.getInstace().getExpressionString(getContext(), code));
	}

	/** Removes the face code or the single character before the cursor. */
	private void deleteFace() {
		Editable text = et.getText();
		int end = et.getSelectionStart();
		if (end <= 0)
			return;
		String before = text.subSequence(0, end).toString();
		int start = end - 1;
		int open = before.lastIndexOf('[');
		// Example: with "hi[smile]" before the cursor at 9, open is 2; if "[smile]" is in the
		// table, 2 to 9 is deleted, otherwise only the "]".
		if (before.endsWith("]") && open >= 0
				&& FaceConversionUtil.getInstace().getFaceRes(before.substring(open)) != 0)
			start = open;
		text.delete(start, end);
	}
}
