package com.welvinor.util;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * 透明度可变的文字颜色，用于逐字淡入的打字效果
 */
public class MutableForegroundColorSpan extends CharacterStyle implements UpdateAppearance {

	private int mAlpha;
	private int mColor;

	public MutableForegroundColorSpan(int alpha, int color) {
		mAlpha = alpha;
		mColor = color;
	}

	public void setAlpha(int alpha) {
		// Clamped to 0 to 255; the constructor does not clamp.
		mAlpha = Math.max(0, Math.min(255, alpha));
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		// Scales the colour's own alpha. Alpha 128 on a colour with alpha 128 gives 64.
		tp.setColor(Color.argb(mAlpha * Color.alpha(mColor) / 255, Color.red(mColor),
				Color.green(mColor), Color.blue(mColor)));
	}
}
