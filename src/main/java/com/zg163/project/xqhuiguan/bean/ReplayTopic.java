/*
 * Holds one reply as String fields filled through setters, plus a list of Content pieces that make
 * up its body. Every value, numbers and flags included, stays a String, so any parsing or
 * comparison happens in the code that reads it.
 */
package com.zg163.project.xqhuiguan.bean;

import java.util.ArrayList;
import java.util.List;

/** A reply in the list of forum/postlist. */
public class ReplayTopic {
	private String replyId;
	private String replyType;
	private String replyName;
	private String replyPostsId;
	private String position;
	private String postsDate;
	private String icon;
	private String level;
	private String userTitle;
	private String location;
	private String mobileSign;
	private String replyStatus;
	private String status;
	private String roleNum;
	private String title;
	private String isQuote;
	private String quoteContent;
	private String quoteUserName;
	/**
	 * Starts as an empty list rather than null, so getContents can be iterated before anything is
	 * added.
	 */
	private List<Content> contents = new ArrayList<Content>();

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public void setReplyType(String replyType) {
		this.replyType = replyType;
	}

	public String getReplyName() {
		return replyName;
	}

	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}

	public String getReplyPostsId() {
		return replyPostsId;
	}

	public void setReplyPostsId(String replyPostsId) {
		this.replyPostsId = replyPostsId;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getPostsDate() {
		return postsDate;
	}

	public void setPostsDate(String postsDate) {
		this.postsDate = postsDate;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setUserTitle(String userTitle) {
		this.userTitle = userTitle;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setMobileSign(String mobileSign) {
		this.mobileSign = mobileSign;
	}

	public void setReplyStatus(String replyStatus) {
		this.replyStatus = replyStatus;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setRoleNum(String roleNum) {
		this.roleNum = roleNum;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIsQuote(String isQuote) {
		this.isQuote = isQuote;
	}

	public String getQuoteContent() {
		return quoteContent;
	}

	public void setQuoteContent(String quoteContent) {
		this.quoteContent = quoteContent;
	}

	public void setQuoteUserName(String quoteUserName) {
		this.quoteUserName = quoteUserName;
	}

	public List<Content> getContents() {
		return contents;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through getContents, and
	 * a null passed here replaces the empty default.
	 */
	public void setContents(List<Content> contents) {
		this.contents = contents;
	}
}
