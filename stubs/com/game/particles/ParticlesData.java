// Stand-in for the com.game.particles renderer: the emitter settings GLRenderer reads, as set by
// ParticlesConfig's presets or by the caller. Positions are fractions of the view (0..1, y down),
// speeds in view sizes per second, accelerations per second squared.
package com.game.particles;

public class ParticlesData {
	private static final ParticlesData INSTANCE = new ParticlesData();

	/** Emitter centre, and how far (±) from it a particle may start. */
	public float startx = 0.5f, starty = 0.5f, startz;
	public float endx, endy, endz;
	/** Each particle's speed is drawn between vel and endvel. */
	public float velx, vely, velz;
	public float endvelx, endvely, endvelz;
	public float addvelx, addvely, addvelz;
	/** Particle radius is startSize * width / zoomDis. */
	public float zoomDis = 10;
	public float startSize = 0.2f;
	/** Textures (drawable ids); without them particles are dots of this colour. */
	public int[] bitmapRid;
	public int color = 0xFFFFFFFF;
	/** Most particles alive at once; milliseconds between two births; lifetime in seconds. */
	public int maxCount = 20;
	public int delayTime = 100;
	public float life = 3;
	/** How many times maxCount particles are emitted; 0 = without end. */
	public int palyTimes = 1;
	/** Alpha (0..255) at birth; with brightnesstype 1 it grows by brightnessadd per ms up to brightnessmax. */
	public int brightnesstype;
	public float brightness = 255;
	public float brightnessmax = 255;
	public float brightnessadd;

	public static ParticlesData getInstance() {
		return INSTANCE;
	}
}
