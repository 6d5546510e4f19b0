package com.welvinor.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrotix.aqqd.R;
import com.welvinor.base.BaseActivity;
import com.welvinor.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 恋爱智囊团：R.raw.comments 的每一行作为弹幕从右向左飘过；底部可复制 QQ 群号。
 */
public class DanMuActivity extends BaseActivity {
	private static final int[] COLORS = { Color.WHITE, 0xffffd1dc, 0xfffff59d, 0xffb3e5fc, 0xffc8e6c9 };
	private FrameLayout sv_danmaku;
	private List<String> comments = new ArrayList<String>();
	private int index = 0;
	private Random random = new Random();
	private Handler handler = new Handler();
	private Runnable shoot = new Runnable() {
		@Override
		public void run() {
			showDanMu(comments.get(index++ % comments.size()));
			handler.postDelayed(this, 1200);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.danmaku_layout);
		sv_danmaku = (FrameLayout) findViewById(R.id.sv_danmaku);
		readComments();
		findViewById(R.id.xmw_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.fuzhiqq).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText("123456789");
				ToastUtil.show(DanMuActivity.this, "群号已复制，长按即可粘贴！");
			}
		});
	}

	/**
	 * Lines are trimmed and blank ones skipped. On a read error the list keeps what was read so
	 * far, and an empty list never starts the timer.
	 */
	private void readComments() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getResources().openRawResource(R.raw.comments), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0) {
					comments.add(line.trim());
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 在随机高度放一条弹幕，从右边飘到左边后移除 */
	private void showDanMu(String text) {
		// Before the first layout the container is 0×0, so this tick shows nothing, though the
		// index has already advanced.
		int w = sv_danmaku.getWidth(), h = sv_danmaku.getHeight();
		if (w == 0 || h == 0) {
			return;
		}
		final TextView tv = new TextView(this);
		tv.setText(text);
		tv.setSingleLine(true);
		tv.setTextSize(15 + random.nextInt(6));
		tv.setTextColor(COLORS[random.nextInt(COLORS.length)]);
		tv.measure(0, 0);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// nextInt needs a positive bound, so text taller than the area gets a margin of 0.
		lp.topMargin = random.nextInt(Math.max(1, h - tv.getMeasuredHeight()));
		sv_danmaku.addView(tv, lp);
		// Starts just past the right edge and ends a full text width beyond the left, so the text
		// enters and leaves completely.
		TranslateAnimation anim = new TranslateAnimation(w, -tv.getMeasuredWidth(), 0, 0);
		anim.setDuration(8000);
		anim.setInterpolator(new LinearInterpolator());
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Posted so the view is removed after the animation callback, not inside the
				// current draw.
				sv_danmaku.post(new Runnable() {
					@Override
					public void run() {
						sv_danmaku.removeView(tv);
					}
				});
			}
		});
		tv.startAnimation(anim);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// With no comments the modulo would divide by zero.
		if (!comments.isEmpty()) {
			handler.post(shoot);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Removing the callback keeps the next resume from running a second timer.
		handler.removeCallbacks(shoot);
	}
}
