package com.welvinor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片异步加载：内存缓存 → 磁盘缓存 → HttpURLConnection 下载，回调在主线程执行。
 */
public class AsyncImageLoader {

	public interface ImageDownloadedCallBack {
		void onImageDownloaded(ImageView imageView, Bitmap bitmap);
	}

	/**
	 * Static, so every loader shares one cache, pool and handler. Cache access always synchronizes
	 * on cache itself.
	 */
	private static final BitmapCache cache = new BitmapCache();
	/**
	 * At most three downloads run at once, and later requests wait in the queue.
	 */
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private Context context;

	public AsyncImageLoader(Context context) {
		// Keeps the application context when there is one, so queued downloads do not hold an
		// Activity.
		this.context = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
	}

	/**
	 * 已缓存则直接返回图片；否则后台下载，完成后在主线程回调，返回 null。
	 */
	public Bitmap loadImage(final ImageView imageView, final String url,
			final ImageDownloadedCallBack callback) {
		Bitmap bitmap = getCached(url);
		if (bitmap != null) {
			return bitmap;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = download(context, url);
				// On failure the callback never fires, so callers must not wait for it.
				if (bmp != null && callback != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onImageDownloaded(imageView, bmp);
						}
					});
				}
			}
		});
		return null;
	}

	/** 后台预取一张图片到缓存 */
	static void prefetch(final Context context, final String url) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				download(context, url);
			}
		});
	}

	static Bitmap getCached(String url) {
		synchronized (cache) {
			return cache.getBitmap(url);
		}
	}

	/**
	 * 同步读取（先磁盘缓存，再网络），成功后放入内存缓存；失败返回 null。不可在主线程调用。
	 */
	static Bitmap download(Context context, String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		Bitmap bitmap = getCached(url);
		if (bitmap != null) {
			return bitmap;
		}
		File dir = new File(context.getCacheDir(), "imgcache");
		// Two URLs share a disk file only if both the hash and the length match.
		File file = new File(dir, Integer.toHexString(url.hashCode()) + "_"
				+ url.length());
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
		}
		// A missing or undecodable disk file falls through to a network fetch.
		if (bitmap == null) {
			byte[] data = fetch(url);
			if (data != null) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				// Bytes are written to disk only after they decode, so only decodable data reaches
				// the cache.
				if (bitmap != null) {
					dir.mkdirs();
					try {
						FileOutputStream out = new FileOutputStream(file);
						out.write(data);
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (bitmap != null) {
			synchronized (cache) {
				cache.putBitmap(url, bitmap);
			}
		}
		return bitmap;
	}

	private static byte[] fetch(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url.trim()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			// Any status other than 200 returns null, which download treats as a failed load.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			System.out.println("image load failed:" + url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
