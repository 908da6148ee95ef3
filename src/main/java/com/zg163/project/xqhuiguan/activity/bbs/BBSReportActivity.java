/*
 * Lets the user report a topic by choosing one of seven fixed reasons, or an "other" option that
 * shows a text box for a typed reason. onReport uses the typed text when "other" is checked, does
 * nothing when the reason is empty, and otherwise calls doReport. doReport posts the reason with
 * the topic id from the launching intent and the token and secret kept in AppApplication. The
 * server's errcode text is shown as a toast either way, and the screen closes only when rs is not
 * "0".
 */
package com.zg163.project.xqhuiguan.activity.bbs;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zg163.project.xqhuiguan.R;
import com.zg163.project.xqhuiguan.app.AppApplication;
import com.zg163.project.xqhuiguan.base.BaseActivity;
import com.zg163.project.xqhuiguan.http.AjaxCallBack;
import com.zg163.project.xqhuiguan.http.ApiAsyncTask;
import com.zg163.project.xqhuiguan.http.Result;
import com.zg163.project.xqhuiguan.tool.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BBSReportActivity extends BaseActivity{
	
	public static String TID = "tid";

	private RadioGroup reportGroup;
	private EditText reportEditText;
	/**
	 * Starts empty, so pressing report before choosing a reason sends nothing.
	 */
	private String reportContent = "";
	private String topicId;
	/**
	 * True only while "other" is checked; any fixed reason clears it through hintEditText.
	 */
	private boolean isCheckOther;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_report);
		
		topicId = getIntent().getStringExtra(TID);
		
		reportGroup = (RadioGroup)findViewById(R.id.report_group);
		reportEditText = (EditText)findViewById(R.id.report_content);
		reportGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.report_01:
					reportContent = "广告";
					hintEditText();
					break;
				case R.id.report_02:
					reportContent = "过时";
					hintEditText();
					break;
				case R.id.report_03:
					reportContent = "错别字";
					hintEditText();
					break;
				case R.id.report_04:
					reportContent = "色情低俗";
					hintEditText();
					break;
				case R.id.report_05:
					reportContent = "标题夸张";
					hintEditText();
					break;
				case R.id.report_06:
					reportContent = "观点错误";
					hintEditText();
					break;
				case R.id.report_07:
					reportContent = "与事实不符";
					hintEditText();
					break;
				case R.id.report_08:
					// "other": the user types the reason in the edit box
					isCheckOther = true;
					reportContent = "";
					reportEditText.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
	}
		
	/**
	 * Clears and hides the text box when a fixed reason is picked, so text typed under "other" is
	 * not sent later.
	 */
	private void hintEditText(){
		isCheckOther = false;
		reportEditText.setText("");
		reportEditText.setVisibility(View.GONE);
	}
	
	public void doBack(View v){
		finish();
	}
	
	public void onReport(View v){
		if(isCheckOther){
			reportContent = reportEditText.getText().toString();
		}
		// An empty reason sends no request and shows no message; text made only of spaces still
		// counts as a reason.
		if(reportContent.equals("")){
			
		}else{
			doReport(reportContent);
		}
	}
	
	private void doReport(String content){
		Map<String, String> params = new HashMap<String, String>();
		params.put("message", content);
		params.put("id", topicId);
		// The report always targets a thread, identified by the topic id from the intent.
		params.put("idtype", "thread");
		params.put("token", AppApplication.token);
		params.put("secret", AppApplication.secret);
		ApiAsyncTask.getObject(BBSReportActivity.this,"举报信息提交中，请稍候...", true,"/apk/app/web/?r=user/report", params,new AjaxCallBack() {
			@Override
			public void receive(Result result) 
			{
				if(result.isSuccess()){
					LogUtil.e("", "result is --------" + result.getObj().toString());
					String resultsString = result.getObj().toString();
					JSONObject json;
					try {
						json = new JSONObject(resultsString);
						if(json.getString("rs").equals("0")){
							Toast.makeText(BBSReportActivity.this, json.getString("errcode"), 3000).show();
						}else{
							Toast.makeText(BBSReportActivity.this, json.getString("errcode"), 3000).show();
							// Only a reply whose rs is not "0" closes the screen, so after a
							// refusal the user can change the reason and report again.
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
