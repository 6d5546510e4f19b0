/*
 * Animates falling sprites on a transparent SurfaceView that sits above other views. Each init
 * call picks one Floating entry from the shared QD_User_Data floats list and builds that many
 * Flower objects with randomized arguments. When the surface is created, a worker thread repeats
 * one step per frame: it clears the canvas, draws each live flower and moves it by its vx and vy.
 * A flower that passes HEIGHT is either sent back to its start point (when islast is set) or
 * marked dead. The loop stops and releases bitmaps once no flower is alive. The fields isrun,
 * islast, flowers and drawer are shared between the UI thread and the draw thread.
 */
package com.misavio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welvinor.bean.Floating;
import com.welvinor.bean.Flower;
import com.welvinor.util.QD_User_Data;

import java.util.Random;

public class MyFlowerView extends SurfaceView implements SurfaceHolder.Callback {

	Paint mPaint;
	/**
	 * Either init sets this true, and the draw loop sets it false once every flower is dead, so a
	 * new surface created after that draws nothing until init runs again.
	 */
	public boolean isrun = false;
	public boolean islast = false;// 落到底部后是否重新循环飘落
	/**
	 * Target frame period in milliseconds; a frame that takes 4 ms is followed by a 6 ms sleep.
	 */
	public int delaytime = 10;// 画面刷新时间间隔 越大越慢
	public Context con;
	public Flower[] flowers;// 花
	SurfaceHolder holder;
	/**
	 * Recomputed every frame: set true at the start, then cleared by any flower that is not dead.
	 */
	boolean isover = false;// 画面完结标识
	/**
	 * The running thread compares itself with this field on every iteration, so replacing or
	 * nulling it ends that thread's loop.
	 */
	volatile Thread drawer;// 当前画面的绘制线程

	/**
	 * 随机取一种飘落素材初始化
	 */
	public MyFlowerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		con = context;
		// Top Z order plus a translucent pixel format lets the cleared areas show the window
		// content underneath.
		setZOrderOnTop(true);
		this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		mPaint = new Paint();

		// Flowers must exist before the callback is registered, because surfaceCreated starts a
		// thread that iterates them.
		init();

		holder = this.getHolder();
		holder.addCallback(this);
	}
	/**
	 * 随机取一种飘落素材初始化
	 */
	public MyFlowerView(Context context) {
		super(context);
		con = context;
		mPaint = new Paint();
		this.setZOrderOnTop(true);// 在surfaceview最上层显示
		this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		init();
		holder = this.getHolder();
		holder.addCallback(this);
		this.setFocusable(true);
	}

	public void init() {
		// Random index in the range 0 to size minus 1; an empty floats list makes nextInt throw
		// IllegalArgumentException.
		Floating f = QD_User_Data.getInstance().floats.get(new Random().nextInt(QD_User_Data.getInstance().floats.size()));
		flowers = new Flower[f.getNums()];
		System.out.println("inti flower!!!");
		isrun = true;
		Random ran = new Random(System.currentTimeMillis());
		for (int i = 0; i < flowers.length; i++) {
			if (flowers[i] != null) {
				if (flowers[i].bitmap != null) {
					flowers[i].bitmap.recycle();
					flowers[i].bitmap = null;
				}
				flowers[i] = null;
			}
			// Arguments are drawn as: an index below the resource count, a value below WIDTH, a
			// value from -500 to -1, one from -5 to 4, and one from 7 to 16.
			flowers[i] = new Flower(ran.nextInt(f.getResids().length),
					ran.nextInt(QD_User_Data.getInstance().WIDTH), ran.nextInt(500) - 500, ran.nextInt(10) - 5,
					ran.nextInt(10) + 7, con, f.getResids());
		}
	}

	/**
	 * 初始化 type为0时随机取一种素材 否则取第type种
	 * @param type
	 * @param islast
	 */
	public void init(final int type, final boolean islast) {
		this.islast = islast;
		Floating f;
		// A type of 0 picks at random; otherwise type is 1-based, so type 1 selects element 0, and
		// a type above the list size throws IndexOutOfBoundsException.
		if (type == 0) {
			f = QD_User_Data.getInstance().floats.get(new Random().nextInt(QD_User_Data.getInstance().floats.size()));
		} else {
			f = QD_User_Data.getInstance().floats.get(type - 1);
		}
		flowers = new Flower[f.getNums()];
		System.out.println("inti flower!!!");
		isrun = true;
		Random ran = new Random(System.currentTimeMillis());
		for (int i = 0; i < flowers.length; i++) {
			if (flowers[i] != null) {
				if (flowers[i].bitmap != null) {
					flowers[i].bitmap.recycle();
					flowers[i].bitmap = null;
				}
				flowers[i] = null;
			}
			flowers[i] = new Flower(ran.nextInt(f.getResids().length),
					ran.nextInt(QD_User_Data.getInstance().WIDTH), ran.nextInt(500) - 500, ran.nextInt(10) - 5,
					ran.nextInt(10) + 7, con, f.getResids());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Each surface creation starts the draw thread again; the surface's destruction stops it.
		drawer = new Thread(new MyThread());
		drawer.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The draw loop fails its identity check on its next pass and exits; this method does not
		// wait for it.
		drawer = null;

	}

	/**
	 * 释放内存
	 */
	public void clearAll() {
		for (int i = 0; i < flowers.length; i++) {
			if (flowers[i] != null) {
				if (flowers[i].bitmap != null) {
					flowers[i].bitmap.recycle();
				}
				flowers[i] = null;
			}
		}
	}

	class MyThread implements Runnable {
		@Override
		public void run() {
			while (isrun && drawer == Thread.currentThread()) {
				isover = true;
				long stime = System.currentTimeMillis();
				// lockCanvas returns null when the surface is not ready; that frame is skipped,
				// but the sleep below still runs.
				Canvas canvas = MyFlowerView.this.holder.lockCanvas(null);
				if (canvas != null) {
					// CLEAR mode wipes the previous frame to fully transparent pixels rather than
					// painting a colour over it.
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					for (Flower f : flowers) {
						if (f != null) {
							// A flower that is reset or marked dead in this branch is not drawn
							// this frame.
							if (f.getY() > QD_User_Data.getInstance().HEIGHT && !f.isdead) {
								if (islast) {
									f.setY(f.getStarty());
									f.setX(f.getStartx());
								} else {
									if (f.bitmap != null) {
										f.isdead = true;
									}
								}
							} else {
								if (!f.isdead) {
									canvas.drawBitmap(f.getBitmap(), f.x, f.y,
											mPaint);
									// Position advances after drawing, so the first frame shows
									// each flower at its initial coordinates.
									f.setX(f.x + f.vx);
									f.setY(f.y + f.vy);
								}
							}
							if (!f.isdead) {
								isover = false;
							}
						}
					}
					// Bitmaps are recycled before the final frame is posted, and isrun false ends
					// the loop.
					if (isover) {
						isrun = false;
						clearAll();
					}
					holder.unlockCanvasAndPost(canvas);
				}
				long usetime = System.currentTimeMillis() - stime;
				// Sleeps for the rest of the frame period; an overlong frame still sleeps 1 ms so
				// the thread yields.
				if (usetime < delaytime) {
					try {
						Thread.sleep(delaytime - usetime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {

					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

			}
		}
	}

}
