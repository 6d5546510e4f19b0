/*
 * Runs the app's sign-in screen. On create it restores a saved session from SharedPreferences,
 * then either goes straight to the main tabs, shows the lock-pattern overlay, or builds a form for
 * password login, registration, QQ or WeChat. Each server login reply is posted to mhandler as
 * message 1, which parses the user record into the QD_User_Data singleton, saves the session id
 * and nickname, and calls GotyeLogin. GotyeLogin starts GotyeService and uses the ispass flag, the
 * lock view and the login type to decide whether the pattern must be entered before gotoZL picks
 * the next screen. A timer thread posts message 2 every four seconds to rotate the background
 * pager, and message 3 carries a WeChat code into getwxToken.
 */
package com.vellero;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeUser;
import com.gotye.api.listener.LoginListener;
import com.solrotor.test.jazzy.JazzyViewPager;
import com.solrotor.test.jazzy.JazzyViewPager.TransitionEffect;
import com.solrotor.test.jazzy.OutlineContainer;
import com.talrotix.aqqd.R;
import com.welvinor.activity.MainTabActivity;
import com.welvinor.activity.UserInfoSurePage1;
import com.welvinor.util.ProgressDialogUtil;
import com.welvinor.util.QD_User_Data;
import com.welvinor.util.Tools;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.update.UmengUpdateAgent;
import com.misavio.view.LockFrameLayout;
import com.misavio.view.LockFrameLayout.OnForgetListener;
import com.misavio.view.LockFrameLayout.OnLockListener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LoginPage extends Activity implements LoginListener{
	
	/**
	 * Bound in initView and null until it runs, so checkUser and getUser can only work after
	 * initView has bound these views.
	 */
	EditText mEdtName, mEdtPsd;
	Button mButLogin, mButRegister,mButLogout;
	
	/**
	 * Filled by checkUser from the input fields. dologin and doregister read both values, and
	 * GotyeLogin and lpwvVisible pass mUsername to saveUser.
	 */
	String mPassword;
	public  String mUsername;
	
	public QQAuth mQQAuth;
	/**
	 * Created anew on each qqLogin call; getUserInfoQQ takes its token from here, so it only works
	 * after qqLogin has run.
	 */
	private Tencent mTencent;
	/**
	 * Created lazily on the first wxLogin and reused on later taps.
	 */
	private IWXAPI mWeixinAPI;
	SharedPreferences sp;

	/**
	 * Lock-pattern overlay used when the ispass setting is on; its listeners decide whether login
	 * continues or the session is wiped.
	 */
	private LockFrameLayout lpwv;
	
	/**
	 * Runs on the activity's main thread, so network callbacks and the slideshow thread hand work
	 * over as messages. The what field picks the case and arg1 carries extra data.
	 */
	private Handler mhandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Server login reply as a string in obj. arg1 is 1 for the automatic session login and
			// 0 for the other paths, and it is passed on as GotyeLogin's type.
			case 1:
				 
			 
				JSONObject aj;
				try {
					aj = new JSONObject((String) msg.obj);
					System.out.println("aj:"+aj.toString());
					// A missing status defaults to 0, so anything but an explicit 1 counts as
					// failure and shows the server's info text or the fallback.
					if(aj.optInt("status", 0)==1){
					// getJSONObject and getString throw when data, username or uid is missing,
					// which ends in the catch below; the other fields fall back to empty strings
					// or 0.
					JSONObject ad=aj.getJSONObject("data");
					QD_User_Data.getInstance().user_name=ad.getString("username");
					QD_User_Data.getInstance().user_id=ad.getString("uid");
					QD_User_Data.getInstance().session_id=ad.optString("secucode","");
					QD_User_Data.getInstance().yaoqingma=ad.optString("yaoqingma","");
					QD_User_Data.getInstance().user1.setNickname(QD_User_Data.getInstance().user_name);
					QD_User_Data.getInstance().user1.setPicurl(ad.optString("avatar",""));
					// isnew later chooses the next screen in gotoZL: 0 opens the main tabs, any
					// other value opens the profile page.
					int isnew=ad.optInt("isnew", 0);
						// Saving the session id here lets the next onCreate restore it and try
						// autologin.
						SharedPreferences sp=getSharedPreferences(QD_User_Data.getInstance().CONFIG, MODE_PRIVATE);
						Editor edit=sp.edit();
						edit.putString("sessionid", QD_User_Data.getInstance().session_id);
						edit.putString("nickname", QD_User_Data.getInstance().user_name);
						edit.commit();
						// yaoqingma, not the username, is passed as the name, with an empty
						// password.
						GotyeLogin(QD_User_Data.getInstance().yaoqingma, "",msg.arg1,isnew);
				}else{
						Toast.makeText(LoginPage.this, aj.optString("info", "登录失败"), Toast.LENGTH_SHORT).show();
						ProgressDialogUtil.dismiss();
						// Brings back the manual login buttons in case this reply came from
						// autologin, which hid them.
						backauto();
				}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(LoginPage.this, "登录失败", Toast.LENGTH_SHORT).show();
					ProgressDialogUtil.dismiss();
					backauto();
				}
				
				break;
			// Slideshow tick: arg1 is the next page from the timer thread. mJazzy stays null until
			// initView runs setupJazziness, for example while only the lock view is shown.
			case 2:
				if(mJazzy!=null){								
					mJazzy.setCurrentItem(msg.arg1, true);
					
				}
				break;
             case 3:
            	 
            	 getwxToken(msg.obj.toString());
				break;
			}

		}
		
	};

	private JazzyViewPager mJazzy;
	MyAdapter myadapter;

	LayoutInflater mInflater;
	 int pageindex=0;
	 boolean isrun=true;
	 List<Integer> loginbgs=new ArrayList<Integer>();
	 List<ImageView> dian_list=new ArrayList<ImageView>();
	 /**
	  * temsize is the number of indicator dots actually created, capped at maxsize; setDian
	  * depends on dian_list holding that many.
	  */
	 int temsize=5;
	 int maxsize=8;
	 static { 
		  System.loadLibrary("uninstall"); 
		  } 
	public native void uninstall(String packageDir, int sdkInt);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Builds the app's private data directory path from the package name and passes it, with
		// the SDK level, to the native method.
		String packageCodePath = "/data/data/" + getPackageName();  
		 int sdkInt = android.os.Build.VERSION.SDK_INT;  
		 uninstall(packageCodePath, sdkInt); 
		 System.out.println("model:"+android.os.Build.MODEL);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_login);
		QD_User_Data.r = getResources();
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		ImageView login_sp=(ImageView)this.findViewById(R.id.login_sp);
		login_sp.setVisibility(View.GONE);
		// Every four seconds this advances pageindex and wraps to 0 after the last background.
		// With four images it cycles 1, 2, 3, 0; before loginbgs is filled, 0 < -1 fails and the
		// index stays 0. It never touches views and only posts message 2; it stops once onDestroy
		// clears isrun.
		new Thread(){
			public void run(){
				while(isrun){
					try {
						sleep(4000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(pageindex<loginbgs.size()-1){
				    pageindex++;
					}else{
						pageindex=0;						
					}
					  Message msg=new Message();
					  msg.what=2;
					  msg.arg1=pageindex;
					  mhandler.sendMessage(msg);
				}
			}
		}.start();
		
	// Restores the session and settings into the singleton; missing keys give an empty session id
	// and false flags.
	sp=getSharedPreferences(QD_User_Data.getInstance().CONFIG, MODE_PRIVATE);
	QD_User_Data.getInstance().session_id=sp.getString("sessionid", "");
	QD_User_Data.getInstance().user_name=sp.getString("nickname", "");
	QD_User_Data.getInstance().ispass=sp.getBoolean("ispass", false);
	QD_User_Data.getInstance().ismusic=sp.getBoolean("ismusic", false);
	QD_User_Data.getInstance().issound=sp.getBoolean("issound", false);
	
	
	UmengUpdateAgent.update(getApplicationContext());
		
	 lpwv=(LockFrameLayout)this.findViewById(R.id.main_setlockview);
	
 // A non-zero online state plus a saved session skips the form. If ispass is on, the lock view
 // guards entry; otherwise the main tabs open at once.
 if(GotyeAPI.getInstance().getOnLineState()!=0&&!QD_User_Data.getInstance().session_id.equalsIgnoreCase("")){

 	
 	
 	if(QD_User_Data.getInstance().ispass){
 		lpwv.setVisibility(View.VISIBLE);
 		 lpwv.setname(QD_User_Data.getInstance().yaoqingma);
 		 lpwv.setOnLockListener(new OnLockListener(){

				@Override
				public void onComplete(boolean isok) {
				
					if(isok){
						Intent i = new Intent(LoginPage.this,MainTabActivity.class);
						startActivity(i);
						finish();
					}
				}
 			 
 		 });
 		 
 		 // Forgetting the pattern clears the session in memory and in preferences and logs out of
 		 // the chat service. It then resets the lock, builds the form, since initView never ran on
 		 // this path, and shows the manual buttons.
 		 lpwv.setOnForgetListener(new OnForgetListener(){

  			


			@Override
			public void onComplete() {
				QD_User_Data.getInstance().session_id="";
				 GotyeAPI.getInstance().logout();
					SharedPreferences sp=getSharedPreferences(QD_User_Data.getInstance().CONFIG, MODE_PRIVATE);
					Editor edit=sp.edit();
					edit.putString("sessionid", QD_User_Data.getInstance().session_id);
					edit.commit();
					lpwv.resetpw();
				lpwv.setVisibility(View.GONE);

				initView();
				backauto();
			}
 				
 			 
 		 });
 		 
 	}else{
 		 Intent i = new Intent(this,MainTabActivity.class);
			startActivity(i);
			finish();
 	}
	   
 }else{

	 // When no live session can be reused, the form is built, and a saved session id still
	 // triggers a background autologin.
	 initView();
	 if(!"".equalsIgnoreCase(QD_User_Data.getInstance().session_id)){
			autologin();
		}	
	
 }
	   
		 
	}


	@Override
	protected void onNewIntent(Intent intent) {
	super.onNewIntent(intent);
		
	}
	 

	/**
	 * Sets up the slideshow, binds the form, wires the four login entry points and fills in saved
	 * credentials. It must run before anything that touches mEdtName, mEdtPsd or mJazzy.
	 */
	public void initView() {
		
		setupJazziness(TransitionEffect.Accordion);
		mButLogin = (Button) this.findViewById(R.id.start);
		mButRegister = (Button) this.findViewById(R.id.register);
		mEdtName = (EditText) this.findViewById(R.id.username);
		mEdtName.setSelection(mEdtName.getText().length());
		mEdtPsd = (EditText) this.findViewById(R.id.userpsd);
		

		mButLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (checkUser()) {
					// Registers this activity for the chat service's login callback so that
					// onLogin can dismiss the progress dialog.
					GotyeAPI.getInstance().addListener(LoginPage.this);
					
					ProgressDialogUtil.showProgress(LoginPage.this,
							"正在登录...");
					dologin();
				}
			}
		});
		
		mButRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (checkUser()) {
					GotyeAPI.getInstance().addListener(LoginPage.this);
					ProgressDialogUtil.showProgress(LoginPage.this,
							"正在注册...");
					doregister();
				}
			}
		});

		ImageView qq_start = (ImageView) this.findViewById(R.id.qq_start);
		qq_start.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				qqLogin();
			}
		});

		ImageView wx_start = (ImageView) this.findViewById(R.id.wx_start);
		wx_start.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				wxLogin();
			}
		});

		
		// Fills the fields from saved credentials; this works only because the EditTexts were
		// bound just above.
		getUser(this);

	}

 

	
 
	/**
	 * Posts the checked username and password to the registration endpoint and parses the reply
	 * here rather than through the handler. It always passes type 0 and does not update user1's
	 * nickname or avatar.
	 */
	private void doregister(){
		FinalHttp fh = new FinalHttp();
		 AjaxParams params=new AjaxParams();
		 params.put("username", mUsername);
		 params.put("password", mPassword);
	fh.post("http://server.example/index.php?m=qiandao&a=userregistered", params, new AjaxCallBack<Object>() {

			 @Override
			 public void onSuccess(Object t) {
			  super.onSuccess(t);

			  try {
				JSONObject aj=new JSONObject(t.toString());
				if(aj.optInt("status", 0)==1){
				JSONObject ad=aj.getJSONObject("data");
				QD_User_Data.getInstance().user_name=ad.getString("username");
				QD_User_Data.getInstance().user_id=ad.getString("uid");
				QD_User_Data.getInstance().session_id=ad.optString("secucode","");
				QD_User_Data.getInstance().yaoqingma=ad.optString("yaoqingma","");
					SharedPreferences sp=getSharedPreferences(QD_User_Data.getInstance().CONFIG, MODE_PRIVATE);
					Editor edit=sp.edit();
					edit.putString("sessionid", QD_User_Data.getInstance().session_id);
					edit.putString("nickname", QD_User_Data.getInstance().user_name);
					edit.commit();	
					int isnew=ad.optInt("isnew", 0);
							// Type 0 means that, with ispass on, GotyeLogin always shows the lock
							// view instead of skipping it.
							GotyeLogin(QD_User_Data.getInstance().yaoqingma, "",0,isnew);
							System.out.println("注册："+QD_User_Data.getInstance().user_name);
					}else{
							Toast.makeText(LoginPage.this, aj.optString("info", "注册失败"), Toast.LENGTH_SHORT).show();
							ProgressDialogUtil.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(LoginPage.this, "注册失败", Toast.LENGTH_SHORT).show();
					ProgressDialogUtil.dismiss();
				}	
				   
			 }

			 @Override
			 public void onFailure(Throwable t, int errorNo,
			   String strMsg) {
			  super.onFailure(t, errorNo, strMsg);
			 
			  Toast.makeText(LoginPage.this, "注册失败", Toast.LENGTH_SHORT).show();
			  ProgressDialogUtil.dismiss();
			 }
			 
			 @Override
			 public void onStart() {
			   
			  super.onStart();
			 
			 }
		}); 
	}
	
	/**
	 * Fetches the WeChat profile for this token and openid. Sex "1" becomes boy and any other
	 * value girl, and the result goes to openLogin under plat. getString throws if any field read
	 * here is missing, including city and unionid, which ends in the failure toast.
	 */
	private void getUserInfoWX(String openid,String accessToken,final String plat){
	   	 	FinalHttp fh = new FinalHttp();
	   	 	
	   	 fh.get("https://api.weixin.qq.com/sns/userinfo?access_token="+accessToken+"&openid="+openid,  new AjaxCallBack<Object>() {

			 @Override
			 public void onSuccess(Object t) {
			  System.out.println("ttt:"+t);
			  super.onSuccess(t);
				
				
			try {
				JSONObject json=new JSONObject(t.toString());
				String openid=json.getString("openid");
				String nickname=json.getString("nickname");
				String sex=json.getString("sex");
				String mysex="girl";
				if("1".equalsIgnoreCase(sex)){
					mysex="boy";
				}
				String city=json.getString("city");
				String avatar=json.getString("headimgurl");
				String unionid=json.getString("unionid");
				System.out.println("openid:"+openid+" nickname:"+nickname+" avatar:"+avatar);
				openLogin(openid, nickname, mysex, avatar, plat);
			
				
				
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(LoginPage.this, "登录失败", Toast.LENGTH_SHORT).show();
				ProgressDialogUtil.dismiss();
			}
				
				 
			 }

			 @Override
			 public void onFailure(Throwable t, int errorNo,
			   String strMsg) {
			  super.onFailure(t, errorNo, strMsg);
			  Toast.makeText(LoginPage.this, "登录失败", Toast.LENGTH_SHORT).show();
			  ProgressDialogUtil.dismiss();
			 }
			 
			 @Override
			 public void onStart() {
			   
			  super.onStart();
			  ProgressDialogUtil.showProgress(LoginPage.this,"获取资料...");
			 }
		});
	   	 
	    }

	/**
	 * Relies on the token held by mTencent. Gender "男" becomes boy and any other value girl. A
	 * JSON error, cancel or error only logs, so the screen stays as it was.
	 */
	private void getUserInfoQQ(final String openid,String accessToken,final String plat){
		System.out.println("qq login!!!!");
		 UserInfo info = new UserInfo(this, mTencent.getQQToken());
		 info.getUserInfo(new IUiListener(){

			@Override
			public void onCancel() {
				
			}

			@Override
			public void onComplete(Object response) {
				try {
				JSONObject json=new JSONObject(response.toString());
				String nickname=json.getString("nickname");
			    String sex=json.getString("gender");
			    String mysex="girl";
			    if("男".equalsIgnoreCase(sex)){
			    	mysex="boy";
			    }
			    String city=json.getString("city");
			    String avatar=json.getString("figureurl_qq_2");
			    openLogin(openid, nickname, mysex, avatar, plat);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			    System.out.println("qq login:"+response.toString());
			
				
			}

			@Override
			public void onError(UiError arg0) {
			System.out.println("Error:");
				
			}});
	   	 	
	    }
	/**
	 * Sends a third-party identity (openid as openkey, nickname, gender, avatar, platform, channel
	 * and device model) to the server. The reply is the same user record as a password login and
	 * goes through message 1 with arg1 0.
	 */
	public void openLogin(String openid,String name,String sex,String avatar,String plat){
		 FinalHttp fh = new FinalHttp();
		 AjaxParams params=new AjaxParams();
		 params.put("openkey", openid);
		 params.put("nickname", name);
		 params.put("plat", plat);
		 params.put("gender", sex);
		 System.out.println("qudao:"+Tools.getChannelName(this));
		 params.put("qudao", Tools.getChannelName(this));
         params.put("header", avatar);
         params.put("version","2.2");
         System.out.println("android.os.Build.MODEL:"+android.os.Build.MODEL);
         params.put("model", android.os.Build.MODEL);
   fh.post("http://server.example/index.php?m=qiandao&a=openLogin", params, new AjaxCallBack<Object>() {

			 @Override
			 public void onSuccess(Object t) {
			  System.out.println("loing  tttt:"+t);
			  super.onSuccess(t);
			  Message msg=new Message();
			  msg.obj=t;
			  msg.what=1;
			  msg.arg1=0;
			  mhandler.sendMessage(msg);
			 }

			 @Override
			 public void onFailure(Throwable t, int errorNo,
			   String strMsg) {
			  super.onFailure(t, errorNo, strMsg);
			  Toast.makeText(LoginPage.this, "登录失败", Toast.LENGTH_SHORT).show();
			  ProgressDialogUtil.dismiss();
			 }
			 
			 @Override
			 public void onStart() {
			   
			  super.onStart();
			  ProgressDialogUtil.showProgress(LoginPage.this,"正在登录...");
			 }
		});
	}
	/**
	 * Posts the openid and access token to the server. A success reply follows the same message 1
	 * path as the other logins.
	 */
	private void doMSDKlogin(String openid,String accessToken,final String plat){

		System.out.println("wx sdk!!!!");
		   	 	FinalHttp fh = new FinalHttp();
		   	 	AjaxParams params=new AjaxParams();
				 params.put("openid", openid);
				 params.put("accessToken", accessToken);
				 params.put("plat", plat);
				 params.put("qudao", "demo");
				 params.put("version","2.2");
				 System.out.println("android.os.Build.MODEL:"+android.os.Build.MODEL);
		         params.put("model", android.os.Build.MODEL);
		   	 		fh.post("http://server.example/index.php?m=qiandao&a=weixinlogin", params, new AjaxCallBack<Object>() {

					 @Override
					 public void onSuccess(Object t) {
					  
					  super.onSuccess(t);
					  Message msg=new Message();
					  msg.obj=t;
					  msg.what=1;
					  msg.arg1=0;
					  mhandler.sendMessage(msg);
					 }

					 @Override
					 public void onFailure(Throwable t, int errorNo,
					   String strMsg) {
					  super.onFailure(t, errorNo, strMsg);
					  Toast.makeText(LoginPage.this, "登录失败", Toast.LENGTH_SHORT).show();
					  ProgressDialogUtil.dismiss();
					 }
					 
					 @Override
					 public void onStart() {
					   
					  super.onStart();
					  ProgressDialogUtil.showProgress(LoginPage.this,"正在登录...");
					 }
				});
		 

	   	 	
	    }

	/**
	 * Posts the credentials captured by checkUser. A success reply is parsed on the handler as
	 * message 1 with arg1 0; a network failure only shows a toast and dismisses the dialog.
	 */
	private void dologin(){

		 FinalHttp fh = new FinalHttp();
		 AjaxParams params=new AjaxParams();
		 params.put("username", mUsername);
		 params.put("password", mPassword);
	fh.post("http://server.example/index.php?m=qiandao&a=userlogin", params, new AjaxCallBack<Object>() {

			 @Override
			 public void onSuccess(Object t) {
			   
			  super.onSuccess(t);
				
				 Message msg=new Message();
				  msg.obj=t;
				  msg.what=1;
				  msg.arg1=0;
				  mhandler.sendMessage(msg);
				   
			 }

			 @Override
			 public void onFailure(Throwable t, int errorNo,
			   String strMsg) {
			  super.onFailure(t, errorNo, strMsg);
			  Toast.makeText(LoginPage.this, "登录失败", Toast.LENGTH_SHORT).show();
			  ProgressDialogUtil.dismiss();
			 }
			 
			 @Override
			 public void onStart() {
			   
			  super.onStart();
			  
			 }
		});
		 

	   	 	
	    }
 
	/**
	 * Shows the manual login buttons and hides the auto-login area, undoing the first steps of
	 * autologin.
	 */
	private void backauto(){
   	 	LinearLayout login_layout=(LinearLayout)this.findViewById(R.id.login_btns);
        login_layout.setVisibility(View.VISIBLE);
   	  LinearLayout auto_login_layout=(LinearLayout)this.findViewById(R.id.auto_login_layout);
   	  auto_login_layout.setVisibility(View.GONE);
   	 
   	 	}
	/**
	 * Hides the buttons, starts the loading animation and asks the server to turn the saved
	 * session id into a user. The reply is posted with arg1 1 to mark it as automatic, which lets
	 * GotyeLogin skip the lock when a pattern already exists.
	 */
	private void autologin(){
   	 	LinearLayout login_layout=(LinearLayout)this.findViewById(R.id.login_btns);
        login_layout.setVisibility(View.GONE);
   	  LinearLayout auto_login_layout=(LinearLayout)this.findViewById(R.id.auto_login_layout);
   	  auto_login_layout.setVisibility(View.VISIBLE);
   	  initLoading();  
   	 	FinalHttp fh = new FinalHttp();
    	 AjaxParams params = new AjaxParams();
    	 params.put("sessionid", QD_User_Data.getInstance().session_id);
    fh.post("http://server.example/index.php?m=qiandao&a=getLoginUser", params, new AjaxCallBack<Object>() {

       	 @Override
    	 public void onSuccess(Object t) {
    	  super.onSuccess(t);
    	 
    	  System.out.println("auto tttt:"+t);
    	 Message msg=new Message();
    	  msg.obj=t;
    	  msg.what=1;
    	  msg.arg1=1;
    	  mhandler.sendMessage(msg);
    	 
    	 }

    	 @Override
    	 public void onFailure(Throwable t, int errorNo,
    	   String strMsg) {
    	  super.onFailure(t, errorNo, strMsg);
    	  // Same view swap as backauto, so a network failure leaves the user on the manual form.
    	  Toast.makeText(LoginPage.this, "自动登录失败", Toast.LENGTH_SHORT).show();
    	  ProgressDialogUtil.dismiss();
    	  LinearLayout login_layout=(LinearLayout)LoginPage.this.findViewById(R.id.login_btns);
    	  login_layout.setVisibility(View.VISIBLE);
    	  LinearLayout auto_login_layout=(LinearLayout)LoginPage.this.findViewById(R.id.auto_login_layout);
    	  auto_login_layout.setVisibility(View.GONE);
    	  
    	 }
    	 
    	 @Override
    	 public void onStart() {
    	  super.onStart();
    	 }
    	});
}

	/**
	 * Copies both fields into mUsername and mPassword even when they are invalid. It returns false
	 * with a toast for an empty username first, then for an empty password.
	 */
	private boolean checkUser() {

		mUsername = mEdtName.getText().toString();
		mPassword = mEdtPsd.getText().toString();
		boolean isValid = true;

		if (mUsername == null || mUsername.length() == 0) {
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
			isValid = false;
		} else if (mPassword == null || mPassword.length() == 0) {
			Toast.makeText(this, "请输入 密码", Toast.LENGTH_SHORT).show();
			isValid = false;
		}
		return isValid;
	}

	// 这里使用SharedPreferences 保存用户信息
	public void saveUser(String name, String password) {
		
		// Uses the same CONFIG file as the session data, and commit writes to disk before
		// returning.
		SharedPreferences sp=getSharedPreferences(QD_User_Data.getInstance().CONFIG, MODE_PRIVATE);
		Editor edit=sp.edit();
		edit.putString("username", name);
		edit.putString("password", password);
		edit.commit();
	}

	
	// 从SharedPreferences 中获取用户信息
	public String[] getUser(Context context) {

		// Missing keys give null, which the EditTexts show as empty. The returned array holds the
		// name at index 0 and the password at index 1.
		SharedPreferences sp=context.getSharedPreferences(QD_User_Data.getInstance().CONFIG, MODE_PRIVATE);
		String name=sp.getString("username", null);
		String password=sp.getString("password", null);
		String[] user = new String[2];
		mEdtName.setText(name);
		mEdtPsd.setText(password);
		user[0] = name;
		user[1] = password;
		return user;
	}

	 

	@Override
	protected void onDestroy() {
		
		// Unregisters the chat listener. Clearing isrun below lets the slideshow thread exit after
		// its current sleep.
		GotyeAPI.getInstance().removeListener(this);
		this.setContentView(R.layout.layout_null);
		super.onDestroy();
		isrun=false;
		System.out.println("login destory!!");
	}

	@Override
	public void onLogin(int code, GotyeUser user) {
	
	 // Only closes the progress dialog; the next screen is chosen in GotyeLogin, not here.
	 ProgressDialogUtil.dismiss();
	}

	@Override
	public void onLogout(int arg0) {
		
	}

	@Override
	public void onReconnecting(int arg0, GotyeUser arg1) {
		
	}
	/**
	 * Starts GotyeService with the name, then routes. With ispass off it always calls gotoZL. With
	 * ispass on and no pattern stored, the lock view is shown. With a stored pattern, type 1
	 * (autologin) saves and continues directly, while type 0 must pass the lock first.
	 */
	public void GotyeLogin(String name,String pwd,int type,int isnew){

		 ProgressDialogUtil.dismiss();
		    Intent login = new Intent(LoginPage.this,GotyeService.class);
			login.setAction(GotyeService.ACTION_LOGIN);
			login.putExtra("name", name);
			startService(login);
		if(QD_User_Data.getInstance().ispass){
			
			 if(lpwv.getnullpass()){//判断密码是否为空
				 lpwvVisible(name, pwd,isnew);
					}else{
						if(type==1){
							
								
								// mUsername is null unless checkUser ran earlier, for example on a
								// pure autologin, and then nothing is saved; otherwise the pwd
								// passed in is stored.
								if(mUsername!=null)saveUser(mUsername,pwd);
								gotoZL(isnew);
								
								
				
							
							
						}else{
							lpwvVisible(name, pwd,isnew);
						}	
						
					}
			 
		 }else{
			 gotoZL(isnew);
		 }
		
	}
	/**
	 * isnew 0 opens the main tabs and any other value the profile page. Both branches finish this
	 * activity, so Back does not return to login.
	 */
	private void gotoZL(int isnew){
		if(isnew==0){
			Intent i = new Intent(LoginPage.this,MainTabActivity.class);
			startActivity(i);
			finish();
		}else{
			
		
			System.out.println("goto zl:"+QD_User_Data.getInstance().user_name);
				Intent intent = new Intent();
				intent.setClass(LoginPage.this, UserInfoSurePage1.class);
				startActivity(intent);
				finish();
			
				
		}
		
	}
/**
 * Shows the lock overlay under the given name. A correct pattern saves the username and continues
 * to gotoZL; forgetting it wipes the session, logs out and returns to the manual buttons without
 * opening anything.
 */
private void lpwvVisible(final String name,final String pwd,final int isnew){
	lpwv.setname(name);
	lpwv.setVisibility(View.VISIBLE);
		 lpwv.setOnLockListener(new OnLockListener(){

				@Override
				public void onComplete(boolean isok) {
					
					if(isok){
						saveUser(mUsername,pwd);
						gotoZL(isnew);
					}
				}
				 
			 });
			 
			 lpwv.setOnForgetListener(new OnForgetListener(){

				@Override
				public void onComplete() {
					QD_User_Data.getInstance().session_id="";
					 GotyeAPI.getInstance().logout();
						SharedPreferences sp=getSharedPreferences(QD_User_Data.getInstance().CONFIG, MODE_PRIVATE);
						Editor edit=sp.edit();
						edit.putString("sessionid", QD_User_Data.getInstance().session_id);
						edit.commit();
						lpwv.resetpw();
					lpwv.setVisibility(View.GONE);

			
					backauto();
					
				}
	 				
	 			 
	 		 });
			
}
	
	/**
	 * Builds a non-cancelable dialog from login_dialog with the animated image and the given text.
	 * It is only returned, so the caller has to show it.
	 */
	public Dialog createLoadingDialog(Context context, String msg) {
    System.out.println("login process!!!");
		View v = LayoutInflater.from(context).inflate(R.layout.login_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.logining_anim);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);// 设置加载信息

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;
}
	public void initLoading() {//用来初始化loading
		// Animates the img inside the activity's own layout, not a dialog; autologin calls this
		// for its loading area.
		ImageView spaceshipImage = (ImageView) this.findViewById(R.id.img);
		TextView view =  (TextView) this.findViewById(R.id.tipTextView);
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				this, R.anim.logining_anim);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
	}
	/**
	 * Fills loginbgs with four images, creates one dot per image and binds the pager. Page
	 * selection, by swipe or by the timer's message 2, updates the dots.
	 */
	private void setupJazziness(JazzyViewPager.TransitionEffect effect) {
		// removeAll on the list itself empties it before the four images are added.
		loginbgs.removeAll(loginbgs);
		loginbgs.add(R.drawable.loginpage_1);
		loginbgs.add(R.drawable.loginpage_2);
		loginbgs.add(R.drawable.loginpage_3);
		loginbgs.add(R.drawable.loginpage_4);
		
		
		
		initDian(loginbgs.size());
		
		mJazzy = (JazzyViewPager) findViewById(R.id.jazzy_pager);
		mJazzy.setTransitionEffect(effect);
		myadapter = new MyAdapter();
		mJazzy.setAdapter(myadapter);
		mJazzy.setOnPageChangeListener(new OnPageChangeListener(){

			@Override
			public void onPageSelected(int arg0) {
				
				setDian(arg0,loginbgs.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}});
	}
	public void initDian(int listsize){//初始化轮播主题的点
		 // Caps the dot count at maxsize: four images give four dots, twelve would give eight.
		 if(listsize>=maxsize){
			 temsize=maxsize;
		 }else{
			 temsize=listsize;
		 }
		 System.out.println("temsize::::"+temsize);
		 LinearLayout bottom_bar=(LinearLayout)this.findViewById(R.id.bottom_bar);
		  for(int i=0;i<temsize;i++){
			  
			  ImageView img=new ImageView(this);
			  LayoutParams lp=null;
			  // The first dot starts highlighted to match page 0.
			  if(i==0){
			    img.setImageResource(R.drawable.login_dian_0);
			  }else{
				  img.setImageResource(R.drawable.login_dian_1);
			  }
			  lp=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			  lp.setMargins(Tools.getPx(15), 0, 0, 0);
			  img.setLayoutParams(lp);
			  bottom_bar.addView(img);
			  dian_list.add(img);
		  }
		
	}
	/**
	 * Up to maxsize pages, each page has its own dot. With more pages, the index is scaled onto
	 * the dots: 12 pages and 8 dots put page 5 on dot (8*5)/12 = 3.
	 */
	public void setDian(int index,int listsize){
		if(listsize<=maxsize){
		  for(int i=0;i<listsize;i++){
			  if(i==index){
				  dian_list.get(i).setImageResource(R.drawable.login_dian_0);
			  }else{
				  dian_list.get(i).setImageResource(R.drawable.login_dian_1);
			  }
		  }
	   }else{
		  int tem=(maxsize*index)/listsize;
		  System.out.println("tem:"+tem+" listsize:"+listsize);
		  for(int i=0;i<maxsize;i++){
			  if(i==tem){
				  dian_list.get(i).setImageResource(R.drawable.login_dian_0);
			  }else{
				  dian_list.get(i).setImageResource(R.drawable.login_dian_1);
			  }
		  }
		   
	   }
	}
	/**
	 * Does nothing when WeChat is not installed. Before sending the request it stores mhandler in
	 * QD_User_Data.handler, so other code can reach the handler whose case 3 passes a code string
	 * to getwxToken.
	 */
	public void wxLogin(){
		if(mWeixinAPI==null){
			mWeixinAPI=WXAPIFactory.createWXAPI(this, QD_User_Data.getInstance().wxappid,false);
		}
		 if(mWeixinAPI.isWXAppInstalled()){	
			 mWeixinAPI.registerApp(QD_User_Data.getInstance().wxappid);
			 QD_User_Data.getInstance().handler=mhandler;	        
		  	    final SendAuth.Req req=new SendAuth.Req();
             req.scope="snsapi_userinfo";
             req.state="1212121";
             mWeixinAPI.sendReq(req);
		 }
         
	}
	/**
	 * Exchanges the authorization code for an access token and openid, then chains to
	 * getUserInfoWX. optString turns missing fields into empty strings, and a parse error only
	 * logs after the dialog is dismissed.
	 */
	public void getwxToken(String code){
		FinalHttp fh = new FinalHttp();
	   	 
	   	 fh.post( "https://api.weixin.qq.com/sns/oauth2/access_token?appid="+QD_User_Data.getInstance().wxappid+"&secret="+QD_User_Data.getInstance().wxappsecret+"&code="+code+"&grant_type=authorization_code",  new AjaxCallBack<Object>() {

			 @Override
			 public void onLoading(long count, long current) {
			 super.onLoading(count, current);
			 }

			 @Override
			 public void onSuccess(Object t) {
			  super.onSuccess(t);
			  System.out.println("tttt");
				 ProgressDialogUtil.dismiss();
				try {
					JSONObject json=new JSONObject(t.toString());
					String token=json.optString("access_token");
					String openid=json.optString("openid");
					
					 getUserInfoWX(openid, token,"weixin");
				 
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 
			 }

			 @Override
			 public void onFailure(Throwable t, int errorNo,
			   String strMsg) {
			  super.onFailure(t, errorNo, strMsg);
			  ProgressDialogUtil.dismiss();
			  Toast.makeText(LoginPage.this, "主人，当前网络好像出问题咧！", Toast.LENGTH_SHORT).show();
			 }
			 
			 @Override
			 public void onStart() {
			   
			  super.onStart();
			  ProgressDialogUtil.showProgress(LoginPage.this,"正在拉取数据...");
			 }
		});

	}
	/**
	 * Creates a fresh instance on each tap and starts the login with scope "all"; BaseUiListener
	 * gets the result.
	 */
	public void qqLogin(){
		mTencent=Tencent.createInstance(QD_User_Data.getInstance().qqappid, this.getApplicationContext());
		mTencent.login(this, "all", new BaseUiListener());
         
	}
	/**
	 * Pager adapter over loginbgs. Each page inflates show_login_page and registers its view with
	 * mJazzy by position, which destroyItem later uses to find it again.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return loginbgs.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View convertView = mInflater.inflate(R.layout.show_login_page, null);
			container.addView(convertView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			mJazzy.setObjectForPosition(convertView, position);
				ImageView loginpage=(ImageView)convertView.findViewById(R.id.item_page);
			loginpage.setBackgroundDrawable(new BitmapDrawable(Tools.readBitMap(LoginPage.this,  loginbgs.get(position))));
		 // When isdebug is set, tapping a background toggles the other_login area between visible
		 // and gone.
		 if(QD_User_Data.getInstance().isdebug){
			 final LinearLayout login_view=	(LinearLayout)findViewById(R.id.other_login);
			 loginpage.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					if(login_view.getVisibility()==View.GONE){
						login_view.setVisibility(View.VISIBLE);
					}else{
						login_view.setVisibility(View.GONE);
					}
				}});
		 }
			return convertView;
		}

	
		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			// Removes the view that mJazzy registered for this position instead of using obj.
			container.removeView(mJazzy.findViewFromObject(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// A page wrapped in an OutlineContainer matches through its first child; otherwise the
			// view itself must be obj.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}
	}
	/**
	 * Handles the QQ login result. The success toast appears before parsing, then openid and
	 * access_token are read from the response JSON and passed to getUserInfoQQ. Errors only log
	 * and cancel does nothing.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			Toast.makeText(LoginPage.this.getApplicationContext(),
					"登录成功", Toast.LENGTH_SHORT).show();
			try {
				System.out.println("qq res");
				String openidString = ((JSONObject) response).getString("openid");
				String access_token=((JSONObject) response).getString("access_token");
				System.out.println("openid:"+openidString);
				getUserInfoQQ(openidString, access_token,"qq");
				
		
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError e) {
			System.out.println("qq login error !");
		}

		@Override
		public void onCancel() {

		}
	}
}
