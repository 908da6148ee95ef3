package com.zg163.project.xqhuiguan.http;

/** The outcome of a request: success flag and the response body or the failure message. */
public class Result {
	private boolean success;
	private Object obj;

	/**
	 * When success is true, callers call toString on obj, so obj must not be null then.
	 */
	public Result(boolean success, Object obj) {
		this.success = success;
		this.obj = obj;
	}

	public boolean isSuccess() {
		return success;
	}

	public Object getObj() {
		return obj;
	}
}
