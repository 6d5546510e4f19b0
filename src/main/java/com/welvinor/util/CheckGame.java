/*
 * Checks whether a package is installed and, if not, offers to download and install its APK. The
 * prompt's install button posts message 12 to the shared handler, which opens a progress dialog
 * and starts a worker thread that streams the file to external storage. The thread posts DOWNLOAD
 * for progress and DOWNLOAD_FINISH at end of stream, and the handler then launches the installer.
 * downurl, apkname, progress and cancelUpdate are fields shared by the callbacks, the thread and
 * the handler.
 */
package com.welvinor.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrotix.aqqd.R;
import com.welvinor.base.BaseActivity;
import com.welvinor.bean.Found;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CheckGame {
	private Context con;
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	/**
	 * Static, so each new CheckGame replaces the handler every instance posts to; it is built on
	 * the constructing thread, so that thread needs a Looper.
	 */
	private static Handler mhandler;
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	AlertDialog dlg;

	public CheckGame(Context con) {
		this.con = con;
		mhandler = createHandler();
	}

	// 检测游戏是否安装
	public boolean cleckGame(BaseActivity conn, int type, final Found f) {
		boolean r = false;
		// Stored so the install button's listener reads the download URL and package name from
		// this field at click time.
		found = f;
		System.out.println("f:packagename:" + f.getPackagename());
		// An installed package returns true at once with no dialog; otherwise the method returns
		// false right after showing the prompt, before the user chooses.
		if (Tools.isAvilible(con, f.getPackagename())) {
			r = true;
		} else {
			final AlertDialog dlg = new AlertDialog.Builder(con).create();
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.dialog_upimg);
			// 为确认对话框设置内容
			TextView msg_tv = (TextView) window.findViewById(R.id.yq_title);
			msg_tv.setText("你还没有下载" + f.getName() + "，下载后就能与另一伴快乐的玩耍啦！");
			// 为按钮设置点击事件
			TextView ok = (TextView) window.findViewById(R.id.yes_btn);
			ok.setText(" 安装 ");
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					downurl = found.getDownurl();
					System.out.println("down url::" + downurl);
					// The saved file is named after the package, e.g. package com.a.b is written
					// as com.a.b.apk; installApk later looks for the same name.
					apkname = found.getPackagename() + ".apk";
					Message msg = new Message();
					msg.what = 12;
					mhandler.sendMessage(msg);
					dlg.dismiss();
				}
			});
			ok.setVisibility(View.VISIBLE);
			TextView no = (TextView) window.findViewById(R.id.no_btn);
			no.setVisibility(View.GONE);
			ImageView close = (ImageView) window.findViewById(R.id.close_btn);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
		}
		return r;
	}

	private Found found;

	private void downloadApk() {
		new downloadApkThread().start();
	}

	private String mSavePath;
	private int progress;

	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				// 判断SD卡是否存在，并且是否具有读写权
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 获取存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					// The target is the download folder at the root of external storage; when no
					// storage is mounted nothing is fetched and only the dialog is dismissed.
					mSavePath = sdpath + "download";
					URL url = new URL(downurl);

					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					is = conn.getInputStream();

					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						file.mkdir();
					}
					File apkFile = new File(mSavePath, apkname);
					fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						int numread = is.read(buf);
						// Progress is a percentage of the reported length: 51200 bytes read of
						// 102400 gives (51200/102400)*100 = 50.
						count += numread;
						// 计算进度条位置
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						mhandler.sendEmptyMessage(DOWNLOAD);
						System.out.println("progress:" + progress);
						// A read of 0 or -1 ends the loop and posts DOWNLOAD_FINISH, so the
						// install step follows only an exhausted stream, never a cancel.
						if (numread <= 0) {
							// 下载完成
							mhandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载.
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) fos.close();
					if (is != null) is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// 取消下载对话框显示
			if (mDownloadDialog != null) {
				// Runs after every outcome, so the progress dialog is removed on failure as well
				// as on success.
				mDownloadDialog.dismiss();
			}
		}
	};

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		// Looks for the file under mSavePath, which the worker thread set; if it is absent the
		// method returns without starting anything.
		File apkfile = new File(mSavePath, apkname);
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		con.startActivity(i);
	}

	private void showDownloadDialog() {
		dlg = new AlertDialog.Builder(con).create();
		mDownloadDialog = dlg;
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_downapk);
		// 为确认对话框设置内容
		TextView msg_tv = (TextView) window.findViewById(R.id.yq_title);
		msg_tv.setText("下载中，请耐心等待。。。");
		// 为按钮设置点击事件
		TextView ok = (TextView) window.findViewById(R.id.yes_btn);
		ok.setText(" 取消 ");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// Setting the flag stops the copy loop after its current chunk; DOWNLOAD_FINISH is
				// not posted then, so no install follows.
				cancelUpdate = true;
			}
		});
		ok.setVisibility(View.VISIBLE);
		TextView no = (TextView) window.findViewById(R.id.no_btn);
		no.setVisibility(View.GONE);
		ImageView close = (ImageView) window.findViewById(R.id.close_btn);
		close.setVisibility(View.GONE);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		mProgress = (ProgressBar) window.findViewById(R.id.update_progress);
		// The thread starts only after mProgress is looked up, because the first DOWNLOAD message
		// calls setProgress on it.
		downloadApk();
	}

	public Handler createHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWNLOAD:
					mProgress.setProgress(progress);
					break;
				case DOWNLOAD_FINISH:
					System.out.println("finish!!");
					if (dlg != null)
						dlg.dismiss();
					installApk();
					break;
				case 12:
					showDownloadDialog();
					// 把cancelUpdate标志位设为false，代表尚未取消更新
					cancelUpdate = false;
					break;
				default:
					break;
				}
			}
		};
	}

	private String downurl = "http://d.gamehub.example/test/love_demo.apk";
	private String apkname = "gameapk.apk";
}
