package com.vellero;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;

import com.gotye.api.GotyeAPI;
import com.misavio.view.LockFrameLayout;
import com.misavio.view.LockFrameLayout.OnForgetListener;
import com.misavio.view.LockFrameLayout.OnLockListener;
import com.talrotix.aqqd.R;
import com.welvinor.util.QD_User_Data;

/** 从后台回来时的手势锁；不继承 BaseActivity，免得自己再打开锁屏 */
public class LockPage extends Activity {

	LockFrameLayout lpwv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_login_lockview);
		lpwv = (LockFrameLayout) findViewById(R.id.main_setlockview);
		lpwv.setname(QD_User_Data.getInstance().yaoqingma);
		// Only a correct pattern finishes this page; a wrong one leaves the lock up.
		lpwv.setOnLockListener(new OnLockListener() {
			@Override
			public void onComplete(boolean isok) {
				if (isok) {
					finish();
				}
			}
		});
		// Forgotten pattern: the session id is emptied in memory and written as "sessionid", chat
		// is logged out and the pattern reset before the login page opens.
		lpwv.setOnForgetListener(new OnForgetListener() {
			@Override
			public void onComplete() {
				QD_User_Data.getInstance().session_id = "";
				GotyeAPI.getInstance().logout();
				SharedPreferences sp = getSharedPreferences(QD_User_Data.getInstance().CONFIG, MODE_PRIVATE);
				Editor edit = sp.edit();
				edit.putString("sessionid", QD_User_Data.getInstance().session_id);
				edit.commit();
				lpwv.resetpw();
				Intent i = new Intent(LockPage.this, LoginPage.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 锁屏时返回键回到桌面，不能跳过手势
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
