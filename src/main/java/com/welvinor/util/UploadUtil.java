package com.welvinor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * 以 multipart/form-data 方式上传文件，结果在主线程通知监听器
 */
public class UploadUtil {

	/** 本地图片目录（以 "/" 结尾） */
	public static String ALBUM_PATH = Environment.getExternalStorageDirectory().getPath() + "/aqqd/";

	static {
		// Runs once when the class loads. saveBitmap2file calls mkdirs again in case the directory
		// was removed later.
		new File(ALBUM_PATH).mkdirs();
	}

	public interface OnUploadProcessListener {
		/** 上传结束；responseCode 为 HTTP 状态码（连接失败为 -1），message 为服务器返回内容，失败时为 "" */
		void onUploadDone(int responseCode, String message);

		/** 已写出的字节数 */
		void onUploadProcess(int uploadSize);

		/** 开始上传，文件大小 */
		void initUpload(int fileSize);
	}

	private static UploadUtil uploadUtil;
	private OnUploadProcessListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private UploadUtil() {
	}

	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener listener) {
		this.listener = listener;
	}

	/**
	 * 同步上传（在工作线程调用）
	 * @param filePath 本地文件
	 * @param fileKey 文件的表单字段名
	 * @param requestURL 上传地址
	 * @param params 其他表单字段
	 */
	public void uploadFile(String filePath, String fileKey, String requestURL,
			Map<String, String> params) {
		// The listener is read once, so a listener set during this upload does not receive its
		// callbacks.
		final OnUploadProcessListener l = listener;
		File file = new File(filePath);
		// A missing file is reported as -1 with "", the same as a connection failure.
		if (!file.exists()) {
			done(l, -1, "");
			return;
		}
		// A random boundary with the dashes removed, unlikely to occur inside the file data.
		String boundary = UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(requestURL.trim()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			StringBuilder sb = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					sb.append("--").append(boundary).append("\r\n");
					sb.append("Content-Disposition: form-data; name=\"").append(e.getKey())
							.append("\"\r\n\r\n");
					sb.append(e.getValue()).append("\r\n");
				}
			}
			sb.append("--").append(boundary).append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"").append(fileKey)
					.append("\"; filename=\"").append(file.getName()).append("\"\r\n");
			sb.append("Content-Type: ").append(contentType(file.getName())).append("\r\n\r\n");
			byte[] head = sb.toString().getBytes(StandardCharsets.UTF_8);
			byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
			// Streams without buffering the body, so the declared length must match exactly and
			// the file must not change size meanwhile. E.g. head 180 + file 50000 + tail 40
			// (2+2+32+2+2) = 50220.
			conn.setFixedLengthStreamingMode(head.length + file.length() + tail.length);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write(head);

			// This is an int cast, so files over 2 GB overflow here and in the progress total.
			final int fileSize = (int) file.length();
			post(new Runnable() {
				public void run() {
					if (l != null) {
						l.initUpload(fileSize);
					}
				}
			});
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int len, total = 0;
			// Progress is posted once per chunk of up to 4096 bytes, with the running total.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				total += len;
				final int size = total;
				post(new Runnable() {
					public void run() {
						if (l != null) {
							l.onUploadProcess(size);
						}
					}
				});
			}
			in.close();
			out.write(tail);
			out.flush();
			out.close();

			int code = conn.getResponseCode();
			String body = "";
			// Only a 200 response has its body read. Other codes are reported with "".
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				while ((len = is.read(buf)) != -1) {
					bos.write(buf, 0, len);
				}
				is.close();
				body = new String(bos.toByteArray(), StandardCharsets.UTF_8);
			}
			System.out.println("upload " + code + ":" + body);
			done(l, code, body);
		} catch (Exception e) {
			e.printStackTrace();
			done(l, -1, "");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The part type is chosen by file extension only. Unknown extensions get
	 * application/octet-stream.
	 */
	private static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) {
			return "image/png";
		}
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		return "application/octet-stream";
	}

	private void done(final OnUploadProcessListener l, final int code, final String message) {
		post(new Runnable() {
			public void run() {
				if (l != null) {
					l.onUploadDone(code, message);
				}
			}
		});
	}

	/**
	 * Every listener call runs on the main looper in the order posted, so initUpload, the progress
	 * calls and onUploadDone arrive in sequence.
	 */
	private void post(Runnable r) {
		mainHandler.post(r);
	}

	/**
	 * 把图片以 JPEG 保存到 ALBUM_PATH 下
	 */
	public static boolean saveBitmap2file(Bitmap bmp, String fileName) {
		if (bmp == null) {
			return false;
		}
		new File(ALBUM_PATH).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(ALBUM_PATH + fileName);
			// Quality 100. fileName is used as is, so it needs its own extension.
			boolean ok = bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return ok;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 读取 ALBUM_PATH 下保存的图片，不存在时返回 null
	 */
	public static Bitmap getBitmap(String fileName) {
		// decodeFile returns null for a missing or undecodable file.
		return BitmapFactory.decodeFile(ALBUM_PATH + fileName);
	}
}
