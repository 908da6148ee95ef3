/*
 * Holds the server base address, the client version and the endpoint paths that MyHttpService
 * combines into request URLs.
 */
package com.zg163.project.xqhuiguan.http;

public class HttpConstants {
	/*服务器地址及服务接口申明*/
	public static final String SERIVCE_IP=System.getProperty("service.ip", "http://www.forum.example");//线上地址
	/**
	 * Sent by getThisParams as the VERSION field inside the CLIENT_INFO JSON.
	 */
	public static final String VERSION = "1.0";
	//登陆接口
	public static final String LOGIN = "/apk/app/web/?r=user/login";
	//注册接口
	public static final String REGIST="/apk/app/web/?r=user/register";
	//头条列表接口
	public static final String NEWSTURN = "/apk/app/web/?r=portal/newslist";
	//获取用户信息接口
	public static final String USERINFO = "/apk/app/web/?r=user/userinfo";
	//更新用户信息接口
	public static final String UPDATEINFO = "/apk/app/web/?r=user/updateuserinfo";
	/**
	 * Every path already carries a query string of the form ?r=route, which is why getRequest
	 * appends parameters after an "&" rather than a "?".
	 */
	public static final String UPDATE="/apk/app/web/?r=app/update";
	public static final String GETAD="/apk/app/web/?r=app/getad";
	//客服专区列表
	public static final String FORUMLIST="/apk/app/web/?r=forum/forumlist";
	//TopicList
	public static final String TOPICLIST="/apk/app/web/?r=forum/topiclist";
	//PostList
	public static final String POSTLIST="/apk/app/web/?r=forum/postlist";
	//获取短信验证码
	public static final String GETMESSAGE="/apk/app/web/?r=app/getcodenew";
	//用户手机注册
	public static final String REGISTPHONE="/apk/app/web/?r=user/register";
    //点赞或踩
	public static final String DOSUPPORT="/apk/app/web/?r=forum/support";
	//用户话题，帖子列表
	public static final String USERTOPICLIST="/apk/app/web/?r=user/topiclist";
	//关注，粉丝列表
	public static final String FOCUSLIST="/apk/app/web/?r=user/userlist";
	//上传头像接口
	public static final String UPLOADIMAGE="/apk/app/web/?r=user/uploadavatarex";
	public static final String TOPICADMIN="/apk/app/web/?r=forum/topicadmin";
	//收藏
	public static final String DOCOLLECT="/apk/app/web/?r=user/userfavorite";
	//绑定用户账号
	public static final String BINDUSER="/apk/app/web/?r=user/saveqq";
	//搜索功能
	public static final String SEARCH="/apk/app/web/?r=forum/search";
	//qq登录接口
	public static final String QQLOGIN="/apk/app/web/?r=user/qqlogin";
	//上传文件接口
	public static final String UPLOAD="/apk/app/web/?r=forum/sendattachmentex";
	public static final String DOREPORT="/apk/app/web/?r=user/report";

}
