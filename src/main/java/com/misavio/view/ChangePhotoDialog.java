/*
 * Shows a non-cancelable photo-choice dialog from the change_photo layout and reports the user's
 * pick to the caller's Handler. Each of three image buttons posts a Message with its own what code
 * (12, 13 or 14) and then dismisses the dialog. The close button only dismisses and sends nothing.
 * The caller tells the choices apart by those codes in its Handler.
 */
package com.misavio.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotix.aqqd.R;

public class ChangePhotoDialog {
	AlertDialog ad;
	Context ocontext;
	ImageView qx_btn;
	ImageView ts_pz;
	ImageView ts_xc;
	ImageView ts_mr;
	EditText edit_tv;

	

	public interface OnPassListener {
		public void onComplete();
	}

	public ChangePhotoDialog(Context context, final Handler handler) {
		ocontext = context;
		ad = new AlertDialog.Builder(context).create();
		ad.setCancelable(false);
		// The dialog is shown before its window content is set; otherwise the AlertDialog's
		// default content would replace change_photo on first show.
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.change_photo);
		ad.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		qx_btn = (ImageView) window.findViewById(R.id.ts_close);
		ts_pz = (ImageView) window.findViewById(R.id.ts_pz);
		ts_xc = (ImageView) window.findViewById(R.id.ts_xc);
		ts_mr = (ImageView) window.findViewById(R.id.ts_mr);
		edit_tv = (EditText) window.findViewById(R.id.edit_text);
		
		// sendMessage only queues the Message, so the handler runs after this click returns.
		// Dismissing right after does not stop delivery.
		ts_pz.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Message msg = new Message();
				msg.what = 12;
				handler.sendMessage(msg);
				ad.dismiss();
			}
		});
		ts_xc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Message msg = new Message();
				msg.what = 13;
				handler.sendMessage(msg);
				ad.dismiss();
			}
		});
		ts_mr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 14;
				handler.sendMessage(msg);
				ad.dismiss();
			}
		});
		qx_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
	}
	/**
	 * With true, a back press can close the dialog, and no Message is sent in that case.
	 */
	public void setCancelable(boolean iscancel){
		ad.setCancelable(iscancel);
	}
	
	TextView titleView;


	public void dismiss() {
		ad.dismiss();
	}
}
