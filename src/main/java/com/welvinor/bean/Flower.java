package com.welvinor.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Random;

/**
 * 一片飘落的花瓣：位置、速度和图片（随机缩放到原图的 50%~100%）
 */
public class Flower {
	public int x, y;
	public int vx, vy;
	private int startx, starty;
	public Bitmap bitmap;
	public boolean isdead = false;

	public Flower(int index, int x, int y, int vx, int vy, Context con, int[] resids) {
		this.x = startx = x;
		this.y = starty = y;
		this.vx = vx;
		this.vy = vy;
		Bitmap src = BitmapFactory.decodeResource(con.getResources(), resids[index]);
		// If decoding fails, bitmap stays null and anything drawing this flower has to check for
		// that.
		if (src != null) {
			// scale lies in [0.5, 1.0), so a 200px wide image becomes 100 to 199px wide.
			float scale = 0.5f + new Random().nextFloat() / 2f;
			// Width and height stay at least 1 because createScaledBitmap rejects zero sizes.
			int w = Math.max(1, (int) (src.getWidth() * scale));
			int h = Math.max(1, (int) (src.getHeight() * scale));
			bitmap = Bitmap.createScaledBitmap(src, w, h, true);
			// createScaledBitmap can return the source itself, and recycling it then would break
			// bitmap.
			if (bitmap != src) {
				src.recycle();
			}
		}
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getStartx() {
		return startx;
	}

	public int getStarty() {
		return starty;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
