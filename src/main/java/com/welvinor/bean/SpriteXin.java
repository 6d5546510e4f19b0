package com.welvinor.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 帧动画精灵（跳动的心）：按时间轮流绘制各帧
 */
public class SpriteXin {
	private static final long FRAME_TIME = 80;// 每帧毫秒

	private int[] frames;
	private Bitmap[] bitmaps;
	private long starttime;
	private boolean isplay = false;

	public void setFrames(int[] frames) {
		this.frames = frames;
	}

	/**
	 * setFrames must be called first, or frames.length throws NullPointerException. A frame that
	 * fails to decode stays null, and drawSprite then skips it.
	 */
	public void loadBitmaps(Context con) {
		bitmaps = new Bitmap[frames.length];
		for (int i = 0; i < frames.length; i++) {
			bitmaps[i] = BitmapFactory.decodeResource(con.getResources(), frames[i]);
		}
	}

	public void play() {
		starttime = System.currentTimeMillis();
		isplay = true;
	}

	/** 当前帧：播放时随时间循环，未播放时停在第一帧 */
	private Bitmap current() {
		if (bitmaps == null || bitmaps.length == 0) {
			return null;
		}
		int index = 0;
		if (isplay) {
			// Elapsed ms divided by 80 picks the frame and wraps by count. With 4 frames, 250 ms
			// gives frame 3 and 330 ms gives frame 0.
			index = (int) ((System.currentTimeMillis() - starttime) / FRAME_TIME % bitmaps.length);
		}
		return bitmaps[index];
	}

	public void drawSprite(Canvas canvas, float x, float y, Paint paint) {
		Bitmap bitmap = current();
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, x, y, paint);
		}
	}

	/**
	 * Size comes from the first frame only, and is 0 until bitmaps are loaded.
	 */
	public int getW() {
		return bitmaps != null && bitmaps.length > 0 && bitmaps[0] != null ? bitmaps[0].getWidth() : 0;
	}

	public int getH() {
		return bitmaps != null && bitmaps.length > 0 && bitmaps[0] != null ? bitmaps[0].getHeight() : 0;
	}
}
