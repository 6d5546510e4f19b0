package com.welvinor.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talrotix.aqqd.R;
import com.welvinor.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 签到排行：累计 / 连续两个标签，每个标签左边男生榜（QDTopManList）、右边女生榜（QDTopWoManList）。
 * getQdlx 的 type：第 0 位 0 男 / 1 女，第 1 位 0 累计 / 2 连续。
 */
public class QDTopMainPage extends BaseActivity {
	LocalActivityManager manager = null;
	private LinearLayout toplayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qdtop_layout);
		manager = new LocalActivityManager(this, true);
		// Passes the saved state on to the embedded lists.
		manager.dispatchCreate(savedInstanceState);
		toplayout = (LinearLayout) findViewById(R.id.linearLayout01);
		findViewById(R.id.xmw_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RadioGroup top_radio = (RadioGroup) findViewById(R.id.top_radio);
		top_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showTop(checkedId == R.id.lx_top ? 2 : 0);
			}
		});
		// The first tab follows whichever radio button the layout has checked.
		showTop(top_radio.getCheckedRadioButtonId() == R.id.lx_top ? 2 : 0);
	}

	/** 换成累计（0）或连续（2）的男女两个榜，每种榜只建一次 */
	private void showTop(int type) {
		((RadioButton) findViewById(R.id.lj_top)).setTextColor(type == 0 ? 0xfff56d8d : 0xff999999);
		((RadioButton) findViewById(R.id.lx_top)).setTextColor(type == 2 ? 0xfff56d8d : 0xff999999);
		toplayout.removeAllViews();
		// Ids are man0/woman0 or man2/woman2, so each board keeps its own embedded activity. The
		// women's list gets type+1, which is 1 or 3. Width 0 with weight 1 splits the row into
		// equal halves.
		toplayout.addView(getView("man" + type, new Intent(this, QDTopManList.class).putExtra("type", type)),
				new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		toplayout.addView(getView("woman" + type, new Intent(this, QDTopWoManList.class).putExtra("type", type + 1)),
				new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
	}

	private View getView(String id, Intent intent) {
		return manager.startActivity(id, intent).getDecorView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The embedded lists are destroyed before this activity.
		manager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}
}
