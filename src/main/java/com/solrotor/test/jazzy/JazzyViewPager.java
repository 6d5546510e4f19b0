package com.solrotor.test.jazzy;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * 翻页时带过渡效果的ViewPager。适配器在instantiateItem里用setObjectForPosition登记每页的对象，
 * 翻页时按位置找到左右两页做变换。
 */
public class JazzyViewPager extends ViewPager {
	public enum TransitionEffect {
		Standard, Stack, Accordion
	}

	/** Stack效果里下面那页的最小缩放 */
	private static final float SCALE_MAX = 0.5f;
	private TransitionEffect mEffect = TransitionEffect.Standard;
	private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();
	/** 翻页时需要画在最上面的页（Stack效果的左页） */
	private View mTopView;

	public JazzyViewPager(Context context) {
		super(context);
		setChildrenDrawingOrderEnabled(true);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChildrenDrawingOrderEnabled(true);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
		resetViews();
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(Integer.valueOf(position), obj);
	}

	/** 该位置登记的页面View；页面已不在ViewPager里时为null */
	public View findViewFromObject(int position) {
		Object o = mObjs.get(Integer.valueOf(position));
		PagerAdapter a = getAdapter();
		if (o == null || a == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (a.isViewFromObject(v, o)) {
				return v;
			}
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		resetViews();
		if (positionOffset > 0.0001f) {
			View left = findViewFromObject(position);
			View right = findViewFromObject(position + 1);
			switch (mEffect) {
			case Accordion:
				animateAccordion(left, right, positionOffset);
				break;
			case Stack:
				animateStack(left, right, positionOffset, positionOffsetPixels);
				break;
			default:
				break;
			}
		}
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	/** 左页向右边缘收拢，右页从左边缘展开 */
	private void animateAccordion(View left, View right, float positionOffset) {
		if (left != null) {
			left.setPivotX(left.getMeasuredWidth());
			left.setPivotY(0);
			left.setScaleX(1 - positionOffset);
		}
		if (right != null) {
			right.setPivotX(0);
			right.setPivotY(0);
			right.setScaleX(positionOffset);
		}
	}

	/** 左页照常滑走，右页在它下面从小放大 */
	private void animateStack(View left, View right, float positionOffset, int positionOffsetPixels) {
		if (right != null) {
			float scale = (1 - SCALE_MAX) * positionOffset + SCALE_MAX;
			right.setScaleX(scale);
			right.setScaleY(scale);
			right.setTranslationX(-getWidth() - getPageMargin() + positionOffsetPixels);
		}
		mTopView = left;
		invalidate();
	}

	private void resetViews() {
		mTopView = null;
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			v.setPivotX(v.getMeasuredWidth() / 2f);
			v.setPivotY(v.getMeasuredHeight() / 2f);
			v.setScaleX(1);
			v.setScaleY(1);
			v.setTranslationX(0);
		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		int top = mTopView == null ? -1 : indexOfChild(mTopView);
		if (top < 0) {
			return i;
		}
		if (i == childCount - 1) {
			return top;
		}
		return i >= top ? i + 1 : i;
	}
}
