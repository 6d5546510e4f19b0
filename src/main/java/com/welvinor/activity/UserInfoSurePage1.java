/*
 * Lets the user pick a gender by tapping one of two rows, then hands that choice to the next
 * user-info page. Each row listener writes xingbie and swaps the two dot images so only the tapped
 * row looks selected. The confirm button reads xingbie, refuses to continue while it is still -1,
 * and otherwise stores it in the shared QD_User_Data singleton before starting UserInfoSurePage
 * and finishing this screen.
 */
package com.welvinor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotix.aqqd.R;
import com.welvinor.base.BaseActivity;
import com.welvinor.util.QD_User_Data;
import com.welvinor.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 性别选择的页面
 */
public class UserInfoSurePage1 extends BaseActivity {
	TextView btn;
	Context con;
	Handler handler;
	int pageid=0;
	/**
	 * Stays -1 until a row is tapped, and -1 is the value the confirm button checks to block
	 * moving on.
	 */
	int xingbie=-1;    		//0:男   , 1：女
	public String url="http://api.example/index.php?m=qiandao&a=confirmif";
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_sure1);
		con=this;
		System.out.println("userinfo1:"+QD_User_Data.getInstance().user_name);

		final ImageView userinfo_boy=(ImageView) findViewById(R.id.userinfo_boy);
		final ImageView userinfo_girl=(ImageView) findViewById(R.id.userinfo_girl);
		LinearLayout boy_layout=(LinearLayout) findViewById(R.id.userinfo_boy_layout);
		boy_layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				xingbie=0;
				userinfo_boy.setImageResource(R.drawable.userinfo_dian_1);
				userinfo_girl.setImageResource(R.drawable.userinfo_dian_0);
			}

		});
		LinearLayout girl_layout=(LinearLayout) findViewById(R.id.userinfo_girl_layout);
		girl_layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				xingbie=1;
				userinfo_boy.setImageResource(R.drawable.userinfo_dian_0);
				userinfo_girl.setImageResource(R.drawable.userinfo_dian_1);
			}

		});

		btn=(TextView) findViewById(R.id.ok_btn);
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// No choice made yet, so a hint toast is shown and the page stays open.
				if(xingbie==-1){
					ToastUtil.show(UserInfoSurePage1.this, "请选择性别哟～");
				}else{
					String xb="boy";
					if(xingbie==0){
						xb="boy";
					}else{
						xb="girl";
					}
						// The number goes to the singleton while the extra carries the text form:
						// xingbie 1 gives sex=1 and the extra "girl".
						QD_User_Data.getInstance().sex=xingbie;
						Intent intent=new Intent();
						intent.setClass(UserInfoSurePage1.this, UserInfoSurePage.class);
						intent.putExtra("xingbie", xb);
						startActivity(intent);
						// finish() removes this page from the back stack, so pressing Back on the
						// next page does not return here.
						finish();

				}
			}

		});
	}

	@Override
	public void onResume(){
		super.onResume();
		// Each onResume report here is matched by the onPause report below, which brackets the
		// time this page is visible.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
