/*
 * Checks MainActivity's news pages, which a ViewPager shows as fragments tagged by
 * FragmentPagerAdapter. Each test turns the pager with page(), which waits for a given number of
 * content rows plus the refresh header and footer. Taps are checked through started(), which
 * reduces each started intent to a short class name and its topic id or event URL. Refreshes are
 * counted by a DataSetObserver that refresh() registers. Time-driven behaviour, such as the
 * carousel turning, delayed refresh posts and loading more, is advanced with idle().
 */
package com.zg163.project.xqhuiguan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zg163.project.xqhuiguan.activity.bbs.BBSDetailActivity;
import com.zg163.project.xqhuiguan.activity.events.EventsDetailActivity;
import com.zg163.project.xqhuiguan.app.AppApplication;
import com.zg163.project.xqhuiguan.adapter.FirstNewsListAdapter;
import com.zg163.project.xqhuiguan.bean.HeadAdver;
import com.zg163.project.xqhuiguan.bean.News;
import com.zg163.project.xqhuiguan.fragment.NewsFragment;
import com.zg163.project.xqhuiguan.tool.ImageLoadUtil;
import com.zg163.project.xqhuiguan.tool.KeeperInfo;
import com.zg163.project.xqhuiguan.view.XListView;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** MainActivity's news pages, shown through its ViewPager, and the picture setting their rows obey. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * Prefix of started() output for event pages; the tests append the event number.
	 */
	private static final String EVENT = "EventsDetailActivity " + AppTestSupport.SERVER.baseUrl() + "/event/";

	@Test
	public void headlinesShowCarouselTilesAndNewsAndOpenThem() {
		// The controller is kept so that the screen can be destroyed at the end of this test.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		MainActivity main = screen.get();
		XListView list = page(main, 0, 7);
		// The header title is filled only once the carousel's ads have loaded.
		AppTestSupport.waitFor(() -> ((TextView) list.findViewById(R.id.head_title)).length() > 0);
		// the carousel turns every 3 s, its title following the ad shown
		String[] ads = { "第三届美食文化节即将开幕", "市政府召开常务会议部署重点工作", "周末亲子徒步活动报名中" };
		idle(3);
		int at = ((ViewPager) list.findViewById(R.id.viewpager)).getCurrentItem();
		idle(3);
		ViewPager carousel = (ViewPager) list.findViewById(R.id.viewpager);
		// One 3 s turn moves the carousel by one: from item 2 it wraps to item 0, and the title
		// shows ads[0].
		assertEquals((at + 1) % 3, carousel.getCurrentItem());
		assertEquals(ads[(at + 1) % 3], ((TextView) list.findViewById(R.id.head_title)).getText().toString());
		String opened = "";
		for (int i = 0; i < carousel.getChildCount(); i++) {
			carousel.getChildAt(i).performClick();
			opened += started(main);
		}
		// The carousel's children together must open topic 101 and at least one event page.
		assertTrue(opened, opened.contains("BBSDetailActivity 101") && opened.contains(EVENT));
		list.findViewById(R.id.event_layout_03).performClick();
		assertEquals("BBSDetailActivity 118", started(main));

		String text = AppTestSupport.screenText(list);
		assertTrue(text, text.contains("亲子徒步\n美食节\n老字号面馆\n装修经验\n市政府召开常务会议部署重点工作\n本地日报\n2\n城市宣传片上线\n西秦快报\n"));
		// the is_adv row (105) wears the promotion badge
		assertEquals(R.drawable.tuiguang, drawable(list, 5, R.id.news_tag));
		list.performItemClick(null, 2, 2);
		assertEquals("BBSDetailActivity 101", started(main));
		list.performItemClick(null, 3, 3);
		assertEquals(EVENT + "3", started(main));

		// with one event loaded, the tiles past it do nothing when tapped
		HeadAdver event = new HeadAdver();
		event.setPic_toUrl("118");
		// The adapter is built with a single HeadAdver in its last list, so only the first tile
		// has an event behind it.
		View head = new FirstNewsListAdapter(main, new ArrayList<News>(), new ArrayList<HeadAdver>(), new ArrayList<HeadAdver>(List.of(event))).getView(0, null, list);
		head.findViewById(R.id.event_layout_04).performClick();
		// Tile 04 has no event, so tapping it starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
		head.findViewById(R.id.event_layout_01).performClick();
		assertEquals("BBSDetailActivity 118", started(main));

		// leaving the screen stops the carousel of the header on it
		((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager shown = (ViewPager) list.findViewById(R.id.viewpager);
		screen.pause().stop().destroy();
		// Four seconds is longer than one turn, yet the pager stays at item 0 once the screen is
		// destroyed.
		idle(4);
		assertEquals(0, shown.getCurrentItem());
	}

	@Test
	public void newsByTypeListsEachClassificationRefreshesAndOpensTopic() throws Exception {
		MainActivity main = AppTestSupport.start(MainActivity.class, new Intent());
		LinearLayout columns = (LinearLayout) main.findViewById(R.id.mRadioGroup_content);
		// Six column views appear once the classifications have loaded.
		AppTestSupport.waitFor(() -> columns.getChildCount() == 6);
		XListView list = page(main, 4, 2);
		String text = AppTestSupport.screenText(list);
		assertTrue(text, text.contains("老城区改造项目正式启动\n城市晚报\n0\n社区志愿者走访慰问孤寡老人\nyandu\n"));
		// A GONE footer means that this page reported no further page.
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_content).getVisibility());
		list.performItemClick(null, 1, 1);
		assertEquals("BBSDetailActivity 102", started(main));

		// Tapping column 2 turns the pager to page 2.
		columns.getChildAt(2).performClick();
		XListView all = page(main, 2, 4);
		assertTrue(AppTestSupport.screenText(all).contains("市政府召开常务会议部署重点工作\n本地日报\n2\n"));
		int[] changes = refresh(main, 2, all);
		AppTestSupport.waitFor(() -> changes[0] >= 1);
		// After the refresh the list is back to six rows, four entries plus the header and footer,
		// not doubled.
		assertEquals(6, all.getCount());

		// a page marked visible before its view exists shows its list once the view is made
		NewsFragment early = new NewsFragment();
		Bundle args = new Bundle();
		args.putInt(NewsFragment.BOARDID, -1);
		early.setArguments(args);
		// The visible hint is set before the fragment is attached. The sleep and the idle let any
		// early work run before the view exists.
		early.setUserVisibleHint(true);
		Thread.sleep(50);
		idle(1);
		main.getSupportFragmentManager().beginTransaction().add(early, "early").commit();
		main.getSupportFragmentManager().executePendingTransactions();
		// BOARDID -1 yields six rows once the view is created and the list is shown.
		AppTestSupport.waitFor(() -> ((ListView) early.getView().findViewById(R.id.mListView)).getCount() == 6);
	}

	@Test
	public void localNewsMergesPortalAtDisplayorderPagesAndRefreshes() {
		MainActivity main = AppTestSupport.start(MainActivity.class, new Intent());
		XListView list = page(main, 1, 13);
		List<String> titles = titles(list);
		// Titles at index 5 and 8 are the portal entries merged into the page by displayorder.
		assertEquals("公交线路调整 方便市民出行", titles.get(5));
		assertEquals("便民服务指南", titles.get(8));
		String text = AppTestSupport.screenText(list);
		assertTrue(text, text.contains("盐湖景区迎来旅游高峰\n城市晚报\n0\n新建体育公园免费开放\n本地日报\n0\n周边旅游攻略\n示例资讯\n小区"));
		// Position 3 is an event and position 6 is topic 103. Position 0 is the refresh header.
		list.performItemClick(null, 3, 3);
		assertEquals(EVENT + "3", started(main));
		list.performItemClick(null, 6, 6);
		assertEquals("BBSDetailActivity 103", started(main));

		// has_next 1: the footer loads page 2, merged entries stay single, and the footer goes
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// Runs the delayed load-more post.
		idle(2);
		// Sixteen rows are 14 entries plus the header and footer.
		AppTestSupport.waitFor(() -> list.getCount() == 16);
		titles = titles(list);
		assertEquals("自来水管网改造通知", titles.get(13));
		// Fourteen distinct titles show that the merged portal entries were not added again on
		// page 2.
		assertEquals(14, new HashSet<String>(titles).size());
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_content).getVisibility());

		int[] changes = refresh(main, 1, list);
		AppTestSupport.waitFor(() -> changes[0] >= 2);
		// The refresh brings back only page 1: 13 entries plus the header and footer.
		assertEquals(15, list.getCount());
	}

	@Test
	public void newsRowsLoadPicturesOnlyWhenTheSettingAllows() throws Exception {
		MainActivity main = AppTestSupport.start(MainActivity.class, new Intent());
		XListView list = page(main, 2, 4);
		// Waits until row 1's picture has replaced the placeholder, so the later check sees a
		// change the setting caused.
		AppTestSupport.waitFor(() -> drawable(list, 1, R.id.image_01) != R.drawable.default_load);
		// pictures come off the main thread: a picture server that never answers holds nothing up
		try (ServerSocket silent = new ServerSocket(0)) {
			long begin = System.currentTimeMillis();
			new ImageLoadUtil().loadImage("http://127.0.0.1:" + silent.getLocalPort() + "/a.png", R.drawable.default_load, new ImageView(main), true);
			assertTrue(System.currentTimeMillis() - begin < 2000);
		}
		// not on Wi-Fi (Robolectric's network is mobile) and pictures switched off: the placeholder stays
		KeeperInfo.keepHasPic(main, false);
		((AppApplication) main.getApplication()).onCreate();
		assertEquals(R.drawable.default_load, drawable(list, 1, R.id.image_01));
	}

	private static Fragment fragment(MainActivity main, int page) {
		// Builds the tag that FragmentPagerAdapter gives each page: "android:switcher:" plus the
		// pager id and the position.
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + page);
	}

	/** Turns the pager to a page and waits for its rows (the list adds a refresh header and a footer). */
	private static XListView page(MainActivity main, int page, int rows) {
		((ViewPager) main.findViewById(R.id.mViewPager)).setCurrentItem(page);
		// Waits for the fragment, its view and an exact row count. A larger or smaller count keeps
		// waiting until the 10 s timeout.
		AppTestSupport.waitFor(() -> fragment(main, page) != null && fragment(main, page).getView() != null
				&& ((ListView) fragment(main, page).getView().findViewById(R.id.mListView)).getCount() == rows + 2);
		return (XListView) fragment(main, page).getView().findViewById(R.id.mListView);
	}

	/** Pulls to refresh (its request starts 1 s later); counts the list's changes from then on. */
	private static int[] refresh(MainActivity main, int page, XListView list) {
		// A one-element array lets the anonymous observer increment the count that the caller
		// reads.
		int[] changes = new int[1];
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		((XListView.IXListViewListener) fragment(main, page)).onRefresh();
		// The refresh request starts 1 s after onRefresh, so two seconds of idling lets it begin.
		idle(2);
		return changes;
	}

	private static List<String> titles(XListView list) {
		List<String> titles = new ArrayList<String>();
		// Skips the header at position 0 and the footer at the last position, so index 0 of the
		// result is position 1.
		for (int i = 1; i < list.getCount() - 1; i++)
			titles.add(((News) list.getItemAtPosition(i)).getTitle());
		return titles;
	}

	private static int drawable(XListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		// getCreatedFromResId gives the resource id the drawable was made from, for example
		// R.drawable.default_load for the placeholder.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String started(MainActivity main) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		String extra = intent.hasExtra(BBSDetailActivity.TOPICID) ? intent.getStringExtra(BBSDetailActivity.TOPICID) : intent.getStringExtra(EventsDetailActivity.EVENTURL);
		// The regex strips the package, so an intent opening topic 118 yields "BBSDetailActivity
		// 118".
		return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + extra;
	}

	private static void idle(int seconds) {
		// Advances the main looper clock, running every post that falls due within that many
		// seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
