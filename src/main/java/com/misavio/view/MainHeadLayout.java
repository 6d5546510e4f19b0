/*
 * ViewGroup that takes its full given size and places each visible child at its own left and top
 * margins. Positions are scaled so the children fit in 90% of the display width, and the block is
 * shifted right by half the leftover width. onMeasure computes the scale and offset that onLayout
 * then applies, so layout relies on a measure pass having run first. generateLayoutParams supplies
 * MarginLayoutParams, which the casts in both passes depend on.
 */
package com.misavio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 主界面顶部分布展示自定义布局控件
 */
public class MainHeadLayout extends ViewGroup {
	
	public MainHeadLayout(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public MainHeadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MainHeadLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	/**
	 * Defaults of 1 and 0 leave children unscaled and unshifted until onMeasure has run.
	 */
	float scale = 1.0f;
	int offx = 0;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 获取child的个数.
		int cCount = getChildCount();
		if (cCount < 1) {
			return;
		}

		for (int i = 0; i < cCount; i++) {
			View childView = getChildAt(i);
			ViewGroup.MarginLayoutParams cParams = (MarginLayoutParams) childView
					.getLayoutParams();
			if (childView.getVisibility() == View.GONE) {
				continue;
			}

			int cl = 0, ct = 0;

			// Only the frame is scaled; children are not measured again at the smaller size, so
			// each is laid out into scale times its measured width and height.
			int cWidth = (int) (childView.getMeasuredWidth() * scale);
			int cHeight = (int) (childView.getMeasuredHeight() * scale);

			cl = (int) (cParams.leftMargin * scale);
			ct = (int) (cParams.topMargin * scale);
			// Example: a display and parent width of 1080 give width 972, scale 0.9 and offx 108.
			// A child with leftMargin 100 and measured width 200 then spans from 90+54=144 to
			// 144+180=324.
			childView.layout(cl + offx / 2, ct, cl + cWidth + offx / 2, ct + cHeight);
		}
	}

	/**
	 * Converts dp to pixels and truncates toward zero. An input of 0 returns 0 without a lookup.
	 */
	public int getPx(int intdp) {
		int retnum = 0;
		if (intdp == 0) {
			retnum = 0;
		} else {
			float fsize = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, intdp, getResources()
							.getDisplayMetrics());
			retnum = (int) fsize;
		}
		return retnum;
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// 实现自己的MarginLayoutParams
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);

		int cCount = getChildCount();
		int widthTopParent = 0;
		int widthBottomParent = 0;
		int heightLeftParent = 0;
		int heightRightParent = 0;

		for (int i = 0; i < cCount; i++) {
			View childView = getChildAt(i);
			int cWidth = childView.getMeasuredWidth();
			int cHeight = childView.getMeasuredHeight();
			ViewGroup.MarginLayoutParams cParams = (MarginLayoutParams) childView
					.getLayoutParams();
			// The first four children are summed as a 2x2 grid: 0 and 1 form the top row, 2 and 3
			// the bottom row, 0 and 2 the left column, and 1 and 3 the right column.
			if (i == 0 || i == 1) {
				widthTopParent += cParams.leftMargin + cWidth
						+ cParams.rightMargin;
			}
			if (i == 2 || i == 3) {
				widthBottomParent += cParams.leftMargin + cWidth
						+ cParams.rightMargin;
			}
			if (i == 0 || i == 2) {
				heightLeftParent += cParams.topMargin + cHeight
						+ cParams.bottomMargin;
			}
			if (i == 1 || i == 3) {
				heightRightParent += cParams.topMargin + cHeight
						+ cParams.bottomMargin;
			}
		}
		int widthParent = Math.max(widthTopParent, widthBottomParent);
		int heightParent = Math.max(heightLeftParent, heightRightParent);
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		width = width * 9 / 10;
		// scale is the target width over the width the parent offered. offx is the leftover, which
		// onLayout halves to use as a left shift.
		scale = ((float) width / (float) sizeWidth);
		offx = sizeWidth - width;
		// The view always reports the spec sizes as its own size, whatever its children need.
		setMeasuredDimension(sizeWidth, sizeHeight);
	}
}
