/*
 * Previews the page whose id arrives in the "pageid" extra, shown in a WebView with JavaScript
 * enabled. The write button passes that page's URL to RingWritePage2.
 */
package com.welvinor.activity;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.talrotix.aqqd.R;
import com.welvinor.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class RingWritePage extends BaseActivity {
	Context con;
	Handler handler;
	Button btn;
	String str1;
	String str2;
	int pageid=0;
	NfcAdapter nfcAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ring_create);
		con = this;

		// Without the extra, pageid is 0 and both the preview and the forwarded URL use pageid=0.
		pageid=getIntent().getIntExtra("pageid", 0);
		btn=(Button) findViewById(R.id.sa_write);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				System.out.println("http://pages.server.example/index.php?pageid="+pageid);
				Intent intent = new Intent();
				intent.putExtra("url","http://pages.server.example/index.php?pageid="+pageid);
				intent.setClass(RingWritePage.this, RingWritePage2.class);
				startActivity1(intent);
			}
		});
		
		
		final WebView webview = (WebView) findViewById(R.id.sa_web);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl("http://pages.server.example/index.php?pageid="+pageid);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open in this same WebView; returning true stops the system from handing
				// them to an external browser.
				view.loadUrl(url);
				return true;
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
