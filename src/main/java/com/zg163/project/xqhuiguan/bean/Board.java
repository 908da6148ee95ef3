/*
 * Plain holder for one board's data. Every field is a String, the counts and the date included, so
 * callers parse them when they need numbers. All twelve fields have setters, but only id, name,
 * image, last-post date and tdPostsNum have getters; the rest are written and not read back
 * through this class.
 */
package com.zg163.project.xqhuiguan.bean;

/** A forum board of forum/forumlist. */
public class Board {
	/**
	 * The field and its accessors spell it broadId and broadName; keep that spelling when calling
	 * them.
	 */
	private String broadId;
	private String broadName;
	private String description;
	private String boardChild;
	private String boardImg;
	private String lastPostsDate;
	private String boardContent;
	private String forumRedirect;
	private String tdPostsNum;
	private String topicTotalNum;
	private String postsTotalNum;
	private String isFocus;

	public String getBroadId() {
		return broadId;
	}

	public void setBroadId(String broadId) {
		this.broadId = broadId;
	}

	public String getBroadName() {
		return broadName;
	}

	public void setBroadName(String broadName) {
		this.broadName = broadName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setBoardChild(String boardChild) {
		this.boardChild = boardChild;
	}

	public String getBoardImg() {
		return boardImg;
	}

	public void setBoardImg(String boardImg) {
		this.boardImg = boardImg;
	}

	public String getLastPostsDate() {
		return lastPostsDate;
	}

	public void setLastPostsDate(String lastPostsDate) {
		this.lastPostsDate = lastPostsDate;
	}

	public void setBoardContent(String boardContent) {
		this.boardContent = boardContent;
	}

	public void setForumRedirect(String forumRedirect) {
		this.forumRedirect = forumRedirect;
	}

	public String getTdPostsNum() {
		return tdPostsNum;
	}

	public void setTdPostsNum(String tdPostsNum) {
		this.tdPostsNum = tdPostsNum;
	}

	public void setTopicTotalNum(String topicTotalNum) {
		this.topicTotalNum = topicTotalNum;
	}

	public void setPostsTotalNum(String postsTotalNum) {
		this.postsTotalNum = postsTotalNum;
	}

	public void setIsFocus(String isFocus) {
		this.isFocus = isFocus;
	}
}
