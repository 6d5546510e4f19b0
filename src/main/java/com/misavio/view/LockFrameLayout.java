/*
 * Frame layout holding a LocusPassWordView gesture pad, a tip text and a forget link, all looked
 * up after inflation. setname picks the mode: verify if a gesture is stored for the name,
 * otherwise set-up. In set-up the first drawing is stored and the user is asked to repeat it. The
 * second drawing is checked against it, and a mismatch resets the stored gesture so set-up starts
 * over. Success in either mode calls the OnLockListener with true, so setOnLockListener must be
 * called before any gesture is completed.
 */
package com.misavio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotix.aqqd.R;

public class LockFrameLayout extends FrameLayout implements OnClickListener {
	private LocusPassWordView lockview;
	private Context context;
	private OnLockListener mLockListener;
	private OnForgetListener mForgetListener;
	private TextView forgetpass;
	private TextView tiptext;
	private int type;
	private String name = "";
	String password = "";
	boolean needverify = false;
	boolean ischange = false;

	public interface OnLockListener {
		public void onComplete(boolean st);
	}

	public interface OnForgetListener {
		public void onComplete();
	}

	public void settype(int type) {
		this.type = type;
	}

	/**
	 * Needs lockview, so it must be called after inflation. needverify decides which branch the
	 * completion callback takes.
	 */
	public void setname(String nameex) {
		name = nameex;
		if (lockview.isPasswordEmpty(nameex)) {
			needverify = false;
			showToast("请设置手势密码!");
			setst("请设置手势密码!");
		} else {
			needverify = true;
		}
		lockview.isPasswordEmpty(nameex);
	}

	public LockFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public LockFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public LockFrameLayout(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Child views exist only once inflation finishes, so the lookups happen here rather than in
	 * the constructors.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		onCreate();
	}

	private void onCreate() {
		Init_View();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	private void Init_View() {
		lockview = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		tiptext = (TextView) findViewById(R.id.lock_tiptext);
		forgetpass = (TextView) findViewById(R.id.forget_lock);
		lockview.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			@Override
			public void onComplete(String mPassword) {
				password = mPassword;
				if (needverify) {

					if (lockview.verifyPassword(name, mPassword)) {
						lockview.clearPassword();
						mLockListener.onComplete(true);
						showToast("欢迎主人回家！");
						lockview.clearPassword();
					} else {
						showToast("错误的密码,请重新输入!");
						lockview.clearPassword();
						password = "";
					}
				} else {
					// An empty store here means this is the first of two drawings. Saving it under
					// name sends the next drawing to the else branch. Example: draw A, and it is
					// stored. Draw A again, and the verify passes and the listener fires. Draw B
					// instead, and the store is reset and the user is prompted again.
					if (lockview.isPasswordEmpty(name)) {
						showToast("请再次输入密码!");
						setst("请再次输入密码!");
						lockview.resetPassWord(name, password);
						lockview.clearPassword();
					} else {
						if (lockview.verifyPassword(name, mPassword)) {
							showToast("设置成功!");
							setst("设置成功!");
							lockview.clearPassword();
							mLockListener.onComplete(true);
						} else {
							lockview.resetPassWord(name, "");
							showToast("错误的密码,请重新输入!");
							setst("错误的密码,请重新输入!");
							lockview.clearPassword();
						}
					}
				}
			}
		});
	}

	public void setOnLockListener(OnLockListener mListener) {
		this.mLockListener = mListener;
	}

	/**
	 * The click listener is attached to forgetpass directly, so this also needs inflation done.
	 * With no stored gesture, the link only shows a prompt instead of calling the listener.
	 */
	public void setOnForgetListener(OnForgetListener forgetListener) {
		this.mForgetListener = forgetListener;
		forgetpass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lockview.isPasswordEmpty(name)) {
					showToast("请设置手势密码!");
				} else {
					mForgetListener.onComplete();
				}
			}
		});
	}

	private void showToast(CharSequence msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Returns the view to set-up mode and resets the gesture stored under the current name.
	 */
	public void resetpw() {
		needverify = false;
		lockview.resetPassWord(name, "");
	}

	public void setst(String st) {
		tiptext.setText(st);
	}

	/**
	 * Reports whether nothing is stored for the current name, using the same check setname uses to
	 * pick a mode.
	 */
	public boolean getnullpass() {
		return lockview.isPasswordEmpty(name);
	}
}
