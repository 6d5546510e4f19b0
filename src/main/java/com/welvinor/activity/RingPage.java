/*
 * Settings page for the ring feature, with three parts. On first visit a guide overlay is shown
 * until either guide button stores "jz_yindao" = 1 in preferences. The checkbox mirrors whether
 * the NFCActivity component is disabled and is re-synced from PackageManager in onResume. Checking
 * it while the component is enabled opens a warning dialog whose confirm button leads to
 * RingWritePage3; unchecking it resets the component to its default state. The next button posts
 * the two text fields to the server and, on success, opens RingWritePage with the returned page
 * id.
 */
package com.welvinor.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotix.aqqd.R;
import com.welvinor.base.BaseActivity;
import com.welvinor.util.ProgressDialogUtil;
import com.welvinor.util.QD_User_Data;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RingPage extends BaseActivity {
	Context con;
	Handler handler;
	Button btn;
	String str1;
	String str2;
	EditText et1;
	EditText et2;
	CheckBox checkbox;
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ring_layout);
		con = this;
		
		final SharedPreferences sp = getSharedPreferences(
				QD_User_Data.getInstance().CONFIG, Context.MODE_PRIVATE);
		// 0 (the default) means the guide has not been dismissed; both guide buttons write 1.
		int hasyindao = sp.getInt("jz_yindao", 0);

		final RelativeLayout yindaopage = (RelativeLayout) findViewById(R.id.yindao);

		if (hasyindao == 0) {
			yindaopage.setVisibility(View.VISIBLE);
		} else {
			yindaopage.setVisibility(View.GONE);
		}

		LinearLayout jz_back = (LinearLayout) findViewById(R.id.xmw_back);
		jz_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		Button no_ring = (Button) findViewById(R.id.no_ring);
		Button has_ring = (Button) findViewById(R.id.has_ring);

		no_ring.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// commit() writes the flag synchronously, so the guide stays hidden on later
				// visits. has_ring below does the same.
				sp.edit().putInt("jz_yindao", 1).commit();
				yindaopage.setVisibility(View.GONE);
			}
		});

		has_ring.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sp.edit().putInt("jz_yindao", 1).commit();
				yindaopage.setVisibility(View.GONE);
			}
		});

		et1 = (EditText) findViewById(R.id.sa_edit);
		et2 = (EditText) findViewById(R.id.sa_edit2);
		btn = (Button) findViewById(R.id.sa_next);
		checkbox = (CheckBox) findViewById(R.id.sa_check);

		
		final PackageManager packageManager = this.getPackageManager();
		
		// the checkbox is checked while the launcher component is disabled
		final ComponentName componentName = new ComponentName(this, NFCActivity.class);
		int res = packageManager.getComponentEnabledSetting(componentName);
		// The checked state is set before the listener is attached, so this initial sync triggers
		// no dialog or component change.
		if (res == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || res == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
        {
			checkbox.setChecked(false);
        }
		else
        {
			checkbox.setChecked(true);
        }
				
		checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final PackageManager packageManager = RingPage.this.getPackageManager();
				final ComponentName componentName = new ComponentName(RingPage.this, NFCActivity.class);

				// The component state is read again at change time rather than taken from the
				// value read in onCreate.
				int res = packageManager.getComponentEnabledSetting(componentName);

				// Both conditions are needed: if the component is already disabled, for example
				// after onResume checked the box to match, checking triggers nothing.
				if (isChecked && (res == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || res == PackageManager.COMPONENT_ENABLED_STATE_ENABLED))
		        {
					System.out.println("图标是显示状态!");	
					
					final AlertDialog dlg = new AlertDialog.Builder(RingPage.this).create();
					dlg.show();
					Window window = dlg.getWindow();
					window.setContentView(R.layout.dialog_displayapp);
					
					TextView yq_title_tv = (TextView) window.findViewById(R.id.yq_title_tv);
					yq_title_tv.setText("隐藏图标后必须要用指定的极爱戒指才能打开《爱情签到》，你确定这样做吗？");
					
					
					TextView ok = (TextView) window.findViewById(R.id.yes_btn);
					ok.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Confirming does not change the component here; it only opens
							// RingWritePage3. If the dialog is closed instead, the box stays
							// checked with the component enabled until onResume re-syncs it.
							Intent i = new Intent(RingPage.this,RingWritePage3.class);
							RingPage.this.startActivity(i);
							
							dlg.dismiss();
						}
					});
					ok.setVisibility(View.VISIBLE);
					TextView no = (TextView) window.findViewById(R.id.no_btn);
					no.setVisibility(View.GONE);

					ImageView close = (ImageView) window.findViewById(R.id.close_btn);
					close.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dlg.dismiss();
						}
					});
		        }
		        else if (!isChecked)
		        {
		        	System.out.println("图标是隐藏状态!");
					// DEFAULT restores the enabled state declared in the manifest; DONT_KILL_APP
					// keeps the app's process running after the change.
					packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,PackageManager.DONT_KILL_APP);
		        }
				
				
			}
		});
		 		
		btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				str1 = et1.getText().toString();
				str2 = et2.getText().toString();

				// The request sends et1's text as toname and et2's text as wish.
				CreatePage(1, "张三", str1, str2);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		final PackageManager packageManager = this.getPackageManager();
		final ComponentName componentName = new ComponentName(this, NFCActivity.class);
		int res = packageManager.getComponentEnabledSetting(componentName);
		// Re-syncs after returning from RingWritePage3 or elsewhere. A change here fires the
		// listener: unchecking re-applies DEFAULT, and checking finds the component disabled, so
		// neither branch runs.
		if (res == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || res == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
        {
			checkbox.setChecked(false);
        }
		else
        {
			checkbox.setChecked(true);
        }
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void CreatePage(int id, String myname, String taname, String wish) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		System.out.println("userid:" + QD_User_Data.getInstance().user_id);
		// The sender is the logged-in user's id.
		params.put("fromid", QD_User_Data.getInstance().user_id);
		params.put("toname", taname);
		params.put("wish", wish);

		fh.post("http://server.example/index.php?m=zmmm&a=wish", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.println("pagetttt:" + t);
						ProgressDialogUtil.dismiss();

						JSONObject aj;
						try {
							aj = new JSONObject(t.toString());
							// A missing status reads as 0 and takes the else branch, which toasts
							// the server's info text, or an empty string if info is absent.
							if (aj.optInt("status", 0) == 1) {
								// The new page's id, or 0 if data is absent. This activity
								// finishes after starting RingWritePage, so Back does not return
								// here.
								int id = aj.optInt("data", 0);
								System.out.println("pageid:" + id);
								Intent intent = new Intent();
								intent.putExtra("pageid", id);
								intent.setClass(RingPage.this, RingWritePage.class);
								startActivity1(intent);
								RingPage.this.finish();
							} else {
								System.out.println("info:"
										+ aj.optString("info", ""));
								Toast.makeText(RingPage.this,
										"" + aj.optString("info", ""),
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							// A reply that is not valid JSON produces the same toast as a network
							// failure.
							e.printStackTrace();
							Toast.makeText(RingPage.this, "主人，当前网络好像出问题喽！",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						ProgressDialogUtil.dismiss();
						Toast.makeText(RingPage.this, "主人，当前网络好像出问题喽！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onStart() {
						super.onStart();
						ProgressDialogUtil.showProgress(RingPage.this,
								"正在拉取数据...");
					}
				});

	}

}
