package com.solrotor.test.jazzy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 包住一个页面并在四周画一圈细边框的容器；页面是它的第0个子View。
 */
public class OutlineContainer extends FrameLayout {
	private Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public OutlineContainer(Context context) {
		super(context);
		init();
	}

	public OutlineContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OutlineContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The stroke width is also used as padding on every side, so the page child stays inside the
	 * border.
	 */
	private void init() {
		int width = Util.dpToPx(getResources(), 2);
		mOutlinePaint.setColor(Color.WHITE);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setStrokeWidth(width);
		setPadding(width, width, width, width);
	}

	/**
	 * Drawn after the children so the border stays on top. A stroke is centred on its rectangle,
	 * so insetting by half the width keeps it fully visible.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float offset = mOutlinePaint.getStrokeWidth() / 2;
		canvas.drawRect(offset, offset, getWidth() - offset, getHeight() - offset, mOutlinePaint);
	}
}
