package com.zc.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.welvinor.base.BaseActivity;
import com.welvinor.util.QD_User_Data;
import com.zc.type.OpenType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 拍照或从相册选图，按选项裁剪，结果保存为 JPEG 后把文件路径交给 ImageSelectListenerAsy。
 * 由持有它的 Activity 在 onActivityResult 中调用 dispatchCamera。
 */
public class CameraHandler {

	// 与 MainPage 自己的请求码（1~9、90）错开
	private static final int REQUEST_CAMERA = 1001;
	private static final int REQUEST_GALLERY = 1002;
	private static final int REQUEST_CROP = 1003;
	private static final int MAX_SIDE = 1280;// 不裁剪时的最大边长

	private final Activity activity;
	private ImageSelectListenerAsy listener;
	/**
	 * Starts with DefaultOptions.OPEN_TYPE and the default crop until setCameraOptions replaces
	 * it.
	 */
	private CameraOptions options = CameraOptions.creatOptions(DefaultOptions.OPEN_TYPE);
	private Uri source;// 待裁剪的图片

	public CameraHandler(Activity activity) {
		this.activity = activity;
	}

	public void setImageSelectListenerAsy(ImageSelectListenerAsy listener) {
		this.listener = listener;
	}

	public void setCameraOptions(CameraOptions options) {
		this.options = options;
	}

	private static File sdFile(String path) {
		// Only the file name of path is kept. The file always sits at the root of external
		// storage.
		return new File(Environment.getExternalStorageDirectory(), new File(path).getName());
	}

	private boolean isCrop() {
		// OPEN_CAMERA_CROP and OPEN_GALLERY_CROP both crop. Only OPEN_CAMERA skips cropping.
		return options.openType != OpenType.OPEN_CAMERA;
	}

	public void start() {
		Intent intent;
		int code;
		if (options.openType == OpenType.OPEN_GALLERY_CROP) {
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			code = REQUEST_GALLERY;
		} else {
			File photo = sdFile(DefaultOptions.FILE_URI);
			photo.getParentFile().mkdirs();
			// Removes the previous photo, so an old file is not taken for the new one.
			photo.delete();
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
			code = REQUEST_CAMERA;
		}
		launch(intent, code);
	}

	private void launch(Intent intent, int code) {
		try {
			// 应用内跳转，返回时不弹出锁屏
			if (activity instanceof BaseActivity) {
				((BaseActivity) activity).startActivityForResult1(intent, code);
			} else {
				activity.startActivityForResult(intent, code);
			}
		} catch (ActivityNotFoundException e) {
			// When no crop activity exists, cropping happens in-process from source and the result
			// is delivered at once.
			if (code == REQUEST_CROP) {
				deliver(cropLocally(source));
			} else {
				Toast.makeText(activity, "缺少系统库！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void dispatchCamera(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results return with no callback and no toast.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CAMERA: {
			// The camera writes to EXTRA_OUTPUT, so the photo is read from that file, not from
			// data.
			Uri uri = Uri.fromFile(sdFile(DefaultOptions.FILE_URI));
			if (isCrop()) {
				startCrop(uri);
			} else {
				deliver(decode(uri, MAX_SIDE));
			}
			break;
		}
		case REQUEST_GALLERY:
			if (data != null && data.getData() != null) {
				startCrop(data.getData());
			}
			break;
		case REQUEST_CROP: {
			File out = sdFile(DefaultOptions.TEMP_FILE);
			// Uses the file written to EXTRA_OUTPUT first, then a "data" extra, then a local
			// centre crop.
			Bitmap bitmap = out.exists() ? BitmapFactory.decodeFile(out.getPath()) : null;
			if (bitmap == null && data != null && data.getExtras() != null) {
				bitmap = data.getExtras().getParcelable("data");
			}
			if (bitmap == null) {
				// 裁剪程序没有给出结果时自己按比例裁剪
				bitmap = cropLocally(source);
			}
			// fit scales any of these results to outputX x outputY.
			deliver(fit(bitmap));
			break;
		}
		}
	}

	private void startCrop(Uri uri) {
		source = uri;
		// 裁剪页返回后的第一次 onResume 不算离开应用（同 MainPage 的剪切流程）
		QD_User_Data.getInstance().isjianqie = true;
		QD_User_Data.getInstance().isjianqie1 = true;
		CropBuilder crop = options.cropBuilder;
		// Removes the old output, so the exists() check after cropping sees only this crop's file.
		File out = sdFile(DefaultOptions.TEMP_FILE);
		out.delete();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", crop.aspectX);
		intent.putExtra("aspectY", crop.aspectY);
		intent.putExtra("outputX", crop.outputX);
		intent.putExtra("outputY", crop.outputY);
		intent.putExtra("scale", true);
		// The result goes to the output file rather than back through the intent.
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		launch(intent, REQUEST_CROP);
	}

	/** 读取图片，按 2 的幂缩小到最大边不超过 maxSide */
	private Bitmap decode(Uri uri, int maxSide) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			InputStream in = activity.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			opts.inSampleSize = 1;
			// Doubles the sample size while halving again stays at or above maxSide. E.g. a 4000
			// px side with maxSide 1280 gives 2000 (≥1280), so 2. Then 1000 (<1280), so it stops
			// at 2 and decodes 2000 px.
			while (Math.max(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= maxSide) {
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
			in = activity.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 按裁剪比例从中间截取 */
	private Bitmap cropLocally(Uri uri) {
		CropBuilder crop = options.cropBuilder;
		// Decodes to roughly twice the output size, so the centre crop still has enough pixels
		// before fit scales it down.
		Bitmap src = decode(uri, Math.max(crop.outputX, crop.outputY) * 2);
		if (src == null) {
			return null;
		}
		int w = src.getWidth(), h = src.getHeight();
		// Compares ratios by cross-multiplying. Too wide trims width, otherwise height is trimmed.
		// E.g. 1000x600 at 1:1 becomes 600x600 taken from x=200.
		if (w * crop.aspectY > h * crop.aspectX) {
			w = h * crop.aspectX / crop.aspectY;
		} else {
			h = w * crop.aspectY / crop.aspectX;
		}
		// Sizes are kept at least 1 because createBitmap rejects a zero width or height.
		return fit(Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2,
				Math.max(1, w), Math.max(1, h)));
	}

	/** 缩放到裁剪的输出尺寸 */
	private Bitmap fit(Bitmap bitmap) {
		CropBuilder crop = options.cropBuilder;
		// A bitmap already at the output size is returned as is, without a copy.
		if (bitmap == null || (bitmap.getWidth() == crop.outputX && bitmap.getHeight() == crop.outputY)) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, crop.outputX, crop.outputY, true);
	}

	/** 保存为 JPEG 并回调文件路径 */
	private void deliver(Bitmap bitmap) {
		if (bitmap == null) {
			Toast.makeText(activity, "读取图片失败！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Writes to the same TEMP_FILE as the crop output, so each delivery overwrites the last.
		// The listener gets the path, not the bitmap.
		File file = sdFile(DefaultOptions.TEMP_FILE);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "保存图片失败！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (listener != null) {
			listener.onSelectedAsy(file.getPath());
		}
	}
}
