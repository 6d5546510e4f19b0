package com.misavio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvinor.util.QD_User_Data;

/**
 * 信纸文字：用QD_User_Data.tf字体（为null时保留默认字体），每行文字下画一条横线，空白处也画满。
 */
public class FontTextLineView extends TextView {
	private Paint linePaint = new Paint();
	private Rect rect = new Rect();

	public FontTextLineView(Context context) {
		super(context);
		init();
	}

	public FontTextLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FontTextLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		initLines(this, linePaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawLines(this, canvas, linePaint, rect);
		super.onDraw(canvas);
	}

	/** 信纸字体和横线画笔（FontEditLineView 共用） */
	static void initLines(TextView view, Paint linePaint) {
		view.setTypeface(QD_User_Data.tf);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(view.getResources().getDisplayMetrics().density);
	}

	/** 每行文字下画一条横线（文字色半透明），画在排好的每行底边，空白处再按行高画满（FontEditLineView 共用） */
	static void drawLines(TextView view, Canvas canvas, Paint linePaint, Rect rect) {
		linePaint.setColor(view.getCurrentTextColor() & 0x00FFFFFF | 0x66000000);
		int lineHeight = view.getLineHeight(), lines = view.getLineCount();
		view.getLineBounds(0, rect);
		int y = rect.bottom;
		int bottom = view.getScrollY() + view.getHeight() - view.getPaddingBottom();
		int left = view.getScrollX() + view.getPaddingLeft(), right = view.getScrollX() + view.getWidth() - view.getPaddingRight();
		for (int i = 1; y < bottom && lineHeight > 0; i++) {
			canvas.drawLine(left, y, right, y, linePaint);
			if (i < lines) {
				view.getLineBounds(i, rect);
				y = rect.bottom;
			} else {
				y += lineHeight;
			}
		}
	}
}
