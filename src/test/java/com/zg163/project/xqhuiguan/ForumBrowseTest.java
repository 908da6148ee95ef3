/*
 * Drives the forum screens under Robolectric against the ForumServer that AppTestSupport starts,
 * and checks rendered text, list counts and the intents that taps start. Each test starts an
 * activity and waits in loaded() until its list has more than three rows. It then taps whole rows
 * or one half of a board row, and reads the intent that was started through opened() or tap().
 * Refresh and load-more post their work with a delay, so tests call later() to advance the main
 * looper before waiting for new rows. AppApplication.listCategories and the login fields are
 * static and shared between tests, so tests that depend on them reset them first.
 */
package com.zg163.project.xqhuiguan;

import static com.zg163.project.xqhuiguan.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.zg163.project.xqhuiguan.activity.bbs.*;
import com.zg163.project.xqhuiguan.activity.events.*;
import com.zg163.project.xqhuiguan.activity.user.UserActivity;
import com.zg163.project.xqhuiguan.app.AppApplication;
import com.zg163.project.xqhuiguan.bean.News;

import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** Forum boards and the board picker, board topics, topic detail, search, events. */
@RunWith(RobolectricTestRunner.class)
public class ForumBrowseTest {
	@Test
	public void boardsShowCategoriesInPairsRefreshAndOpenTheTappedBoard() {
		BBSActivity bbs = start(BBSActivity.class, new Intent());
		ListView list = loaded(bbs, R.id.listView1);
		// list row 0 is the pull header; then 新闻资讯 with three boards (a pair and a single), 生活服务 with a pair
		assertTrue(screenText(list).matches("(?s).*新闻资讯\n本地快报\n.*本地新闻\n.*活动专区\n.*生活服务\n美食娱乐\n.*房产家居\n.*"));
		// Row 3 holds 活动专区, the lone third board of 新闻资讯, so the second slot of that row has no
		// text.
		assertEquals("", ((TextView) row(list, 3).findViewById(R.id.content2)).getText().toString());
		Intent open = tap(bbs, list, 3, R.id.board_item_01);
		assertEquals(BBSListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1481", open.getStringExtra(BBSListActivity.BOARDID));
		assertEquals("活动专区", open.getStringExtra(BBSListActivity.BOARDNAME));
		// Row 5 is the 美食娱乐/房产家居 pair, and board_item_02 is its right half.
		assertEquals("22", tap(bbs, list, 5, R.id.board_item_02).getStringExtra(BBSListActivity.BOARDID));

		// Clearing the cached categories makes the refresh fetch them again, so the wait below
		// ends only after a new answer.
		AppApplication.listCategories = null;
		bbs.onRefresh();
		// Advances the looper past the delayed refresh post; without this the request never starts
		// and waitFor times out.
		later();
		waitFor(() -> AppApplication.listCategories != null);
		// After the reload the list still has seven rows, the same as the first load.
		assertEquals(7, list.getCount());
	}

	@Test
	public void boardTopicsPageOpenTheTappedTopicAndPublishAfterLogin() {
		login(null, null);
		BBSListActivity board = start(BBSListActivity.class, new Intent()
				.putExtra(BBSListActivity.BOARDID, "6").putExtra(BBSListActivity.BOARDNAME, "本地新闻"));
		// The title bar shows 返回 and then the board name taken from the BOARDNAME extra.
		assertTrue(screenText(board).startsWith("返回\n本地新闻\n"));
		ListView list = loaded(board, R.id.event_listview);
		// Twelve rows are the pull header, ten topics and the footer.
		assertEquals(12, list.getCount());
		// A visible footer shows that the server reported another page.
		assertEquals(View.VISIBLE, board.findViewById(R.id.xlistview_footer_content).getVisibility());
		board.onLoadMore();
		later();
		waitFor(() -> list.getCount() > 12);
		// Every row except the header and footer carries a distinct topic id, so page 2 added no
		// topic twice.
		assertEquals(list.getCount() - 2, topicIds(list).size());

		// Position 2 is the second topic, because position 0 is the header.
		News second = (News) list.getItemAtPosition(2);
		list.performItemClick(null, 2, 2);
		Intent detail = opened(board, BBSDetailActivity.class);
		assertEquals(second.getTopicId(), detail.getStringExtra(BBSDetailActivity.TOPICID));
		assertEquals(second.getSubject(), detail.getStringExtra(BBSDetailActivity.TOPICSUB));

		// Logged out: publishing first opens the login screen with ISBUY 0 and TYPE true.
		board.toPublish(null);
		Intent login = opened(board, UserActivity.class);
		assertEquals(0, login.getIntExtra(UserActivity.ISBUY, -1));
		assertTrue(login.getBooleanExtra(UserActivity.TYPE, false));
		// A cancelled login starts nothing. Only result code 8888 goes on to SendBBSActivity.
		shadowOf(board).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(board).getNextStartedActivity());
		shadowOf(board).receiveResult(login, 8888, new Intent());
		opened(board, SendBBSActivity.class);
		login("tester", "123456");
		// Once the user is logged in, publishing skips the login screen.
		board.toPublish(null);
		opened(board, SendBBSActivity.class);
	}

	@Test
	public void topicRepliesPageWithoutDuplicatesAfterComingBack() {
		login(null, null);
		// The controller is kept so that the lifecycle can be driven later in this test.
		ActivityController<BBSDetailActivity> controller = Robolectric.buildActivity(BBSDetailActivity.class,
				new Intent().putExtra(BBSDetailActivity.TOPICID, "118").putExtra(BBSDetailActivity.TOPICSUB, ""));
		// Touching SERVER runs AppTestSupport's static setup, which points service.ip at the
		// server before setup() creates the activity.
		SERVER.getPort();
		BBSDetailActivity detail = controller.setup().get();
		ListView list = loaded(detail, R.id.detail_listview);
		// The board name 美食娱乐 and the subject both come from the server, because TOPICSUB was
		// passed empty.
		assertTrue(screenText(detail).matches("(?s)返回\n美食娱乐\n.*推荐几家老字号面馆\n.*"));
		assertFloors(list, 10);
		detail.onLoadMore();
		later();
		// Thirteen rows are the header, the topic row, ten floors and the footer, so more than 13
		// means page 2 has arrived.
		waitFor(() -> list.getCount() > 13);
		// two pages at most (other tests may add replies)
		int replies = Math.min(20, Integer.parseInt(((TextView) row(list, 1).findViewById(R.id.return_num)).getText().toString()));
		assertFloors(list, replies);

		// another screen opens on top and closes again
		View loading = detail.findViewById(R.id.dialog_layout);
		loading.setVisibility(View.VISIBLE);
		// After the restart, the loading view going back to GONE shows that the screen reloaded.
		// The floors must then start again from 1 rather than being appended.
		controller.pause().stop().restart().start().resume();
		waitFor(() -> loading.getVisibility() == View.GONE);
		assertFloors(list, 10);
		detail.onLoadMore();
		later();
		waitFor(() -> list.getCount() > 13);
		assertFloors(list, replies);
	}

	@Test
	public void topicImagesOpenAtTheirIndexEmojiShowAsImagesUnknownTopicIsRefused() {
		BBSDetailActivity detail = start(BBSDetailActivity.class, new Intent().putExtra(BBSDetailActivity.TOPICID, "118"));
		ListView list = loaded(detail, R.id.detail_listview);
		((ViewGroup) row(list, 1).findViewById(R.id.content_layout)).getChildAt(2).performClick();
		Intent images = opened(detail, BBSDetailImagesActivity.class);
		assertEquals(1, images.getIntExtra(BBSDetailImagesActivity.TAG, -1));
		assertTrue(AppApplication.imageList.get(1).endsWith("/img/t118_2.png"));
		BBSDetailImagesActivity viewer = start(BBSDetailImagesActivity.class, images);
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewpager)).getCurrentItem());

		// floor 3 says 说得对[可爱]: the code is shown as one image
		Spanned text = (Spanned) ((TextView) ((ViewGroup) row(list, 4).findViewById(R.id.item_content_layout)).getChildAt(0)).getText();
		ImageSpan[] faces = text.getSpans(0, text.length(), ImageSpan.class);
		// The text keeps the code [可爱], and one ImageSpan starts at offset 3, just after 说得对.
		assertEquals("说得对[可爱] 3", text + " " + text.getSpanStart(faces[0]));

		start(BBSDetailActivity.class, new Intent().putExtra(BBSDetailActivity.TOPICID, "99999"));
		waitFor(() -> "帖子不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void searchByEnterOrButtonPagesAndAsksForAKeyword() {
		BBSSearchListActivity search = start(BBSSearchListActivity.class, new Intent());
		EditText edit = search.findViewById(R.id.search_edit);
		ListView list = search.findViewById(R.id.search_listview);
		// the 搜索 button tapped before the keyword box ever had focus
		assertNull(search.getCurrentFocus());
		edit.setText("老字号");
		((ViewGroup) edit.getParent()).getChildAt(1).performClick();
		waitFor(() -> list.getCount() > 2);
		// Fewer than 12 rows means less than one full page of ten results.
		assertTrue(list.getCount() < 12 && screenText(list).contains("推荐几家老字号面馆\n"));
		list.performItemClick(null, 1, 1);
		assertEquals("118", opened(search, BBSDetailActivity.class).getStringExtra(BBSDetailActivity.TOPICID));

		// Focus is set so that the Enter key events reach the box.
		shadowOf(search).setCurrentFocus(edit);
		edit.setText("");
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

		edit.setText("。");
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// The keyword 。 returns a full page of 12 rows, so there is a page 2 for load-more.
		waitFor(() -> list.getCount() == 12);
		search.onLoadMore();
		later();
		waitFor(() -> list.getCount() > 12);
		assertEquals(list.getCount() - 2, topicIds(list).size());
	}

	@Test
	public void eventsOpenTheTappedEventPageInTheWebView() {
		EventsActivity events = start(EventsActivity.class, new Intent());
		ListView list = loaded(events, R.id.event_listview);
		News first = (News) list.getItemAtPosition(1);
		// a row reused for the event without pictures (120) drops the picture it showed
		Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		View row = rows.getView(0, null, list);
		ImageView picture = row.findViewById(R.id.image_event);
		// Waits until the picture loaded for event 0 has replaced the placeholder.
		waitFor(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.default_load);
		assertTrue(((News) rows.getItem(2)).getImageList().isEmpty());
		// Reusing that row for item 2, which has an empty image list, must put the default_load
		// placeholder back.
		rows.getView(2, row, list);
		assertEquals(R.drawable.default_load, shadowOf(picture.getDrawable()).getCreatedFromResId());
		list.performItemClick(null, 1, 1);
		Intent[] open = new Intent[1];
		// The intent is started asynchronously after the tap, so the test polls until one appears.
		waitFor(() -> (open[0] = shadowOf(events).getNextStartedActivity()) != null);
		assertEquals(EventsDetailActivity.class.getName(), open[0].getComponent().getClassName());
		assertEquals(first.getTitle(), open[0].getStringExtra("title"));
		String url = open[0].getStringExtra(EventsDetailActivity.EVENTURL);
		// Topic 116 maps to /event/1 on the server, and any other first event maps to /event/2.
		assertEquals(SERVER.baseUrl() + ("116".equals(first.getTopicId()) ? "/event/1" : "/event/2"), url);

		EventsDetailActivity page = start(EventsDetailActivity.class, open[0]);
		assertTrue(screenText(page).contains(first.getTitle()));
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview_second)).getLastLoadedUrl());

		// An unknown id produces the failure toast rather than a started screen.
		events.getBBSDetail("99999");
		waitFor(() -> "活动详情请求失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void boardPickerReturnsTheBoardOrAskedClassification() {
		// Clearing the cache makes the picker fetch categories itself.
		AppApplication.listCategories = null;
		BBSCategoryActivity picker = start(BBSCategoryActivity.class, new Intent());
		ListView list = loaded(picker, R.id.listView1);
		// The right half of row 2 is 本地新闻, board 6. It returns immediately with an empty aid.
		tap(picker, list, 2, R.id.board_item_02);
		waitFor(picker::isFinishing);
		assertPicked(picker, "本地新闻", "6", "");

		BBSCategoryActivity second = start(BBSCategoryActivity.class, new Intent());
		ListView list2 = loaded(second, R.id.listView1);
		// The left half of row 2 is 本地快报. It first asks for a classification in a dialog.
		tap(second, list2, 2, R.id.board_item_01);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("时政\n社会\n民生\n", screenText(dialog.findViewById(R.id.dialog_list)));
		((ViewGroup) dialog.findViewById(R.id.dialog_list)).getChildAt(1).findViewById(R.id.dialog_item_name).performClick();
		assertTrue(second.isFinishing());
		assertPicked(second, "本地快报-社会", "2", "12");
	}

	private static ListView loaded(Activity activity, int id) {
		ListView list = activity.findViewById(id);
		// More than three rows means some content has arrived beyond the header and footer.
		waitFor(() -> list.getCount() > 3);
		return list;
	}

	/** Runs the 1000 ms delayed posts of refresh and load more. */
	private static void later() {
		// Runs every post due within the next two seconds on the main looper, which includes the
		// 1000 ms posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static Intent opened(Activity activity, Class<?> screen) {
		// Each call consumes one started intent, so a screen that starts nothing fails here on
		// null.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void assertPicked(Activity picker, String name, String boardId, String aid) {
		Intent data = shadowOf(picker).getResultIntent();
		// 8888 is the result code that the picker and BBSListActivity's login result both use.
		assertEquals(8888, shadowOf(picker).getResultCode());
		assertEquals(name, data.getStringExtra("name"));
		assertEquals(boardId, data.getStringExtra("board_id"));
		assertEquals(aid, data.getStringExtra("aid"));
	}

	/** The reply rows show floors 1..n, each once. */
	private static void assertFloors(ListView list, int n) {
		StringBuilder want = new StringBuilder(), got = new StringBuilder();
		for (int i = 1; i <= n; i++)
			want.append(i).append("楼 ");
		for (int i = 2; i < list.getCount() - 1; i++)
			got.append(((TextView) row(list, i).findViewById(R.id.lou_num)).getText()).append(' ');
		assertEquals(want.toString(), got.toString());
	}

	/**
	 * Reads positions 1 through count-2. Putting them in a set shrinks its size if any topic
	 * repeats.
	 */
	private static Set<String> topicIds(ListView list) {
		Set<String> ids = new HashSet<String>();
		for (int i = 1; i < list.getCount() - 1; i++)
			ids.add(((News) list.getItemAtPosition(i)).getTopicId());
		return ids;
	}

	/**
	 * Builds a fresh row through the header-wrapping adapter, so positions count the header.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * half is the view id of the left or right board in a two-board row.
	 */
	private static Intent tap(Activity activity, ListView list, int position, int half) {
		row(list, position).findViewById(half).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}
}
