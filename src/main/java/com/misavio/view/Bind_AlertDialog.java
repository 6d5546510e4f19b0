/*
 * Shows a non-cancelable dialog built from the dialog_binduser layout as soon as it is
 * constructed. Its bind button and code field are public so the caller can attach its own
 * handling; only the close image gets a listener here, and that listener just dismisses the
 * dialog.
 */
package com.misavio.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotix.aqqd.R;

public class Bind_AlertDialog {
	AlertDialog ad;
	Context context;
	public Bind_AlertDialog(Context context,int statu) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		ad.setCancelable(false);
		// show() comes before setContentView because an AlertDialog installs its own content on
		// first show, which would replace a layout set earlier.
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.dialog_binduser);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for yq_edit inside this
		// dialog window.
		ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alert_close = (ImageView) window.findViewById(R.id.close_btn);
		yq_bind = (ImageView) window.findViewById(R.id.yq_bind_btn);
		yq_edit = (EditText) window.findViewById(R.id.sy_yq_yqm);
		alert_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ad.dismiss();
			}
		});
		ad.show();
	}
	ImageView alert_close;
	public ImageView yq_bind;
	public EditText yq_edit;
	
	
	
	LinearLayout linpaypanda;
	boolean ischeck = false;
	TextView fromtipname;
	TextView titleView, messageView;
	TextView downqq;
	TextView downweixin;
	TextView downweixincircle;

	
	public void dismiss() {
		ad.dismiss();
	}
}
