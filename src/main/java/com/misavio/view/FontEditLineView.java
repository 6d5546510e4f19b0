package com.misavio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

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
		FontTextLineView.initLines(this, linePaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		FontTextLineView.drawLines(this, canvas, linePaint, rect);
		super.onDraw(canvas);
	}
}
