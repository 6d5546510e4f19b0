package com.misavio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 底部标签按钮：把android:button的图片画在正中，setNum(n)的未读数大于0时在图片（没有图片时在文字）右上角画红点数字。
 */
public class RadioButtonCenter extends RadioButton {
	private Drawable buttonDrawable;
	private int num = 0;
	private Paint paint;

	public RadioButtonCenter(Context context) {
		super(context);
	}

	public RadioButtonCenter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RadioButtonCenter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 图片由本类自己居中画，不交给RadioButton画在左边 */
	@Override
	public void setButtonDrawable(Drawable d) {
		if (buttonDrawable != null) {
			buttonDrawable.setCallback(null);
		}
		buttonDrawable = d;
		if (d != null) {
			d.setCallback(this);
			d.setState(getDrawableState());
		}
		super.setButtonDrawable(null);
		invalidate();
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == buttonDrawable || super.verifyDrawable(who);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (buttonDrawable != null && buttonDrawable.isStateful()) {
			buttonDrawable.setState(getDrawableState());
			invalidate();
		}
	}

	public void setNum(int num) {
		this.num = num;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth(), h = getHeight();
		int dw = 0, dh = 0;
		if (buttonDrawable != null) {
			dw = Math.min(buttonDrawable.getIntrinsicWidth() > 0 ? buttonDrawable.getIntrinsicWidth() : w, w);
			dh = Math.min(buttonDrawable.getIntrinsicHeight() > 0 ? buttonDrawable.getIntrinsicHeight() : h, h);
			int left = (w - dw) / 2, top = (h - dh) / 2;
			buttonDrawable.setBounds(left, top, left + dw, top + dh);
			buttonDrawable.draw(canvas);
		}
		if (num > 0) {
			if (paint == null) {
				paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setTextAlign(Paint.Align.CENTER);
			}
			float density = getResources().getDisplayMetrics().density;
			float r = 8 * density;
			float cx, cy;
			if (buttonDrawable != null) {
				cx = Math.min((w + dw) / 2f, w - r);
				cy = Math.max((h - dh) / 2f, r);
			} else {
				// 没有图片时画在文字右上角，不盖住文字
				cx = Math.min((w + getPaint().measureText(getText().toString())) / 2f + r, w - r);
				cy = Math.max((h - getLineHeight()) / 2f, r);
			}
			paint.setColor(Color.RED);
			canvas.drawCircle(cx, cy, r, paint);
			paint.setColor(Color.WHITE);
			paint.setTextSize(10 * density);
			canvas.drawText(String.valueOf(num), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}
}
