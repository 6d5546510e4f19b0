/*
 * TextView that applies QD_User_Data.tf through setTypeface in every constructor, so layouts using
 * it get that face without further setup.
 */
package com.misavio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvinor.util.QD_User_Data;

/* 
 * 类描述 ：字体工具类
 */
public class FontTextView extends TextView {
	public FontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setTypeface(QD_User_Data.tf);
	}

	public FontTextView(Context context) {
		super(context);
		this.setTypeface(QD_User_Data.tf);
	}

	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setTypeface(QD_User_Data.tf);
	}
}
