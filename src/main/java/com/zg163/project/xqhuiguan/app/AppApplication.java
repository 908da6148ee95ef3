/*
 * Holds the process-wide static state that the screens read and write. On start it sets up the
 * image loader with its default configuration, loads the picture setting through KeeperInfo and
 * records whether the network is Wi-Fi, with isWifi computed here at start.
 */
package com.zg163.project.xqhuiguan.app;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zg163.project.xqhuiguan.bean.Category;
import com.zg163.project.xqhuiguan.tool.KeeperInfo;
import com.zg163.project.xqhuiguan.tool.Network;

import java.util.ArrayList;

/** The app: shared login state, cached forum categories and detail images, image loader set-up. */
public class AppApplication extends Application {
	public static String APPID = "100000000";
	public static boolean isWifi;
	public static boolean hasPicture = true;
	public static boolean isLogin;
	public static boolean hasLaunch;
	public static String userName = "";
	public static String password = "";
	public static String userId = "";
	public static String token = "";
	public static String secret = "";
	public static double lng;
	public static double lat;
	/**
	 * null until assigned.
	 */
	public static ArrayList<Category> listCategories;
	/**
	 * Starts empty; BBSDetailImagesActivity shows one page per entry.
	 */
	public static ArrayList<String> imageList = new ArrayList<String>();

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		hasPicture = KeeperInfo.readHasPic(this);
		Network network = Network.getInstance();
		network.init(this);
		isWifi = network.getNetWorkType() == Network.TYPE_WIFI;
	}
}
