/*
 * Sends a quoted reply: SendBBSActivity.topicBody builds the body with the BOARDID extra as fid,
 * the TITLE extra as title and "3" as typeId. The body then gets tid, replyId and isQuote before
 * postTopic submits it with act "reply" and closes this screen on success.
 */
package com.zg163.project.xqhuiguan.activity.bbs;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zg163.project.xqhuiguan.R;
import com.zg163.project.xqhuiguan.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复某一楼层：与帖子详情的回复相同，另带 replyId 与 isQuote 引用该楼。
 */
public class ReplyBBSActivity extends BaseActivity {
	public static String REPLYID = "reply_id";
	public static String TITLE = "title";
	public static String BOARDID = "board_id";
	public static String TOPICID = "topic_id";
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_reply);
		((TextView) findViewById(R.id.title)).setText("回复：" + getIntent().getStringExtra(TITLE));
		editText = (EditText) findViewById(R.id.et_sendmessage);
	}

	public void doBack(View v) {
		finish();
	}

	public void btnClick(View v) {
		String replayContent = editText.getText().toString();
		// Unlike SendBBSActivity the text isn't trimmed, so only a wholly empty box is refused.
		if (replayContent.equals("")) {
			Toast.makeText(this, "请输入回复内容！", 3000).show();
		} else {
			try {
				JSONObject object = SendBBSActivity.topicBody(getIntent().getStringExtra(BOARDID), getIntent().getStringExtra(TITLE), "3", replayContent);
				// The extras are read as strings; a missing one is put as null, which
				// JSONObject.put treats as removing the key.
				object.put("tid", getIntent().getStringExtra(TOPICID));
				object.put("replyId", getIntent().getStringExtra(REPLYID));
				object.put("isQuote", "1");
				SendBBSActivity.postTopic(this, object, "reply", "评论回复成功！");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
