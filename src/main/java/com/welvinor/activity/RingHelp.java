package com.welvinor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.talrotix.aqqd.R;

/**
 * 戒指写入帮助（由同为普通 Activity 的 RingWritePage2/3 打开）。
 */
public class RingHelp extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ring_help);
		// The page only shows a static help layout; back closes it.
		findViewById(R.id.xmw_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
