/*
 * Holds one forum topic as String fields set one at a time, plus a list of Content pieces for its
 * body. Counts such as replies and hits, and flags such as is_favor, are kept as text, so a caller
 * that needs a number or a boolean must parse it and handle text that is not numeric. Nothing here
 * checks or converts a value; each setter stores what it is given, and each getter returns it
 * unchanged.
 */
package com.zg163.project.xqhuiguan.bean;

import java.util.ArrayList;
import java.util.List;

/** The topic of forum/postlist; extraPanel holds its like count. */
public class Topic {
	/**
	 * Identifiers such as this one, sortId, userId and boardId are Strings, so comparisons must
	 * use equals rather than ==.
	 */
	private String topicId;
	private String title;
	private String type;
	private String sortId;
	private String userId;
	private String userNickName;
	/**
	 * A count kept as text: "12" must be parsed before any arithmetic, and a null or empty value
	 * will not parse.
	 */
	private String replies;
	private String hits;
	private String essence;
	private String vote;
	private String hot;
	private String top;
	private String is_favor;
	private String createDate;
	private String icon;
	private String level;
	private String userTitle;
	private String pollInfo;
	private String activityInfo;
	private String location;
	private String mobileSign;
	private String status;
	private String replyStatus;
	private String flag;
	private String gender;
	private String replyPostsId;
	/**
	 * Starts as an empty list rather than null, so getContents can be iterated on a topic whose
	 * body was never set.
	 */
	private List<Content> contents = new ArrayList<Content>();
	private String boardId;
	private String source;
	private String extraPanel;

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSortId(String sortId) {
		this.sortId = sortId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getReplies() {
		return replies;
	}

	public void setReplies(String replies) {
		this.replies = replies;
	}

	public String getHits() {
		return hits;
	}

	public void setHits(String hits) {
		this.hits = hits;
	}

	public void setEssence(String essence) {
		this.essence = essence;
	}

	public void setVote(String vote) {
		this.vote = vote;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public String getIs_favor() {
		return is_favor;
	}

	public void setIs_favor(String is_favor) {
		this.is_favor = is_favor;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getUserTitle() {
		return userTitle;
	}

	public void setUserTitle(String userTitle) {
		this.userTitle = userTitle;
	}

	public void setPollInfo(String pollInfo) {
		this.pollInfo = pollInfo;
	}

	public void setActivityInfo(String activityInfo) {
		this.activityInfo = activityInfo;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setMobileSign(String mobileSign) {
		this.mobileSign = mobileSign;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setReplyStatus(String replyStatus) {
		this.replyStatus = replyStatus;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setReplyPostsId(String replyPostsId) {
		this.replyPostsId = replyPostsId;
	}

	public List<Content> getContents() {
		return contents;
	}

	/**
	 * Stores the given list itself rather than a copy, so later changes to that list show through
	 * getContents, and passing null replaces the empty default.
	 */
	public void setContents(List<Content> contents) {
		this.contents = contents;
	}

	public String getBoardId() {
		return boardId;
	}

	public void setBoardId(String boardId) {
		this.boardId = boardId;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getExtraPanel() {
		return extraPanel;
	}

	public void setExtraPanel(String extraPanel) {
		this.extraPanel = extraPanel;
	}
}
