// Stand-in for ShareSDK's Platform (not rebuilt): a sign-in platform reporting to its listener.
package cn.sharesdk.framework;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;
	protected PlatformActionListener listener;

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public abstract PlatformDb getDb();

	public abstract void removeAccount();

	public abstract void showUser(String account);
}
