package com.welvinor.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotix.aqqd.R;
import com.welvinor.adapter.GiftAdapter;
import com.welvinor.base.BaseActivity;
import com.welvinor.bean.Gift;
import com.welvinor.bean.GiftTable;
import com.welvinor.util.ProgressDialogUtil;
import com.welvinor.util.QD_User_Data;
import com.welvinor.util.ToastUtil;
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
 * Shows one fixed group, 成长勋章, and every medal from the server is appended to that group's gift
 * list.
 */
public class GiftList extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
    Context con;
	private GiftAdapter jiluadapter;
	private XListView listView;
	Handler handler;
	SharedPreferences sp;
	private List<GiftTable> qdlist = new ArrayList<GiftTable>();
	private String getQDLog = "http://qd-server.example/index.php?m=qiandao&a=getmedallist&sessionid=";
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_page);
		con = this;
		sp = getSharedPreferences(QD_User_Data.getInstance().CONFIG, MODE_PRIVATE);
		listView = (XListView) findViewById(R.id.giftlist);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		TextView empty_tv = (TextView) findViewById(R.id.empty_tv);
		listView.setEmptyView(empty_tv);
		jiluadapter = new GiftAdapter(this);
		// The single group is created before the request, so qdlist.get(0) in initData always
		// exists.
		GiftTable gt = new GiftTable();
		gt.setId(1);
		gt.setName("成长勋章");
		qdlist.add(gt);
		jiluadapter.setList(qdlist);
		listView.setAdapter(jiluadapter);
		// mainindex is still 1 while the first response is parsed, because it is incremented only
		// after initData returns. The error path in initData relies on this to tell the first load
		// from later ones.
		mainindex = 1;
		initView();
		ImageView back = (ImageView) findViewById(R.id.xmw_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	public void initView() {
		getqiandaolist(0);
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
	private void getqiandaolist(int pageindex) {
		FinalHttp fh = new FinalHttp();
		fh.get(getQDLog + QD_User_Data.getInstance().session_id, new AjaxCallBack<Object>() {
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// The footer is reset at start, on success and on failure, so it never stays in a
				// loading state.
				listView.stopLoadMore();
				System.out.println("ttttt:" + t);
				ProgressDialogUtil.dismiss();
				try {
					JSONObject json = new JSONObject(t.toString());
					if (json.getInt("status") == 1) {

						String arraystr = json.getString("data");
						initData(arraystr);
						mainindex++;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				listView.stopLoadMore();
				ProgressDialogUtil.dismiss();
				Toast.makeText(GiftList.this, "主人，当前网络好像出问题喽！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart() {
				super.onStart();
				listView.stopLoadMore();
				ProgressDialogUtil.showProgress(GiftList.this, "正在拉取数据...");
			}
		});
	}
	public void initData(String arraystr){
		System.out.println("arraystr:"+arraystr);
		try{
		    String xz15 = "";
			JSONArray jsarray = new JSONArray(arraystr);
			for (int i = 0; i < jsarray.length(); i++) {
				Gift temqd = new Gift();
				JSONObject obj = jsarray.getJSONObject(i);
				temqd.setId(obj.optInt("id"));
				temqd.setPicurl(obj.optString("icon"));
				temqd.setPicurl_hui(obj.optString("icon2"));
				temqd.setType(obj.optInt("num"));
				// A missing describea, describeb or content throws and stops the loop. Medals
				// already appended stay in the list. Missing id, icon or num fall back to 0 or "".
				temqd.setDesa(obj.getString("describea"));
				temqd.setDesb(obj.getString("describeb"));
				temqd.setName(obj.getString("content"));
				System.out.println("gift id:"+temqd.getId());
				qdlist.get(0).getGifts().add(temqd);
				// Position 14 is the 15th medal. A response with fewer than 15 entries leaves xz15
				// empty, and then no popup is shown.
				if(i==14)
					xz15 = temqd.getPicurl();
			}
			
			jiluadapter.notifyDataSetChanged();
			// show the 15th medal once, remembered in preferences
			if(sp.getInt("xz15", 0) == 0&& !"".equalsIgnoreCase(xz15)){
				showGetQQ(xz15);
		    	// commit writes synchronously, so the flag is stored before this method returns.
		    	sp.edit().putInt("xz15", 1).commit();
			}
		}catch(Exception e){
			e.printStackTrace();
			if(mainindex != 1){
				// The toast is posted to this thread's looper, so it appears only after the
				// current callback has finished.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						ToastUtil.show(con, "没有更多了！");
						
					}
				});
			}else{
				listView.setPullLoadEnable(false);
			}
		}
	}
	@Override
	public void onRefresh() {
	}
	/**
	 * Starts at 0, but onCreate sets it to 1 before the first request is sent.
	 */
	private int mainindex = 0;
	@Override
	public void onLoadMore() {
		System.out.println("mainindex:"+mainindex);
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		System.out.println("index:"+arg2);
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Returning true consumes the long press, so no further handling follows it.
		return true;
	}
}
