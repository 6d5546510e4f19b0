/*
 * A base activity that shows a lock page when the user comes back to the app, and shows shared
 * dialogs. The Gotye chat listener interfaces are all implemented with empty bodies so subclasses
 * override only what they need. startActivity1 and startActivityForResult1 mark in-app navigation.
 * onPause turns a pause without that mark into a pending lock, and onResume then opens LockPage if
 * QD_User_Data allows it. The game invite dialog lives in QD_User_Data.dlg, so dismissDialog can
 * close it from elsewhere.
 */
package com.welvinor.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeGroup;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeNotify;
import com.gotye.api.GotyeRoom;
import com.gotye.api.GotyeUser;
import com.gotye.api.listener.ChatListener;
import com.gotye.api.listener.DownloadListener;
import com.gotye.api.listener.GroupListener;
import com.gotye.api.listener.NotifyListener;
import com.gotye.api.listener.PlayListener;
import com.gotye.api.listener.RoomListener;
import com.gotye.api.listener.UserListener;
import com.talrotix.aqqd.R;
import com.welvinor.bean.Found;
import com.welvinor.util.QD_User_Data;
import com.welvinor.util.StringUtil;
import com.welvinor.util.ToastUtil;
import com.welvinor.util.Tools;
import com.vellero.LockPage;
import com.misavio.mina.AndroidClient;

import java.util.List;

import net.tsz.afinal.FinalActivity;

public class BaseActivity extends FinalActivity implements ChatListener,
		DownloadListener, GroupListener, UserListener, RoomListener,
		PlayListener, NotifyListener {

	/**
	 * Set to this in onCreate; the start helpers go through it, so they need onCreate to have run
	 * first.
	 */
	protected Activity maincontext;

	public GotyeAPI api = GotyeAPI.getInstance();

	// 跳转到本应用内部的activity时置为true，返回时不显示锁屏
	public void startActivityForResult1(Intent intent, int requestCode) {
		// onPause reads this flag as soon as the new screen covers this one, so it must be set
		// before the start call.
		ismyideal = true;
		maincontext.startActivityForResult(intent, requestCode);
	}

	public void startActivity1(Intent intent) {
		// go_lockview also starts through here, so opening LockPage does not itself count as
		// leaving the app.
		ismyideal = true;
		maincontext.startActivity(intent);
	}

	/**
	 * True from an in-app launch until the next onResume resets it.
	 */
	private boolean ismyideal = false;
	/**
	 * Set by onPause when no in-app launch was marked; consumed by the next onResume.
	 */
	private boolean isxianshi = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		maincontext = this;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Example: the user leaves the app, onPause sees ismyideal false and sets isxianshi. On
		// return, if isjianqie is false and ispass is true, LockPage opens. Both flags are cleared
		// first, so one return triggers at most one lock.
		if (isxianshi && !QD_User_Data.getInstance().isjianqie) {
			isxianshi = false;
			ismyideal = false;
				if (QD_User_Data.getInstance().ispass) {
					System.out.println("isxianshi=true");
					go_lockview(null);
				}
		} else {
			// isjianqie1 acts as a one-time skip. If it is set, only it is cleared and isjianqie
			// survives this resume. Otherwise isjianqie is cleared, so a later return can lock
			// again.
			if (QD_User_Data.getInstance().isjianqie1) {
				QD_User_Data.getInstance().isjianqie1 = false;
			} else {
				QD_User_Data.getInstance().isjianqie = false;
			}
			System.out.println("isxianshi=false");
			ismyideal = false;
			isxianshi = false;
		}

	}

	/**
	 * The context argument is not used. getIntent returns this activity's own Intent, so setClass
	 * points that same object at LockPage and its extras go along.
	 */
	public void go_lockview(Activity context) {
		Intent intent = getIntent();
		intent.setClass(getApplication(), LockPage.class);
		startActivity1(intent);
	}

	/**
	 * Reads "password" from the preferences file named by QD_User_Data.yaoqingma; a missing key
	 * gives an empty string.
	 */
	private String getPassword() {
		SharedPreferences sharePrefer = this.getSharedPreferences(
				QD_User_Data.getInstance().yaoqingma, Context.MODE_PRIVATE);
		return sharePrefer.getString("password", "");
	}

	public boolean isPasswordEmpty() {
		// A missing password reaches StringUtil.isEmpty as the empty default.
		return StringUtil.isEmpty(getPassword());
	}

	@Override
	protected void onPause() {

		super.onPause();
		// A pause caused by startActivity1 clears any pending lock; any other pause sets one for
		// onResume.
		if (ismyideal) {
			System.out.println("ismyideal=true");
			isxianshi = false;
		} else {
			System.out.println("ismyideal=false");
			isxianshi = true;
		}
	
	}
	/**
	 * From here the Gotye callbacks have empty bodies that satisfy the listener interfaces; they
	 * do nothing unless a subclass overrides them.
	 */
	@Override
	public void onPlayStart(int code, GotyeMessage message) {
			
		
	}

	@Override
	public void onPlaying(int code, int position) {
			
		
	}

	@Override
	public void onPlayStop(int code) {
			
		
	}

	@Override
	public void onPlayStartReal(int code, long sessionId, String groupName) {
	
		
	}

	@Override
	public void onEnterRoom(int code, long id, GotyeRoom room) {
		
		
	}

	@Override
	public void onLeaveRoom(int code, GotyeRoom room) {
				
		
	}

	@Override
	public void onGetRoomList(int gokResult, List<GotyeRoom> roomList) {
		
		
	}

	@Override
	public void onGetRoomMemberList(int code, GotyeRoom room,
			List<GotyeUser> memberList, List<GotyeUser> memberList_curPage ,int pageIndex) {
		
		
	}

	@Override
	public void onGetMessageList(int code, List<GotyeMessage> messagelist) {
	
		
	}

	@Override
	public void onRequestRoomInfo(int code, GotyeRoom room) {
		
		
	}

	@Override
	public void onRequestUserInfo(int code, GotyeUser user) {
	
		
	}

	@Override
	public void onModifyUserInfo(int code, GotyeUser user) {
		
	}

	@Override
	public void onSearchUserList(int code, List<GotyeUser> mList, int pagerIndex) {
		
		
	}

	@Override
	public void onAddFriend(int code, GotyeUser user) {
	
		
	}

	@Override
	public void onGetFriendList(int code, List<GotyeUser> mList) {
	
		
	}

	@Override
	public void onAddBlocked(int code, GotyeUser user) {
	
		
	}

	@Override
	public void onRemoveFriend(int code, GotyeUser user) {
		
		
	}

	@Override
	public void onRemoveBlocked(int code, GotyeUser user) {
		
		
	}

	@Override
	public void onGetBlockedList(int code, List<GotyeUser> mList) {
	
	}

	@Override
	public void onGetProfile(int code, GotyeUser me) {
	
	}

	@Override
	public void onCreateGroup(int code, GotyeGroup group) {
		
	}

	@Override
	public void onJoinGroup(int code, GotyeGroup group) {
		
	}

	@Override
	public void onLeaveGroup(int code, GotyeGroup group) {
		
	}

	@Override
	public void onDismissGroup(int code, GotyeGroup group) {
		
	}

	@Override
	public void onKickOutUser(int code, GotyeGroup group) {
		
	}

	@Override
	public void onGetGroupList(int code, List<GotyeGroup> grouplist) {
		
	}

	@Override
	public void onRequestGroupInfo(int code, GotyeGroup group) {
		
	}

	@Override
	public void onGetGroupMemberList(int code, List<GotyeUser> totalMembers,
			List<GotyeUser> currentPageMembers, GotyeGroup group,int pageIndex) {
		
	}

	@Override
	public void onReceiveGroupInvite(int code, GotyeGroup invited,
			GotyeUser sender, String message) {

	}

	@Override
	public void onGetOfflineMessageList(int code,
			List<GotyeMessage> messageList) {

	}

	@Override
	public void onSearchGroupList(int code, List<GotyeGroup> mList,
			List<GotyeGroup> curPager, int pageIndex) {
		

	}

	@Override
	public void onModifyGroupInfo(int code, GotyeGroup group) {
		
		
	}

	@Override
	public void onChangeGroupOwner(int code, GotyeGroup group) {
		
		
	}

	@Override
	public void onUserJoinGroup(GotyeGroup group, GotyeUser user) {
		
		
	}

	@Override
	public void onUserLeaveGroup(GotyeGroup group, GotyeUser user) {
		
		
	}

	@Override
	public void onUserDismissGroup(GotyeGroup group, GotyeUser user) {
		
		
	}

	@Override
	public void onUserKickdFromGroup(GotyeGroup group, GotyeUser targetUser,
			GotyeUser fromUser) {
		
		
	}

	@Override
	public void onDownloadMedia(int code, String path, String url) {
	
		
	}

	@Override
	public void onSendMessage(int code, GotyeMessage message) {
		
		
	}

	@Override
	public void onReceiveMessage(int code, GotyeMessage message) {
		
		
	}

	@Override
	public void onDownloadMessage(int code, GotyeMessage message) {
		
		
	}

	@Override
	public void onReleaseMessage(int code) {
		
		
	}

	@Override
	public void onReport(int code, GotyeMessage message) {
		
		
	}

	@Override
	public void onStartTalk(int code, boolean succeed, int id,
			GotyeChatTarget chat) {
		
		
	}

	@Override
	public void onStopTalk(int code, GotyeMessage message, boolean raiseVolume) {
		
		
	}

	/**
	 * An overload of onReceiveMessage that adds an incoming flag; it is separate from the
	 * two-argument version above, and both are empty.
	 */
	@Override
	public void onReceiveMessage(int code, GotyeMessage message,
			boolean incoming) {
		
		
	}

	@Override
	public void onNotifyStateChanged() {
	
		
	}

	@Override
	public void onDecodeMessage(int code, GotyeMessage message) {
		
		
	}

	@Override
	public void onSendNotify(int code, GotyeNotify notify) {
		
		
	}

	@Override
	public void onReceiveNotify(int code, GotyeNotify notify) {
		
		
	}

	@Override
	public void onReceiveRequestJoinGroup(int code, GotyeGroup group,
			GotyeUser sender, String message) {
		
		
	}

	@Override
	public void onReceiveReplayJoinGroup(int code, GotyeGroup group,
			GotyeUser sender, String message, boolean isAgree) {
		
		
	}
	
	// 展示是否确认进入游戏
		public void showBeGameYQ(Found f) {
			System.out.println("接受邀请！！");
			// The dialog appears only when checkgame.cleckGame(this, 0, f) returns true; otherwise
			// the call does nothing. The dialog is stored in the shared QD_User_Data.dlg, so
			// dismissDialog can close it.
			if (QD_User_Data.getInstance().checkgame.cleckGame(BaseActivity.this,
					0, f)) {
				QD_User_Data.getInstance().dlg = new AlertDialog.Builder(
						BaseActivity.this).create();
				// The window's content view is replaced after show(), so the custom layout takes
				// the dialog's place.
				QD_User_Data.getInstance().dlg.show();
				Window window3 = QD_User_Data.getInstance().dlg.getWindow();
				window3.setContentView(R.layout.dialog_gameyq);
				TextView button3 = (TextView) window3
						.findViewById(R.id.yes_btn);
				button3.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Confirming starts the game named by f's package and main activity. Every
						// button clears isinchat before dismissing.
						Tools.start_game(BaseActivity.this, 1, 2,
								f.getPackagename(), f.getMainactivity());
						QD_User_Data.getInstance().isinchat = false;
						QD_User_Data.getInstance().dlg.dismiss();
					}
				});
				button3.setVisibility(View.VISIBLE);
				TextView cancel = (TextView) window3.findViewById(R.id.no_btn);
				cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Declining opens a new AndroidClient connection before closing the
						// dialog.
						AndroidClient nio = new AndroidClient();
						nio.connect();
						QD_User_Data.getInstance().isinchat = false;
						QD_User_Data.getInstance().dlg.dismiss();
					}
				});
				cancel.setVisibility(View.VISIBLE);
				ImageView guanbi3 = (ImageView) window3
						.findViewById(R.id.close_btn);
				// Closing only clears isinchat and dismisses, without starting or connecting
				// anything.
				guanbi3.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						QD_User_Data.getInstance().isinchat = false;
						QD_User_Data.getInstance().dlg.dismiss();
					}
				});

			}

		}
		
		public void dismissDialog(){
			System.out.println("dismiss dialog!!!!");
			// Clearing the shared field after dismissing makes a second call do nothing.
			if(QD_User_Data.getInstance().dlg!=null){
				QD_User_Data.getInstance().dlg.dismiss();
				QD_User_Data.getInstance().dlg=null;
			}
			
		}

		// 展示获得勋章的对话框
		public void showGetXunZhang(String xz_text, String xz_img_url) {
			// Unlike the invite dialog, this one is a local final held only by its own listeners,
			// so dismissDialog cannot close it.
			System.out.println("获得勋章！！" + xz_text + " xzimg:" + xz_img_url);
			final AlertDialog dlg = new AlertDialog.Builder(BaseActivity.this)
					.create();
			dlg.show();
			Window window2 = dlg.getWindow();
			window2.setContentView(R.layout.dialog_getxz);
			ImageView xz_img = (ImageView) window2.findViewById(R.id.xz_img);
			Tools.getBitmap(BaseActivity.this, xz_img_url, xz_img);
			TextView ts = (TextView) window2.findViewById(R.id.xz_ts);
			// The medal name is placed inside a fixed congratulation sentence.
			ts.setText("恭喜你们成功获得" + xz_text + "勋章啦！");
			TextView button2 = (TextView) window2.findViewById(R.id.yes_btn);
			button2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			button2.setVisibility(View.VISIBLE);
			TextView cancel = (TextView) window2.findViewById(R.id.no_btn);
			// GONE also removes the second button from the layout, leaving the confirm and close
			// controls.
			cancel.setVisibility(View.GONE);
			ImageView guanbi = (ImageView) window2
					.findViewById(R.id.close_btn);
			guanbi.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dlg.dismiss();
				}
			});

		}

		// 展示复制群号的对话框
		public void showGetQQ(String xz_img_url) {
			// Shows the image at xz_img_url; confirming copies a fixed group number string to the
			// clipboard.
			System.out.println("乐于助人！！" + xz_img_url);
			final AlertDialog dlg = new AlertDialog.Builder(BaseActivity.this)
					.create();
			dlg.show();
			Window window5 = dlg.getWindow();
			window5.setContentView(R.layout.dialog_getqq);
			ImageView xz_img = (ImageView) window5.findViewById(R.id.xz_img);
			Tools.getBitmap(BaseActivity.this, xz_img_url, xz_img);
			TextView ts = (TextView) window5.findViewById(R.id.xz_ts);
			TextView button5 = (TextView) window5.findViewById(R.id.yes_btn);
			button5.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					// setText replaces the clipboard content, and then the toast tells the user it
					// can be pasted.
					cmb.setText("123456789");
					ToastUtil.show(BaseActivity.this, "群号已复制，长按即可粘贴！");
					dlg.dismiss();
				}
			});
			button5.setVisibility(View.VISIBLE);
			TextView cancel1 = (TextView) window5.findViewById(R.id.no_btn);
			cancel1.setVisibility(View.GONE);
			ImageView guanbi1 = (ImageView) window5
					.findViewById(R.id.close_btn);
			// The close icon dismisses without copying.
			guanbi1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dlg.dismiss();
				}
			});

		}
}
