package com.welvinor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotix.aqqd.R;
import com.welvinor.base.BaseActivity;
import com.welvinor.util.ProgressDialogUtil;
import com.welvinor.util.QD_User_Data;
import com.welvinor.util.ToastUtil;
import com.welvinor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoSurePage extends BaseActivity {
	Context con;
	TextView btn;

	Handler handler;
	int pageid =0;
	int xingbie=0;
	String xb = "boy";
	public String url="http://api.example/index.php?m=qiandao&a=confirmif";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_sure);
		con = this;

		//加载用户头像
		ImageView avatar = (ImageView) findViewById(R.id.uinfo_img);
		Tools.getBitmapHead(this, QD_User_Data.getInstance().user1.getPicurl(), avatar, QD_User_Data.getInstance().head_round);

		xb = this.getIntent().getStringExtra("xingbie");
		
		final EditText edit_tv = (EditText) findViewById(R.id.uinfo_name);
		System.out.println("share  name :"+QD_User_Data.getInstance().user_name);
		if(!"".equalsIgnoreCase(QD_User_Data.getInstance().user_name)){
			edit_tv.setHint(QD_User_Data.getInstance().user_name);
		}
		
		btn = (TextView) findViewById(R.id.ok_btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String name = edit_tv.getText().toString();
				if("".equalsIgnoreCase(name.trim())){//如果自己没有输入任何字符
					if("".equalsIgnoreCase(QD_User_Data.getInstance().user_name)){//如果当前手机没有保存呢称
						ToastUtil.show(UserInfoSurePage.this, "昵称不能为空哟～");
						return;
					}else{
						name = QD_User_Data.getInstance().user_name;
					}
				}
				
				System.out.println("xingbie:"+xb);
				getqiandaolist(name,xb);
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
	
	
	
	
	private void getqiandaolist(String name,String xb) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		System.out.println("name:"+name);
		params.put("username",name);
		params.put("sessionid", QD_User_Data.getInstance().session_id);
		params.put("gender", xb);
		fh.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("userinfo:" + t);

				ProgressDialogUtil.dismiss();

				try {
					JSONObject json = new JSONObject(t.toString());
					int status = json.getInt("status");
					if (status==1) {
						//如果传入后台成功。
						Intent i=new Intent(UserInfoSurePage.this,MainTabActivity.class);
						startActivity(i);
						UserInfoSurePage.this.finish();
					}else{
						
						new Handler().post(new Runnable() {
							
							@Override
							public void run() {
								ToastUtil.show(UserInfoSurePage.this, "提交失败！");
							}
						});
						
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(UserInfoSurePage.this, "提交失败！");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ProgressDialogUtil.dismiss();
				Toast.makeText(UserInfoSurePage.this, "主人，当前网络好像出问题喽！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart() {
				super.onStart();
				ProgressDialogUtil.showProgress(UserInfoSurePage.this, "正在拉取数据...");

			}
		});

	}
	
	
	
	
}
