/*
 * Lists the current user's sign-in records from the server, one page per request, and appends each
 * further page when the user pulls up to load more. getqiandaolist sends the session id and a page
 * number; a status-1 reply is handed to initData, which parses records into qdlist, keeps type 0
 * only and refreshes the adapter. mainindex holds the next page number and is raised only after a
 * status-1 reply. A tap opens ShowQingShuPage with that record as JSON. A long press on the user's
 * own record opens a confirm dialog, and DelQingShu then deletes it on the server and from the
 * list.
 */
package com.welvinor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotix.aqqd.R;
import com.welvinor.adapter.JiLuAdapter;
import com.welvinor.base.BaseActivity;
import com.welvinor.bean.QianDao;
import com.welvinor.util.JSONHelper;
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

public class QDlogList extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	Context con;
	private XListView listView;
	private JiLuAdapter jiluadapter;
	/**
	 * Rows backing the adapter; initData appends to it and DelQingShu removes from it, each
	 * followed by notifyDataSetChanged.
	 */
	private List<QianDao> qdlist = new ArrayList<QianDao>();
	private String getQDLog = "http://server.example/index.php?m=qiandao&a=getqdlist&sessionid=";
	private String delQDLog="http://server.example/index.php?m=qiandao&a=delsendqiandao&sessionid=";
	Handler handler;
	/**
	 * Page number sent by onLoadMore; starts at 1 and grows by one per status-1 reply. initData
	 * also reads it to choose between a "no more" toast and disabling load-more.
	 */
	public int mainindex = 1;
	long[] pattern = { 0, 200 }; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qdloglist);
		con = this;

		
		listView = (XListView) findViewById(android.R.id.list);
		listView.setPullLoadEnable(true);
		// Pull-down refresh stays off because onRefresh only logs; new pages come solely from
		// pull-up loading.
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		
		
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		
		TextView empty_tv = (TextView) findViewById(R.id.empty_tv);
		listView.setEmptyView(empty_tv);
		
		jiluadapter = new JiLuAdapter(this);
		jiluadapter.setList(qdlist);
		listView.setAdapter(jiluadapter);
		
		mainindex = 1;
		initView();
	}

	public void initView() {
		// The first request asks for page 0 whatever mainindex holds; mainindex stays 1 until that
		// reply succeeds.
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
		fh.get(getQDLog+QD_User_Data.getInstance().session_id+"&page="+pageindex,new AjaxCallBack<Object>() {
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				
				// The load-more footer is stopped on start, success and failure alike, so it never
				// stays spinning after a request ends.
				listView.stopLoadMore();
				
				System.out.println("ttttt:" + t);
				ProgressDialogUtil.dismiss();
				JSONObject json;
				try {
					json = new JSONObject(t.toString());
					// Any other status is dropped without a message and does not advance the page;
					// a missing data or qiandaolist field throws the JSONException caught below.
					if (json.getInt("status")==1) {
						initData(json.getJSONObject("data").getString("qiandaolist"));
						// Runs after initData returns. Example: the first page succeeds, mainindex
						// goes from 1 to 2, and the next onLoadMore requests page 2.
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
				// getParent() supplies the context for the toast and progress dialog, so this
				// activity runs inside a host activity.
				Toast.makeText(getParent(), "主人，当前网络好像出问题喽！", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onStart() {
				super.onStart();
				
				listView.stopLoadMore();
				
				ProgressDialogUtil.showProgress(getParent(), "正在拉取数据...");
			}
		});
	}

	/**
	 * Parses a JSON array of records, building a QianDao per element from the fields read below.
	 */
	public void initData(String arraystr) {
		System.out.println("arraystr:" + arraystr);
		try {

			JSONArray jsarray = new JSONArray(arraystr);
			for (int i = 0; i < jsarray.length(); i++) {
				QianDao temqd = new QianDao();
				JSONObject obj = jsarray.getJSONObject(i);

				temqd.setId(obj.getString("uid"));
				temqd.setType(obj.getInt("type"));
				temqd.setV_time(obj.getInt("voicetime"));
				temqd.setTime(obj.getString("time"));
				temqd.setText(obj.getString("message"));
				temqd.setImgvoice(obj.getString("imgvoice"));
				temqd.setMobantype(obj.getInt("moban"));
				temqd.setLovedays(obj.getInt("loverdays"));

				// qsid holds the record's own id, which DelQingShu sends as qdid; id holds the
				// owner's uid.
				temqd.setQsid(obj.getString("id"));
				
				temqd.username = obj.getString("username");
				temqd.avatar = obj.getString("avatar");

				// Records of any other type are parsed and then dropped, so a page can add fewer
				// rows than the server returned.
				if (temqd.getType() == 0) {
					qdlist.add(temqd);
				}
			}

			jiluadapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			// On the first page mainindex is still 1, because onSuccess increments it only after
			// initData returns; load-more is then switched off instead of showing the toast.
			if (mainindex != 1) {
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
		System.out.println("refresh:" + mainindex);

	}

	@Override
	public void onLoadMore() {
		System.out.println("mainindex:" + mainindex);
		getqiandaolist(mainindex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		System.out.println("index:" + position);
		
		// the list header takes position 0
		List<QianDao> temqdlist=new ArrayList<QianDao>();
		temqdlist.add(qdlist.get(position-1));
		
		Intent intent = new Intent();
		intent.putExtra("type", "1");
		intent.putExtra("jsarray", JSONHelper.toJSON(temqdlist));
		intent.setClass(QDlogList.this, ShowQingShuPage.class);
		startActivity1(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		// Same header offset as onItemClick. Returning true consumes the long press, so no item
		// click follows it.
		QianDao temqd=qdlist.get(position-1);
		System.out.println("long click!!:"+temqd.getId()+"  userid:"+QD_User_Data.getInstance().user_id);
		// Compares the record's uid with the logged-in user id, ignoring case; other users'
		// records get no vibration and no dialog.
		if(temqd.getId().equalsIgnoreCase(QD_User_Data.getInstance().user_id)){
			QD_User_Data.getInstance().vibrator.vibrate(100);
			showDelQSDialog(temqd);
		}
		
	    return true;
	}
	
		public void showDelQSDialog(final QianDao qd) {
			System.out.println("show!!!");
			// show() comes first so the dialog's window exists before its content is replaced with
			// the custom layout.
			final AlertDialog dlg = new AlertDialog.Builder(getParent()).create();
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.dialog_upimg);
			TextView title=(TextView) window.findViewById(R.id.yq_title);
			title.setText("确定删除这条签到吗？");
			TextView ok = (TextView) window.findViewById(R.id.yes_btn);
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DelQingShu(qd);
					dlg.dismiss();
				}
			});
			ok.setVisibility(View.VISIBLE);
			ok.setText("删除");
			TextView no = (TextView) window.findViewById(R.id.no_btn);
			no.setVisibility(View.VISIBLE);
			no.setText("取消");
			no.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					dlg.dismiss();
				}
			});

			ImageView close = (ImageView) window.findViewById(R.id.close_btn);
			// The close icon is hidden, so the dialog can be dismissed only through the two
			// buttons.
			close.setVisibility(View.GONE);
			close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dlg.dismiss();
				}
			});

		}
		
		 
		 
		public void DelQingShu(final QianDao qs) {
			FinalHttp fh = new FinalHttp();
			
			// Identifies the record by its qsid, not by the owner uid held in id.
			String url=delQDLog + QD_User_Data.getInstance().session_id + "&qdid="+ qs.getQsid();
			System.out.println("del url:"+url);
			fh.get(url,new AjaxCallBack<Object>() {
				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					System.out.println("ttttt:" + t);
					ProgressDialogUtil.dismiss();

					JSONObject json;
					try {
						json = new JSONObject(t.toString());
						int status = json.getInt("status");
						String info = json.getString("info");

						if (status == 1) {
							// Removes this same QianDao from the list; on any other status the
							// server's info text is shown and the list is left unchanged.
							qdlist.remove(qs);
							jiluadapter.notifyDataSetChanged();
						} else {
							ToastUtil.show(QDlogList.this.getParent(), info);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					ProgressDialogUtil.dismiss();
					Toast.makeText(getParent(), "主人，当前网络好像出问题喽！",Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onStart() {
					super.onStart();
					ProgressDialogUtil.showProgress(getParent(), "正在处理...");
				}
			});

		}
	
}
