/*
 * Composes a new topic in two steps. chooseBoard starts BBSCategoryActivity, and its reply fills
 * the board label, boardId and aid. doSend then validates the form and hands topicBody's JSON to
 * postTopic with act "new". topicBody and postTopic are package-level statics also used by
 * ReplyBBSActivity, so changing either affects replies too.
 */
package com.zg163.project.xqhuiguan.activity.bbs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zg163.project.xqhuiguan.R;
import com.zg163.project.xqhuiguan.app.AppApplication;
import com.zg163.project.xqhuiguan.base.BaseActivity;
import com.zg163.project.xqhuiguan.http.AjaxCallBack;
import com.zg163.project.xqhuiguan.http.ApiAsyncTask;
import com.zg163.project.xqhuiguan.http.HttpConstants;
import com.zg163.project.xqhuiguan.http.Result;
import com.zg163.project.xqhuiguan.tool.XiQinTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表帖子：先用 BBSCategoryActivity 选择版块（及分类），再填写标题和内容。
 */
public class SendBBSActivity extends BaseActivity {
	private TextView category;
	private EditText title;
	private EditText content;
	/**
	 * Both stay "" until a board is picked; aid becomes the typeId of the post.
	 */
	private String boardId = "";
	private String aid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_send);
		category = (TextView) findViewById(R.id.btn_category);
		title = (EditText) findViewById(R.id.title);
		content = (EditText) findViewById(R.id.content_bbs);
	}

	public void doBack(View v) {
		finish();
	}

	public void chooseBoard(View v) {
		startActivityForResult(new Intent(this, BBSCategoryActivity.class), 1006);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1006 answered with result code 8888 carries a choice; any other return,
		// such as backing out, keeps the earlier selection.
		if (requestCode == 1006 && resultCode == 8888) {
			category.setText(data.getStringExtra("name"));
			boardId = data.getStringExtra("board_id");
			aid = data.getStringExtra("aid");
		}
	}

	public void doSend(View v) {
		String titleString = title.getText().toString().trim();
		String contentString = content.getText().toString().trim();
		// Checked in the order board, title, content, and only the first gap gets a toast; title
		// and content are trimmed first, so blanks count as empty.
		if (boardId == null || boardId.equals("")) {
			Toast.makeText(this, "请选择发表的版块！", 3000).show();
		} else if (titleString.equals("")) {
			Toast.makeText(this, "请输入标题！", 3000).show();
		} else if (contentString.equals("")) {
			Toast.makeText(this, "请输入内容！", 3000).show();
		} else {
			try {
				postTopic(this, topicBody(boardId, titleString, aid, contentString), "new", "帖子发表成功！");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * topicadmin 的帖子内容：版块 fid、标题、分类 typeId，正文为一条文字内容（content 存为 JSON 数组的字符串）。
	 */
	static JSONObject topicBody(String fid, String title, String typeId, String text) throws JSONException {
		JSONObject object = new JSONObject();
		object.put("fid", fid);
		object.put("isShowPostion", "1");
		object.put("location", "");
		object.put("sortId", "-1");
		object.put("isAnonymous", "0");
		object.put("isHidden", "0");
		object.put("title", title);
		object.put("isOnlyAuthor", "0");
		// Read from AppApplication as doubles, 0.0 unless something has set them.
		object.put("longitude", AppApplication.lng);
		object.put("latitude", AppApplication.lat);
		object.put("typeId", typeId);
		JSONObject contentObject = new JSONObject();
		contentObject.put("infor", text);
		contentObject.put("type", "0");
		contentObject.put("url", "");
		JSONArray array = new JSONArray();
		array.put(contentObject);
		// Stored as a string rather than a nested array: for text "hi" the field holds the text
		// [{"infor":"hi","type":"0","url":""}].
		object.put("content", array.toString());
		return object;
	}

	/**
	 * 以 act（new 发帖、reply 回复）提交 Base64 的 topic_body；成功时提示 okMessage 并关闭该页面。
	 */
	static void postTopic(final Activity activity, JSONObject body, String act, final String okMessage) {
		Map<String, String> params = new HashMap<String, String>();
		// token and secret come from AppApplication, so without a login they go out as empty
		// strings.
		params.put("topic_body", XiQinTool.doEncodeBase(body.toString()));
		params.put("token", AppApplication.token);
		params.put("secret", AppApplication.secret);
		params.put("act", act);
		ApiAsyncTask.getObject(activity, "提交中，请稍候...", true, HttpConstants.TOPICADMIN, params, new AjaxCallBack() {
			@Override
			public void receive(Result result) {
				if (result.isSuccess()) {
					try {
						JSONObject jsonObject = new JSONObject(result.getObj().toString());
						// rs "0" shows the server's head.errInfo and keeps the screen open for
						// another try; otherwise okMessage is shown and the given activity is
						// finished.
						if (jsonObject.getString("rs").equals("0")) {
							Toast.makeText(activity, jsonObject.getJSONObject("head").getString("errInfo"), 3000).show();
						} else {
							Toast.makeText(activity, okMessage, 3000).show();
							activity.finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// On a failed request the result object's text is shown as the message.
					Toast.makeText(activity, result.getObj().toString(), 3000).show();
				}
			}
		});
	}
}
