/*
 * Pages through the image URLs in AppApplication.imageList, which has to be filled before this
 * screen starts, opening at the index in the TAG extra, or 0 when it is absent.
 */
package com.zg163.project.xqhuiguan.activity.bbs;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zg163.project.xqhuiguan.R;
import com.zg163.project.xqhuiguan.app.AppApplication;
import com.zg163.project.xqhuiguan.base.BaseActivity;
import com.zg163.project.xqhuiguan.tool.ImageLoadUtil;

/**
 * 帖子图片浏览：逐页显示 AppApplication.imageList，从 TAG 指定的那张开始。
 */
public class BBSDetailImagesActivity extends BaseActivity {
	public static String TAG = "image_index";
	private ImageLoadUtil imageLoadUtil = new ImageLoadUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Each page is a fresh ImageView that also serves as its own key object, so
		// isViewFromObject compares identity and destroyItem just removes it from the container.
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return AppApplication.imageList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(BBSDetailImagesActivity.this);
				imageLoadUtil.loadImage(AppApplication.imageList.get(position), R.drawable.moren, imageView, false);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Has to follow setAdapter; ViewPager clamps an index past the end to the last image.
		viewPager.setCurrentItem(getIntent().getIntExtra(TAG, 0));
	}

	public void doBack(View v) {
		finish();
	}
}
