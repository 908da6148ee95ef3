/*
 * Holds five Strings, title, pic_path, pic_toUrl, source_type and source_id, each with a getter
 * and a setter named after the field with its underscore kept, such as getPic_toUrl.
 */
package com.zg163.project.xqhuiguan.bean;

/** A head-carousel or event-tile entry of app/getad. */
public class HeadAdver {
	private String title;
	private String pic_path;
	private String pic_toUrl;
	private String source_type;
	private String source_id;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic_path() {
		return pic_path;
	}

	public void setPic_path(String pic_path) {
		this.pic_path = pic_path;
	}

	public String getPic_toUrl() {
		return pic_toUrl;
	}

	public void setPic_toUrl(String pic_toUrl) {
		this.pic_toUrl = pic_toUrl;
	}

	public String getSource_type() {
		return source_type;
	}

	public void setSource_type(String source_type) {
		this.source_type = source_type;
	}

	public String getSource_id() {
		return source_id;
	}

	public void setSource_id(String source_id) {
		this.source_id = source_id;
	}
}
