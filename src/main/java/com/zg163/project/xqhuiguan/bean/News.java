/*
 * Plain holder for one list entry: twenty-eight fields, all Strings except imageList, each with a
 * setter. Only thirteen can be read through getters, among them title and subject as separate
 * values, topicId, replies and the image fields; the rest are stored but not exposed by this
 * class. Counts such as hits and replies stay text, so they need parsing before arithmetic or
 * numeric sorting.
 */
package com.zg163.project.xqhuiguan.bean;

import java.util.List;

/** A topic or portal entry shown in the news and topic lists. */
public class News {
	private String boardId;
	private String boardName;
	private String displayorder;
	private String essence;
	private String gender;
	private String hits;
	private String hot;
	/**
	 * The one non-String field; it stays null until setImageList is called.
	 */
	private List<String> imageList;
	private String imgSize;
	private String isAdv;
	private String isHasRecommendAdd;
	private String lastReplyDate;
	private String pic_path;
	private String ratio;
	private String recommendAdd;
	private String replies;
	private String source;
	private String sourceWebUrl;
	private String status;
	private String subject;
	private String title;
	private String top;
	private String topicId;
	private String type;
	private String userAvatar;
	private String userId;
	private String userNickName;
	private String vote;

	public void setBoardId(String boardId) {
		this.boardId = boardId;
	}

	public void setBoardName(String boardName) {
		this.boardName = boardName;
	}

	public String getDisplayorder() {
		return displayorder;
	}

	public void setDisplayorder(String displayorder) {
		this.displayorder = displayorder;
	}

	public void setEssence(String essence) {
		this.essence = essence;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setHits(String hits) {
		this.hits = hits;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	/**
	 * Returns the stored list itself, so changes made through it show in this object.
	 */
	public List<String> getImageList() {
		return imageList;
	}

	/**
	 * Keeps the caller's list by reference rather than copying it.
	 */
	public void setImageList(List<String> imageList) {
		this.imageList = imageList;
	}

	/**
	 * imgSize is text too; nothing here parses or checks it.
	 */
	public String getImgSize() {
		return imgSize;
	}

	public void setImgSize(String imgSize) {
		this.imgSize = imgSize;
	}

	/**
	 * isAdv is a String flag, not a boolean, so compare its text.
	 */
	public String getIsAdv() {
		return isAdv;
	}

	public void setIsAdv(String isAdv) {
		this.isAdv = isAdv;
	}

	public void setIsHasRecommendAdd(String isHasRecommendAdd) {
		this.isHasRecommendAdd = isHasRecommendAdd;
	}

	public void setLastReplyDate(String lastReplyDate) {
		this.lastReplyDate = lastReplyDate;
	}

	public String getPic_path() {
		return pic_path;
	}

	public void setPic_path(String pic_path) {
		this.pic_path = pic_path;
	}

	public void setRatio(String ratio) {
		this.ratio = ratio;
	}

	public void setRecommendAdd(String recommendAdd) {
		this.recommendAdd = recommendAdd;
	}

	public String getReplies() {
		return replies;
	}

	public void setReplies(String replies) {
		this.replies = replies;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSourceWebUrl() {
		return sourceWebUrl;
	}

	public void setSourceWebUrl(String sourceWebUrl) {
		this.sourceWebUrl = sourceWebUrl;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * subject and title are kept apart; neither setter fills the other.
	 */
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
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

	public void setVote(String vote) {
		this.vote = vote;
	}
}
