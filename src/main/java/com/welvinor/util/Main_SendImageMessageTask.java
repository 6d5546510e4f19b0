package com.welvinor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeUser;
import com.gotye.api.PathUtil;
import com.welvinor.activity.Main_ChatPage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 后台把图片缩到Main_ChatPage.IMAGE_MAX_SIZE_LIMIT以内，作为图片消息发给target，
 * 再通过callBackSendImageMessage交给聊天页显示。
 */
public class Main_SendImageMessageTask extends AsyncTask<String, Void, GotyeMessage> {
	private Main_ChatPage chatPage;
	private GotyeUser target;

	public Main_SendImageMessageTask(Main_ChatPage chatPage, GotyeUser target) {
		this.chatPage = chatPage;
		this.target = target;
	}

	@Override
	protected GotyeMessage doInBackground(String... params) {
		GotyeUser me = GotyeAPI.getInstance().getCurrentLoginUser();
		// Any missing input returns null, which onPostExecute reports as a failed send.
		if (me == null || target == null || params.length == 0 || params[0] == null) {
			return null;
		}
		String path = params[0];
		File src = new File(path);
		if (!src.exists()) {
			return null;
		}
		// Files within the limit are sent untouched. The limit is checked against file bytes, not
		// pixels.
		if (src.length() > Main_ChatPage.IMAGE_MAX_SIZE_LIMIT) {
			path = scale(path);
			if (path == null) {
				return null;
			}
		}
		return GotyeMessage.createImageMessage(me, target, path);
	}

	/** 每次缩小一半直到JPEG小于上限，存到新文件 */
	private String scale(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		byte[] data = null;
		// The first pass already uses sample size 2, so a scaled image is always at most half size
		// on each side. Each pass doubles the size: 2, 4, 8.
		while (data == null || data.length > Main_ChatPage.IMAGE_MAX_SIZE_LIMIT) {
			options.inSampleSize *= 2;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			bitmap.recycle();
			data = out.toByteArray();
		}
		// Written to a new timestamped file, so the original image is left unchanged.
		String scaled = PathUtil.getAppFIlePath() + "img_" + System.currentTimeMillis() + ".jpg";
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(scaled);
			fos.write(data);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		return scaled;
	}

	@Override
	protected void onPostExecute(GotyeMessage message) {
		if (message == null) {
			ToastUtil.show(chatPage, "图片发送失败");
			return;
		}
		// Runs on the UI thread. The message is sent before the chat page is given it.
		GotyeAPI.getInstance().sendMessage(message);
		chatPage.callBackSendImageMessage(message);
	}
}
