package com.zg163.project.xqhuiguan.bean;

/** One content item of a topic or reply: type "0" text, "1" image; infor is the text or image URL. */
public class Content {
	private String infor;
	private String type;
	private String url;

	public String getInfor() {
		return infor;
	}

	public void setInfor(String infor) {
		this.infor = infor;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * url is kept apart from infor; topicBody sends it empty for text items.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
