// Stand-in for the com.game.particles renderer: a transparent overlay View (not a GLSurfaceView,
// so it builds under Robolectric) that draws the particle effect ParticlesData describes with a
// Canvas. LiZiChange starts the effect; onPause/onResume stop and continue it.
package com.game.particles;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

public class GLRenderer extends View {
	private static class Particle {
		float x, y, vx, vy, age;
		Bitmap bitmap;
	}

	private final List<Particle> particles = new ArrayList<Particle>();
	private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final Random random = new Random();
	private float offsetX, offsetY;
	private int born;
	private long last, nextBirth;
	private boolean running, paused;

	public GLRenderer(Context context) {
		super(context);
	}

	/** Restarts the effect with the current ParticlesData, the emitter moved by (x, y) pixels;
	 * mode 0 clears the particles on screen, other modes let them live on. The view is 2D, so z is unused. */
	public void LiZiChange(float x, float y, float z, int mode) {
		ParticlesData d = ParticlesData.getInstance();
		offsetX = x;
		offsetY = y;
		if (mode == 0) {
			particles.clear();
		}
		bitmaps.clear();
		if (d.bitmapRid != null) {
			for (int id : d.bitmapRid) {
				Bitmap b = BitmapFactory.decodeResource(getResources(), id);
				if (b != null) {
					bitmaps.add(b);
				}
			}
		}
		born = 0;
		last = nextBirth = SystemClock.uptimeMillis();
		running = true;
		invalidate();
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
		last = SystemClock.uptimeMillis();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!running || getWidth() == 0) {
			return;
		}
		ParticlesData d = ParticlesData.getInstance();
		long now = SystemClock.uptimeMillis();
		if (!paused) {
			step(d, now, Math.min(now - last, 50) / 1000f);
		}
		last = now;
		float w = getWidth(), h = getHeight();
		float r = d.startSize * w / d.zoomDis;
		for (Particle p : particles) {
			float alpha = d.brightness + (d.brightnesstype == 1 ? d.brightnessadd * p.age * 1000 : 0);
			alpha = Math.min(Math.min(alpha, d.brightnessmax), 255);
			if (p.age > d.life * 2 / 3) {
				alpha *= 3 * (d.life - p.age) / d.life;
			}
			paint.setColor(d.color);
			paint.setAlpha((int) Math.max(alpha, 0));
			float cx = p.x * w + offsetX, cy = p.y * h + offsetY;
			if (p.bitmap != null) {
				rect.set(cx - r, cy - r, cx + r, cy + r);
				canvas.drawBitmap(p.bitmap, null, rect, paint);
			} else {
				canvas.drawCircle(cx, cy, r, paint);
			}
		}
		if (!paused && (!particles.isEmpty() || emitting(d))) {
			postInvalidateOnAnimation();
		} else if (particles.isEmpty()) {
			running = false;
		}
	}

	private boolean emitting(ParticlesData d) {
		return d.palyTimes == 0 || born < d.palyTimes * d.maxCount;
	}

	private void step(ParticlesData d, long now, float dt) {
		for (Iterator<Particle> it = particles.iterator(); it.hasNext();) {
			Particle p = it.next();
			p.age += dt;
			p.vx += d.addvelx * dt;
			p.vy += d.addvely * dt;
			p.x += p.vx * dt;
			p.y += p.vy * dt;
			if (p.age >= d.life) {
				it.remove();
			}
		}
		while (now >= nextBirth && particles.size() < d.maxCount && emitting(d)) {
			Particle p = new Particle();
			p.x = d.startx + (random.nextFloat() * 2 - 1) * d.endx;
			p.y = d.starty + (random.nextFloat() * 2 - 1) * d.endy;
			p.vx = d.velx + random.nextFloat() * (d.endvelx - d.velx);
			p.vy = d.vely + random.nextFloat() * (d.endvely - d.vely);
			p.bitmap = bitmaps.isEmpty() ? null : bitmaps.get(random.nextInt(bitmaps.size()));
			particles.add(p);
			born++;
			nextBirth += Math.max(d.delayTime, 1);
		}
		if (now > nextBirth) {
			nextBirth = now;
		}
	}
}
