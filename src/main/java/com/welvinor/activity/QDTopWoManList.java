/*
 * Shows a paged ranking list of TopInfo rows loaded from the sign-in server for the `type` passed
 * in the intent, with a progress dialog during each request. onCreate requests page 0, and each
 * pull-up load-more requests page `mainindex`. Each success with status 1 appends rows to
 * `qdlist`, which the adapter shares, and then raises `mainindex`. Pull-to-refresh is disabled,
 * and refresh and item clicks only log.
 */
package com.welvinor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.talrotix.aqqd.R;
import com.welvinor.adapter.TopAdapter;
import com.welvinor.base.BaseActivity;
import com.welvinor.bean.TopInfo;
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

public class QDTopWoManList extends BaseActivity 
implements XListView.IXListViewListener, AdapterView.OnItemClickListener{
	Context con;
	/**
	 * Replaced on every request; both callbacks dismiss whichever dialog was shown last.
	 */
	ProgressDialog pro;
	Handler handler;
	private XListView listView;
	/**
	 * The same list is handed to the adapter, so rows appended here appear after
	 * notifyDataSetChanged. Pages accumulate because nothing clears it.
	 */
	private List<TopInfo> qdlist = new ArrayList<TopInfo>();
	private TopAdapter jiluadapter;
	private String getQDLog="http://signin.example/index.php?m=qiandao&a=getQdlx&type=";
	/**
	 * Goes from 1 to 2 after the first (page 0) success, so the first load-more requests page 2.
	 */
	public int mainindex=1;
	private int type=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qdtoplist1);
		con=this;
		
		
		View headerkbview=getLayoutInflater().inflate(R.layout.top_head_view, null);
		listView = (XListView) findViewById(android.R.id.list);
		listView.setPullLoadEnable(true);//上拉加载
		listView.setPullRefreshEnable(false);//下拉刷新
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.addHeaderView(headerkbview);
		jiluadapter=new TopAdapter(this);
		jiluadapter.setList(qdlist);
		listView.setAdapter(jiluadapter);
		mainindex=1;
		Intent intent=getIntent();
		// A missing extra gives type 0 in the URL.
		type=intent.getIntExtra("type", 0);
		initView();
	}
	public void initView(){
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
	private void getqiandaolist(int pageindex){
		// The dialog is indeterminate and cancelable. Cancelling it does not stop the request.
		pro=ProgressDialog.show(this, "", "正在拼命加载中...", true, true);
		FinalHttp fh=new FinalHttp();
	 	// For example, type 1 and page 2 give "...&type=1&page=2".
	 	fh.get(getQDLog+type+"&page="+pageindex, new AjaxCallBack<Object>() {
	 		@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}
	 		@Override
			public void onSuccess(Object t) {
	 			pro.dismiss();
				super.onSuccess(t);
				// The footer is reset before parsing, so bad JSON cannot leave it spinning.
				listView.stopLoadMore();
				System.out.println("woman:"+t);
				try {
					JSONObject json=new JSONObject(t.toString());
					// Other statuses leave the list and `mainindex` unchanged, so the same page is
					// requested again. A missing "data" or "list" key is caught here silently.
					if(json.getInt("status")==1){
						initData(json.getJSONObject("data").getString("list"));
						mainindex++;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	 		@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
	 			pro.dismiss();
				super.onFailure(t, errorNo, strMsg);
				listView.stopLoadMore();
				// The toast context is the parent activity that hosts this one.
				Toast.makeText(QDTopWoManList.this.getParent(), "主人，当前网络好像出问题喽！", Toast.LENGTH_SHORT).show();
			}
	 		@Override
			public void onStart() {
				super.onStart();
			}
		});
	}
	
	/**
	 * 解析数据，填充数组
	 * qdlist
	 * */
	public void initData(String arraystr){
		System.out.println("arraystr:"+arraystr);
		TopInfo temqd;
		JSONArray jsarray;
		try {
			// On any exception, rows added before the failing element remain but the adapter is
			// not notified, and a "no more" toast is posted.
			jsarray = new JSONArray(arraystr);
			for (int i = 0; i < jsarray.length(); i++) {
				temqd = new TopInfo();
				JSONObject obj = jsarray.getJSONObject(i);
				temqd.setId(obj.getString("id"));
				temqd.setTopname(obj.getString("username"));
				temqd.setTopdays(obj.getString("ljday"));
				temqd.setTopimg(obj.getString("avatar"));
				qdlist.add(temqd);
			}
			
			jiluadapter.notifyDataSetChanged();
		} catch (Exception e) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					ToastUtil.show(con, "没有更多了！");
				}
			});
			e.printStackTrace();
		}
		
	}
	@Override
	public void onRefresh() {
		System.out.println("refresh:"+mainindex);
	}
	@Override
	public void onLoadMore() {
		System.out.println("mainindex:"+mainindex);
		// Requests the page currently stored in `mainindex`.
		getqiandaolist(mainindex);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println("index:"+position);
	}
	
}
