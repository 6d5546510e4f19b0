/*
 * Keeps one shared progress dialog in a static field; showProgress dismisses any showing one
 * before creating and showing a new dialog for the given context, and isshow reports whether it is
 * on screen.
 */
package com.welvinor.util;

import android.content.Context;

import com.misavio.view.CustomProgressDialog;

public class ProgressDialogUtil {
	private static CustomProgressDialog progress;
	
	public static boolean isshow(){
	    if(progress!=null&&progress.isShowing()){
	        return true;
	    }else{
	        return false;
	    }
	}
	public static void showProgress(Context context,String message) {
		// ----------------启动dialog---------------------
		System.out.println("start progress！");
		dismiss();
		progress = CustomProgressDialog.createDialog(context);
		progress.setMessage(message);
		progress.setCanceledOnTouchOutside(false);
		progress.show();
	}
	public static void dismiss(){
		if (progress != null&& progress.isShowing()) {
			System.out.println("可以消失");
			progress.dismiss();
		} else {
			System.out.println("消失失败");
		}
	}
}
