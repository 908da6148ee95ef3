/*
 * Loads remote images into ImageViews through the shared Universal Image Loader instance and picks
 * display options and a scale type for each call. Each public load method rebuilds the options
 * field and then calls initImage or initImageDetail, which read that field, so the build must come
 * before the display call. Unless the application flags report Wi-Fi or allow pictures, an empty
 * URL is passed instead of the real one. Completion listeners store the decoded bitmap for
 * getBitmap, and the detail path also resizes the view to match the image's aspect ratio.
 */
package com.zg163.project.xqhuiguan.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zg163.project.xqhuiguan.app.AppApplication;

public class ImageLoadUtil {
	

	/**
	 * Holds the bitmap from whichever load finished last; an instance used for several loads keeps
	 * only the latest one, and this stays null until a load completes.
	 */
	private Bitmap bitmap;
	/**
	 * Each public load method rebuilds this, and the init methods read it, so it always carries
	 * the settings of the most recent call.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * The resource id serves as the stub, empty-URI and failure image, and the view is reset
	 * before loading; isFull picks FIT_XY stretching over FIT_CENTER.
	 */
	public void loadImage(String url,int imgResouce, ImageView imageView,boolean isFull ) {
		// 显示图片的配置
		options = new DisplayImageOptions.Builder()
				.showStubImage(imgResouce)
				.showImageForEmptyUri(imgResouce)
				.showImageOnFail(imgResouce)
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		if (isFull) {
			imageView.setScaleType(ScaleType.FIT_XY);
		}else {
			imageView.setScaleType(ScaleType.FIT_CENTER);
		}
		// With neither flag set the URL becomes empty, so the loader shows imgResouce through
		// showImageForEmptyUri instead of downloading.
		initImage((AppApplication.isWifi||AppApplication.hasPicture) ? url:"", imageView );
	}
	public void loadImageDetail(String url,int imgResouce, ImageView imageView,boolean isFull ) {
		// 显示图片的配置
		options = new DisplayImageOptions.Builder()
				.showStubImage(imgResouce)
				.showImageForEmptyUri(imgResouce)
				.showImageOnFail(imgResouce)
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		if (isFull) {
			imageView.setScaleType(ScaleType.FIT_XY);
		}else {
			imageView.setScaleType(ScaleType.FIT_CENTER);
		}
		initImageDetail((AppApplication.isWifi||AppApplication.hasPicture) ? url:"", imageView);
	}
	/**
	 * No placeholder images are set, so an empty URL or a failed load leaves the view blank after
	 * the reset.
	 */
	public void loadImage(String url, ImageView imageView,boolean isFull  ) {
		// 显示图片的配置
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// When isFull is false, the view keeps its current scale type rather than being set to
		// FIT_CENTER.
		if (isFull) {
			imageView.setScaleType(ScaleType.FIT_XY);
		}
		initImage((AppApplication.isWifi||AppApplication.hasPicture) ? url:"", imageView);
	}
	/**
	 * Set to true when a detail load starts and to false when it fails; onLoadingComplete reads it
	 * before resizing the view.
	 */
	private boolean isSuccess = true;
	private void initImage(String url , ImageView imageView ) {
		imageLoader.displayImage(url, imageView, options,
				new SimpleImageLoadingListener() {
					public void onLoadingStarted(String imageUri, View view) {
					}

					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						switch (failReason.getType()) {
						default:
							break;
						}
					}

					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Only records the bitmap, so a failed load leaves the previous value in
						// place.
						setBitmap(loadedImage);
					}
				});
	}
	private void initImageDetail(String url , ImageView imageView ) {
		imageLoader.displayImage(url, imageView, options,
				new SimpleImageLoadingListener() {
					public void onLoadingStarted(String imageUri, View view) {
						isSuccess = true;
					}

					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						String message = null;
						switch (failReason.getType()) {
						case IO_ERROR:
							message = "Input/Output error";
							break;
						case DECODING_ERROR:
							message = "Image can't be decoded";
							break;
						case NETWORK_DENIED:
							message = "Downloads are denied";
							break;
						case OUT_OF_MEMORY:
							message = "Out Of Memory error";
							break;
						case UNKNOWN:
							message = "Unknown error";
							break;
						}
						LogUtil.e("", "loadResult----------"+message);
						// The message is only logged; clearing the flag is what stops
						// onLoadingComplete from resizing the view.
						isSuccess  = false;
					}

					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						setBitmap(loadedImage);
						if (isSuccess) {
							Context context = view.getContext();
							// Converts the bitmap's pixel size to dp, so the thresholds below do
							// not depend on screen density.
							int width = XiQinTool.px2dip(context, loadedImage.getWidth());
							int height = XiQinTool.px2dip(context, loadedImage.getHeight());
							LinearLayout.LayoutParams params;
							// Landscape or square images become 300 dp wide and portrait images
							// 180 dp wide, but images under 50 dp wide become 50 dp wide; the
							// height keeps the aspect ratio. For example, 400x200 dp gives
							// 300x150, 100x200 gives 180x360, and 40x20 gives 50x25.
							if (width >= height) {
								LogUtil.e("", "width is ................"+width);
								if (width < 50) {
									params = new LinearLayout.LayoutParams(XiQinTool.dip2px(context, 50.0F),
											XiQinTool.dip2px(context, 50.0F / width * height));
								}else {
									params = new LinearLayout.LayoutParams(XiQinTool.dip2px(context, 300.0F),
											XiQinTool.dip2px(context, 300.0F / width * height));
								}
							}else {
								if (width < 50) {
									params = new LinearLayout.LayoutParams(XiQinTool.dip2px(context, 50.0F),
											XiQinTool.dip2px(context, 50.0F / width * height));
								}else {
									params = new LinearLayout.LayoutParams(XiQinTool.dip2px(context, 180.0F),
											XiQinTool.dip2px(context, 180.0F / width * height));
								}
							}
							// The margins are raw pixels, not dp, and the new LinearLayout params
							// replace the view's existing ones.
							params.setMargins(15, 15, 15, 15);
							params.gravity  = Gravity.CENTER;
							view.setLayoutParams(params);
						}
					}
				});
	}
	/**
	 * Blocks the calling thread until the image is loaded, and uses the loader's default options
	 * rather than the options field.
	 */
	public Bitmap loadUrlImage( String url ){
		LogUtil.e("", "url is ................"+url);
		return imageLoader.loadImageSync(url);
	}
	/**
	 * Empties both the memory cache and the disc cache of the singleton loader, which affects
	 * every user of it.
	 */
	public void clearCache(){
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
	}
	/**
	 * Resolves the URL through the disc cache to the file that the loader keeps it in.
	 */
	public String imagePath(String url){
		return imageLoader.getDiscCache().get(url).getPath();
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
}
