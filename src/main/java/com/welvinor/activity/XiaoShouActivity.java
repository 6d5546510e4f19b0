package com.welvinor.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.talrotix.aqqd.R;
import com.welvinor.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 极爱智能情侣对戒的购买页（微店商品页，与 GongGaoInfoActivity 的默认页相同）。
 */
public class XiaoShouActivity extends BaseActivity {
	private String xsUrl = "http://wd.koudai.com/item.html?itemID=1233309036";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xslist);
		WebView webView = (WebView) findViewById(R.id.webview);
		// JavaScript is on. With no WebViewClient set, links the page opens may be handed to an
		// outside browser.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(xsUrl);
		findViewById(R.id.xs_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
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
}
