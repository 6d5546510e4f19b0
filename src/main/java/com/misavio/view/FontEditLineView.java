package com.misavio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import com.welvinor.util.QD_User_Data;

/**
 * 信纸输入框：用QD_User_Data.tf字体（为null时保留默认字体），每行文字下画一条横线，空白处也画满。
 */
public class FontEditLineView extends EditText {
	private Paint linePaint = new Paint();
	private Rect rect = new Rect();

	public FontEditLineView(Context context) {
		super(context);
		init();
	}

	public FontEditLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FontEditLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setTypeface(QD_User_Data.tf);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		linePaint.setColor(getCurrentTextColor() & 0x00FFFFFF | 0x66000000);
		int lineHeight = getLineHeight();
		int baseline = getLineBounds(0, rect) + (int) getPaint().descent();
		int bottom = getScrollY() + getHeight() - getPaddingBottom();
		int left = getScrollX() + getPaddingLeft(), right = getScrollX() + getWidth() - getPaddingRight();
		for (int y = baseline; y < bottom && lineHeight > 0; y += lineHeight) {
			canvas.drawLine(left, y, right, y, linePaint);
		}
		super.onDraw(canvas);
	}
}
