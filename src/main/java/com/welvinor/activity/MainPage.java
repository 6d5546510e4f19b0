/*
 * Main screen of a couples check-in app. It polls the server for the pairing state between the
 * logged-in user and a partner. It fills the shared user singleton, shows one of three top panels,
 * runs a twelve-page calendar of monthly check-ins, and captures, crops and uploads avatar and
 * background photos. Network callbacks, upload callbacks and chat API listener events hand their
 * results to the `handler` field by message code, so parsing and view updates run on the main
 * thread. `onCreate` must finish before any handler message runs: `initData` posts message 1,
 * which starts the chain m_getfriendstatus → message 2 → dostatusrsp → domaintop, and dostatusrsp
 * re-posts message 1 for as long as the state needs polling.
 */
package com.welvinor.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterViewFlipper;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.particles.GLRenderer;
import com.game.particles.ParticlesData;
import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeGroup;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeUser;
import com.gotye.api.listener.LoginListener;
import com.gotye.api.listener.NotifyListener;
import com.talrotix.aqqd.R;
import com.welvinor.adapter.XiaoHuaAdapter;
import com.welvinor.base.BaseActivity;
import com.welvinor.bean.Found;
import com.welvinor.bean.Gift;
import com.welvinor.util.BeepManager;
import com.welvinor.util.DeviceUuidFactory;
import com.welvinor.util.ProgressDialogUtil;
import com.welvinor.util.ProgressDialogUtil2;
import com.welvinor.util.QD_User_Data;
import com.welvinor.util.ToastUtil;
import com.welvinor.util.Tools;
import com.welvinor.util.UploadUtil;
import com.vellero.LoginPage;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.misavio.view.Bind_AlertDialog;
import com.misavio.view.CalendarView;
import com.misavio.view.ChangePhotoDialog;
import com.misavio.view.Main_AlertDialog;
import com.misavio.view.MyFlowerView;
import com.misavio.view.TiShiDialog;
import com.zc.camera.CameraHandler;
import com.zc.camera.CameraOptions;
import com.zc.camera.CropBuilder;
import com.zc.camera.ImageSelectListenerAsy;
import com.zc.photoalbum.ImageItem;
import com.zc.type.OpenType;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the chat login and notify listeners, upload progress, gesture detection and async
 * image selection lets one object receive all these callbacks. Most of them pass their work to the
 * main-thread handler below.
 */
@SuppressLint("NewApi")
public class MainPage extends BaseActivity implements LoginListener,
		NotifyListener, UploadUtil.OnUploadProcessListener, GestureDetector.OnGestureListener,
		ImageSelectListenerAsy {

	/**
	 * Request codes passed to startActivityForResult1. onActivityResult compares requestCode
	 * against each in turn, so the values must stay distinct. NONE is compared against resultCode,
	 * not requestCode; because it equals Activity.RESULT_CANCELED (0), a cancelled child activity
	 * skips all handling.
	 */
	public static final int PHOTOHRAPH = 1;
	public static final int PHOTOZOOM = 2;
	public static final int PHOTORESOULT = 3;
	public static final int PHOTOHRAPH2 = 4;
	public static final int PHOTORESOULT2 = 5;
	public static final int PHOTOZOOM2 = 6;
	public static final int NONE = 0;
	public static final int EXITAPP = 7;
	public static final int EXITBINDAPP = 8;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Name with a leading slash, relative to UploadUtil.ALBUM_PATH, for the camera capture started
	 * by message 12. onActivityResult reads it back for PHOTOHRAPH and PHOTOHRAPH2, so it must not
	 * change while the camera is open.
	 */
	String ImageName;
	private ImageView qd_head1, qd_head2;
	private AdapterViewFlipper flipper;
	/**
	 * Request codes for the letter pages. onActivityResult answers both by messaging the parent
	 * tab activity. FIRSTQIANDAO also advances the `yq_yd1` guide preference.
	 */
	public static final int QIANDAO = 9;
	public static final int FIRSTQIANDAO = 90;
	/**
	 * Minimum horizontal travel in pixels before onFling turns pages. A swipe from x=400 to x=250
	 * (150 px) shows the next month; one of 80 px is ignored.
	 */
	private static final int FLING_MIN_DISTANCE = 100;

	private ImageView qd_main_setbut;
	private RelativeLayout top;
	AlertDialog editinfodlg;
	private BeepManager beep;
	private Context con;
	private GotyeAPI api;
	public CameraHandler cameraHandler;
	private GotyeUser currentLoginUser;
	public String currentLoginName;
	private GestureDetector detector;
	private XiaoHuaAdapter xiaoadaper;
	LinearLayout xiaohualist_view;

	private ListView xiaohuaview;
	/**
	 * Backing list for xiaoadaper. choosexiaohua empties it and refills it from the server's
	 * "data" array.
	 */
	private List<XiaoHuaAdapter.msglala> xiaohualist;

	private SimpleDateFormat format;

	/**
	 * Upload targets chosen by uploadtype. uploadhead is used for the user's own avatar (type 0)
	 * and uploadhead2 for the partner's (type 1).
	 */
	private String uploadhead = "http://server.example/index.php?m=qiandao&a=uploadAvatar ";
	private String uploadhead2 = "http://server.example/index.php?m=qiandao&a=uploadduiAvatar ";

	private CalendarView calendar;
	/**
	 * The `cur*` fields hold today's date as read from the calendar. year, month and day hold the
	 * page currently built. initQDView compares the two sets to pick the header text, and the
	 * day-click handler uses them to reject future days. onResume reloads check-ins only once year
	 * is non-null, that is, after the first calendar page exists.
	 */
	private String curyear, curmonth, curday, year, month, day;

	private RelativeLayout main_bg;
	SharedPreferences sp;
	private DeviceUuidFactory deviceuuid;
	MyFlowerView flowerview;
	Bind_AlertDialog yq_dialog;
	/**
	 * Fixed output target for the 3:2 background crop. startPhotoZoom2 writes there and the
	 * PHOTORESOULT2 branch reads the bitmap back from it.
	 */
	Uri imageUri = Uri.parse("file:///sdcard/temp.jpg");
	private ImageView foundDevice;
	private RelativeLayout top1;
	private LinearLayout top2;
	/**
	 * initShareStr picks one of these lines at random as the opening of the generic and WeChat
	 * share texts.
	 */
	private String[] sharestrs = {
			"屌丝求温暖，你愿意来爱情签到和我一起玩耍吗？",
			"我们之间仅有一步之遥，我在爱情签到，你在哪里？",
			"这是一个神奇的APP！我在爱情签到里，快来和我匹配吧！",
			"我在爱情签到中扬帆，待你前来起航，共赴我们的恋爱之旅！",
			"你愿意来爱情签到，和我一起将爱情进行到底吗？",
			"我在爱情签到，求人组队脱团，你是那个Ta吗？" };
	/**
	 * Share controller. onCreate registers the WeChat, WeChat-circle and QQ handlers on it,
	 * initShareStr sets its content, and doshare posts through it.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back removes the pending status poll (message 1) before finishing, so a delayed poll
		// cannot fire after the activity closes. The method returns true for every key, so even
		// keys passed to super are reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handler.removeMessages(1);
			finish();
		} else {
			super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = GotyeAPI.getInstance();
		setContentView(R.layout.main_page);
		con = this;
		cameraHandler = new CameraHandler(this);
		cameraHandler.setImageSelectListenerAsy(this);
		// `sp` is the app config preference file. It holds `mianpage` (custom background flag) and
		// `yq_yd1` (guide progress), which several handler cases and dialogs read and write.
		sp = getSharedPreferences(QD_User_Data.getInstance().CONFIG, Context.MODE_PRIVATE);
		main_bg = (RelativeLayout) findViewById(R.id.soft_main_bg);
		flowerview = (MyFlowerView) findViewById(R.id.flyflower);

		// `mianpage` is set to 1 only after PHOTORESOULT2 has saved mainbg.jpg, so the saved file
		// is loaded. Messages 14, 16 and 17 set it back to 0, which restores the default drawable.
		if (sp.getInt("mianpage", 0) == 1) {
			Bitmap photo = UploadUtil.getBitmap("mainbg.jpg");
			main_bg.setBackgroundDrawable(new BitmapDrawable(photo));
		} else {
			main_bg.setBackgroundResource(R.drawable.soft_zhaopian);
		}
		// Registering here and removing in onDestroy keeps the chat callbacks bound to this
		// instance only while it exists.
		api.addListener(this);
		currentLoginUser = api.getCurrentLoginUser();
		// The chat login name doubles as the user's invitation code. domaintop shows it as such,
		// and the add dialogs compare entered codes against it to stop users adding themselves.
		currentLoginName = currentLoginUser.getName();

		beep = new BeepManager(this);
		beep.updatePrefs();
		// initview must run before any handler message is processed, because domainstatu and
		// domaintop write to the views it looks up. initData then posts message 1, which starts
		// the pairing-status poll once the main looper runs.
		initview();

		clearNotify();
		initData();

		initFlipper();
		deviceuuid = new DeviceUuidFactory(this);
		// Stores the device id string in the shared singleton for use by other screens.
		QD_User_Data.getInstance().uuid = deviceuuid.getDeviceUuid().toString();

		String appID = QD_User_Data.getInstance().wxappid;
		String appSecret = QD_User_Data.getInstance().wxappsecret;
		UMWXHandler wxHandler = new UMWXHandler(this, appID, appSecret);
		wxHandler.addToSocialSDK();

		// A second WeChat handler with setToCircle(true) registers the circle target separately
		// from plain WeChat. doshare chooses between the two through SHARE_MEDIA.WEIXIN and
		// WEIXIN_CIRCLE.
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appID, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,
				QD_User_Data.getInstance().qqappid,
				QD_User_Data.getInstance().qqkey);
		qqSsoHandler.addToSocialSDK();
		// Share content is set only after all three platform handlers are registered. addUser
		// calls this again so each invite gets a fresh random line.
		initShareStr();

		// The image view is placed at a fixed 300,300 margin inside the calendar layout.
		// foundDevice() animates its scale.
		foundDevice = new ImageView(this);
		RelativeLayout rili_layout = (RelativeLayout) findViewById(R.id.rili_layout);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(300, 300, 0, 0);
		foundDevice.setLayoutParams(lp);
		rili_layout.addView(foundDevice);
	}

	/**
	 * Fills the shared particle settings and then creates a GL renderer. Because all fields are
	 * written before the renderer is constructed, the renderer sees the new values. lz_pager is
	 * cleared first, so calling this again replaces the previous renderer instead of stacking
	 * another.
	 */
	public void init(float x, float y) {
		ParticlesData.getInstance().startx = x;
		ParticlesData.getInstance().starty = 0;
		ParticlesData.getInstance().startz = 0;
		ParticlesData.getInstance().endx = 0;
		ParticlesData.getInstance().endy = 2;
		ParticlesData.getInstance().endz = 0;
		ParticlesData.getInstance().velx = -2;
		ParticlesData.getInstance().vely = 2;
		ParticlesData.getInstance().velz = 4;
		ParticlesData.getInstance().endvelx = -1;
		ParticlesData.getInstance().endvely = -1;
		ParticlesData.getInstance().endvelz = 6;

		ParticlesData.getInstance().addvelx = -1f;
		ParticlesData.getInstance().addvely = 0;
		ParticlesData.getInstance().addvelz = 1f;
		ParticlesData.getInstance().zoomDis = 15;
		ParticlesData.getInstance().bitmapRid = new int[] { R.drawable.particle };
		ParticlesData.getInstance().maxCount = 15;
		ParticlesData.getInstance().startSize = 0.2f;
		ParticlesData.getInstance().delayTime = 8;
		ParticlesData.getInstance().life = 1f;
		ParticlesData.getInstance().palyTimes = 0;
		ParticlesData.getInstance().brightnesstype = 1;
		ParticlesData.getInstance().brightness = 10;
		ParticlesData.getInstance().brightnessmax = 700;
		ParticlesData.getInstance().brightnessadd = 0.003f;
		GLRenderer mGLRenderer = new GLRenderer(this);
		mGLRenderer.requestFocus();
		mGLRenderer.setFocusableInTouchMode(true);
		RelativeLayout lzlayout = (RelativeLayout) findViewById(R.id.lz_pager);
		lzlayout.removeAllViews();
		lzlayout.addView(mGLRenderer);
	}

	@SuppressLint("NewApi")
	private void foundDevice() {
		// Both axes scale 0 → 1.2 → 1 together over 400 ms. The view pops in with a slight
		// overshoot and settles at normal size.
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(400);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

		List<Animator> animatorList = new ArrayList<Animator>();
		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(foundDevice,
				"ScaleX", 0f, 1.2f, 1f);
		animatorList.add(scaleXAnimator);
		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(foundDevice,
				"ScaleY", 0f, 1.2f, 1f);
		animatorList.add(scaleYAnimator);
		animatorSet.playTogether(animatorList);
		animatorSet.start();
	}

	/** 直接分享 */
	private void doshare(SHARE_MEDIA mPlatform) {
		// Posts straight to the given platform without opening a chooser. onComplete shows the
		// success text only for code 200; any other code shows the failure toast.
		mController.directShare(this, mPlatform,
				new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						String showText = "已成功发送邀请，现在可以去签到啦";
						if (eCode != 200) {
							showText = "分享失败 ";
						}
						Toast.makeText(MainPage.this, showText,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void initData() {
		// Removing the list from itself empties the shared list, so repeated calls (onCreate and
		// onAddFriend) never duplicate entries.
		QD_User_Data.getInstance().foundlist.removeAll(QD_User_Data
				.getInstance().foundlist);
		// Entries are added in the fixed order of ids 5, 1, 6, 2, 3, 4. onReceiveMessage indexes
		// this list by position, not by id, so a game invite with gameid 2 opens the entry with id
		// 6. Reordering these blocks changes which game each invite shows.
		Found found5 = new Found();
		found5.setId(5);
		found5.setAvatar("");
		found5.setImgres(R.drawable.fx_ja);
		found5.setName("极爱智能情侣对戒");
		found5.setInfo("智能情侣对戒，让爱在指间流动！");
		found5.setVersion(11);
		found5.setVersionname("1.1");
		found5.setPackagename("com.game.love.demo");
		found5.setMainactivity("org.cocos2dx.cpp.AppActivity");
		QD_User_Data.getInstance().foundlist.add(found5);

		Found found = new Found();
		found.setId(1);
		found.setAvatar("");
		found.setImgres(R.drawable.qw_img);
		found.setName("情侣小青蛙");
		found.setInfo("超萌情侣对战游戏，还没玩就已经萌哭啦！");
		found.setVersion(11);
		found.setVersionname("1.1");
		found.setPackagename("com.game.love.demo");
		found.setMainactivity("org.cocos2dx.cpp.AppActivity");
		found.setDownurl("http://download.example/test/love_demo.apk");
		QD_User_Data.getInstance().foundlist.add(found);

		Found found6 = new Found();
		found6.setId(6);
		found6.setAvatar("");
		found6.setImgres(R.drawable.aqs_tb);
		found6.setName("爱情树");
		found6.setInfo("共同的爱情树！");
		found6.setVersion(11);
		found6.setPackagename("youxiqun.zyx.aiqingshu");
		found6.setMainactivity("org.cocos2dx.lua.AppActivity");
		found6.setDownurl("http://download.example/test/aqs2.apk");
		found6.setVersionname("1.1");
		QD_User_Data.getInstance().foundlist.add(found6);

		Found found2 = new Found();
		found2.setId(2);
		found2.setAvatar("");
		found2.setImgres(R.drawable.fx_zlt);
		found2.setName("恋爱智囊团");
		found2.setInfo("表白、恋爱问题千百种，总有你想要的！");
		found2.setVersion(11);
		found2.setPackagename("com.youxiqun.text_secret");
		found2.setMainactivity("com.youxiqun.text_secret.SplashActivity");
		found2.setVersionname("1.1");
		found2.setDownurl("http://download.example/test/mimi14.apk");
		QD_User_Data.getInstance().foundlist.add(found2);

		Found found3 = new Found();
		found3.setId(3);
		found3.setAvatar("");
		found3.setImgres(R.drawable.fx_cw);
		found3.setName("唇吻");
		found3.setInfo("使劲亲吧，第二下半价！");
		found3.setVersion(11);
		found3.setPackagename("com.youxiqun.text_secret");
		found3.setMainactivity("com.youxiqun.text_secret.SplashActivity");
		found3.setVersionname("1.1");
		QD_User_Data.getInstance().foundlist.add(found3);

		Found found4 = new Found();
		found4.setId(4);
		found4.setAvatar("");
		found4.setImgres(R.drawable.fx_ht);
		found4.setName("哄Ta");
		found4.setInfo("小心慎点，会笑成白痴的！！！");
		found4.setVersion(11);
		found4.setPackagename("com.youxiqun.text_secret");
		found4.setMainactivity("com.youxiqun.text_secret.SplashActivity");
		found4.setVersionname("1.1");
		QD_User_Data.getInstance().foundlist.add(found4);

		// Each rebuild also triggers an immediate pairing-status poll through message 1.
		handler.sendEmptyMessage(1);

	}

	/**
	 * Takes the locally cached friend list and, through handleUser1, treats its first user as the
	 * partner.
	 */
	private void loadLocalUser() {
		sampleUserList = api.getLocalFriendList();
		handleUser1(sampleUserList);
	}

	/**
	 * Only a non-empty list counts. The first user becomes myfriend, mystatus becomes 5 (the bound
	 * value that domaintop ignores), and message 3 redraws the top area.
	 */
	private void handleUser1(List<GotyeUser> userList) {
		if (userList != null && userList.size() >= 1) {
			QD_User_Data.getInstance().myfriend = userList.get(0);
			mystatus = 5;
			QD_User_Data.getInstance().hasfriend = true;
			handler.sendEmptyMessage(3);
		}
	}

	private List<GotyeUser> sampleUserList = new ArrayList<GotyeUser>();
	/**
	 * True between onPause and the next onResume. The send and add-friend callbacks test it.
	 */
	private boolean returnNotify = false;

	/**
	 * Posts message 1 whether or not the list is null, so any call simply re-polls the pairing
	 * status.
	 */
	private void handleUser(List<GotyeUser> userList) {
		if (userList != null) {
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		System.out.println("resume!!!!");
		// An empty in-memory session sends the user to the login page. The stored id is copied
		// back into the singleton first, but this screen finishes either way.
		if ("".equalsIgnoreCase(QD_User_Data.getInstance().session_id)) {
			SharedPreferences sp = getSharedPreferences(
					QD_User_Data.getInstance().CONFIG, Context.MODE_PRIVATE);
			QD_User_Data.getInstance().session_id = sp.getString("sessionid",
					"");
			finish();
			Intent intent = new Intent();
			intent.setClass(this, LoginPage.class);
			startActivity1(intent);
		} else {
			// With a session present, the unread badge is refreshed. The displayed month's
			// check-ins are refetched only once initQDView has set year.
			returnNotify = false;
			updateUnReadTip();
			if (year != null)
				getqiandao(year, month);

			MobclickAgent.onResume(this);
		}
	}

	private int xiaohualist_selectindex = -1;

	@Override
	protected void onPause() {
		returnNotify = true;
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Removing the listener and the queued poll stops chat callbacks and delayed polls from
		// reaching a destroyed activity. Handler case 1 also checks isDestroyed for polls already
		// in flight.
		api.removeListener(this);
		handler.removeMessages(1);
		super.onDestroy();
	}

	private void clearNotify() {
		// Cancels the status-bar notification posted with id 0.
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(0);
	}

	private TextView qd_name1, qd_name2;

	/**
	 * Looks up the views the rest of the class writes to and wires the toolbar buttons. Every
	 * click handler also logs an analytics event name.
	 */
	private void initview() {
		qd_main_setbut = (ImageView) findViewById(R.id.soft_sz_btn);
		qd_head1 = (ImageView) findViewById(R.id.user_head1);
		qd_head2 = (ImageView) findViewById(R.id.user_head2);
		qd_name1 = (TextView) findViewById(R.id.user_name1);
		qd_name2 = (TextView) findViewById(R.id.user_name2);
		top = (RelativeLayout) findViewById(R.id.soft_main_layout);
		top1 = (RelativeLayout) findViewById(R.id.main_top1);
		top2 = (LinearLayout) findViewById(R.id.main_top2);

		qd_main_setbut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(con, AboutActivity.class);
				// Opened with EXITAPP, so a non-cancel result from the settings page reaches
				// onActivityResult and posts message 16, which logs out.
				startActivityForResult1(intent, EXITAPP);
				MobclickAgent.onEvent(con, "shezhi");
			}
		});

		ImageView gonggao = (ImageView) findViewById(R.id.soft_gg_btn);
		gonggao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(con, GongGaoActivity.class);
				startActivity1(intent);
				// Opening the notice page hides the unread-notice dot at once, without waiting for
				// the next homePage response.
				reflashggUpread(0);
				MobclickAgent.onEvent(con, "gonggao");
			}
		});

		ImageView shouji = (ImageView) findViewById(R.id.soft_sj_btn);
		shouji.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(con, GiftList.class);
				startActivity1(intent);
				MobclickAgent.onEvent(con, "giftpage");
			}
		});

		// The layout puts the boy's head in qd_head1. When user1 is the boy (gender true), this
		// head is the user's own and opens the profile editor. Otherwise it belongs to the
		// partner, and uploadHead(1) uploads a new avatar for the partner.
		qd_head1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (QD_User_Data.getInstance().user1.getGender()) {
					editMyInfo(QD_User_Data.getInstance().user1.getUsername(),
							QD_User_Data.getInstance().user1.getPicurl());
					MobclickAgent.onEvent(con, "changehead");
				} else {
					uploadHead(1);
					MobclickAgent.onEvent(con, "changehehead");
				}

			}
		});

		// Mirror of the qd_head1 rule. For a boy user this head is the partner's; for a girl user
		// it is her own.
		qd_head2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (QD_User_Data.getInstance().user1.getGender()) {
					uploadHead(1);
					MobclickAgent.onEvent(con, "changehehead");
				} else {
					editMyInfo(QD_User_Data.getInstance().user1.getUsername(),
							QD_User_Data.getInstance().user1.getPicurl());
					MobclickAgent.onEvent(con, "changehead");
				}
			}
		});

		ImageView changephoto = (ImageView) findViewById(R.id.change_photo);
		changephoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				initDialog();
				MobclickAgent.onEvent(con, "changezp");
			}
		});

		ImageView ringbtn = (ImageView) findViewById(R.id.ring_btn);
		ringbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(MainPage.this, RingPage.class);
				startActivity1(intent);
				MobclickAgent.onEvent(con, "jiai");
			}
		});

		TextView top_tv = (TextView) findViewById(R.id.soft_paihang_day);
		top_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(MainPage.this, QDTopMainPage.class);
				startActivity1(intent);
				MobclickAgent.onEvent(con, "paihang");
			}
		});

		ImageView ph_anim = (ImageView) findViewById(R.id.soft_paihang_img);
		// Loads the animation-list into the image and starts it once. Both the image and the text
		// beside it open the same ranking page.
		ph_anim.setImageResource(R.anim.ph_anim);
		AnimationDrawable animationDrawable = (AnimationDrawable) ph_anim
				.getDrawable();
		animationDrawable.start();

		ph_anim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(MainPage.this, QDTopMainPage.class);
				startActivity1(intent);
				MobclickAgent.onEvent(con, "paihang");
			}
		});

	}

	/**
	 * GET with the session id. Its callbacks only call super, so the reply changes nothing on
	 * screen.
	 */
	private void sendxiaohua() {
		FinalHttp fh = new FinalHttp();
		fh.get("http://server.example/index.php?m=qiandao&a=getxiaohua&sessionid="
				+ QD_User_Data.getInstance().session_id,
				new AjaxCallBack<Object>() {

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onStart() {
						super.onStart();
					}

				});
	}

	/**
	 * Fetches the home page data. The raw reply goes to message 4, which runs domainstatu on the
	 * main thread.
	 */
	private void getsweet() {
		FinalHttp fh = new FinalHttp();
		fh.get("http://server.example/index.php?m=qiandao&a=homePage&sessionid="
				+ QD_User_Data.getInstance().session_id,
				new AjaxCallBack<Object>() {

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						Message msg = new Message();
						msg.obj = t;
						msg.what = 4;
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onStart() {
						super.onStart();
					}
				});
	}

	/**
	 * Rebuilds the riddle list from the "data" array. Each item's content, title and words become
	 * context, answer and words, with empty strings for missing keys. The adapter is notified and
	 * the panel shown even when parsing stops part way, so a bad reply can leave a short or empty
	 * list visible.
	 */
	private void choosexiaohua() {
		FinalHttp fh = new FinalHttp();
		fh.get("http://server.example/index.php?m=index&a=getCrazyguess&name="
				+ QD_User_Data.getInstance().user_name,
				new AjaxCallBack<Object>() {

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							xiaohualist.removeAll(xiaohualist);
							JSONObject j1 = new JSONObject(t.toString());
							JSONArray bj = j1.getJSONArray("data");
							for (int i = 0; i < bj.length(); i++) {
								XiaoHuaAdapter.msglala tempmsg = xiaoadaper.new msglala();
								tempmsg.context = bj.getJSONObject(i).optString(
										"content", "");
								tempmsg.answer = bj.getJSONObject(i).optString(
										"title", "");
								tempmsg.words = bj.getJSONObject(i).optString(
										"words", "");
								xiaohualist.add(tempmsg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						xiaoadaper.notifyDataSetChanged();
						xiaohualist_view.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onStart() {
						super.onStart();
					}

				});
	}

	/**
	 * Withdraws the pending invitation sent with the user's own code. On any reply that parses as
	 * JSON, the queued poll is dropped and message 1 is posted, so the next status check runs at
	 * once instead of after the usual three seconds.
	 */
	private void removeinvitation() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("username", QD_User_Data.getInstance().yaoqingma);
		fh.post("http://server.example/index.php?m=qiandao&a=removeinvitation1", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							JSONObject aj = new JSONObject(t.toString());
							handler.removeMessages(1);
							handler.sendEmptyMessage(1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onStart() {
						super.onStart();
					}

				});
	}

	/**
	 * Offers two ways to send the chosen riddle. The positive button sends it with the blank
	 * filled in (sendXiaohuaMessage1); the negative button sends it unsolved with extra data
	 * attached (sendXiaohuaMessage). Both hide the riddle panel.
	 */
	private void dotip(final XiaoHuaAdapter.msglala index) {
		AlertDialog.Builder buider = new AlertDialog.Builder(this);
		buider.setMessage("请选择发送模式:" + index.context);
		buider.setCancelable(false);
		buider.setPositiveButton("给他看",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sendXiaohuaMessage1(index);
						xiaohualist_view.setVisibility(View.GONE);
					}
				});
		buider.setNegativeButton("给他猜",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sendXiaohuaMessage(index);
						xiaohualist_view.setVisibility(View.GONE);
					}
				});
		buider.setNeutralButton("换一题",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		AlertDialog ad = buider.create();
		ad.setOwnerActivity(this);
		ad.show();
	}

	/**
	 * With a partner known, it opens chat with from=200. Otherwise mystatus decides: -1 (no status
	 * reply yet) and 1 show the last server info text, and 0 opens the add-partner dialog.
	 */
	private void gotalk() {
		if (QD_User_Data.getInstance().hasfriend) {
			Intent i = new Intent(MainPage.this, Main_ChatPage.class);
			i.putExtra("user", QD_User_Data.getInstance().myfriend);
			i.putExtra("from", 200);
			startActivity1(i);
			MobclickAgent.onEvent(con, "liaotian");
		} else
			switch (mystatus) {
			case -1:
				addtip(mystatusst, null);
				break;
			case 0:// 未绑定
				addUser();
				break;
			case 1:// 等待回应
				addtip(mystatusst, null);
				break;
			default:
				break;
			}
	}

	/**
	 * Handles the homePage reply. Nothing happens unless status is 1. The notice dot is updated
	 * first, and then biaoji decides which branch runs; a missing biaoji counts as 1.
	 */
	private void domainstatu(String msg) {
		try {
			JSONObject aj = new JSONObject(msg.toString());
			if (aj.getInt("status") == 1) {
				JSONObject bj = aj.getJSONObject("data");
				int newgonggao = bj.optInt("newgonggao");
				reflashggUpread(newgonggao);
				System.out.println("new gonggao:" + newgonggao);

				System.out.println("bj2:" + bj.toString());

				// Branch for biaoji 1: only the user's id, invitation code and gender are
				// refreshed, and the own head is drawn into qd_head1.
				if (bj.optInt("biaoji", 1) == 1) {
					// 未绑定状态
					JSONObject myjson = bj.getJSONObject("mylist");

					QD_User_Data.getInstance().user1.setId(myjson.optInt("id"));
					QD_User_Data.getInstance().user1.setyaoqingma(myjson
							.optString("yaoqingma"));
					if (myjson.optString("gender").equalsIgnoreCase("boy")) {
						QD_User_Data.getInstance().user1.setGender(true);
					} else {
						QD_User_Data.getInstance().user1.setGender(false);
					}

					Tools.getBitmapHead(con, QD_User_Data.getInstance().user1
							.getPicurl(), qd_head1,
							QD_User_Data.getInstance().head_round);

				} else {
					// Paired branch: fills both users from "mylist" and "loveuserlist", stores the
					// day and total counts in the singleton, and chooses the pronoun used
					// elsewhere from the partner's gender.
					int daysweet = bj.optInt("loveday", 0);
					QD_User_Data.getInstance().loverqdsum = bj.optInt(
							"loverqdsum", 0);
					QD_User_Data.getInstance().loverptosum = bj.optInt(
							"loverptosum", 0);
					JSONObject myjson = bj.getJSONObject("mylist");
					JSONObject loverjson = bj.getJSONObject("loveuserlist");

					QD_User_Data.getInstance().user1.setId(myjson.optInt("id"));
					QD_User_Data.getInstance().user1.setUsername(myjson
							.optString("username"));
					QD_User_Data.getInstance().user1.setPicurl(myjson
							.optString("avatar"));
					QD_User_Data.getInstance().user1.setyaoqingma(myjson
							.optString("yaoqingma"));
					QD_User_Data.getInstance().user1.setLjday(myjson
							.optInt("ljday"));

					if (myjson.optString("gender").equalsIgnoreCase("boy")) {
						QD_User_Data.getInstance().user1.setGender(true);
					} else {
						QD_User_Data.getInstance().user1.setGender(false);
					}

					QD_User_Data.getInstance().user2.setId(loverjson
							.optInt("id"));
					QD_User_Data.getInstance().user2
							.setUsername(loverjson.optString("username"));
					QD_User_Data.getInstance().user2.setPicurl(loverjson
							.optString("avatar"));
					QD_User_Data.getInstance().user2.setLjday(loverjson
							.optInt("ljday"));
					QD_User_Data.getInstance().user2.setyaoqingma(loverjson
							.optString("yaoqingma"));

					if (loverjson.optString("gender").equalsIgnoreCase("boy")) {
						QD_User_Data.getInstance().user2.setGender(true);
						QD_User_Data.getInstance().ta_str = "他";
					} else {
						QD_User_Data.getInstance().user2.setGender(false);
						QD_User_Data.getInstance().ta_str = "她";
					}

					// The partner's invitation code is also the partner's chat login name. A chat
					// user built from that name is therefore enough to open a conversation when no
					// friend object exists yet. The unread badge is refreshed because it only
					// reports once hasfriend is true.
					if (QD_User_Data.getInstance().myfriend == null) {
						QD_User_Data.getInstance().myfriend = new GotyeUser();
						QD_User_Data.getInstance().myfriend
								.setName(QD_User_Data.getInstance().user2
										.getyaoqingma());
						QD_User_Data.getInstance().hasfriend = true;
						updateUnReadTip();
					}

					TextView tv = (TextView) findViewById(R.id.love_days);
					QD_User_Data.getInstance().sweetdays = daysweet;
					tv.setText("我们的爱签第" + daysweet + "天");

					TextView ljtv = (TextView) findViewById(R.id.soft_lj_day);
					ljtv.setText("累计签到"
							+ QD_User_Data.getInstance().user1.getLjday() + "天");

					// The boy's head and name go on the left. When user1 is the girl, the partner
					// fills qd_head1 and qd_name1 and the user fills the second slot.
					if (QD_User_Data.getInstance().user1.getGender()) {
						// Self Head
						Tools.getBitmapHead(con, QD_User_Data.getInstance().user1
								.getPicurl(), qd_head1,
								QD_User_Data.getInstance().head_round);
						// Other Head
						Tools.getBitmapHead(con, QD_User_Data.getInstance().user2
								.getPicurl(), qd_head2,
								QD_User_Data.getInstance().head_round);
						// User Name
						qd_name1.setText(
								QD_User_Data.getInstance().user1.getUsername());
						qd_name2.setText(
								QD_User_Data.getInstance().user2.getUsername());
					} else {
						Tools.getBitmapHead(con, QD_User_Data.getInstance().user2
								.getPicurl(), qd_head1,
								QD_User_Data.getInstance().head_round);

						Tools.getBitmapHead(con, QD_User_Data.getInstance().user1
								.getPicurl(), qd_head2,
								QD_User_Data.getInstance().head_round);

						// User Name
						qd_name1.setText(
								QD_User_Data.getInstance().user2.getUsername());
						qd_name2.setText(
								QD_User_Data.getInstance().user1.getUsername());
					}
				}
				// Runs after both branches, so the top panel always matches what was just parsed.
				domaintop();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses one of three top panels. `top` is the paired view, `top1` the invite panel, and
	 * `top2` the waiting view. A known partner wins over mystatus. The getVisibility guards stop
	 * the 0 and 1 branches from rewiring their listeners on every three-second re-poll.
	 */
	private void domaintop() {
		if (QD_User_Data.getInstance().myfriend != null) {
			System.out.println("main111");
			// 已存在绑定

			top.setVisibility(View.VISIBLE);
			RelativeLayout main_page = (RelativeLayout) findViewById(R.id.soft_main_bg);
			// Once paired, tapping the background toggles the top panel between VISIBLE and
			// INVISIBLE. Both clauses keep the panel in layout, so it never moves content.
			main_page.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (top.getVisibility() == View.INVISIBLE) {
								top.setVisibility(View.VISIBLE);
							} else {
								top.setVisibility(View.INVISIBLE);
							}
						}
					});
			top1.setVisibility(View.GONE);
			top2.setVisibility(View.GONE);
			// Value 2 marks the guide as finished, so YDView does nothing further for this user.
			sp.edit().putInt("yq_yd1", 2).commit();
		} else if (mystatus == 0 && top1.getVisibility() != View.VISIBLE) {
			System.out.println("main222:"
					+ QD_User_Data.getInstance().user1.getUsername()
					+ "avatar:" + QD_User_Data.getInstance().user1.getPicurl());
			top.setVisibility(View.GONE);
			top1.setVisibility(View.VISIBLE);
			top2.setVisibility(View.GONE);

			TextView main_top_name = (TextView) findViewById(R.id.main_top_name);
			main_top_name.setText("我的邀请码：" + currentLoginName);

			ImageView main_top_yq = (ImageView) findViewById(R.id.main_top_yq);
			main_top_yq.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ShowYaoQing();
				}
			});

			ImageView sy_go_bind = (ImageView) findViewById(R.id.sy_go_bind);
			sy_go_bind.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ShowYaoQing();
				}
			});
			ImageView yq_head = (ImageView) findViewById(R.id.yq_user_head1);
			Tools.getBitmapHead(con, QD_User_Data.getInstance().user1.getPicurl(),yq_head,
					QD_User_Data.getInstance().head_round);
			yq_head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					uploadHead(0);
				}
			});
			TextView yq_name = (TextView) findViewById(R.id.yq_user_name1);
			yq_name.setText(QD_User_Data.getInstance().user1.getUsername());
			final EditText et = (EditText) findViewById(R.id.alert_add_des);
			ImageView new_cz = (ImageView) findViewById(R.id.new_cz);

			// Empty or own codes are rejected with a toast and the field is cleared. Any other
			// code goes to message 0 (m_doadduser), and isaddf is set so the next successful
			// onAddFriend is treated as this flow's result.
			new_cz.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String name = et.getText().toString();
					if (TextUtils.isEmpty(name)
							|| currentLoginName.equals(name)) {
						if(currentLoginName.equals(name)){
							ToastUtil.show(MainPage.this, "不能添加自己的邀请码");
						}else{
							ToastUtil.show(MainPage.this, "请输入对方的邀请码哦！");
						}
						et.setText("");
					} else {
						Message msg = new Message();
						msg.obj = name;
						msg.what = 0;
						handler.sendMessage(msg);
						isaddf = true;
					}
					hideKeyboard(et);
					isshow = false;
				}
			});
			// Advances the first-run guide according to `yq_yd1` (see YDView).
			YDView(0);
		} else if (mystatus == 1 && top2.getVisibility() != View.VISIBLE) {
			top.setVisibility(View.GONE);
			top1.setVisibility(View.GONE);
			top2.setVisibility(View.VISIBLE);

			TextView topzt = (TextView) findViewById(R.id.top_tz);
			topzt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					addUser();
				}
			});
			TextView main_wait_name2 = (TextView) findViewById(R.id.main_wait_name2);
			// waitname is set by dostatusrsp case 1 just before it calls this method, so it names
			// the person the user is waiting on.
			main_wait_name2.setText("" + waitname);

			TextView top_qxtz = (TextView) findViewById(R.id.top_qxtz);
			top_qxtz.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					removeinvitation();
				}
			});
			ImageView aqqd_other_avatar = (ImageView) findViewById(R.id.aqqd_other_avatar);
			Tools.getBitmapHead(con, QD_User_Data.getInstance().user2.getPicurl(),
					aqqd_other_avatar, QD_User_Data.getInstance().head_round);

			// Reaching the waiting state also counts as finishing the guide.
			sp.edit().putInt("yq_yd1", 2).commit();
		}
	}

	/**
	 * Handles the "data" object from the status poll. mystatus takes biaoji (default 0). Only the
	 * 0-with-type-0 and 1 branches schedule the next poll, three seconds out. For 2, 3, 4 or any
	 * other value, polling stops until m_decision, m_dozhuangtai, removeinvitation or initData
	 * posts message 1 again.
	 */
	private void dostatusrsp(String msg) {

		try {
			JSONObject aj = new JSONObject(msg);
			System.out.println("bj:" + aj.toString());
			mystatus = aj.optInt("biaoji", 0);
			String aname = aj.optString("username", "");
			String yaoqingma = aj.optString("yaoqingma", "");
			// The same reply sets the user's own name and a partner picture, with "noavatar.jpg"
			// when no avatar is given.
			QD_User_Data.getInstance().user1.setUsername(aj.optString(
					"username", ""));
			QD_User_Data.getInstance().user2.setPicurl(aj.optString("avatar",
					"noavatar.jpg"));
			int type = aj.optInt("type");
			switch (mystatus) {
			case 0:
				// With biaoji 0, a non-zero type means the pairing has just completed. Status
				// becomes 5, isaddf is set and the home page is fetched, which fills both users
				// and the paired view.
				if (type == 0) {
					handler.sendEmptyMessageDelayed(1, 3000);
					domaintop();
				} else {
					mystatus = 5;
					isaddf = true;
					getsweet();
				}
				break;
			case 1:// 等待同意
				handler.sendEmptyMessageDelayed(1, 3000);
				waitname = aname;
				domaintop();
				break;
			case 2:// 需要点同意
				agreetip(aname, yaoqingma);
				break;
			case 3:
				addtip("3", yaoqingma);
				domaintop();
				break;
			case 4:
				addtip("4", yaoqingma);
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * -1 until the first status reply, and 5 once paired locally. domaintop and gotalk only act on
	 * -1, 0 and 1. mystatusst holds the server's last "info" text for the tip dialogs.
	 */
	private int mystatus = -1;
	private String mystatusst = "请求中";
	private String waitname = "";

	/**
	 * Polls the pairing state by the user's own invitation code. A status 1 reply passes its
	 * "data" object as a string to message 2. Other replies and network failures only show a toast
	 * and schedule nothing, so one failed request ends the poll loop.
	 */
	private void m_getfriendstatus() {
		FinalHttp fh = new FinalHttp();
		String url = "http://server.example/index.php?"
				+ "m=qiandao&a=bindingzhuangtai1&username="
				+ QD_User_Data.getInstance().yaoqingma;
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject aj = new JSONObject(t.toString());
					mystatusst = aj.optString("info", "请稍后");
					if (aj.optInt("status", 0) == 1) {
						JSONObject bj = aj.optJSONObject("data");
						Message msg = new Message();
						msg.obj = bj.toString();
						msg.what = 2;
						handler.sendMessage(msg);
					} else {
						Toast.makeText(MainPage.this,
								aj.optString("info", "访问失败"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(MainPage.this, "访问失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Sends the yes or no answer to a pairing request. Reply biaoji 1 re-polls at once and 2 after
	 * three seconds. Error replies, parse failures and network failures also re-poll after three
	 * seconds, so the loop resumes whatever the outcome.
	 */
	private void m_decision(String decision, String name) {

		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("username", QD_User_Data.getInstance().yaoqingma);

		params.put("type", decision);
		fh.post("http://server.example/index.php?m=qiandao&a=agreebinding1", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							JSONObject aj = new JSONObject(t.toString());
							if (aj.optInt("status", 0) == 1) {
								int biaoji = aj.optJSONObject("data").optInt(
										"biaoji", 0);
								if (biaoji == 1)
									handler.sendEmptyMessage(1);
								else if (biaoji == 2)
									handler.sendEmptyMessageDelayed(
											1, 3000);
							} else {
								Toast.makeText(MainPage.this,
										aj.optString("info", "访问失败"),
										Toast.LENGTH_SHORT).show();
								handler.sendEmptyMessageDelayed(
										1, 3000);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessageDelayed(
									1, 3000);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Toast.makeText(MainPage.this, "访问失败",
								Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessageDelayed(
								1, 3000);
					}
				});
	}

	/**
	 * Sends a pairing request from the user's code to the entered code. Success only closes the
	 * bind dialog when one is open; the next state arrives through the ongoing status poll.
	 */
	private void m_doadduser(String m_addUser2) {

		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("username1", QD_User_Data.getInstance().yaoqingma);
		params.put("username2", m_addUser2);
		fh.post("http://server.example/index.php?m=qiandao&a=invitationbinding1", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							JSONObject aj = new JSONObject(t.toString());
							if (aj.optInt("status", 0) == 1) {
								if (yq_dialog != null)
									yq_dialog.dismiss();
							} else {
								Toast.makeText(MainPage.this,
										aj.optString("info", "访问失败"),
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Toast.makeText(MainPage.this, "访问失败",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Reports a state value for the user's code. A status 1 reply re-polls immediately so the
	 * screen catches up.
	 */
	private void m_dozhuangtai(String biaoji) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("username", QD_User_Data.getInstance().yaoqingma);

		params.put("type", biaoji);
		fh.post("http://server.example/index.php?m=qiandao&a=regetbiaoji1", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							JSONObject aj = new JSONObject(t.toString());
							if (aj.optInt("status", 0) == 1) {
								handler.sendEmptyMessage(1);
							} else {
								Toast.makeText(MainPage.this,
										aj.optString("info", "访问失败"),
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Toast.makeText(MainPage.this, "访问失败",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * isshow stops addUser and agreetip from stacking dialogs; every close path sets it back to
	 * false. isaddf marks that the next successful onAddFriend comes from this screen's own add or
	 * bind flow.
	 */
	boolean isshow = false;
	boolean isaddf = false;

	private void addtip(final String st, final String aname) {
		// Dialog variant 3 is used for state "4" and variant 2 for the others. For "4" the
		// positive button reports type 4. For "3" it posts message 5 with the partner's code,
		// which reports type 3 and sends a chat friend request.
		final Main_AlertDialog dialog = new Main_AlertDialog(maincontext, st.equals("4") ? 3 : 2);
		dialog.setPositiveButton(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (st.equals("4")) {
							m_dozhuangtai(st);
						} else if (st.equals("3")) {
							Message msg = new Message();
							msg.obj = aname;
							msg.what = 5;
							handler.sendMessage(msg);
						}
						dialog.dismiss();
						isshow = false;
					}
				});
		dialog.setCloseVisibility(View.GONE);

	}

	private void agreetip(final String st, final String name) {
		// The agree dialog opens only when no other tracked dialog is showing. A decision is
		// posted only while isshow is still true, so after another dialog has reset the flag this
		// one just closes without answering.
		if (!isshow) {
			final Main_AlertDialog dialog = new Main_AlertDialog(maincontext, 1);
			dialog.setFromName(st);
			dialog.setPositiveButton(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (isshow) {
								m_decision("yes", name);
							}
							dialog.dismiss();
							isshow = false;
						}
					});
			dialog.setNegativeButton(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (isshow) {
						m_decision("no", name);
					}
					dialog.dismiss();
					isshow = false;
				}
			});
			dialog.setCloseVisibility(View.GONE);
			dialog.setCloseButton(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (isshow)
						dialog.dismiss();
					isshow = false;
				}
			});
			isshow = true;
		}

	}

	private void addUser() {
		// Share text is regenerated first so each invite uses a newly drawn random line. The code
		// typed in the dialog is checked the same way as in the invite panel before it goes to
		// message 0.
		if (!isshow) {
			initShareStr();
			final EditText inputUserName = new EditText(this);
			final Main_AlertDialog dialog = new Main_AlertDialog(maincontext, 0);
			dialog.setPositiveButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = dialog.getSt();
					if (TextUtils.isEmpty(name)
							|| currentLoginName.equals(name)) {
						if (currentLoginName.equals(name)) {
							ToastUtil.show(MainPage.this, "不能添加自己为好友");
						} else {
							ToastUtil.show(MainPage.this, "请输入对方的邀请码哦！");
						}
						dialog.dismiss();
						// inputUserName is never attached to the dialog. It only serves as the
						// view passed to hideKeyboard and as the field cleared here.
						inputUserName.setText("");
					} else {
						Message msg = new Message();
						msg.obj = name;
						msg.what = 0;
						handler.sendMessage(msg);
						isaddf = true;
						dialog.dismiss();
					}
					hideKeyboard(inputUserName);
					isshow = false;
				}
			});
			dialog.setQQShareButton(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					doshare(SHARE_MEDIA.QQ);
					hideKeyboard(inputUserName);
					dialog.dismiss();
					isshow = false;
				}
			});
			dialog.setWeixinShareButton(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					doshare(SHARE_MEDIA.WEIXIN);
					hideKeyboard(inputUserName);
					dialog.dismiss();
					isshow = false;
				}
			});

			dialog.setWeixincircleButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doshare(SHARE_MEDIA.WEIXIN_CIRCLE);
					hideKeyboard(inputUserName);
					dialog.dismiss();
					isshow = false;
				}
			});

			dialog.setCloseButton(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					hideKeyboard(inputUserName);
					dialog.dismiss();
					isshow = false;
				}
			});

			isshow = true;
		}

	}

	public void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) MainPage.this
				.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		// The hide request is made only while an input method is active, using the window token of
		// whatever view was passed.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(
					view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * The argument is the recipient's chat name, not the message body; the body is a fixed
	 * greeting. An empty name sends nothing.
	 */
	private void sendTextMessage(String text) {
		if (!TextUtils.isEmpty(text)) {
			GotyeUser temp = new GotyeUser();
			temp.setName(text);
			GotyeMessage toSend = GotyeMessage.createTextMessage(
					api.getCurrentLoginUser(), temp, "从今天开始，我们要做最幸福的一对！未来的路，让我陪你一起走过！");
			api.sendMessage(toSend);
		}
	}

	private void sendXiaohuaMessage1(XiaoHuaAdapter.msglala text) {
		if (QD_User_Data.getInstance().myfriend == null) {
			ToastUtil.show(this, "未找到好友");
		} else {
			if (!TextUtils.isEmpty(text.context)) {
				text.context = text.context.replaceAll("&quot;", "");
				text.context = text.context.replaceAll("＿", "_");
				text.context = text.context.replaceFirst("_", "@#");
				text.context = text.context.replaceAll("_", "");
				text.context = text.context.replace("@#", text.answer);

				GotyeMessage toSend = GotyeMessage.createTextMessage(
						currentLoginUser, QD_User_Data.getInstance().myfriend,
						text.context);
				api.sendMessage(toSend);
			}
		}
	}

	private void sendXiaohuaMessage(XiaoHuaAdapter.msglala text) {
		if (QD_User_Data.getInstance().myfriend == null) {
			ToastUtil.show(this, "未找到好友");
		} else {
			// Sends the riddle unsolved. Its JSON, prefixed with "xiaohua:", rides along as extra
			// data, so the text body and the structured copy travel together.
			text.context = text.context.replaceAll("&quot;", "");
			if (!TextUtils.isEmpty(text.context)) {
				GotyeMessage toSend = GotyeMessage.createTextMessage(
						currentLoginUser, QD_User_Data.getInstance().myfriend,
						text.context);
				toSend.putExtraData(("xiaohua:" + text.tojson()).getBytes());
				api.sendMessage(toSend);
			}
		}

	}

	/**
	 * Adds chat unread messages to unread notifications and reports the total only once a partner
	 * is known. The total is clamped to 0..99 (150 → 99, -1 → 0) and sent to the parent tab
	 * activity as what 11 with the count in arg1. This requires the activity to run inside a
	 * MainTabActivity.
	 */
	public void updateUnReadTip() {

		int unreadCount = api.getTotalUnreadMsgCount();
		unreadCount += api.getUnreadNotifyCount();
		if (QD_User_Data.getInstance().hasfriend) {
			if (unreadCount <= 0 || unreadCount >= 100) {
				if (unreadCount >= 100) {
					unreadCount = 99;
				} else
					unreadCount = 0;
			}
			System.out.println("unreadCount:" + unreadCount);

			MainTabActivity t = (MainTabActivity) getParent();

			Message message = new Message();
			message.what = 11;
			message.arg1 = unreadCount;
			t.msgHandler.sendMessage(message);
		}

	}

	@Override
	public void onReceiveMessage(int code, GotyeMessage message, boolean unRead) {
		// Game invites are handled here only while the user is outside the chat screen, and only
		// when the text equals the configured invite string.
		if (!QD_User_Data.getInstance().isinchat) {
			if (QD_User_Data.getInstance().gameyq_str
					.equalsIgnoreCase(message.getText())) {
				System.out.println("被邀请！！！！！！！！！！！"
						+ message.getExtraData().toString());
				try {
					// The extra data is split on "game:", and the remainder is JSON carrying
					// gameid, which indexes foundlist. Payload "game:{"gameid":2}" splits into ""
					// and the JSON, so gameid 2 selects the third entry. Out-of-range ids are
					// ignored.
					String[] parts = new String(message.getExtraData())
							.split("game:");
					if (parts.length > 1) {
						String temp = parts[1];
						int gameid = new JSONObject(temp).getInt("gameid");
						if (gameid >= 0
								&& gameid < QD_User_Data.getInstance().foundlist.size()) {
							Found f = QD_User_Data.getInstance().foundlist.get(gameid);
							showBeGameYQ(f);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		if (unRead) {
			updateUnReadTip();
			// Unread messages update the badge. The beep and vibration play only when new-message
			// alerts are on, unless the message went to a group (receiver type 2) whose messages
			// are off or muted.
			if (api.isNewMsgNotify()) {
				// receiver type 2 is a group chat
				if ((message.getReceiverType() == 2)
						&& (api.isNotReceiveGroupMsg() || api
								.isGroupDontdisturb(((GotyeGroup) message
										.getReceiver()).getGroupID()))) {
				} else {
					beep.playBeepSoundAndVibrate();
				}
			}
		}
	}

	@Override
	public void onSendMessage(int code, GotyeMessage message) {
		if (returnNotify) {

		}
	}

	@Override
	public void onAddFriend(int code, GotyeUser user) {
		// Only a success code that follows this screen's own add flow (isaddf) is acted on. A
		// failure toast shows for any non-zero code.
		if (code == 0) {
			if (isaddf) {
				// the partner just added; homePage, which also sets it, answers only after the re-poll
				if (QD_User_Data.getInstance().myfriend == null) {
					QD_User_Data.getInstance().myfriend = user;
					QD_User_Data.getInstance().hasfriend = true;
				}
				// Rebuilding the list also posts message 1, so the pairing state is re-polled. The
				// greeting goes to the new friend's chat name, and chat opens with the partner
				// object, which may be one set earlier by domainstatu.
				initData();
				ToastUtil.show(this, "添加好友成功");
				domaintop();
				sendTextMessage(user.getName());

				if (QD_User_Data.getInstance().myfriend != null) {
					Intent i = new Intent(MainPage.this, Main_ChatPage.class);
					i.putExtra("user", QD_User_Data.getInstance().myfriend);
					i.putExtra("from", 200);
					startActivity1(i);
				}
				isaddf = false;
			}
		} else {
			ToastUtil.show(this, "添加好友失败");
		}

		if (returnNotify) {

		}
	}

	@Override
	public void onNotifyStateChanged() {

	}

	@Override
	public void onLogin(int code, GotyeUser currentLoginUser) {

	}

	@Override
	public void onLogout(int code) {
	}

	/**
	 * Stores type 0 (own avatar) or 1 (partner's avatar) in uploadtype, which the upload thread
	 * and message 6 read later. Both buttons use the same crop settings through cameraHandler: the
	 * yes button opens the camera and the no button opens the gallery. The result comes back
	 * through onActivityResult → dispatchCamera → onSelectedAsy.
	 */
	public void uploadHead(int type) {
		this.uploadtype = type;
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_upimg);

		TextView msg = (TextView) window.findViewById(R.id.yq_title);
		if (type == 0) {
			msg.setText("换个头像，换种心情！");
		} else if (type == 1) {
			msg.setText("帮Ta换个头像，帮Ta换种心情！");
		}
		TextView ok = (TextView) window.findViewById(R.id.yes_btn);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cameraHandler.setCameraOptions(CameraOptions
						.creatOptions(OpenType.OPEN_CAMERA_CROP)

						.setCropBuilder(new CropBuilder(2, 2, 300, 300)));
				cameraHandler.start();
				dlg.dismiss();
			}
		});
		ok.setVisibility(View.VISIBLE);
		TextView no = (TextView) window.findViewById(R.id.no_btn);
		no.setVisibility(View.VISIBLE);
		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				cameraHandler.setCameraOptions(CameraOptions
						.creatOptions(OpenType.OPEN_GALLERY_CROP)

						.setCropBuilder(new CropBuilder(2, 2, 300, 300)));
				cameraHandler.start();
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

	/**  
	 * 使用当前系统时间作为上传图片的名称
	 */  
	public static  String getStringToday() {  
		// The year-to-second stamp has fourteen digits, so two captures in the same second get the
		// same file name.
		Date currentTime = new Date();  
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");  
		String dateString = formatter.format(currentTime);  
		return dateString;  
	}  

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println(" main page requestCode:::" + requestCode
				+ " resultCode:" + resultCode);
		// A cancelled result (0) skips every branch, including the forward to cameraHandler.
		if (resultCode != NONE) {

			// Square avatar path: PHOTOHRAPH and PHOTOZOOM go to a 1:1 crop, whose result returns
			// as PHOTORESOULT and is uploaded.
			if (requestCode == PHOTOHRAPH) {
				QD_User_Data.getInstance().isjianqie = true;
				QD_User_Data.getInstance().isjianqie1 = true;
				File picture = new File(UploadUtil.ALBUM_PATH
						+ ImageName); 
				startPhotoZoom(Uri.fromFile(picture));

			}
			if (requestCode == PHOTOHRAPH2) {

				QD_User_Data.getInstance().isjianqie = true;
				QD_User_Data.getInstance().isjianqie1 = true;
				// Background path: the file is decoded at half width and height, so a 4000×3000
				// photo decodes as 2000×1500. It is inserted into the media store to get a content
				// Uri for the crop app, and the 3:2 crop returns as PHOTORESOULT2.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inTempStorage = new byte[2 * 1024 * 1024];
				options.inSampleSize = 2;// 图片宽高都为原来的1/2，即图片为原来的1/4
				Bitmap bitmap = BitmapFactory.decodeFile(UploadUtil.ALBUM_PATH
						+ ImageName, options);
				Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
						getContentResolver(), bitmap, null, null));
				startPhotoZoom2(uri);

			}
			if (requestCode == PHOTOZOOM) {
				QD_User_Data.getInstance().isjianqie = true;
				QD_User_Data.getInstance().isjianqie1 = true;

				Uri uri1 = data.getData();
				startPhotoZoom(uri1);
			}

			if (requestCode == PHOTOZOOM2) {
				System.out.println("缩放2");
				QD_User_Data.getInstance().isjianqie = true;
				QD_User_Data.getInstance().isjianqie1 = true;

				Uri uri1 = data.getData();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inTempStorage = new byte[2 * 1024 * 1024];
				options.inSampleSize = 2;// 图片宽高都为原来的1/2，即图片为原来的1/4
				Bitmap bitmap = BitmapFactory.decodeFile(Tools
						.getRealFilePath(con, uri1), options);
				Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
						getContentResolver(), bitmap, null, null));
				startPhotoZoom2(uri);

			}

			if (requestCode == PHOTORESOULT) {
				QD_User_Data.getInstance().isjianqie = true;
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");

					if (photo != null) {
						// The cropped bitmap is saved as head.jpg and uploaded on a new thread,
						// since Android forbids network I/O on the main thread. uploadtype picks
						// the own or partner URL.
						UploadUtil.saveBitmap2file(photo, "head.jpg");
						new Thread() {
							public void run() {
								try {
									if (uploadtype == 0)
										toUploadHead(
												UploadUtil.ALBUM_PATH + "head.jpg",
												uploadhead);
									else if (uploadtype == 1) {
										toUploadHead(
												UploadUtil.ALBUM_PATH + "head.jpg",
												uploadhead2);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							};
						}.start();
					} else {
						Toast.makeText(con, "上传失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}
			if (requestCode == PHOTORESOULT2) {
				System.out.println("结果!");
				QD_User_Data.getInstance().isjianqie = true;
				System.out.println("uri:" + imageUri);
				// The crop wrote its result to imageUri rather than returning it inline, so the
				// bitmap is read from there. The saved copy and the `mianpage` flag let onCreate
				// restore the background on the next launch.
				Bitmap photo = Tools.getBitmapFromUri(imageUri, con);

				if (photo != null) {
					UploadUtil.saveBitmap2file(photo, "mainbg.jpg");

					sp.edit().putInt("mianpage", 1).commit();
					main_bg.setBackground(new BitmapDrawable(photo));
				} else {
					Toast.makeText(con, "上传失败！", Toast.LENGTH_SHORT).show();
				}
			}

			// The settings page result logs the user out through message 16; the bind-exit result
			// uses message 17.
			if (requestCode == EXITAPP) {
				System.out.println("exit!!!");
				handler.sendEmptyMessage(16);
			}

			if (requestCode == EXITBINDAPP) {
				System.out.println("exit!!!");
				handler.sendEmptyMessage(17);
			}

			// These what values go to the parent tab activity's msgHandler, not to this class's
			// handler, where 12 and 13 mean camera capture and gallery pick.
			if (requestCode == QIANDAO) {
				System.out.println("qiandao  !!!");
				MainTabActivity t = (MainTabActivity) getParent();
				Message message = new Message();
				message.what = 12;
				t.msgHandler.sendMessage(message);
			}

			if (requestCode == FIRSTQIANDAO) {
				System.out.println("first qiandao  !!!");
				sp.edit().putInt("yq_yd1", 1).commit();
				MainTabActivity t = (MainTabActivity) getParent();
				Message message = new Message();
				message.what = 12;
				t.msgHandler.sendMessage(message);
				Message message2 = new Message();
				message2.what = 13;
				t.msgHandler.sendMessageDelayed(message2, 2500);
			}

			// After its own codes, every non-cancel result is also passed to cameraHandler, which
			// completes the flow started by uploadHead.
			super.onActivityResult(requestCode, resultCode, data);
			System.out.println("data:" + requestCode);
			if (cameraHandler != null) {
				System.out.println("no null data:" + requestCode);

				cameraHandler.dispatchCamera(requestCode, resultCode, data);
			}

		}

	}

	/**
	 * Asks the system crop activity for a square 300×300 image. "return-data" true puts the bitmap
	 * in the result extras under "data", which the PHOTORESOULT branch reads.
	 */
	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult1(intent, PHOTORESOULT);
	}

	/**
	 * 3:2 crop to 480×320, written as JPEG to imageUri instead of returned inline. The
	 * PHOTORESOULT2 branch must read it from that Uri.
	 */
	public void startPhotoZoom2(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// 保存到原文件
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult1(intent, PHOTORESOULT2);
	}

	/**
	 * Multipart upload with the file under field "uploadfile" and the session id as a form
	 * parameter. This activity is registered as the listener, so the reply arrives in
	 * onUploadDone.
	 */
	private void toUploadHead(String imgpath, String upurl) {

		String fileKey = "uploadfile";
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态

		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid", String.valueOf(QD_User_Data.getInstance().session_id));
		uploadUtil.uploadFile(imgpath, fileKey, upurl, params);
	}

	/**
	 * 接口方法，服务器响应
	 */
	@Override
	public void onUploadDone(int responseCode, String message) {
		// The reply is passed to message 6 so that parsing and view updates run on the main
		// thread, not on the upload thread.
		Message msg = new Message();
		msg.what = 6;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	public int uploadtype = 0;

	@Override
	public void onUploadProcess(int uploadSize) {
	}

	@Override
	public void initUpload(int fileSize) {
	}

	private void inittip(String msg, boolean isclosexmw) {
		Toast.makeText(con, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Created without a Looper argument, so it runs on the thread that builds the activity, the
	 * main thread. Every case below runs there. Codes 0 to 6 drive pairing and uploads, 10 and 11
	 * the calendar, and 12 to 22 photos, logout and small UI tasks.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				m_doadduser((String) msg.obj);
				break;

			case 1:
				// Delayed polls can still arrive after finish(), so a destroyed activity does not
				// start another request.
				if (!isDestroyed())
					m_getfriendstatus();
				break;

			case 2:
				dostatusrsp((String) msg.obj);
				break;

			case 3:
				domaintop();
				break;

			case 4:
				domainstatu((String) msg.obj);
				break;

			// Reports state 3, marks the add as this screen's own, and sends a chat friend request
			// to the code in msg.obj. The answer comes back in onAddFriend.
			case 5:
				m_dozhuangtai("3");
				isaddf = true;
				api.requestAddFriend(new GotyeUser((String) msg.obj));
				break;

			case 6:
				try {

					String newstr = (String) msg.obj;
					if (newstr != null && newstr.startsWith("\ufeff")) {
						newstr = newstr.substring(1);
					}
					if (!"".equalsIgnoreCase(newstr) && newstr != null && newstr.contains("{")) {
						newstr = newstr.substring(newstr.indexOf("{"),
								newstr.lastIndexOf("}") + 1);
					}
					JSONObject jsonobj = new JSONObject(newstr);

					String info = jsonobj.getString("info");
					// Two reply shapes are accepted. When info is "avatar", the URL is under
					// "avatar"; otherwise it is "data.url", defaulting to "noavatar.jpg". Either
					// way the head slot follows the gender rule: own avatar on qd_head1 for a boy
					// user, partner's avatar on qd_head1 for a girl user.
					if ("avatar".equalsIgnoreCase(info)) {
						String avatar_url = jsonobj.getString("avatar");
						if (uploadtype == 0) {
							QD_User_Data.getInstance().user1
									.setPicurl(avatar_url);
							if (QD_User_Data.getInstance().user1.getGender()) {
								// Self Head
								Tools.getBitmapHead(con, avatar_url, qd_head1,
										QD_User_Data.getInstance().head_round);
							} else {
								// Self Head

								Tools.getBitmapHead(con, avatar_url, qd_head2,
										QD_User_Data.getInstance().head_round);
							}
							// Own uploads also refresh the invite panel's head, which domaintop
							// draws while unpaired.
							ImageView yq_head = (ImageView) findViewById(R.id.yq_user_head1);

							Tools.getBitmapHead(con, avatar_url,yq_head,

									QD_User_Data.getInstance().head_round);
						} else if (uploadtype == 1) {
							QD_User_Data.getInstance().user2
									.setPicurl(avatar_url);
							if (QD_User_Data.getInstance().user1.getGender()) {
								Tools.getBitmapHead(con, avatar_url, qd_head2,
										QD_User_Data.getInstance().head_round);
							} else {
								Tools.getBitmapHead(con, avatar_url, qd_head1,
										QD_User_Data.getInstance().head_round);

							}
						}
						inittip("上传成功", false);
					} else {

						JSONObject data = jsonobj.getJSONObject("data");
						if (uploadtype == 0) {
							QD_User_Data.getInstance().user1.setPicurl(data
									.optString("url", "noavatar.jpg"));
							if (QD_User_Data.getInstance().user1.getGender()) {
								// Self Head
								Tools.getBitmapHead(con, data.optString("url",
										"noavatar.jpg"), qd_head1,
										QD_User_Data.getInstance().head_round);
							} else {
								// Self Head

								Tools.getBitmapHead(con, data.optString("url",
										"noavatar.jpg"), qd_head2,
										QD_User_Data.getInstance().head_round);
							}

							ImageView yq_head = (ImageView) findViewById(R.id.yq_user_head1);
							Tools.getBitmapHead(con, data.optString("url",
									"noavatar.jpg"),yq_head,

									QD_User_Data.getInstance().head_round);

						} else if (uploadtype == 1) {
							QD_User_Data.getInstance().user2.setPicurl(data
									.optString("url", "noavatar.jpg"));
							if (QD_User_Data.getInstance().user1.getGender()) {
								Tools.getBitmapHead(con, data.optString("url",
										"noavatar.jpg"), qd_head2,
										QD_User_Data.getInstance().head_round);
							} else {
								Tools.getBitmapHead(con, data.optString("url",
										"noavatar.jpg"), qd_head1,
										QD_User_Data.getInstance().head_round);

							}
						}
						inittip("上传成功", false);
					}
				} catch (JSONException e) {
					inittip("上传失败", true);
					e.printStackTrace();
				}
				break;

			// Monthly check-in reply. Each date string is cut to its last two characters, the day
			// of the month, so a value ending "-07" becomes "07". listqiandao is required: if it
			// is missing, the exception is caught and nothing changes. The other lists are
			// optional. Medals become Gift items with the same day trimming, and everything goes
			// to the calendar page built most recently.
			case 10:
				try {
					JSONObject aj = new JSONObject(msg.obj.toString());
					if (aj.optInt("status", 0) == 1) {
						JSONObject bj = aj.getJSONObject("data");

						String xz_15 = bj.optString("imgurl", "");
						QD_User_Data.getInstance().xzimg15 = xz_15;
						JSONArray cj = bj.getJSONArray("listqiandao");
						JSONArray dj = bj.optJSONArray("listqiandao1");
						JSONArray lookjson = bj.optJSONArray("listlook");
						JSONArray medaljson = bj.optJSONArray("lovemedal");

						List<String> qiandaodata = new ArrayList<String>();
						List<String> qiandaodata1 = new ArrayList<String>();
						List<String> lookdata = new ArrayList<String>();
						
						List<Gift> giftlist = new ArrayList<Gift>();
						
						for (int i = 0; i < cj.length(); i++) {
							String temp = cj.getString(i);
							temp = temp.substring(temp.length() - 2,
									temp.length());
							qiandaodata.add(temp);
						}
						if (dj != null)
							for (int i = 0; i < dj.length(); i++) {
								String temp = dj.getString(i);
								temp = temp.substring(temp.length() - 2,
										temp.length());
								qiandaodata1.add(temp);
							}

						if (lookjson != null)
							for (int i = 0; i < lookjson.length(); i++) {
								String temp = lookjson.getString(i);
								temp = temp.substring(temp.length() - 2,
										temp.length());
								lookdata.add(temp);
							}
						
						if(medaljson!=null){
							for(int i=0;i<medaljson.length();i++){
								JSONObject temp = medaljson.getJSONObject(i);
								Gift temg = new Gift();
								temg.setPicurl(temp.getString("icon"));
								temg.setId(temp.getInt("id"));
								
								String time = temp.getString("time");
								temg.setName(temp.getString("content"));
								temg.setTime(time.substring(time.length() - 2,time.length()));
								temg.setDesa(temp.getString("describea"));
								System.out.println("temg desa:"+temg.getDesa());
								giftlist.add(temg);
							}
						}

						calendar.setlist(qiandaodata, qiandaodata1, lookdata,giftlist);

						hastoday(qiandaodata);
					} else {
						Toast.makeText(MainPage.this,
								"主人:" + aj.optString("info", ""),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
				break;

			// A day with entries opens the letter page with those entries and request code
			// QIANDAO. An empty list, missing list or unparsable reply falls back to showBuQian.
			case 11:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					if (json.getInt("status") == 1) {
						JSONObject bj = json.getJSONObject("data");
						JSONArray jsarray = bj.getJSONArray("qiandaolist");
						if (jsarray != null) {
							if (jsarray.length() > 0) {
								Intent intent = new Intent();
								intent.putExtra("type", "0");
								intent.putExtra("jsarray", jsarray.toString());
								intent.setClass(MainPage.this,
										ShowQingShuPage.class);
								startActivityForResult1(intent, QIANDAO);
							} else
								showBuQian(lastday);
						} else
							showBuQian(lastday);
					} else {
						ToastUtil.show(con, json.getString("info"));
					}
				} catch (JSONException e) {
					showBuQian(lastday);
					e.printStackTrace();
				}
				break;

			// Requires mounted external storage. The camera writes to a timestamped file under
			// ALBUM_PATH, and the PHOTOHRAPH2 result continues into the background crop flow.
			case 12: {
				String state1 = Environment.getExternalStorageState();
				if (state1.equals(Environment.MEDIA_MOUNTED)) {
					ImageName = "/" + getStringToday() + ".jpg";
					try {
						Intent intent1 = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
					    intent1.putExtra(MediaStore.EXTRA_OUTPUT, 
								 Uri.fromFile(new File(UploadUtil.ALBUM_PATH, ImageName))) ; 
						startActivityForResult1(intent1, PHOTOHRAPH2);
					} catch (Exception e) {
						Toast.makeText(con, "缺少系统库！", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(con, "没有sdcard,暂时不能上传头像！",
							Toast.LENGTH_SHORT).show();
				}

				break;
			}
			// Picks an existing image from the gallery. The PHOTOZOOM2 result is downsampled and
			// cropped 3:2 like a camera capture.
			case 13: {
				String state2 = Environment.getExternalStorageState();
				if (state2.equals(Environment.MEDIA_MOUNTED)) {

					try {
						Intent intent2 = new Intent("android.intent.action.PICK", null);
						intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								IMAGE_UNSPECIFIED);
						startActivityForResult1(intent2, PHOTOZOOM2);
					} catch (Exception e) {
						Toast.makeText(con, "缺少系统库！", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(con, "没有sdcard,暂时不能上传头像！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}

			case 14: {
				// Only the confirm button is wired; it clears the custom-background flag and
				// restores the default drawable.
				final TiShiDialog tishidialog = new TiShiDialog(con);
				tishidialog.ts_msg.setText("是否恢复到默认照片墙？");
				tishidialog.qd_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						main_bg = (RelativeLayout) findViewById(R.id.soft_main_bg);
						sp.edit().putInt("mianpage", 0).commit();
						main_bg.setBackgroundResource(R.drawable.soft_zhaopian);
						tishidialog.dismiss();
					}
				});
				break;
			}
			// Full logout. The session id is cleared in memory and in preferences, the chat API
			// logs out, the background and partner are reset, and the login page opens. Pending
			// poll and status messages are removed before finishing, so none fire afterwards.
			case 16: {
				QD_User_Data.getInstance().session_id = "";
				GotyeAPI.getInstance().logout();
				SharedPreferences sp = getSharedPreferences(
						QD_User_Data.getInstance().CONFIG, Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("sessionid",
						QD_User_Data.getInstance().session_id);
				edit.commit();

				main_bg = (RelativeLayout) findViewById(R.id.soft_main_bg);
				sp.edit().putInt("mianpage", 0).commit();
				main_bg.setBackgroundResource(R.drawable.soft_zhaopian);
				QD_User_Data.getInstance().myfriend = null;
				QD_User_Data.getInstance().hasfriend = false;
				Intent i = new Intent(MainPage.this, LoginPage.class);
				startActivity(i);
				handler.removeMessages(1);
				handler.removeMessages(2);
				finish();
				break;
			}
			// Drops the partner and the custom background flag, then closes the screen without
			// logging out.
			case 17:
				QD_User_Data.getInstance().myfriend = null;
				main_bg = (RelativeLayout) findViewById(R.id.soft_main_bg);
				getSharedPreferences(QD_User_Data.getInstance().CONFIG, Context.MODE_PRIVATE)
						.edit().putInt("mianpage", 0).commit();
				finish();
				break;

			case 19:
				addUser();
				break;

			// 20 rebuilds the calendar pager. 21 opens the first letter to the name in msg.obj
			// with request code FIRSTQIANDAO. 22 hides the gift bubble that the calendar click
			// handler shows.
			case 20:
				initFlipper();
				break;

			case 21: {
				String name = msg.obj.toString();
				Intent intent1 = new Intent();
				intent1.setClass(MainPage.this, QingShuPage.class);
				intent1.putExtra("toname", name);
				startActivityForResult1(intent1, FIRSTQIANDAO);
				break;
			}

			case 22: {
				LinearLayout talk_kuang = (LinearLayout) findViewById(R.id.gift_dialog);
				talk_kuang.setVisibility(View.GONE);
				break;
			}
			default:
				break;

			}

		}

	};

	/**
	 * Draws a new random line each call. The generic and WeChat texts share that line and the
	 * user's invitation code. The QQ content uses fixed wording with the same code, and the
	 * launcher icon serves as its image.
	 */
	public void initShareStr() {
		Random random = new Random();
		String str = sharestrs[random.nextInt(sharestrs.length)];
		mController.setShareContent(str + "邀请码：" + currentLoginName
				+ "；下载地址：http://t.cn/RwQ9u0p ");

		QQShareContent qq = new QQShareContent();
		qq.setShareContent("亲爱的，来玩爱情签到吧！邀请码" + currentLoginName);
		qq.setTargetUrl("http://t.cn/R2aaMAQ");
		qq.setTitle("爱情签到邀请函");
		UMImage umimg = new UMImage(con, R.drawable.ic_launcher);
		qq.setShareImage(umimg);
		mController.setShareMedia(qq);

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(str + "邀请码：" + currentLoginName
				+ "；下载地址：http://t.cn/R2aaMAQ ");
		weixinContent.setTitle("爱情签到邀请函");
		weixinContent.setTargetUrl("http://server.example/index.php?m=aqqd ");
		mController.setShareMedia(weixinContent);

	}

	/**
	 * Builds a fresh CalendarView each time and stores it in `calendar`, replacing the previous
	 * page. It first records today's year, month and day, then moves back `addmonth` months and
	 * records that page's values. It then requests the page's check-ins, sets the header and wires
	 * day clicks.
	 */
	public void initQDView(int addmonth) {

		// 首先得到系统当前的日期

		format = new SimpleDateFormat("yyyy-MM-dd");

		calendar = new CalendarView(this);

		calendar.setSelectMore(false); // 单选

		try {

			Date date = format.parse(format.format(new Date()));
			calendar.setCalendarData(date);
			String[] ya = calendar.getYearAndmonth().split("-");
			curyear = ya[0];
			curmonth = ya[1];
			curday = calendar.getDay();
			calendar.clickLeftMonths(addmonth);

		} catch (ParseException e) {

			e.printStackTrace();

		}

		String[] ya = calendar.getYearAndmonth().split("-");
		year = ya[0];
		month = ya[1];
		day = calendar.getDay();
		getqiandao(year, month);

		System.out.println("curyear:" + curyear + " curmonth:" + curmonth
				+ " year:" + year + " month:" + month);

		TextView month_tv = (TextView) findViewById(R.id.soft_month);
		TextView day_tv = (TextView) findViewById(R.id.soft_day);

		// The current month shows "month 月" and "day 日". Any earlier page shows the year's last
		// two digits with "年" and the month with "月" instead.
		if (curyear.equalsIgnoreCase(year) && curmonth.equalsIgnoreCase(month)) {
			month_tv.setText(month + "月");
			day_tv.setText(day + "日");
		} else {
			month_tv.setText(year.substring(2, 4) + "年");
			day_tv.setText(month + "月");
		}

		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {

			@Override
			public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate, float x, float y, int qdtype, String str) {
				System.out.println("日历..");
				// In single-select mode, a gift day (qdtype 2) shows a bubble near the tap. Any
				// other day loads that day's list, but only when it lies in the displayed month
				// and is not a future day of the current month. Calendar.MONTH counts from 0,
				// hence the +1 when comparing.
				if (!calendar.isSelectMore()) {
					// qdtype 2 marks a gift day
					if (qdtype != 2) {
						Calendar c = Calendar.getInstance();
						c.setTime(downDate);
						// dayd keeps the clicked date formatted as yyyy-MM-dd.
						dayd = format.format(downDate);
						System.out.println("gety:" + c.get(Calendar.YEAR) + " getm:" + c.get(Calendar.MONTH));
						if(year.equalsIgnoreCase(String.valueOf(c.get(Calendar.YEAR)))
								&& month.equalsIgnoreCase(String.valueOf(c.get(Calendar.MONTH) + 1))){
							if((year.equalsIgnoreCase(curyear)&& month.equalsIgnoreCase(curmonth)&&c.get(Calendar.DATE)>Integer.parseInt(curday))){
								ToastUtil.show(con, "这天还没到哟~");
							}else{
								getqiandaolist(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
							}
							
						}else{
							System.out.println("超出范围 !");
						}
					} else {

						LinearLayout talk_kuang = (LinearLayout) findViewById(R.id.gift_dialog);
						TextView talk_kuang_text = (TextView) findViewById(R.id.gift_dialog_text);

						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) talk_kuang.getLayoutParams();
						// A tap in the right half of the screen uses the right-pointing bubble,
						// shifted left by Tools.getPx(145) so it stays on screen. Removing message
						// 22 before re-posting keeps the bubble visible for two seconds after the
						// latest tap.
						if (x > QD_User_Data.getInstance().WIDTH / 2) {
							talk_kuang.setBackgroundResource(R.drawable.talk_k_right);
							lp.leftMargin = (int) x - Tools.getPx(145);
							lp.topMargin = (int) y;
						} else {
							talk_kuang.setBackgroundResource(R.drawable.talk_k_left);

							lp.leftMargin = (int) x;
							lp.topMargin = (int) y;
						}

						System.out.println("xxx:" + x + "yyy:" + y);
						talk_kuang.setLayoutParams(lp);
						talk_kuang_text.setText(str);
						talk_kuang.setVisibility(View.VISIBLE);
						handler.removeMessages(22);
						handler.sendEmptyMessageDelayed(22, 2000);

					}
				}

			}
		});

	}

	String dayd = "";
	boolean iscome;

	String lastday;

	/**
	 * Returns true unless `iscome` is set. In that case it clears the flag and checks whether
	 * today's day of the month appears in the list; "07" parses to 7 and matches the 7th.
	 */
	private boolean hastoday(List<String> dates) {
		boolean result = true;
		if (iscome) {
			iscome = false;
			int day = Calendar.getInstance().get(Calendar.DATE);
			result = false;
			for (String temp : dates) {
				if (Integer.parseInt(temp) == day) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Months below 10 are zero-padded, so "7" is sent as "year-07". A non-numeric month throws
	 * NumberFormatException from parseInt. The reply goes to message 10, and a network failure
	 * only shows a toast.
	 */
	private void getqiandao(String year, String month) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("sessionid", QD_User_Data.getInstance().session_id);
		if (Integer.parseInt(month) < 10) {
			month = "0" + month;
		}
		System.out.println("getqiandaoList:" + month);
		params.put("day", year + "-" + month);
		fh.post("http://server.example/index.php?m=qiandao&a=loveQiandao", params, new AjaxCallBack<Object>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Message msg = new Message();
				msg.obj = t.toString();
				msg.what = 10;

				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(MainPage.this, "主人，当前网络好像出问题喽！", Toast.LENGTH_SHORT)
				.show();
			}

			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}

	/**
	 * 得到签到数据
	 */
	private void getqiandaolist(int year, int month, int day) {
		// The month argument counts from 0, as Calendar.MONTH does. Arguments (y, 6, 5) send
		// "y-07-05". The same string is kept in lastday for the fallback toast path, and the
		// progress dialog closes on both success and failure.
		final ProgressDialogUtil2 pro = new ProgressDialogUtil2(con);
		pro.showProgress("正在拉取数据...");

		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("sessionid", QD_User_Data.getInstance().session_id);

		String years = year + "";
		int m = month + 1;
		String months = "";
		if (m < 10) {
			months = "0" + m;
		} else {
			months = m + "";
		}
		String days = "";
		if (day < 10) {
			days = "0" + day;
		} else {
			days = day + "";
		}
		lastday = years + "-" + months + "-" + days;

		params.put("time", years + "-" + months + "-" + days);
		fh.post("http://server.example/index.php?m=qiandao&a=getDaylist", params, new AjaxCallBack<Object>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				pro.dismiss();
				Message msg = new Message();
				msg.obj = t.toString();
				msg.what = 11;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				pro.dismiss();
				Toast.makeText(MainPage.this, "主人，当前网络好像出问题喽！", Toast.LENGTH_SHORT)
				.show();
			}

			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}

	public void initFlipper() {
		// A new detector is created on each call, with this activity as its listener. The adapter
		// below supplies the pages.
		detector = new GestureDetector(this);
		flipper = (AdapterViewFlipper) findViewById(R.id.qd_pager);
		System.out.println("init!");
		flipper.setAdapter(base);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touches reaching the activity go through the detector, which calls onFling for
		// swipes and onSingleTapUp for taps.
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean handled = false;
		// A right-to-left swipe longer than FLING_MIN_DISTANCE goes to the next page, and a
		// left-to-right one to the previous page. Shorter swipes are not handled, and speed is not
		// considered.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
			System.out.println("next!!");
			flipper.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.mohu_in));
			next();
			handled = true;
		} else if (e1.getX() - e2.getX() < -FLING_MIN_DISTANCE) {
			System.out.println("prev!!");
			flipper.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.mohu_in));
			prev();
			handled = true;
		}
		return handled;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		System.out.println("upupupup!");
		// A tap is forwarded to the calendar as a key-down and key-up pair. `calendar` is
		// whichever page getView built last, which may not be the page on screen.
		calendar.keyDown(event);
		calendar.keyUp(event);
		return true;
	}

	@SuppressLint("NewApi")
	public void prev() {
		flipper.showPrevious();
		// Stopping after each manual step keeps auto-flipping, started by auto(), from continuing
		// after a swipe.
		flipper.stopFlipping();
	}

	public void next() {
		flipper.showNext();
		flipper.stopFlipping();
	}

	/**
	 * Twelve pages. Position 0 is the current month, and any other position p is 12 − p months
	 * back. Position 11 is one month back and position 1 is eleven back, so stepping backwards
	 * from 0 reaches the previous month. convertView is ignored, and every getView call rebuilds
	 * the page and refetches its month.
	 */
	BaseAdapter base = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0) {
				initQDView(position);
			} else {
				initQDView(12 - position);
			}
			return calendar;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return 12;
		}
	};

	public void auto(View v) {
		flipper.startFlipping();
	}

	public void initDialog() {
		// Hands the parent activity and this handler to the photo-wall dialog.
		new ChangePhotoDialog(getParent(), handler);
	}

	/**
	 * Steps the first-run guide stored in `yq_yd1`. At 0, this handler is placed in the shared
	 * singleton, the name-input page opens, and the value becomes 1. At 1, the parent is asked to
	 * send what 13 after 2.5 s and the value becomes 2. At 2 nothing happens.
	 */
	public void YDView(int ytpe) {
		if (sp.getInt("yq_yd1", 0) == 0) {
			Intent intent = new Intent();
			intent.setClass(MainPage.this, InputLoverName.class);
			QD_User_Data.getInstance().handler = handler;
			startActivity(intent);
			sp.edit().putInt("yq_yd1", 1).commit();
		} else if (sp.getInt("yq_yd1", 0) == 1) {
			MainTabActivity t = (MainTabActivity) getParent();
			Message message2 = new Message();
			message2.what = 13;
			t.msgHandler.sendMessageDelayed(message2, 2500);
			sp.edit().putInt("yq_yd1", 2).commit();
		}
	}

	/**
	 * Shows a fixed "no check-in that day" toast whatever day is passed.
	 */
	public void showBuQian(String day) {
		ToastUtil.show(this, "这天没有签到哟～");
	}

	/**
	 * Plain GET to the monthly check-in endpoint with no parameters. The reply is only logged.
	 */
	public void buQian(String bqlastday) {
		FinalHttp fh = new FinalHttp();
		fh.get("http://server.example/index.php?m=qiandao&a=loveQiandao", new AjaxCallBack<Object>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("t:" + t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}

	public void reflashggUpread(int isnew) {
		TextView upread = (TextView) findViewById(R.id.gg_unread);
		// Any count above zero shows the unread-notice dot; zero or less hides it.
		if (isnew > 0) {
			upread.setVisibility(View.VISIBLE);
		} else
			upread.setVisibility(View.GONE);
	}

	private void bindUser() {
		// The dialog is kept in yq_dialog so that a successful m_doadduser can dismiss it. The
		// code check matches the invite panel's: empty or own codes are rejected, and others go to
		// message 0 with isaddf set.
		yq_dialog = new Bind_AlertDialog(maincontext, 0);
		yq_dialog.yq_bind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String name = yq_dialog.yq_edit.getText().toString();
				if (TextUtils.isEmpty(name)
						|| currentLoginName.equals(name)) {
					if(currentLoginName.equals(name)){
						ToastUtil.show(MainPage.this, "不能添加自己的邀请码");
					}else{
						ToastUtil.show(MainPage.this, "请输入对方的邀请码哦！");
					}
					yq_dialog.yq_edit.setText("");
				} else {
					Message msg = new Message();
					msg.obj = name;
					msg.what = 0;
					handler.sendMessage(msg);
					isaddf = true;
				}
				hideKeyboard(yq_dialog.yq_edit);

				isshow = false;
			}
		});
	}

	/**
	 * Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the name field inside an
	 * AlertDialog window take focus and bring up the keyboard. The current name appears only as a
	 * hint, so an empty field means no change.
	 */
	public void editMyInfo(final String username, String headurl) {
		editinfodlg = new AlertDialog.Builder(this).create();
		editinfodlg.show();
		Window window = editinfodlg.getWindow();
		window.setContentView(R.layout.dialog_myinfo);
		editinfodlg
		.getWindow()
		.clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
		| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		editinfodlg.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		RelativeLayout change_head = (RelativeLayout) window.findViewById(R.id.change_head);
		change_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				uploadHead(0);
				editinfodlg.dismiss();
			}
		});
		ImageView xz_img = (ImageView) window.findViewById(R.id.xz_img);

		Tools.getBitmapHead(this, headurl, xz_img, 12);
		TextView view = (TextView) window.findViewById(R.id.xz_ts);
		final EditText change_name = (EditText) window.findViewById(R.id.change_name_edit);
		change_name.setHint(username);
		TextView ok = (TextView) window.findViewById(R.id.yes_btn);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newname = change_name.getText().toString();
				// An empty entry just closes the dialog. Names longer than 8 chars are refused
				// with a toast, and the dialog stays open.
				if("".equalsIgnoreCase(newname)){

					editinfodlg.dismiss();
				}else{
					if(newname.length()>8){
						ToastUtil.show(MainPage.this, "昵称要在8个字以内哟～");
					}else{
						changeName(newname);
					}
				}
			}
		});
		ok.setVisibility(View.VISIBLE);
		TextView no = (TextView) window.findViewById(R.id.no_btn);
		no.setVisibility(View.GONE);
		ImageView close = (ImageView) window.findViewById(R.id.close_btn);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editinfodlg.dismiss();
			}
		});
	}

	/**
	 * The nickname is URI-encoded into the query string. On status 1, user1's name is updated
	 * along with the label that shows the user (qd_name1 for a boy user, qd_name2 for a girl
	 * user), and the editor closes. The progress dialog opens in onStart and closes on both
	 * outcomes.
	 */
	private void changeName(final String name) {
		FinalHttp fh = new FinalHttp();
		String url = "http://server.example/index.php?m=qiandao&a=editnickname&sessionid="+ QD_User_Data.getInstance().session_id
				+ "&nickname=" + Uri.encode(name);
		fh.get(url,new AjaxCallBack<Object>() {
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ProgressDialogUtil.dismiss();
				try {
					System.out.println("name："+name);
					JSONObject bj = new JSONObject(t.toString());
					if(bj.getInt("status") == 1){
						ToastUtil.show(MainPage.this, "修改成功！");
						if(QD_User_Data.getInstance().user1.getGender()){
							QD_User_Data.getInstance().user1.setUsername(name);
							qd_name1.setText(name);
						}else{
							QD_User_Data.getInstance().user1.setUsername(name);
							qd_name2.setText(name);
						}
						if(editinfodlg!=null){
							editinfodlg.dismiss();
						}
						
					}else{
						ToastUtil.show(MainPage.this, "修改失败，请重试！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ProgressDialogUtil.dismiss();
				Toast.makeText(MainPage.this, "更新失败:"+strMsg, Toast.LENGTH_SHORT)
				.show();
			}
			@Override
			public void onStart() {
				super.onStart();
				ProgressDialogUtil.showProgress(MainPage.this, "正在更新数据...");
			}
		});
	}

	@Override
	public void onSelectedAsy(String imgPath) {
		System.out.println("imgPath:" + imgPath);
		Bitmap photo = BitmapFactory.decodeFile(imgPath);
		if (photo != null) {
			UploadUtil.saveBitmap2file(photo, "head.jpg");
			new Thread() {
				public void run() {
					try {
						if (uploadtype == 0)
							toUploadHead(
									UploadUtil.ALBUM_PATH
											+ "head.jpg",
									uploadhead);
						else if (uploadtype == 1) {
							toUploadHead(
									UploadUtil.ALBUM_PATH
											+ "head.jpg",
									uploadhead2);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		} else {
			Toast.makeText(con, "上传失败！", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onSelectedAsy(List<ImageItem> pathList) {

	}

	/**
	 * Invite dialog with two choices. Plan A opens the bind dialog for entering the partner's
	 * code; plan B opens the add dialog with the share buttons.
	 */
	public void ShowYaoQing() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();

		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_yaoqing);
		ImageView ok = (ImageView) window.findViewById(R.id.plana_btn);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindUser();
				dlg.dismiss();
			}
		});
		ok.setVisibility(View.VISIBLE);
		ImageView no = (ImageView) window.findViewById(R.id.planb_btn);
		no.setVisibility(View.VISIBLE);
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addUser();
				dlg.dismiss();
			}
		});

		ImageView close = (ImageView) window.findViewById(R.id.close_btn);
		close.setVisibility(View.GONE);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

	}

	/**
	 * Click listener with the same fallback as gotalk. It acts only while no partner is known and
	 * does nothing for states other than -1, 0 and 1.
	 */
	class waitOnClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (!QD_User_Data.getInstance().hasfriend) {
				switch (mystatus) {
				case -1:
					addtip(mystatusst, null);
					break;
				case 0:// 未绑定
					addUser();
					break;
				case 1:// 等待回应
					addtip(mystatusst, null);
					break;
				default:
					break;
				}
			}
		}
	}
}
