/*
 * Shows a bitmap preview next to a text field in a modal dialog built on the edit_img layout. The
 * upload button sends the entered text to PhotoList.handler as a message with what set to 3 and
 * then closes the dialog. The cancel button closes it without sending anything. The dialog starts
 * non-cancelable.
 */
package com.misavio.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotix.aqqd.R;
import com.welvinor.activity.PhotoList;

public class UploadImgDialog {
	
	AlertDialog ad;
	Context ocontext;
	TextView titleView;
	ImageView upimg;
	ImageView upload_btn;
	ImageView qx_btn;
	EditText edit_tv;
	
	public UploadImgDialog(Context context, Bitmap bitmap){
		ocontext=context;
		ad = new AlertDialog.Builder(context).create();
		ad.setCancelable(false);
		ad.show();
		// 关键在下面的两行,使用window.setContentView,替换整个对话框窗口的布局
		Window window = ad.getWindow();
		window.setContentView(R.layout.edit_img);
		// Lets the EditText in this layout open the soft keyboard.
		ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	
		upimg = (ImageView) window.findViewById(R.id.updata_img);
		upload_btn = (ImageView) window.findViewById(R.id.updata_btn);
		qx_btn = (ImageView) window.findViewById(R.id.qx_btn);
		edit_tv=(EditText) window.findViewById(R.id.edit_text);
		upimg.setImageBitmap(bitmap);
		upload_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Message msg = new Message();
				// The value 3 is what PhotoList.handler receives as the message's what field for
				// this upload request.
				msg.what=3;
				// toString copies the current text, so the handler receives a fixed String rather
				// than the live Editable.
				msg.obj= edit_tv.getText().toString();
				PhotoList.handler.sendMessage(msg);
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
