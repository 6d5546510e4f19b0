/*
 * Builds a non-cancelable dialog from mainalert_layout and reveals just one of its hidden panels.
 * It sets the title picture for that panel and binds the panel's controls to shared fields. The
 * int constructor chooses the panel by statu 0 to 3 and fills avatars and the invite code from the
 * QD_User_Data singleton. The other constructor reveals only the dialog_qiandao_list panel.
 * Callers then attach handlers through the setters, which write to whichever fields the chosen
 * panel bound, so call only the setters whose views that panel bound.
 */
package com.misavio.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotix.aqqd.R;
import com.welvinor.util.AsyncImageLoader;
import com.welvinor.util.ImageUtils;
import com.welvinor.util.QD_User_Data;

public class Main_AlertDialog {
	AsyncImageLoader asynTextImgLoader;
	AlertDialog ad;
	Context context;

	/**
	 * statu 0 binds nameedit, the go text and the three share texts. 1 binds agree and refuse as
	 * the positive and negative texts plus the from-name label. 2 and 3 bind one action text and
	 * show two avatars. Any other value reveals no panel and binds only alert_close.
	 */
	public Main_AlertDialog(Context context, int statu) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		ad.setCancelable(false);
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.mainalert_layout);
		ad.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alert_close = (ImageView) window.findViewById(R.id.alert_add_close);
		switch (statu) {
		case 0:
			LinearLayout linno = (LinearLayout) window
					.findViewById(R.id.add_friend_first);
			linno.setVisibility(View.VISIBLE);
			nameedit = (EditText) window.findViewById(R.id.alert_add_des);
			alert_add_a = (TextView) window.findViewById(R.id.alert_add_go);
			ImageView imgnotice0 = (ImageView) window
					.findViewById(R.id.dialog_title_pic);
			imgnotice0.setImageResource(R.drawable.aqqddia_2);
			
			downqq = (TextView) window.findViewById(R.id.qd_invite_qq);
			downweixin = (TextView) window.findViewById(R.id.qd_invite_weixin);
			downweixincircle = (TextView) window
					.findViewById(R.id.qd_invite_weixincircle);
			TextView yq_yqm = (TextView) window.findViewById(R.id.yq_yqm);
			// Shows the invite code held in QD_User_Data's yaoqingma, read once when the dialog is
			// built.
			yq_yqm.setText(QD_User_Data.getInstance().yaoqingma);
			break;
		case 1:
			LinearLayout linno_1 = (LinearLayout) window
					.findViewById(R.id.add_friend_secend);
			linno_1.setVisibility(View.VISIBLE);
			// This is the only panel that binds alert_add_b, so setNegativeButton applies only
			// when statu is 1.
			alert_add_a = (TextView) window.findViewById(R.id.alert_add_agree);
			alert_add_b = (TextView) window.findViewById(R.id.alert_add_refuse);
			ImageView imgnotice10 = (ImageView) window
					.findViewById(R.id.dialog_title_pic);
			imgnotice10.setImageResource(R.drawable.aqqddia_1);
			fromtipname = (TextView) window.findViewById(R.id.alert_addfrom_name);
			ImageView icon2 = (ImageView) window.findViewById(R.id.alert_icon2);
			// Avatars for cases 1 to 3 come from user1 and user2 in QD_User_Data, so those must be
			// set before the dialog is built.
			getBitmap(QD_User_Data.getInstance().user2.getPicurl(), icon2);
			break;
		case 2:
			LinearLayout linno_2 = (LinearLayout) window
					.findViewById(R.id.add_friend_bingo);
			linno_2.setVisibility(View.VISIBLE);
			alert_add_a = (TextView) window
					.findViewById(R.id.alert_add_begintalk);
			ImageView imgnotice = (ImageView) window
					.findViewById(R.id.dialog_title_pic);
			imgnotice.setImageResource(R.drawable.aqqddia_0);
			ImageView icon = (ImageView) window
					.findViewById(R.id.alert_add_bcicon1);
			getBitmap(QD_User_Data.getInstance().user1.getPicurl(), icon);
			ImageView icon_1 = (ImageView) window
					.findViewById(R.id.alert_add_bcicon2);
			getBitmap(QD_User_Data.getInstance().user2.getPicurl(), icon_1);
			break;
		case 3:
			LinearLayout linno_3 = (LinearLayout) window
					.findViewById(R.id.add_friend_refused);
			linno_3.setVisibility(View.VISIBLE);
			alert_add_a = (TextView) window.findViewById(R.id.alert_add_readd);
			ImageView imgnotice_3 = (ImageView) window
					.findViewById(R.id.dialog_title_pic);
			imgnotice_3.setImageResource(R.drawable.aqqddia_3);
			ImageView icon_3 = (ImageView) window
					.findViewById(R.id.alert_add_cicon1);
			getBitmap(QD_User_Data.getInstance().user1.getPicurl(), icon_3);
			ImageView icon_3_1 = (ImageView) window
					.findViewById(R.id.alert_add_cicon2);
			getBitmap(QD_User_Data.getInstance().user2.getPicurl(), icon_3_1);
			break;
		}
	}

	/**
	 * Loads an avatar into imageview, leaving it unchanged when picurl equals "noavatar.jpg" in
	 * any case. picurl must be non-null, because startsWith is called on it. A path not starting
	 * with "http" is prefixed with QD_User_Data's picurl, so "a/b.png" becomes that base followed
	 * by "a/b.png".
	 */
	public void getBitmap(String picurl, ImageView imageview) {
		if (!("noavatar.jpg".equalsIgnoreCase(picurl))) {
			if (!picurl.startsWith("http")) {
				StringBuffer stringb = new StringBuffer();
				stringb.append(QD_User_Data.getInstance().picurl);
				stringb.append(picurl);
				picurl = stringb.toString();
			}
			// The tag records the URL this view now expects. The callback draws only if the tag
			// still matches, so a late download for a view that has since been given another URL
			// does not overwrite it.
			imageview.setTag(picurl);
			final String tempst = picurl;
			Bitmap tempbit = null;
			// The loader is created on first use and reused for every avatar in this dialog.
			if (asynTextImgLoader == null) {
				asynTextImgLoader = new AsyncImageLoader(context);
			}
			tempbit = asynTextImgLoader.loadImage(imageview, tempst,
					new AsyncImageLoader.ImageDownloadedCallBack() {
						@Override
						public void onImageDownloaded(ImageView imageView,
								Bitmap bitmap) {
							if (imageView.getTag() != null
									&& imageView.getTag().equals(tempst)) {
								imageView.setImageBitmap(ImageUtils
										.toRoundCorner(bitmap, 18));
							}
						}
					});
			// A non-null return is treated as a bitmap already available and shown at once;
			// otherwise the callback supplies it. Both paths round the corners with radius 18.
			if (tempbit != null) {
				imageview.setImageBitmap(ImageUtils.toRoundCorner(tempbit, 18));
			}
		}
	}

	/**
	 * Only alert_close is bound here, so among the setters only setCloseButton,
	 * setCloseVisibility, setCancelable and dismiss have their views.
	 */
	public Main_AlertDialog(Context context, String st, String day) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		ad.setCancelable(false);
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.mainalert_layout);
		ad.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alert_close = (ImageView) window.findViewById(R.id.alert_add_close);
		LinearLayout linno_3 = (LinearLayout) window
				.findViewById(R.id.dialog_qiandao_list);
		linno_3.setVisibility(View.VISIBLE);
	}

	ImageView alert_close;
	EditText nameedit;
	LinearLayout linpaypanda;
	LinearLayout checkLayout;
	boolean ischeck = false;
	TextView fromtipname;
	TextView titleView, messageView;
	TextView downqq;
	TextView downweixin;
	TextView downweixincircle;
	TextView alert_add_a, alert_add_b;

	/**
	 * String.valueOf turns a null name into the text "null". fromtipname is bound only for statu
	 * 1.
	 */
	public void setFromName(String name) {
		fromtipname.setText(String.valueOf(name));
	}

	/**
	 * Works only for statu 0, the one panel that binds nameedit.
	 */
	public String getSt() {
		return nameedit.getText().toString();
	}

	public void setCancelable(boolean iscancel) {
		ad.setCancelable(iscancel);
	}

	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void seticon() {
	}

	public void setMessage(int resId) {
		messageView.setText(resId);
	}

	public void setMessage(String message, int startindex, int endindex) {
		messageView.setText(message);
	}

	public void setpaypandanum(int num) {
	}

	/**
	 * alert_add_a is bound in each of statu 0 to 3 to that panel's main action text.
	 */
	public void setPositiveButton(android.view.View.OnClickListener listener) {
		alert_add_a.setOnClickListener(listener);
	}

	public void setNegativeButton(android.view.View.OnClickListener listener) {
		alert_add_b.setOnClickListener(listener);
	}

	/**
	 * downqq and the two other share texts are bound only when statu is 0.
	 */
	public void setQQShareButton(android.view.View.OnClickListener listener) {
		downqq.setOnClickListener(listener);
	}

	public void setWeixinShareButton(
			android.view.View.OnClickListener listener) {
		downweixin.setOnClickListener(listener);
	}

	public void setWeixincircleButton(
			android.view.View.OnClickListener listener) {
		downweixincircle.setOnClickListener(listener);
	}

	public void setCloseButton(android.view.View.OnClickListener listener) {
		alert_close.setOnClickListener(listener);
	}

	public void setCloseVisibility(int type) {
		alert_close.setVisibility(type);
	}

	public void setcheck(boolean ischeck) {
		checkLayout.setVisibility(View.VISIBLE);
	}

	public boolean getcheck() {
		return ischeck;
	}

	public void dismiss() {
		ad.dismiss();
	}
}
