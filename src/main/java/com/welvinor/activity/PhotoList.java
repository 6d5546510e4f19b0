package com.welvinor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotix.aqqd.R;
import com.welvinor.base.BaseActivity;
import com.welvinor.util.ProgressDialogUtil;
import com.welvinor.util.QD_User_Data;
import com.welvinor.util.ToastUtil;
import com.welvinor.util.Tools;
import com.welvinor.util.UploadUtil;
import com.umeng.analytics.MobclickAgent;
import com.misavio.view.UploadImgDialog;
import com.zc.camera.CameraHandler;
import com.zc.camera.CameraOptions;
import com.zc.camera.ImageSelectListenerAsy;
import com.zc.photoalbum.ImageItem;
import com.zc.type.OpenType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 爱情相册（QDZonePage 的第一页）。取图的结果由 QDZonePage.onActivityResult 以 what=1 转来，
 * UploadImgDialog 的上传按钮以 what=3 送来配图文字。
 */
public class PhotoList extends BaseActivity implements ImageSelectListenerAsy, UploadUtil.OnUploadProcessListener {
	/**
	 * Static so other pages can post to it. It is null before onCreate and after onDestroy, so
	 * senders must check it.
	 */
	public static Handler handler;
	Context con;
	private ListView listView;
	private PhotoAdapter adapter;
	private List<JSONObject> photos = new ArrayList<JSONObject>();
	private CameraHandler cameraHandler;
	private String imgPath;
	private String getPhoto = "http://server.example/index.php?m=qiandao&a=getPhotolist&sessionid=";
	private String uploadPhoto = "http://server.example/index.php?m=qiandao&a=uploadPhoto";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photolist);
		con = this;
		listView = (ListView) findViewById(R.id.lv_photo_album);
		listView.setEmptyView(findViewById(R.id.empty_tv));
		adapter = new PhotoAdapter();
		listView.setAdapter(adapter);
		// 取图请求由宿主页发出，结果回到 QDZonePage.onActivityResult
		cameraHandler = new CameraHandler(getParent());
		cameraHandler.setImageSelectListenerAsy(this);
		findViewById(R.id.addphoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddDialog();
			}
		});
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// For what 1, arg1, arg2 and obj are passed to dispatchCamera as given. For what
				// 3, obj is the caption string.
				switch (msg.what) {
				case 1:
					cameraHandler.dispatchCamera(msg.arg1, msg.arg2, (Intent) msg.obj);
					break;
				case 3:
					upload((String) msg.obj);
					break;
				default:
					break;
				}
			}
		};
		getphotolist();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void showAddDialog() {
		// Dialogs and toasts use the host from getParent(), because this page is embedded in
		// QDZonePage.
		final AlertDialog dlg = new AlertDialog.Builder(getParent()).create();
		dlg.show();
		Window window = dlg.getWindow();
		// The content is set after show(), because show() builds the dialog's own layout and would
		// replace it.
		window.setContentView(R.layout.dialog_upimg);
		TextView title = (TextView) window.findViewById(R.id.yq_title);
		title.setText("给爱情相册添一张照片吧！");
		TextView ok = (TextView) window.findViewById(R.id.yes_btn);
		ok.setText("拍照");
		ok.setVisibility(View.VISIBLE);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both choices crop before returning; the resulting file arrives in onSelectedAsy.
				cameraHandler.setCameraOptions(CameraOptions.creatOptions(OpenType.OPEN_CAMERA_CROP));
				cameraHandler.start();
				dlg.dismiss();
			}
		});
		TextView no = (TextView) window.findViewById(R.id.no_btn);
		no.setText("相册");
		no.setVisibility(View.VISIBLE);
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cameraHandler.setCameraOptions(CameraOptions.creatOptions(OpenType.OPEN_GALLERY_CROP));
				cameraHandler.start();
				dlg.dismiss();
			}
		});
		ImageView close = (ImageView) window.findViewById(R.id.close_btn);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	/** 取到图片：预览并输入配图文字 */
	@Override
	public void onSelectedAsy(String filePath) {
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		if (bitmap == null) {
			ToastUtil.show(getParent(), "读取图片失败！");
			return;
		}
		// imgPath only changes when the file decodes, so an unreadable pick keeps the earlier
		// image for upload.
		imgPath = filePath;
		new UploadImgDialog(getParent(), bitmap);
	}

	@Override
	public void onSelectedAsy(List<ImageItem> lists) {
	}

	private void upload(String content) {
		if (imgPath == null) {
			return;
		}
		ProgressDialogUtil.showProgress(getParent(), "正在上传...");
		// The shared uploader's listener is pointed at this page on every upload.
		UploadUtil.getInstance().setOnUploadProcessListener(this);
		final Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid", String.valueOf(QD_User_Data.getInstance().session_id));
		params.put("content", content);
		// Copied into a final local, so the thread uploads the path chosen now even if another
		// pick arrives.
		final String path = imgPath;
		new Thread() {
			public void run() {
				// Runs off the main thread; the result comes back through onUploadDone.
				UploadUtil.getInstance().uploadFile(path, "uploadfile", uploadPhoto, params);
			}
		}.start();
	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		ProgressDialogUtil.dismiss();
		try {
			JSONObject json = new JSONObject(message);
			if (json.getInt("status") == 1) {
				ToastUtil.show(getParent(), "上传成功！");
				getphotolist();
			} else {
				ToastUtil.show(getParent(), json.optString("info", "上传失败！"));
			}
		} catch (JSONException e) {
			// A reply that is not JSON is reported as a network problem.
			e.printStackTrace();
			ToastUtil.show(getParent(), "主人，当前网络好像出问题喽！");
		}
	}

	@Override
	public void onUploadProcess(int uploadSize) {
	}

	@Override
	public void initUpload(int fileSize) {
	}

	private void getphotolist() {
		FinalHttp fh = new FinalHttp();
		fh.get(getPhoto + QD_User_Data.getInstance().session_id, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("photolist:" + t);
				try {
					JSONObject json = new JSONObject(t.toString());
					// Only status 1 changes anything: the total goes to loverptosum and the list
					// is replaced, not appended. Any other status leaves the list as it was.
					if (json.getInt("status") == 1) {
						JSONObject data = json.getJSONObject("data");
						QD_User_Data.getInstance().loverptosum = data.getInt("count");
						JSONArray list = data.getJSONArray("list");
						photos.clear();
						for (int i = 0; i < list.length(); i++) {
							photos.add(list.getJSONObject(i));
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(getParent(), "主人，当前网络好像出问题喽！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler = null;
	}

	/** 一行：照片，下面是谁、什么时候和配图文字 */
	private class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows hold the image as child 0 and the text as child 1; recycled rows are read
			// by that order.
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = new LinearLayout(con);
				row.setOrientation(LinearLayout.VERTICAL);
				row.setPadding(Tools.getPx(10), Tools.getPx(10), Tools.getPx(10), Tools.getPx(10));
				ImageView img = new ImageView(con);
				img.setAdjustViewBounds(true);
				row.addView(img, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				row.addView(new TextView(con));
			}
			JSONObject ph = photos.get(position);
			ImageView img = (ImageView) row.getChildAt(0);
			// Cleared first so a recycled row does not show the previous photo while the new one
			// loads.
			img.setImageDrawable(null);
			Tools.getBitmap(con, ph.optString("url"), img);
			((TextView) row.getChildAt(1)).setText(ph.optString("username") + "  " + ph.optString("time")
					+ "\n" + ph.optString("content"));
			return row;
		}
	}
}
