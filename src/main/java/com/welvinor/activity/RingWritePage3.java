package com.welvinor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotix.aqqd.R;
import com.welvinor.util.QD_User_Data;
import com.welvinor.util.StringUtil;
import com.welvinor.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 爱情签到
 */
@SuppressLint("NewApi")
public class RingWritePage3 extends Activity {
	Context con;
	Button btn;
	NfcAdapter nfcAdapter;
	PendingIntent mNfcPendingIntent;
	private IntentFilter[] mFilters;
	private String[][] mTechLists;
	private String mText;

	Handler handler;
	private Button mJumpTagBtn;
	private boolean mWriteMode = false;
	String str1;
	String str2;
	private boolean isFirst = true;
	private String nfcid = "";

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ring_write);
		con = this;
		Intent intent = getIntent();
		mText = intent.getStringExtra("url");

		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// 检查手机是否支持NFC功能
		if (nfcAdapter == null) {
			ToastUtil.show(this, "设备不支持NFC！");
			finish();

		} else {
			// 判断是否打开NFC
			if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
				ShowSetNFCDialog();
			}
			mNfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

			IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
			ndef.addCategory("*/*");
			mFilters = new IntentFilter[] { ndef };

			mTechLists = new String[][] { new String[] { MifareClassic.class.getName() }, new String[] { NfcA.class.getName() }, new String[] { NfcB.class.getName() },
					new String[] { NfcF.class.getName() } };

			ImageView back = (ImageView) findViewById(R.id.xmw_back);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			TextView ring_help = (TextView) findViewById(R.id.ring_help);
			ring_help.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(RingWritePage3.this, RingHelp.class);
					startActivity(i);
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		nfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("resummmmmmmme!");
		nfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mFilters, mTechLists);
		// 当作为应用程序前台运行时开启监听
		if (isFirst) {
			if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(getIntent().getAction())) {
				String result = processIntent(getIntent());
				System.out.println("result::" + result);
			}
			isFirst = false;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {

			Tag tagg = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			byte[] bs = tagg.getId();
			System.out.println("tagg:" + StringUtil.ByteArrayToHexString(bs));
			nfcid =StringUtil.ByteArrayToHexString(bs);
			writeTAG(getMessage(), tagg);

		} else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {

			Tag tagg = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			writeTag(tagg);
		}
	}

	// 写tag
	boolean writeTag(Tag tag) {
		System.out.println("tag !!!");
		NdefMessage message = new NdefMessage(new NdefRecord[] { createRecord() });

		boolean isWrite = false;
		try {
			Ndef ndef = Ndef.get(tag);
			if (ndef != null) { // 如果tag已经被NDEF格式化,则直接写数据
				ndef.connect();
				if (!ndef.isWritable()) {
					ToastUtil.show(con, "标签属性为只读！");
				} else {
					ndef.writeNdefMessage(message);
					ToastUtil.show(con, "写入数据成功.");
					isWrite = true;
					System.out.println("nfcid::::::::"+nfcid);
					SharedPreferences sp=getSharedPreferences(QD_User_Data.getInstance().CONFIG, MODE_PRIVATE);
					sp.edit().putString("nfcid", nfcid).commit();
					
					
					KillMe();
				}
				ndef.close();

			} else {

				NdefFormatable format = NdefFormatable.get(tag);
				if (format != null) {
					try {
						format.connect();
						format.format(message);
						ToastUtil.show(con, "格式化标签并且写数据！");
						isWrite = true;
					} catch (IOException e) {
						ToastUtil.show(con, "格式化标签失败！");
					} finally {
						format.close();
					}
				} else {
					ToastUtil.show(con, "标签不支持ndef格式！");
				}
			}
		} catch (Exception e) {
			ToastUtil.show(con, "写入数据失败");
		}
		return isWrite;

	}

	private NdefRecord createRecord() {

		return new NdefRecord(NdefRecord.TNF_ABSOLUTE_URI, mText.getBytes(Charset.forName("US-ASCII")), new byte[0], new byte[0]);
	}

	@SuppressLint("NewApi")
	private String processIntent(Intent intent) {
		Parcelable[] rawmsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

		NdefMessage msg = (NdefMessage) rawmsgs[0];

		NdefRecord[] records = msg.getRecords();
		return new String(records[0].getPayload());
	}

	// 关闭此界面。
	public void KillMe() {
		finish();
	}

	private NdefMessage getMessage() {
		String text = "com.tencent.tmgp.cxhgame"; // 包名

		// 构造一个Record
		NdefRecord textrecord = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "text/qindi".getBytes(), new byte[0], text.getBytes());

		// 封装成message
		return new NdefMessage(new NdefRecord[] { textrecord });
	}
	

	
	private void writeTAG(NdefMessage message, Tag tag){
	    int maxsize = 0;
	    if (message != null && tag != null) { 
	        maxsize = message.toByteArray().length;
	        Ndef ndef = Ndef.get(tag);
	        if (ndef != null) {
	            try {
	                ndef.connect();
	                if (!ndef.isWritable()) {
	                    ToastUtil.show(this, "tag不允许写...");
	                    return;
	                }else if(ndef.getMaxSize() < maxsize){
	                	ToastUtil.show(this, "容量超出");
	                }else{
	                    ndef.writeNdefMessage(message);
	                    ToastUtil.show(this, "隐藏成功,《爱情签到》图标会在10秒后隐藏！");
	                    
	                    System.out.println("nfcid::::::::"+nfcid);
	                    SharedPreferences sp=getSharedPreferences(QD_User_Data.getInstance().CONFIG, MODE_PRIVATE);
	                    sp.edit().putString("nfcid", nfcid).commit();
	                    
	                    PackageManager packageManager = getPackageManager();
	                    ComponentName componentName = new ComponentName(this, NFCActivity.class);
	                    System.out.println("package::::::::"+componentName.getPackageName());
	                    packageManager.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	                    finish();

	                }

	            } catch (IOException e) {
	                ToastUtil.show(this, "写入失败...");
	                e.printStackTrace();
	            } catch (FormatException e) {
	                ToastUtil.show(this, "写入失败...");
	                e.printStackTrace();
	            } finally {
	                try {
	                    ndef.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }

	        } else {
	            NdefFormatable format = NdefFormatable.get(tag);
	            try {
	                if (format != null) {                
	                    format.connect();
	                    format.format(message);                       
	                    ToastUtil.show(this, "格式化tag，并且写入message...");
	                } else {
	                    ToastUtil.show(this, "tag不支持NDEF....");
	                }
	            } catch (FormatException e) {
	                ToastUtil.show(this, "格式化失败...");
	                e.printStackTrace();
	            } catch (IOException e) {
	                ToastUtil.show(this, "格式化失败...");
	                e.printStackTrace();
	            } finally {
	                try {
	                    if (format != null) format.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }

	        }
	    }
	}

	public void ShowSetNFCDialog()// --------没有打开NFC功能
	{

		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 好像必须在 show ....后面
		window.setContentView(R.layout.dialog_displayapp);
		TextView yq_tv = (TextView) window.findViewById(R.id.yq_title_tv);
		yq_tv.setText("当前没有打开NFC功能，是否立即设置开启？");

		TextView ok = (TextView) window.findViewById(R.id.yes_btn);
		ok.setText("设置");
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 转到NFC设置界面
				startActivity(new Intent(android.provider.Settings.ACTION_NFC_SETTINGS));
				dlg.dismiss();
			}
		});
		ok.setVisibility(View.VISIBLE);
		TextView not = (TextView) window.findViewById(R.id.no_btn);
		not.setVisibility(View.GONE);
		ImageView close = (ImageView) window.findViewById(R.id.close_btn);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

	}

}
