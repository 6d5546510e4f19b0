package com.welvinor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talrotix.aqqd.R;
import com.welvinor.base.BaseActivity;
import com.welvinor.util.ProgressDialogUtil;
import com.welvinor.util.QD_User_Data;
import com.welvinor.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复另一半的情书：收到 extra "id"（情书 id），回复成功后 setResult(10) 带回 "id" 和 "content"。
 */
public class DianPingActivity extends BaseActivity {
	Context con;
	private String qsid;
	private EditText dp_con;
	private String dianping = "http://server.example/index.php?m=qiandao&a=dianping";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dianping_view);
		con = this;
		// Id of the letter being answered; it is sent back unchanged in the result.
		qsid = getIntent().getStringExtra("id");
		dp_con = (EditText) findViewById(R.id.dp_con);
		findViewById(R.id.retalk_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.dp_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendcontent();
			}
		});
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

	private void sendcontent() {
		// The trimmed text is what gets sent and returned; whitespace-only input sends nothing.
		final String content = dp_con.getText().toString().trim();
		if ("".equals(content)) {
			ToastUtil.show(con, "写点什么再回复Ta吧！");
			return;
		}
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("sessionid", QD_User_Data.getInstance().session_id);
		params.put("id", qsid);
		params.put("content", content);
		fh.post(dianping, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ProgressDialogUtil.dismiss();
				System.out.println("dianping:" + t);
				try {
					JSONObject json = new JSONObject(t.toString());
					// Status 1 means success: result code 10 carries the id and the text that was
					// sent.
					if (json.getInt("status") == 1) {
						Intent intent = new Intent();
						intent.putExtra("id", qsid);
						intent.putExtra("content", content);
						setResult(10, intent);
						finish();
					} else {
						ToastUtil.show(con, json.optString("info", "回复失败，请稍后重试！"));
					}
				} catch (JSONException e) {
					// A reply that is not JSON is only logged, and the page stays open with the
					// dialog already dismissed.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ProgressDialogUtil.dismiss();
				Toast.makeText(con, "主人，当前网络好像出问题喽！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart() {
				super.onStart();
				ProgressDialogUtil.showProgress(con, "正在回复...");
			}
		});
	}
}
