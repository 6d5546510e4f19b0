package com.welvinor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeUser;
import com.talrotix.aqqd.R;
import com.welvinor.adapter.FoundAdapter;
import com.welvinor.base.BaseActivity;
import com.welvinor.bean.Found;
import com.welvinor.util.ProgressDialogUtil;
import com.welvinor.util.QD_User_Data;
import com.welvinor.util.ToastUtil;
import com.welvinor.util.Tools;
import com.umeng.analytics.MobclickAgent;
import com.misavio.view.XListView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the entries of the shared QD_User_Data foundlist. The adapter gets this activity's
 * handler, and a message with what 1 and a list position in arg1 opens that entry through GameYQ.
 */
public class FoundActivity extends BaseActivity{
    Context con;
	private FoundAdapter jiluadapter;
	private XListView listView;
	Handler handler;
	private String getQDLog = "http://qd-server.example/index.php?m=qiandao&a=getqdlist&sessionid=",getMMNum = "http://qd-server.example/index.php?m=qiandao&a=messageCount&sessionid=";
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foundlist);
		con = this;
		// The handler must exist before the adapter is built, because the adapter is given it at
		// construction.
		handler = creatHander();
	    listView = (XListView) findViewById(android.R.id.list);
	    listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		// This later false call overrides the true above, so the list offers neither pull-to-load
		// nor pull-to-refresh.
		listView.setPullLoadEnable(false);
		jiluadapter = new FoundAdapter(this,handler);
		jiluadapter.setList(QD_User_Data.getInstance().foundlist);
		listView.setAdapter(jiluadapter);
	}
	public void initView() {
		
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every resume, so the unread count is fetched again each time this screen comes
		// to the front.
		getqiandaolist();
		dismissDialog();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Despite the name, this requests the message count. It stores the count as the unread value
	 * of the entry with id 2, the entry that opens DanMuActivity.
	 */
	private void getqiandaolist() {
		FinalHttp fh = new FinalHttp();
		fh.get(getMMNum + QD_User_Data.getInstance().session_id, new AjaxCallBack<Object>() {
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ProgressDialogUtil.dismiss();
				try {
					JSONObject json = new JSONObject(t.toString());
					// Only status 1 updates anything. Other statuses, and JSON errors, leave the
					// old count shown and give the user no message.
					if (json.getInt("status") == 1) {

						JSONObject arraystr = json.getJSONObject("data");
						int messagetag = arraystr.getInt("count");
						System.out.println("messagetag:"+messagetag);
						// Only the first entry with id 2 is updated. If there is no such entry,
						// the count is dropped.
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
				// The toast and the progress dialog use getParent() as their context, unlike the
				// other screens.
				Toast.makeText(getParent(), "主人，当前网络好像出问题喽！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart() {
				super.onStart();
				ProgressDialogUtil.showProgress(getParent(), "正在拉取数据...");
			}
		});
	}
	/**
	 * Dispatches on the entry's id, not its position. The index must be a valid position in
	 * foundlist. Ids 3 and 4 open the partner chat with action 1 or 2. Id 5 and id 2 open their
	 * own screens. Id 1 and any unknown id open the game dialog.
	 */
	public void GameYQ(int index){
		final int id = QD_User_Data.getInstance().foundlist.get(index).getId();
		if(id == 3){//纯文
			if(QD_User_Data.getInstance().hasfriend){
				Intent i = new Intent(this,Main_ChatPage.class);
				i.putExtra("user", QD_User_Data.getInstance().myfriend);
				i.putExtra("from", 200);
				i.putExtra("action", 1);
				startActivity1(i);
			}else{
				ToastUtil.show(con, "还没有另一半,好忧桑～");
				MobclickAgent.onEvent(con, "chunwen");
			}
		}else if(id == 4){
			if(QD_User_Data.getInstance().hasfriend){
				Intent i = new Intent(this,Main_ChatPage.class);
				i.putExtra("user", QD_User_Data.getInstance().myfriend);
				i.putExtra("from", 200);
				i.putExtra("action", 2);
				startActivity1(i);
			}else{
				ToastUtil.show(con, "还没有另一半,好忧桑～");
				MobclickAgent.onEvent(con, "hongta");
			}
		}else if(id == 5){//销售
			Intent i = new Intent(this,XiaoShouActivity.class);
			startActivity1(i);
			MobclickAgent.onEvent(con, "xiaoshou");
		}else if(id == 2){//弹幕
			Intent i = new Intent(this,DanMuActivity.class);
			startActivity1(i);
			MobclickAgent.onEvent(con, "danmu");
		}else if(id == 1){//小游戏
			final Found found = QD_User_Data.getInstance().foundlist.get(index);
			// The dialog appears only when cleckGame returns true. The analytics event below is
			// logged either way.
			if(QD_User_Data.getInstance().checkgame.cleckGame(this, 0, found)){
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			// show() must come before setContentView. AlertDialog builds its own layout when first
			// shown, and that layout would replace a view set earlier.
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.dialog_gameyq);
			ImageView game_img = (ImageView) window.findViewById(R.id.yq_title);
			TextView game_tv = (TextView) window.findViewById(R.id.yq_title_tv);
			// The image, the text and the couple-mode button are set up only when the entry is
			// non-null.
			if(found !=null){
				game_img.setImageResource(found.getImgres());
				game_tv.setText(found.getInfo());
				TextView ok = (TextView) window.findViewById(R.id.yes_btn);
				ok.setText("情侣模式");
				ok.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    	// Couple mode sends the invite message to the partner, then starts the
				    	// game with mode 2. Single mode starts it with mode 1 and sends nothing.
				    	sendGameMessage(1);
				    	Tools.start_game(FoundActivity.this,0, 2,found.getPackagename(), found.getMainactivity());
				    	dlg.dismiss();
				    }
				});
				ok.setVisibility(View.VISIBLE);
			}
			TextView no = (TextView) window.findViewById(R.id.no_btn);
			no.setText("单人模式");
			no.setVisibility(View.VISIBLE);
			no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Tools.start_game(FoundActivity.this,0, 1,found.getPackagename(), found.getMainactivity());
					dlg.dismiss();
				}
			});
			ImageView close = (ImageView) window.findViewById(R.id.close_btn);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			}
			MobclickAgent.onEvent(con, "xiaoyouxi");
		}else{
			// Any id not handled above gets a one-button dialog. That button starts mode 2 without
			// sending an invite.
			System.out.println("start 情侣树！"+id);
			final Found found = QD_User_Data.getInstance().foundlist.get(index);
			if(QD_User_Data.getInstance().checkgame.cleckGame(this, 0, found)){
				AlertDialog dlg = new AlertDialog.Builder(this).create();
				dlg.show();
				Window window = dlg.getWindow();
				window.setContentView(R.layout.dialog_gameyq);
				ImageView game_img = (ImageView) window.findViewById(R.id.yq_title);
				TextView game_tv = (TextView) window.findViewById(R.id.yq_title_tv);
				if(found !=null){
					game_img.setImageResource(found.getImgres());
					game_tv.setText(found.getInfo());
					TextView ok = (TextView) window.findViewById(R.id.yes_btn);
					ok.setOnClickListener(new View.OnClickListener() {
					    @Override
					    public void onClick(View v) {
					    	Tools.start_game(FoundActivity.this,0, 2,found.getPackagename(), found.getMainactivity());
					    	dlg.dismiss();
					    }
					});
					ok.setVisibility(View.VISIBLE);
				}
				TextView no = (TextView) window.findViewById(R.id.no_btn);
				no.setVisibility(View.GONE);
				ImageView close = (ImageView) window.findViewById(R.id.close_btn);
				close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
			}
			MobclickAgent.onEvent(con, "mimi");
		}
	}
	/**
	 * The recipient is identified only by user2's yaoqingma, used as the Gotye user name. The text
	 * is gameyq_str.
	 */
	public void sendGameMessage(int gameid){
		GotyeUser temp = new GotyeUser();
		temp.setName(QD_User_Data.getInstance().user2.getyaoqingma());
		GotyeUser currentLoginUser = api.getCurrentLoginUser();
		GotyeMessage toSend = GotyeMessage.createTextMessage(currentLoginUser, temp,QD_User_Data.getInstance().gameyq_str);
		// The game id travels as extra bytes. For gameid 1 this is the string game:{"gameid":1},
		// which is plain ASCII, so the default charset does not change the bytes.
		toSend.putExtraData(("game:{\"gameid\":" + gameid + "}").getBytes());
		api.sendMessage(toSend);
	}
	public Handler creatHander() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only what 1 is handled. Any other message is ignored.
				switch (msg.what) {
				case 1:
					GameYQ(msg.arg1);
					break;
				}
			}
		};
	}
}
