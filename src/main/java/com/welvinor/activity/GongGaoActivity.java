package com.welvinor.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotix.aqqd.R;
import com.welvinor.adapter.GongGaoAdapter;
import com.welvinor.base.BaseActivity;
import com.welvinor.base.GongGao;
import com.welvinor.bean.Found;
import com.welvinor.util.ProgressDialogUtil;
import com.welvinor.util.QD_User_Data;
import com.umeng.analytics.MobclickAgent;
import com.misavio.view.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the lover announcements. The list is fetched once per creation, in onCreate, not again on
 * resume.
 */
public class GongGaoActivity extends BaseActivity{
    Context con;
	private GongGaoAdapter jiluadapter;
	private XListView listView;
	Handler handler;
	private String getQDLog = "http://qd-server.example/index.php?m=qiandao&a=loverGonggao&sessionid=",getMMNum = "http://qd-server.example/index.php?m=qiandao&a=messageCount&sessionid=";
	private List<GongGao> gglist = new ArrayList<GongGao>();
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gonggaolist);
		con = this;
		TextView back = (TextView) findViewById(R.id.xmw_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		handler = creatHander();
	    listView = (XListView) findViewById(android.R.id.list);
	    listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		// This later false call overrides the true above, so pull-to-load stays off.
		listView.setPullLoadEnable(false);
		jiluadapter = new GongGaoAdapter(this,handler);
		jiluadapter.setList(gglist);
		listView.setAdapter(jiluadapter);
		getgonggaolist();
	}
	public void initView() {
		
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		dismissDialog();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private void getgonggaolist() {
		FinalHttp fh = new FinalHttp();
		fh.get(getQDLog + QD_User_Data.getInstance().session_id, new AjaxCallBack<Object>() {
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("tt:"+t);
				ProgressDialogUtil.dismiss();
				try {
					JSONObject json = new JSONObject(t.toString());
					if (json.getInt("status") == 1) {

						// The data object holds both the unread count and the announcement list.
						JSONObject arraystr = json.getJSONObject("data");
						
						int messagetag = arraystr.getInt("count");
						// Items are appended to gglist, which is never cleared.
						JSONArray jsonarray = arraystr.getJSONArray("list");
						for(int i=0;i<jsonarray.length();i++){
							JSONObject jsonobj = jsonarray.getJSONObject(i);
							GongGao gg = new GongGao();
							// All five fields are required. A missing field throws, which skips
							// the unread update and the adapter refresh, while items already
							// appended stay in gglist.
							gg.setId(jsonobj.getInt("id"));
							gg.setContent(jsonobj.getString("content"));
							gg.setUrl(jsonobj.getString("url"));
							gg.setTime(jsonobj.getString("time"));
							gg.setGgimg(jsonobj.getString("imgurl"));
							gglist.add(gg);
						}
						
						// Uses the same rule as FoundActivity: the count is stored on the first
						// foundlist entry with id 2.
						for(Found fd:QD_User_Data.getInstance().foundlist){
							if(fd.getId() == 2){
								fd.setUnread(messagetag);
								break;
							}
						}
						
						if(jiluadapter!=null)
						jiluadapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ProgressDialogUtil.dismiss();
				Toast.makeText(GongGaoActivity.this, "主人，当前网络好像出问题喽！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart() {
				super.onStart();
				ProgressDialogUtil.showProgress(GongGaoActivity.this, "正在拉取数据...");
			}
		});
	}
	/**
	 * Every message is dropped. The handler exists only because the adapter's constructor takes
	 * one.
	 */
	public Handler creatHander() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				default:
					return;
				}
			}
		};
	}
}
