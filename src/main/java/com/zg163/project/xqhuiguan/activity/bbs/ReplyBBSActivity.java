package com.zg163.project.xqhuiguan.activity.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zg163.project.xqhuiguan.R;
import com.zg163.project.xqhuiguan.activity.user.UserActivity;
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
		if (replayContent.equals("")) {
			Toast.makeText(this, "请输入回复内容！", 3000).show();
		} else if (!AppApplication.isLogin) {
			Intent intent = new Intent(this, UserActivity.class);
			intent.putExtra(UserActivity.ISBUY, 2);
			intent.putExtra(UserActivity.TYPE, true);
			startActivity(intent);
		} else {
			try {
				JSONObject object = new JSONObject();
				object.put("fid", getIntent().getStringExtra(BOARDID));
				object.put("isShowPostion", "1");
				object.put("location", "");
				object.put("sortId", "-1");
				object.put("isAnonymous", "0");
				object.put("isHidden", "0");
				object.put("title", getIntent().getStringExtra(TITLE));
				object.put("isOnlyAuthor", "0");
				object.put("longitude", AppApplication.lng);
				object.put("latitude", AppApplication.lat);
				object.put("typeId", "3");
				object.put("tid", getIntent().getStringExtra(TOPICID));
				object.put("replyId", getIntent().getStringExtra(REPLYID));
				object.put("isQuote", "1");
				JSONObject contentObject = new JSONObject();
				contentObject.put("infor", replayContent);
				contentObject.put("type", "0");
				contentObject.put("url", "");
				JSONArray array = new JSONArray();
				array.put(contentObject);
				object.put("content", array.toString());
				reply(object.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void reply(String json) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("topic_body", XiQinTool.doEncodeBase(json));
		params.put("token", AppApplication.token);
		params.put("secret", AppApplication.secret);
		params.put("act", "reply");
		ApiAsyncTask.getObject(this, "评论提交中，请稍候...", true, HttpConstants.TOPICADMIN, params, new AjaxCallBack() {
			@Override
			public void receive(Result result) {
				if (result.isSuccess()) {
					try {
						JSONObject jsonObject = new JSONObject(result.getObj().toString());
						if (jsonObject.getString("rs").equals("0")) {
							Toast.makeText(ReplyBBSActivity.this, jsonObject.getJSONObject("head").getString("errInfo"), 3000).show();
						} else {
							Toast.makeText(ReplyBBSActivity.this, "评论回复成功！", 3000).show();
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(ReplyBBSActivity.this, result.getObj().toString(), 3000).show();
				}
			}
		});
	}
}
