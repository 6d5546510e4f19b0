package com.welvinor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vellero.LoginPage;

/** 桌面图标入口，隐藏图标时禁用本组件；打开登录页 */
public class NFCActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Forwards to the login page and finishes at once, so it never stays on the back stack.
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, LoginPage.class));
		finish();
	}
}
