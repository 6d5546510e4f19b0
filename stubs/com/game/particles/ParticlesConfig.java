// Stand-in for the com.game.particles renderer: effect presets, each filling ParticlesData.
// FeiWu = drifting, FaSan = bursting out from the centre, QiPao = rising bubbles. The float is
// the sideways drift, the int the depth (z) of the emitter.
package com.game.particles;

import android.graphics.Color;

public class ParticlesConfig {
	private static final ParticlesConfig INSTANCE = new ParticlesConfig();

	public static ParticlesConfig getInstance() {
		return INSTANCE;
	}

	/** Hearts rising and drifting. */
	public void initFeiWu(float drift, int z) {
		set(z, 0.5f, 1.05f, 0.5f, 0, drift * 0.02f, -0.08f, drift * 0.03f, -0.15f, 0, 0, 0xFFFF6F91, 20, 300, 8, 0.25f, 3);
	}

	/** Snowflakes falling. */
	public void initFeiWu2(float drift, int z) {
		set(z, 0.5f, -0.05f, 0.5f, 0, drift * 0.01f, 0.08f, drift * 0.02f, 0.15f, 0, 0, 0xFFFFFFFF, 40, 200, 12, 0.12f, 4);
	}

	/** Petals showering down (the sign-in celebration). */
	public void initFeiWu3(float drift, int z) {
		set(z, 0.5f, -0.05f, 0.5f, 0, drift * 0.02f, 0.2f, drift * 0.04f, 0.35f, 0, 0, 0xFFFF4D6D, 50, 60, 5, 0.2f, 2);
	}

	/** Golden sparkles bursting out. */
	public void initFaSan2(float drift, int z) {
		set(z, 0.5f, 0.5f, 0.02f, 0.02f, drift - 0.2f, -0.2f, drift + 0.2f, 0.2f, 0, 0, 0xFFFFE066, 40, 80, 3, 0.1f, 4);
	}

	/** Violet stars bursting out, falling a little. */
	public void initFaSan3(float drift, int z) {
		set(z, 0.5f, 0.5f, 0.02f, 0.02f, drift - 0.25f, -0.25f, drift + 0.25f, 0.25f, 0, 0.05f, 0xFFE0B0FF, 50, 60, 3, 0.1f, 4);
	}

	/** Bubbles rising. */
	public void initQiPao(float drift, int z) {
		set(z, 0.5f, 1.05f, 0.5f, 0, drift * 0.01f, -0.1f, drift * 0.02f, -0.2f, 0, -0.01f, 0x99A0E0FF, 25, 250, 10, 0.2f, 3);
	}

	private void set(int z, float x, float y, float dx, float dy, float vx0, float vy0, float vx1, float vy1,
			float ax, float ay, int color, int max, int delay, float life, float size, int times) {
		ParticlesData d = ParticlesData.getInstance();
		d.startx = x;
		d.starty = y;
		d.startz = z;
		d.endx = dx;
		d.endy = dy;
		d.velx = vx0;
		d.vely = vy0;
		d.endvelx = vx1;
		d.endvely = vy1;
		d.addvelx = ax;
		d.addvely = ay;
		d.color = color;
		d.maxCount = max;
		d.delayTime = delay;
		d.life = life;
		d.startSize = size;
		d.zoomDis = 10;
		d.bitmapRid = null;
		d.palyTimes = times;
		d.brightnesstype = 0;
		d.brightness = Color.alpha(color);
		d.brightnessmax = 255;
	}
}
