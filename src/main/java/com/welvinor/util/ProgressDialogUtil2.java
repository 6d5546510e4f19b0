/*
 * Per-instance progress dialog created once in the constructor for a context, then shown with a
 * message and dismissed on demand; the same dialog is reused across shows.
 */
package com.welvinor.util;

import android.content.Context;

import com.misavio.view.CustomProgressDialog;

public class ProgressDialogUtil2 {
	private CustomProgressDialog progress2;

	public ProgressDialogUtil2(Context context) {
		progress2 = CustomProgressDialog.createDialog(context);
	}

	public void showProgress(String message) {
		// ----------------启动dialog---------------------
		System.out.println("start progress2222！");
		progress2.setMessage(message);
		progress2.setCanceledOnTouchOutside(false);
		progress2.show();
	}

	public void dismiss() {
		if (progress2 != null) {
			System.out.println("可以消失22");
			progress2.dismiss();
		} else {
			System.out.println("消失失败22");
		}
	}
}
