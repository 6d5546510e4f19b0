package com.welvinor.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.widget.ImageView;

import java.io.InputStream;

public class Tools {

	private static AsyncImageLoader loader;

	/**
	 * dp 转像素（用登录页/主页保存的 QD_User_Data.r 的屏幕密度）
	 */
	public static int getPx(int dp) {
		// 0 returns at once. Other values use the saved Resources, or system metrics when
		// QD_User_Data.r is still null.
		if (dp == 0) {
			return 0;
		}
		Resources res = QD_User_Data.r != null ? QD_User_Data.r : Resources.getSystem();
		// The result is truncated, e.g. 10 dp at density 1.5 gives 15 px, and 1 dp at density 0.75
		// gives 0.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				res.getDisplayMetrics());
	}

	/**
	 * 以最省内存的方式读取本地资源的图片
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 takes 2 bytes per pixel instead of 4, but drops alpha, so transparent areas of
		// the resource do not stay transparent.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/** 相对路径加上图片服务器地址 */
	private static String fullUrl(String url) {
		// Null or empty means there is no image. Callers treat a null result as nothing to load.
		if (url == null || url.length() == 0) {
			return null;
		}
		// Any value starting with "http" (https too) is used as is. Other values are appended to
		// picurl, so picurl must end with "/".
		if (!url.startsWith("http")) {
			url = QD_User_Data.getInstance().picurl + url;
		}
		return url;
	}

	/**
	 * 异步加载网络图片到控件，round>0 时按该像素半径切圆角；"noavatar.jpg" 保留控件的默认头像。
	 */
	private static void loadInto(Context con, String url, ImageView imageView, final int round) {
		// "noavatar.jpg" is compared with the raw url before the server prefix is added, and
		// leaves the view's current image.
		if (imageView == null || "noavatar.jpg".equalsIgnoreCase(url)) {
			return;
		}
		final String path = fullUrl(url);
		if (path == null) {
			return;
		}
		if (loader == null) {
			loader = new AsyncImageLoader(con);
		}
		// The view is tagged with its path, and the callback checks the tag. A late download for a
		// view that now shows another url is dropped.
		imageView.setTag(path);
		Bitmap bitmap = loader.loadImage(imageView, path,
				new AsyncImageLoader.ImageDownloadedCallBack() {
					@Override
					public void onImageDownloaded(ImageView view, Bitmap bmp) {
						if (path.equals(view.getTag())) {
							view.setImageBitmap(round > 0 ? ImageUtils.toRoundCorner(bmp, round) : bmp);
						}
					}
				});
		// A bitmap returned right away is shown now. Otherwise the callback sets it when the
		// download finishes.
		if (bitmap != null) {
			imageView.setImageBitmap(round > 0 ? ImageUtils.toRoundCorner(bitmap, round) : bitmap);
		}
	}

	public static void getBitmap(Context con, String url, ImageView imageView) {
		loadInto(con, url, imageView, 0);
	}

	public static void getBitmapHead(Context con, String url, ImageView imageView, int round) {
		loadInto(con, url, imageView, round);
	}

	/** 信纸页的头像 */
	public static void getBitmapHead2(Context con, String url, ImageView imageView, int round) {
		loadInto(con, url, imageView, round);
	}

	/**
	 * 取网络图片：已缓存直接返回；在主线程时不等待网络，后台下载进缓存后返回 null；在其他线程同步下载。
	 */
	public static Bitmap getBitmapByUrl(Context con, String url) {
		String path = fullUrl(url);
		if (path == null || "noavatar.jpg".equalsIgnoreCase(url)) {
			return null;
		}
		Bitmap bitmap = AsyncImageLoader.getCached(path);
		if (bitmap != null) {
			return bitmap;
		}
		// Never blocks the main thread: it starts a background fetch and returns null, so a later
		// call may find the image in the cache.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			AsyncImageLoader.prefetch(con.getApplicationContext(), path);
			return null;
		}
		return AsyncImageLoader.download(con.getApplicationContext(), path);
	}

	public static Bitmap createBitmapBySize(Bitmap bitmap, int width, int height) {
		// A null bitmap or a non-positive size returns the input unscaled.
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static Bitmap getBitmapFromUri(Uri uri, Context context) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			// Decodes at full size. Any exception, including a missing stream, returns null.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把 Uri（file:// 或相册的 content://）转成文件路径
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A Uri with no scheme is treated as a plain file path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		String data = null;
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					// getColumnIndex gives -1 when the provider has no DATA column. Then, as with
					// any scheme other than file or content, null is returned.
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * 渠道名：清单中 application 的 meta-data UMENG_CHANNEL
	 */
	public static String getChannelName(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				// Read with get() and toString() because a channel that looks numeric is stored in
				// meta-data as a number, not a String.
				Object channel = info.metaData.get("UMENG_CHANNEL");
				if (channel != null) {
					return channel.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 应用是否已安装
	 */
	public static boolean isAvilible(Context context, String packageName) {
		if (packageName == null) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 启动游戏
	 * @param isyq 0 从发现页启动，1 接受对方的邀请
	 * @param mode 1 单人模式，2 情侣模式
	 */
	public static void start_game(Context context, int isyq, int mode,
			String packageName, String activityName) {
		QD_User_Data data = QD_User_Data.getInstance();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(new ComponentName(packageName, activityName));
		// NEW_TASK allows starting from a Context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("isyq", isyq);
		intent.putExtra("mode", mode);
		intent.putExtra("sessionid", data.session_id);
		intent.putExtra("uid", data.user_id);
		// The "name" extra carries yaoqingma, not user_name.
		intent.putExtra("name", data.yaoqingma);
		intent.putExtra("nickname", data.user1.getUsername());
		intent.putExtra("isboy", data.user1.getGender());
		// Partner extras are added only in couple mode (2).
		if (mode == 2) {
			intent.putExtra("friendname", data.user2.getyaoqingma());
			intent.putExtra("friendnickname", data.user2.getUsername());
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.show(context, "游戏启动失败！");
		}
	}
}
