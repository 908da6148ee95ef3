// Stand-in for ShareSDK's PlatformDb (not rebuilt): the signed-in account of a platform.
package cn.sharesdk.framework;

public class PlatformDb {
	private String userId;

	public PlatformDb(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
