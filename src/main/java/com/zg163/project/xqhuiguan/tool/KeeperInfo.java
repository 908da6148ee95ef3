/*
 * Persists login details, push message text, the city, the picture and push switches, and search
 * data in one private preferences file, with a first-run flag kept in a separate file. Each keep
 * method opens the file, writes one key and commits synchronously, and each read method returns
 * the stored value or a default. Writers open the file with MODE_PRIVATE while readers use
 * MODE_MULTI_PROCESS, which makes a read reload the file if another process changed it. clearInfo
 * and clearQQInfo both sign out of QQ through ShareSDK and the Tencent SDK, and clearInfo also
 * wipes the login file.
 */
package com.zg163.project.xqhuiguan.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.tencent.tauth.Tencent;
import com.zg163.project.xqhuiguan.app.AppApplication;

import java.util.ArrayList;
import java.util.List;

public class KeeperInfo {

	/**
	 * These are key names inside the preference files, except USERLOGININFO and STATE, which are
	 * file names.
	 */
	private static final String USERNAME = "username";
	private static final String USERLOGININFO = "user_login_info";
	private static final String OPENID = "openid";
	private static final String TOKEN = "token";
	private static final String PUSHTITLE = "push_title";
	private static final String PUSHCONTENT = "push_content";
	private static final String CITY = "city";
	private static final String ISFIRST = "is_first";
	private static final String STATE = "state";
	private static final String PASSWORD = "password";
	private static final String HASPIC = "has_pic";
	private static final String HASPUSH = "has_push";
	private static final String SEARCHHOT = "search_hot";
	private static final String HOTKEY = "hot_key";
	/**
	 * 保存用户名
	 * 
	 * @param context
	 * @param msg
	 */
	@SuppressWarnings("deprecation")
	public static void keepUserName(Context context, String msg) {
		LogUtil.e("", "keep uname is ========="+msg);
		SharedPreferences pref = context.getSharedPreferences(
				USERLOGININFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(USERNAME, msg);
		// commit writes to disk before returning; its boolean result is not checked.
		editor.commit();
	}

	/**
	 * 查询用户名
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static String readUserName(Context context) {
		// Multi-process mode makes this call reload the file from disk if it changed since it was
		// last loaded, so values written by another process of the app are seen.
		SharedPreferences pref = context
				.getSharedPreferences(USERLOGININFO,
				Context.MODE_MULTI_PROCESS);
		// An empty string means no user name was saved or the file has been cleared.
		return pref.getString(USERNAME, "");
	}
	/**
	 * 保存openid
	 * 
	 * @param context
	 * @param msg
	 */
	@SuppressWarnings("deprecation")
	public static void keepOpenId(Context context, String msg) {
		LogUtil.e("", "keep openid is ========="+msg);
		SharedPreferences pref = context.getSharedPreferences(
				USERLOGININFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(OPENID, msg);
		editor.commit();
	}

	/**
	 * 查询openid
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static String readOpenId(Context context) {
		SharedPreferences pref = context
				.getSharedPreferences(USERLOGININFO,
				Context.MODE_MULTI_PROCESS);
		return pref.getString(OPENID, "");
	}
	/**
	 * 保存Token
	 * 
	 * @param context
	 * @param msg
	 */
	@SuppressWarnings("deprecation")
	public static void keepToken(Context context, String msg) {
		SharedPreferences pref = context.getSharedPreferences(
				USERLOGININFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(TOKEN, msg);
		editor.commit();
	}

	/**
	 * 查询token
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static String readToken(Context context) {
		SharedPreferences pref = context
				.getSharedPreferences(USERLOGININFO,
				Context.MODE_MULTI_PROCESS);
		return pref.getString(TOKEN, "");
	}
	/**
	 * 保存推送标题
	 * 
	 * @param context
	 * @param msg
	 */
	@SuppressWarnings("deprecation")
	public static void keepTitle(Context context, String msg) {
		SharedPreferences pref = context.getSharedPreferences(
				USERLOGININFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PUSHTITLE, msg);
		editor.commit();
	}

	/**
	 * 查询推送的标题
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static String readTitle(Context context) {
		SharedPreferences pref = context
				.getSharedPreferences(USERLOGININFO,
				Context.MODE_MULTI_PROCESS);
		return pref.getString(PUSHTITLE, "");
	}
	/**
	 * 保存推送消息
	 * 
	 * @param context
	 * @param msg
	 */
	@SuppressWarnings("deprecation")
	public static void keepContent(Context context, String msg) {
		SharedPreferences pref = context.getSharedPreferences(
				USERLOGININFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PUSHCONTENT, msg);
		editor.commit();
	}

	/**
	 * 查询推送消息
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static String readContent(Context context) {
		SharedPreferences pref = context
				.getSharedPreferences(USERLOGININFO,
				Context.MODE_MULTI_PROCESS);
		return pref.getString(PUSHCONTENT, "");
	}
	/**
	 * 保存城市
	 * 
	 * @param context
	 * @param msg
	 */
	@SuppressWarnings("deprecation")
	public static void keepCity(Context context, String msg) {
		SharedPreferences pref = context.getSharedPreferences(
				USERLOGININFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(CITY, msg);
		editor.commit();
	}

	/**
	 * 查询城市
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static String readCity(Context context) {
		SharedPreferences pref = context
				.getSharedPreferences(USERLOGININFO,
				Context.MODE_MULTI_PROCESS);
		// Unlike the other string reads, the default here is "15" rather than empty.
		return pref.getString(CITY, "15");
	}
	/**
	 * 保存是否显示图片
	 * 
	 * @param context
	 * @param msg
	 */
	@SuppressWarnings("deprecation")
	public static void keepHasPic(Context context, boolean msg) {
		SharedPreferences pref = context.getSharedPreferences(
				USERLOGININFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(HASPIC, msg);
		editor.commit();
	}

	/**
	 * 查询是否显示图片
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static boolean readHasPic(Context context) {
		SharedPreferences pref = context
				.getSharedPreferences(USERLOGININFO, Context.MODE_MULTI_PROCESS);
		// Defaults to true, so the switch reads as on until false is saved.
		return pref.getBoolean(HASPIC, true);
	}
	/**
	 * 保存是否允许推送
	 * 
	 * @param context
	 * @param msg
	 */
	@SuppressWarnings("deprecation")
	public static void keepHasPush(Context context, boolean msg) {
		SharedPreferences pref = context.getSharedPreferences(
				USERLOGININFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(HASPUSH, msg);
		editor.commit();
	}

	/**
	 * 查询是否允许推送
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static boolean readHasPush(Context context) {
		SharedPreferences pref = context
				.getSharedPreferences(USERLOGININFO, Context.MODE_MULTI_PROCESS);
		// Push is treated as allowed until false is stored.
		return pref.getBoolean(HASPUSH, true);
	}
	/**
	 * 是否是第一次运行
	 */
 public static void keepIsFirst(Context context,boolean msg){
	 // Stored in the STATE file rather than the login file, so clearInfo does not reset it.
	 SharedPreferences pref = context.getSharedPreferences(
				STATE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(ISFIRST, msg);
		editor.commit();
 }
 /**
	 * 查询是否是第一次运行
	 * 
	 * @param context
	 */
 @SuppressWarnings("deprecation")
 public static boolean readIsFirst(Context context){
	 SharedPreferences pref = context
				.getSharedPreferences(STATE, Context.MODE_MULTI_PROCESS);
	 // Returns true until keepIsFirst stores false, as on a fresh install.
	 return pref.getBoolean(ISFIRST, true);
 }
	/**
	 * 保存密码
	 * @param context
	 * @param msg
	 */
	public static void keepPassword(Context context, String msg) {
		// Logs only that a password was saved, not its value.
		LogUtil.e("", "keep password");
		SharedPreferences pref = context.getSharedPreferences(
				USERLOGININFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PASSWORD, msg);
		editor.commit();
	}

	/**
	 * 查询密码
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static String readPassword(Context context) {
		SharedPreferences pref = context
				.getSharedPreferences(USERLOGININFO,
				Context.MODE_MULTI_PROCESS);
		return pref.getString(PASSWORD, "");
	}

	/**
	 * 清空本地保存的用户信息
	 */
	public static void clearInfo(Context context){
		// Initialises ShareSDK before the QQ platform object is created from it.
		ShareSDK.initSDK(context);
		Platform pQQ = new QQ(context);
		// Removes the ShareSDK QQ account only when its local database holds a user id.
		if(!TextUtils.isEmpty(pQQ.getDb().getUserId())){
			pQQ.removeAccount();
		}
		// Also logs out of the Tencent SDK session created with the app's APPID, which is separate
		// from the ShareSDK record.
		Tencent mTencent =Tencent.createInstance(AppApplication.APPID, context);
		mTencent.logout(context);
		SharedPreferences preferences = context.getSharedPreferences(USERLOGININFO,
							Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Clears every key in the login file, including user name, password, token, city, both
		// switches and search data, so reads fall back to their defaults; the first-run flag lives
		// in another file and survives.
		editor.clear();
		editor.commit();
	}
	/**
	 * 清除QQ信息
	 * @param context
	 */
	public static void clearQQInfo(Context context) {
		// Performs the same sign-out steps as clearInfo but leaves every saved preference
		// untouched.
		ShareSDK.initSDK(context);
		Platform pQQ = new QQ(context);
		if(!TextUtils.isEmpty(pQQ.getDb().getUserId())){
			pQQ.removeAccount();
		}
		Tencent mTencent =Tencent.createInstance(AppApplication.APPID, context);
		mTencent.logout(context);
	}
	/**
	 * 保存搜索热度
	 * 
	 * @param context
	 * @param msg
	 */
	@SuppressWarnings("deprecation")
	public static void keepSearchHot(Context context, String msg) {
		LogUtil.e("", "keep uname is ========="+msg);
		SharedPreferences pref = context.getSharedPreferences(
				USERLOGININFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(SEARCHHOT, msg);
		editor.commit();
	}

	/**
	 * 查询搜索热度
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static String readSearchHot(Context context) {
		SharedPreferences pref = context
				.getSharedPreferences(USERLOGININFO,
				Context.MODE_MULTI_PROCESS);
		return pref.getString(SEARCHHOT, "");
	}
	/**
	 * 保存热门搜索词
	 * 
	 * @param context
	 * @param hotKeys
	 */
	@SuppressWarnings("deprecation")
	public static void keepHotKey(Context context, List<String> hotKeys) {
		// Puts an '&' before each key, so ["a","b"] becomes "&a&b" and an empty list stores an
		// empty string; a key that contains '&' splits into two keys on reading.
		String msg = "";
		for (int i = 0; i < hotKeys.size(); i++) {
			msg +="&"+hotKeys.get(i);
		}
		SharedPreferences pref = context.getSharedPreferences(
				USERLOGININFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(HOTKEY, msg);
		editor.commit();
	}
	/**
	 * 查询热门搜索词
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static List<String> readHotKey(Context context) {
		SharedPreferences pref = context
				.getSharedPreferences(USERLOGININFO,
						Context.MODE_MULTI_PROCESS);
		String infoString = pref.getString(HOTKEY, "");
		List<String> hotKeys = new ArrayList<String>();
		// When nothing is stored, or an empty list was saved, the result is one placeholder entry
		// rather than an empty list.
		if (infoString.equals("")) {
			hotKeys.add("热门搜索");
		}else {
			// Splitting "&a&b" gives ["", "a", "b"], and index 0 is the empty piece before the
			// first '&', so reading starts at 1; the string is split again on each pass.
			for (int i = 1 ; i < infoString.split("&").length ; i++) {
				hotKeys.add(infoString.split("&")[i]);
			}
		}
		return hotKeys;
	}
}
