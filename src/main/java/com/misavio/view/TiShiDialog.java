/*
 * Shows a modal prompt dialog whose whole window content is replaced by the tishi_dialog layout.
 * The confirm and cancel image buttons each only close it. Callers reach the public ts_msg view to
 * set the message text, or attach their own listeners to the buttons after construction.
 */
package com.misavio.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotix.aqqd.R;

public class TiShiDialog {
	
	AlertDialog ad;
	Context ocontext;
	public TextView titleView;
	public TextView ts_msg;
	public ImageView qd_btn;
	public ImageView qx_btn;
	
	public TiShiDialog(Context context){
		ocontext=context;
		ad = new AlertDialog.Builder(context).create();
		ad.setCancelable(false);
		// The dialog is shown before its content is set so that the default AlertDialog layout is
		// already installed and gets replaced.
		ad.show();
		// 关键在下面的两行,使用window.setContentView,替换整个对话框窗口的布局
		Window window = ad.getWindow();
		window.setContentView(R.layout.tishi_dialog);
		// Clearing this flag lets views inside the custom layout bring up the soft keyboard.
		ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	
		qd_btn = (ImageView) window.findViewById(R.id.updata_btn);
		qx_btn = (ImageView) window.findViewById(R.id.qx_btn);
		ts_msg=(TextView) window.findViewById(R.id.ts_msg);
		
		qd_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ad.dismiss();
			}
		});
		qx_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ad.dismiss();
			}
		});
	}
	/**
	 * The constructor leaves the dialog non-cancelable, so back presses are ignored until this is
	 * called with true.
	 */
	public void setCancelable(boolean iscancel){
		ad.setCancelable(iscancel);
	}
	public void dismiss(){
		ad.dismiss();
	}
	
	public interface OnPassListener{
		public void onComplete();
	}
}
