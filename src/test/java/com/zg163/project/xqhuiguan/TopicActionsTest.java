/*
 * Drives the topic detail, report, category and publish screens under Robolectric against the
 * forum server. Each test that needs a topic first creates one through the topicadmin route, then
 * opens screens with start and polls with waitFor until the server's answers show up. It then
 * asserts on toasts, started intents and rendered list rows. login(null, null) makes the test act
 * as a visitor, so guarded actions start UserActivity; the tests hand its result back with
 * receiveResult or log in and tap again. All tests share one server, so titles carry
 * System.nanoTime() to tell their topics apart.
 */
package com.zg163.project.xqhuiguan;

import static com.zg163.project.xqhuiguan.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zg163.project.xqhuiguan.activity.bbs.*;
import com.zg163.project.xqhuiguan.activity.user.UserActivity;
import com.zg163.project.xqhuiguan.app.AppApplication;
import com.zg163.project.xqhuiguan.http.HttpConstants;
import com.zg163.project.xqhuiguan.http.MyHttpService;
import com.zg163.project.xqhuiguan.tool.XiQinTool;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Reply, reply to a reply, like and favourite, report, share from the topic detail; publish. */
@RunWith(RobolectricTestRunner.class)
public class TopicActionsTest {
	/** topicadmin as the logged-in user; a fresh topic keeps tests apart on the shared server. */
	private static String admin(String act, String body) throws Exception {
		// The body is parsed by org.json, which accepts the single quotes and bare keys the
		// callers write, and is then re-serialised and encoded by doEncodeBase into topic_body.
		// The return value is the answer's topic_id, or "" when the answer has none (optString),
		// as for a reply or a refusal.
		Map<String, String> p = new HashMap<String, String>();
		p.put("topic_body", XiQinTool.doEncodeBase(new JSONObject(body).toString()));
		p.put("act", act);
		p.put("token", AppApplication.token);
		p.put("secret", AppApplication.secret);
		return new JSONObject(MyHttpService.getRequest(HttpConstants.TOPICADMIN, p)).optString("topic_id");
	}

	private static String newTopic(String title) throws Exception {
		// Board 22, one text paragraph. The caller must hold a session, or the server refuses and
		// the id comes back empty.
		return admin("new", "{fid:'22',title:'" + title + "',content:[{infor:'正文',type:'0'}]}");
	}

	private static BBSDetailActivity open(String id, String title) {
		// The TOPICSUB extra 摘要 is what shareOpensChooser later expects as the head of the shared
		// text.
		BBSDetailActivity d = start(BBSDetailActivity.class, new Intent().putExtra(BBSDetailActivity.TOPICID, id).putExtra(BBSDetailActivity.TOPICSUB, "摘要"));
		waitFor(() -> screenText(d).contains(title));
		return d;
	}

	private static View row(android.app.Activity a, int id, int position) {
		ListView list = (ListView) a.findViewById(id);
		// Builds a fresh view from the adapter wrapped under the list's header and footer, so
		// position 0 is the first data row (the topic on the detail screen) and the row need not
		// be on screen.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
	}

	private static void toast(String text) {
		// Only the newest toast counts; an earlier toast with this text no longer matches once a
		// later one replaced it.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static int icon(View v, int id) {
		// The resource id the ImageView's drawable was created from, so it can be compared with
		// R.drawable values.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void replyFromSendBarWithFace() throws Exception {
		login("tester", "123456");
		String title = "回复" + System.nanoTime(), id = newTopic(title);
		login(null, null);
		BBSDetailActivity d = open(id, title);
		EditText et = (EditText) d.findViewById(R.id.et_sendmessage);
		et.setText("很好");
		// The caret goes after the two typed characters, so the face lands at the end: 很好 becomes
		// 很好[微笑].
		et.setSelection(2);
		d.findViewById(R.id.btn_face).performClick();
		// Runs the main looper so the face panel opened by btn_face is laid out before its first
		// grid page is read.
		shadowOf(Looper.getMainLooper()).idle();
		((GridView) ((ViewGroup) d.findViewById(R.id.vp_contains)).getChildAt(0)).performItemClick(null, 0, 0);
		assertEquals("很好[微笑]", et.getText().toString());
		d.findViewById(R.id.btn_send).performClick();
		// As a visitor, send posts nothing and instead opens the login screen with TYPE true.
		Intent toLogin = shadowOf(d).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), toLogin.getComponent().getClassName());
		assertTrue(toLogin.getBooleanExtra(UserActivity.TYPE, false));

		login("tester", "123456");
		// The text is still in the box, so after logging in the same tap posts it.
		d.findViewById(R.id.btn_send).performClick();
		toast("评论回复成功！");
		// Advances the main looper two seconds so delayed work queued around the reply runs before
		// polling for the new row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> screenText(d).contains("很好[微笑]"));
		// Row 1 is the first reply (row 0 is the topic); the first child of its content layout
		// holds the text.
		TextView shown = (TextView) ((ViewGroup) row(d, R.id.detail_listview, 1).findViewById(R.id.item_content_layout)).getChildAt(0);
		// [微笑] occupies characters 2 to 5, so exactly one ImageSpan within 0..6 shows the tag was
		// drawn as an image.
		assertEquals(1, ((Spanned) shown.getText()).getSpans(0, 6, ImageSpan.class).length);
	}

	@Test
	public void replyToReplyOnSecondPage() throws Exception {
		login("yandu", "654321");
		String title = "楼中楼" + System.nanoTime(), id = newTopic(title);
		// Eleven replies R101..R111 with ten to a page put R111 alone on the second page.
		for (int i = 101; i <= 111; i++)
			admin("reply", "{tid:'" + id + "',content:[{infor:'R" + i + "',type:'0'}]}");
		login(null, null);
		// Built through a controller so the test can pause and resume the detail screen around the
		// reply screen.
		ActivityController<BBSDetailActivity> c = Robolectric.buildActivity(BBSDetailActivity.class, new Intent().putExtra(BBSDetailActivity.TOPICID, id)).setup();
		BBSDetailActivity d = c.get();
		waitFor(() -> screenText(d).contains("R110"));
		// A visitor's reply-to-reply goes to login first.
		row(d, R.id.detail_listview, 1).findViewById(R.id.replay).performClick();
		assertEquals(UserActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		login("tester", "123456");
		more(d, "R111");
		// Row 11 is R111: the topic sits at 0 and R101..R110 at 1..10.
		row(d, R.id.detail_listview, 11).findViewById(R.id.replay).performClick();
		// Paused as if the reply screen covered it; resumed once that screen has finished.
		c.pause();
		ReplyBBSActivity reply = start(ReplyBBSActivity.class, shadowOf(d).getNextStartedActivity());
		assertTrue(screenText(reply).contains("回复：" + title));
		// Empty text is refused with a toast and the screen stays open.
		reply.btnClick(null);
		assertEquals("请输入回复内容！", ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.et_sendmessage)).setText("引用它");
		reply.btnClick(null);
		waitFor(() -> reply.isFinishing());
		c.resume();
		more(d, "引用它");
		String shown = screenText(d);
		// The quote shows the quoted user's name, "：" and the quoted text, as the server builds
		// quote_content.
		assertTrue(shown, shown.contains("yandu：R111"));
		// Counts R111 standing alone on a line: split with -1 keeps trailing pieces, so one
		// occurrence gives two pieces and a count of 1.
		assertEquals(shown, 1, shown.split("\nR111\n", -1).length - 1);
	}

	/** Pulls up for the next page and waits for a text of it. */
	private static void more(BBSDetailActivity d, String text) {
		d.onLoadMore();
		// Lets delayed main-thread work from the load run before polling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> screenText(d).contains(text));
	}

	@Test
	public void likeAndFavourite() throws Exception {
		login("tester", "123456");
		String title = "点赞" + System.nanoTime(), id = newTopic(title);
		View head = row(open(id, title), R.id.detail_listview, 0);
		TextView zan = (TextView) head.findViewById(R.id.zan_num);
		zan.performClick();
		// The first tap counts a like; the second is refused with 您已经赞过了 and the count stays at 1.
		waitFor(() -> "1".equals(zan.getText().toString()));
		zan.performClick();
		toast("您已经赞过了");
		assertEquals("1", zan.getText().toString());
		// Not yet a favourite, so the plain icon; one tap switches it to the filled one.
		assertEquals(R.drawable.shoucang, icon(head, R.id.collect));
		head.findViewById(R.id.collect).performClick();
		waitFor(() -> icon(head, R.id.collect) == R.drawable.shoucang_true);

		for (int i = 0; i < 10; i++)
			admin("reply", "{tid:'" + id + "',content:[{infor:'楼" + i + "',type:'0'}]}");
		login(null, null);
		BBSDetailActivity d = open(id, title);
		// the list scrolled so the pull header is off screen: the topic row is the first child
		ListView list = (ListView) d.findViewById(R.id.detail_listview);
		// Position 1 skips the pull header at 0, so getChildAt(0) below is the on-screen topic
		// row.
		list.setSelection(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, list.getFirstVisiblePosition());
		row(d, R.id.detail_listview, 0).findViewById(R.id.zan_num).performClick();
		// As a visitor, a like asks for login with ISBUY 1 and waits for a result.
		IntentForResult toLogin = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(1, toLogin.intent.getIntExtra(UserActivity.ISBUY, -1));
		login("yandu", "654321");
		// 8889 is the result code UserActivity gives for ISBUY 1 (see
		// loginForCallerFinishesWithResultByIsBuy). Fed back while logged in as yandu, it makes
		// the screen retry the like, and yandu becomes the second supporter.
		shadowOf(d).receiveResult(toLogin.intent, 8889, null);
		toast("点赞成功");
		// Read from the visible row, so the new count must reach the screen itself, not only the
		// adapter.
		assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.zan_num)).getText().toString());
		login("tester", "123456");
		// Reopened as tester: the favourite set earlier is still on the server, and tapping
		// removes it.
		View again = row(open(id, title), R.id.detail_listview, 0);
		assertEquals("2", ((TextView) again.findViewById(R.id.zan_num)).getText().toString());
		assertEquals(R.drawable.shoucang_true, icon(again, R.id.collect));
		again.findViewById(R.id.collect).performClick();
		toast("取消收藏成功！");
		assertEquals(R.drawable.shoucang, icon(again, R.id.collect));
	}

	@Test
	public void reportFromMoreButton() {
		login(null, null);
		// Relies on a topic 119 with this title already being on the server.
		BBSDetailActivity d = open("119", "新小区装修经验分享");
		row(d, R.id.detail_listview, 0).findViewById(R.id.detail_item_more).performClick();
		IntentForResult toLogin = shadowOf(d).getNextStartedActivityForResult();
		// ISBUY 3 corresponds to result code 9001.
		assertEquals(3, toLogin.intent.getIntExtra(UserActivity.ISBUY, -1));
		shadowOf(d).receiveResult(toLogin.intent, 9001, null);
		login("tester", "123456");
		// After the result the detail screen starts the report screen, which is run from that
		// intent once logged in.
		BBSReportActivity report = start(BBSReportActivity.class, shadowOf(d).getNextStartedActivity());
		report.findViewById(R.id.report_08).performClick();
		((EditText) report.findViewById(R.id.report_content)).setText(" ");
		report.onReport(null);
		toast("请填写举报理由");
		// With report_01 picked, the same blank text is accepted, and the screen finishes with the
		// server's message.
		report.findViewById(R.id.report_01).performClick();
		report.onReport(null);
		waitFor(() -> report.isFinishing());
		assertEquals("举报成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareOpensChooser() {
		login(null, null);
		BBSDetailActivity d = open("119", "新小区装修经验分享");
		d.doShare(null);
		// The started intent is a chooser; the ACTION_SEND intent is its EXTRA_INTENT.
		Intent send = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("新小区装修经验分享", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is the subject extra, a newline, then the server base URL, POSTLIST and
		// the topic id.
		assertEquals("摘要\n" + SERVER.baseUrl() + HttpConstants.POSTLIST + "&topicId=119", send.getStringExtra(Intent.EXTRA_TEXT));

		// opened without a subject: the title is the text shared
		BBSDetailActivity bare = start(BBSDetailActivity.class, new Intent().putExtra(BBSDetailActivity.TOPICID, "119"));
		waitFor(() -> screenText(bare).contains("新小区装修经验分享"));
		bare.doShare(null);
		send = shadowOf(bare).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("新小区装修经验分享\n"));
	}

	@Test
	public void publishInPickedBoardAndClass() throws Exception {
		login("tester", "123456");
		AppApplication.listCategories = null;
		SendBBSActivity send = start(SendBBSActivity.class, new Intent());
		// Nothing picked yet, so no request is made.
		send.doSend(null);
		assertEquals("请选择发表的版块！", ShadowToast.getTextOfLatestToast());
		send.findViewById(R.id.btn_category).performClick();
		IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
		BBSCategoryActivity category = start(BBSCategoryActivity.class, pick.intent);
		waitFor(() -> screenText(category).contains("美食娱乐"));
		// Row 4's first board opens a dialog of its classes; the first entry gives the label
		// 美食娱乐-美食.
		row(category, R.id.listView1, 4).findViewById(R.id.board_item_01).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ViewGroup) dialog.findViewById(R.id.dialog_list)).getChildAt(0).findViewById(R.id.dialog_item_name).performClick();
		// Robolectric does not carry results between activities, so the category screen's result
		// is handed to the send screen here.
		shadowOf(send).receiveResult(pick.intent, shadowOf(category).getResultCode(), shadowOf(category).getResultIntent());
		assertEquals("美食娱乐-美食", ((TextView) send.findViewById(R.id.btn_category)).getText().toString());

		// Checks run in order: board, then title, then content.
		send.doSend(null);
		assertEquals("请输入标题！", ShadowToast.getTextOfLatestToast());
		String title = "新帖" + System.nanoTime();
		((EditText) send.findViewById(R.id.title)).setText(title);
		send.doSend(null);
		assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.content_bbs)).setText("正文");
		send.doSend(null);
		waitFor(() -> send.isFinishing());
		assertEquals("帖子发表成功！", ShadowToast.getTextOfLatestToast());
		Map<String, String> p = new HashMap<String, String>();
		p.put("boardId", "21");
		p.put("filterType", "typeid");
		p.put("filterId", "31");
		assertTrue(MyHttpService.getRequest(HttpConstants.TOPICLIST, p).contains(title.substring(2)));
		BBSListActivity list = start(BBSListActivity.class, new Intent().putExtra(BBSListActivity.BOARDID, "21"));
		// The list screen decodes the JSON, so the full title shows there.
		waitFor(() -> screenText(list).contains(title));
	}
}
