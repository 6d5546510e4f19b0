/*
 * Hosts the app's five-tab main screen. A bottom radio group either switches tabs or opens
 * separate activities. Around that it runs the daily extras: a popup whose message is typed out
 * letter by letter, a particle overlay after sign-in, and two daily alarms. onCreate fills the
 * shared QD_User_Data singleton (screen size, styles, vibrator, handler, typeface) before any tab
 * is added, then may fetch the daily message and schedule alarms depending on stored preferences.
 * Two handlers let other code trigger the alarms, the particle overlay, badge updates and a plan
 * dialog, while the "lastday" and "yq_yd1" preferences gate the daily fetch.
 */
package com.welvinor.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.game.particles.GLRenderer;
import com.game.particles.ParticlesConfig;
import com.talrotix.aqqd.R;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.util.Property;
import com.welvinor.bean.Floating;
import com.welvinor.bean.QSStyle;
import com.welvinor.util.CheckGame;
import com.welvinor.util.MutableForegroundColorSpan;
import com.welvinor.util.QD_User_Data;
import com.welvinor.util.ToastUtil;
import com.welvinor.util.Tools;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.misavio.view.MyFlowerView;
import com.misavio.view.RadioButtonCenter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTabActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {	
	String TAG="MainActivity";	
	MyFlowerView flowerview;
	Context con;
	SharedPreferences sp;
	 boolean iscome;
	 /**
	  * Request code used by both ways of starting QingShuPage: the centre button and the popup's
	  * sign button.
	  */
	 private static final int QIANDAO = 9;
	 /**
	  * Particle view created in initLiZi and kept hidden inside lz_pager until InitFlower shows
	  * it; onPause and onResume forward lifecycle calls to it.
	  */
	 private GLRenderer mGLRenderer;
	 RadioButtonCenter main_btn;
	 RadioButtonCenter my_btn;
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  
		  // Each onCreate appends another Floating entry to the shared list.
		  Floating f1=new Floating(1,QD_User_Data.getInstance().flowerids,0,"花瓣",30);		  
		  
		  QD_User_Data.getInstance().floats.add(f1);
		  QD_User_Data.r = this.getResources();
		  setContentView(R.layout.maintabs);
		  con=this;	
		  System.out.println("userid:"+QD_User_Data.getInstance().user_id);
		  // The push alias is set only for a non-null id that is neither empty nor "0".
		  if(QD_User_Data.getInstance().user_id!=null&&!"".equalsIgnoreCase(QD_User_Data.getInstance().user_id)&&!"0".equalsIgnoreCase(QD_User_Data.getInstance().user_id))
		  {
			  MiPushClient.setAlias(this, "qduser"+QD_User_Data.getInstance().user_id, null);
		  }
		  
		  QD_User_Data.getInstance().vibrator =(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		  // Placing this handler in the singleton lets other code post what codes 1, 2 and 3 to
		  // turn alarms on, turn them off, or show the particle overlay.
		  QD_User_Data.getInstance().handler = handler;
		  sp = getSharedPreferences(QD_User_Data.getInstance().CONFIG, Context.MODE_PRIVATE);
		  // initData runs before any tab is added, so screen size, styles and the particle
		  // renderer exist before the first tab's activity is created; the typeface below is
		  // likewise set before the first addTab.
		  initData();	 
		  mHost= this.getTabHost(); 
		  QD_User_Data.tf = Typeface.createFromAsset(this.getAssets(), "fonts/fzxk.ttf");
	      mHost.addTab(mHost.newTabSpec("main").setIndicator("main").setContent(new Intent(this,MainPage.class)));
	      mHost.addTab(mHost.newTabSpec("mypage").setIndicator("mypage").setContent(new Intent(this,QDZonePage.class)));
	      mHost.addTab(mHost.newTabSpec("chat").setIndicator("chat").setContent(new Intent(this,Main_ChatPage.class)));
	      mHost.addTab(mHost.newTabSpec("found").setIndicator("found").setContent(new Intent(this,FoundActivity.class)));
	      mHost.addTab(mHost.newTabSpec("xs").setIndicator("xs").setContent(new Intent(this,XiaoShouActivity.class)));
	      radioderGroup=(RadioGroup) findViewById(R.id.main_radio);
	      radioderGroup.setOnCheckedChangeListener(this);
	      my_btn =(RadioButtonCenter) findViewById(R.id.dr_edit);
	      main_btn=(RadioButtonCenter) findViewById(R.id.dr_get);
	      main_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				     Intent intent = new Intent();
				     intent.setClass(MainTabActivity.this, QingShuPage.class);
				     startActivityForResult(intent, QIANDAO);
				     System.out.println("222");
				     
		    	      MobclickAgent.onEvent(con, "qiandao");
			}
		});
	      // Once DayView has stored "lastday" today, issameday is true and no fetch happens. A
	      // fetch also needs "yq_yd1" of at least 2, which ShowPlan writes on either of its
	      // buttons.
	      if(!issameday())
	      {	        
		      System.out.println("每日一推："+sp.getInt("yq_yd1", 0));
		      if(sp.getInt("yq_yd1", 0)>=2)
		      {
		    	  getDayLoves();
		      }
	      }
	     // setRepeating replaces an existing alarm with the same PendingIntent, so running this on
	     // each launch does not stack alarms.
	     if(sp.getInt("day_notity", 0)==0)
	     {
	    	 dayNotity();
	     }
	}
	
	/**
	 * Shows an unread count as a badge on the chat button; MessageHandler calls it for what 11
	 * with the count in arg1.
	 */
	public void UpReadTag(int num)
	{
		my_btn.setNum(num);
		my_btn.invalidate();
	}
  
	public void  initData()
	{
		
		// Screen size falls back to 720 by 1280 when the display reports zero.
		QD_User_Data.getInstance().checkgame = new CheckGame(con);
		flowerview=(MyFlowerView) findViewById(R.id.flyflower);  
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		QD_User_Data.getInstance().WIDTH = metric.widthPixels;  // 屏幕宽度（像素）
		QD_User_Data.getInstance().HEIGHT = metric.heightPixels;  // 屏幕高度（像素）
		if(QD_User_Data.getInstance().WIDTH==0)
		{
			QD_User_Data.getInstance().WIDTH=720;
		}
		if(QD_User_Data.getInstance().HEIGHT==0)
		{
			QD_User_Data.getInstance().HEIGHT =1280;
		}
		// The five styles are appended in id order 1 to 5; the list is shared, so each call to
		// initData adds five more.
		QSStyle qss=new QSStyle();
		qss.setId(1);
		qss.setBgRid(R.drawable.qs_page2);
		qss.setLizitype(1);
		qss.setTvcolor(R.color.white);
		qss.setBgcolor(R.color.black);
		qss.setXmleditid(R.layout.show_edit_xuehua);
		qss.setXmlshowid(R.layout.show_qs_xuehua);
		
		QD_User_Data.getInstance().qsstyles.add(qss);
		
		QSStyle qss2=new QSStyle();
		qss2.setId(2);
		qss2.setBgRid(R.drawable.qs_page4);
		qss2.setLizitype(2);
		qss2.setTvcolor(R.color.white);
		qss2.setBgcolor(R.color.white);
		qss2.setXmleditid(R.layout.show_edit_xk_lan);
		qss2.setXmlshowid(R.layout.show_qs_xk_lan);
		QD_User_Data.getInstance().qsstyles.add(qss2);
		
		QSStyle qss3=new QSStyle();
		qss3.setId(3);
		qss3.setBgRid(R.drawable.qs_page3);
		qss3.setLizitype(3);
		qss3.setTvcolor(R.color.white);
		qss3.setBgcolor(R.color.black);
		qss3.setXmleditid(R.layout.show_edit_hd);
		qss3.setXmlshowid(R.layout.show_qs_hd);
		QD_User_Data.getInstance().qsstyles.add(qss3);
		
		QSStyle qss4=new QSStyle();
		qss4.setId(4);
		qss4.setBgRid(R.drawable.qs_page1);
		qss4.setLizitype(3);
		qss4.setTvcolor(R.color.white);
		qss4.setBgcolor(R.color.black);
		qss4.setXmleditid(R.layout.show_edit_qinxin);
		qss4.setXmlshowid(R.layout.show_qs_qinxin);
		
		QD_User_Data.getInstance().qsstyles.add(qss4);
		
		QSStyle qss5=new QSStyle();
		qss5.setId(5);
		qss5.setBgRid(R.drawable.qs_page5);
		qss5.setLizitype(3);
		qss5.setTvcolor(R.color.white);
		qss5.setBgcolor(R.color.black);
		qss5.setXmleditid(R.layout.show_edit_xk_zi);
		qss5.setXmlshowid(R.layout.show_qs_xk_zi);
		QD_User_Data.getInstance().qsstyles.add(qss5);
		// Must run after setContentView, since it looks up lz_pager.
		initLiZi();
	}
	
	TabHost mHost;
	RadioGroup radioderGroup;
	/**
	 * isclick is set on any checked change. The "chat" and "xs" tabs have no button case here;
	 * chat opens as its own activity through gotalk.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		isclick = true;
		switch(checkedId){
			case R.id.dr_btn0:
				System.out.println("1111");
				
				mHost.setCurrentTabByTag("main");
				// Message 20 is sent only when the current activity after the switch is a
				// MainPage.
				Activity main_page = getCurrentActivity();
				if(main_page instanceof MainPage)
				{
					MainPage mainpage = (MainPage)main_page;
					mainpage.handler.sendEmptyMessage(20);
				}
				break;
			case R.id.dr_mypage:	
				if(QD_User_Data.getInstance().hasfriend)
				{
				  mHost.setCurrentTabByTag("mypage");	
					
				  System.out.println("4");
				}
				else
				{
					ToastUtil.show(con, "还没有另一半,赶快去邀请吧！");
					
					// The main tab is fetched by its "main" id even when another tab is current;
					// the cast expects it to hold a MainPage.
					LocalActivityManager m = getLocalActivityManager(); 
					MainPage mainpage = (MainPage)m.getActivity("main");			
					mainpage.handler.sendEmptyMessage(19);
				}

				
				// The event is logged whether or not the tab switch happened.
				MobclickAgent.onEvent(con, "mypage");
				break;
			case R.id.dr_my:				
				{
				  mHost.setCurrentTabByTag("found");
				  System.out.println("333");
				}

				MobclickAgent.onEvent(con, "found");
				break;
			case R.id.dr_edit:				
				gotalk();
				MobclickAgent.onEvent(con, "liaotian");
				System.out.println("edit!!!");
				break;
		}	
	}
	
	/**
	 * Codes here are separate from MessageHandler's: 1 schedules the daily alarms, 2 cancels them,
	 * 3 shows the particle overlay.
	 */
	Handler  handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			   case 1: System.out.println("day open!!!");
			   		dayNotity();
			   	break;
			   case 2: System.out.println("day close!!!");
			   		closeDayNotity();
			   	break;	
			   case 3: 
				   System.out.println("main tab  33333");
				   InitFlower();
				   break;
			}
		}
	};
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Same as startActivity but sets ismyideal first.
	 */
	public void startActivity1(Intent intent)
	{
		ismyideal=true;
		startActivity(intent);
	}

    /**
     * Passes touches that reach the host on to the current tab's activity and returns its answer.
     */
    public boolean onTouchEvent(MotionEvent event){
        return getCurrentActivity().onTouchEvent(event);
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("main tab request:"+requestCode+" resultCode:"+resultCode);
        // A result code of 9 is only logged; it is passed neither to the tab nor to super.
        if(resultCode==9)
        {      
        	 System.out.println("99999999999");
        }
        else
        {
            System.out.println("zhu result!!!");
        	// Other results are handed to the current tab activity if it implements
        	// OnTabActivityResultListener, so a tab can react to results of activities started
        	// from this host.
        	Activity subActivity = getLocalActivityManager().getCurrentActivity();
            if (subActivity instanceof OnTabActivityResultListener) {
                OnTabActivityResultListener listener = (OnTabActivityResultListener)subActivity;
                listener.onTabActivityResult(requestCode, resultCode, data);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * With a partner, opens chat as a separate activity carrying the partner and a "from" value of
     * 200. It then unchecks the chat button so a later tap fires onCheckedChanged again. Without a
     * partner, it shows an invite toast and sends message 19 to the main tab.
     */
    private void gotalk()
    {
    	System.out.println("hasfriend:"+QD_User_Data.getInstance().hasfriend); 	
		if(QD_User_Data.getInstance().hasfriend)
		{
			Intent i=new Intent(this,Main_ChatPage.class);
			i.putExtra("user", QD_User_Data.getInstance().myfriend);
			i.putExtra("from", 200);
			startActivity1(i);
			my_btn.setChecked(false);	
			
			MobclickAgent.onEvent(con, "liaotian");
		}
		else
		{
			ToastUtil.show(con, "还没有另一半,赶快去邀请吧！");
			
			LocalActivityManager m = getLocalActivityManager(); 
			MainPage mainpage = (MainPage)m.getActivity("main");			
			mainpage.handler.sendEmptyMessage(19);
		}
    }
    
    /**
     * Handler bound to a given looper: 11 updates the badge from arg1, 12 shows the particle
     * overlay and 13 opens the plan dialog. Any other code shows msg.obj as a short toast, so
     * msg.obj must be non-null for those codes.
     */
    public class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
        	super(looper);
        }
        
        @Override
        public void handleMessage(final Message msg) {	
        	switch (msg.what) {
			case 11://badge
				int unread = msg.arg1;
				System.out.println("unread:"+unread);
				UpReadTag(unread);
				break;
			case 12: InitFlower();
				break;
			case 13: ShowPlan();
				break;
			default:
				 Toast.makeText(getApplicationContext(), msg.obj.toString(),					   			
					    Toast.LENGTH_SHORT).show();
				break;
			}
        }
    };
    boolean isclick = false;
    private boolean ismyideal = false;
    /**
     * Captured when the field initialises, so msgHandler runs on the thread that constructed the
     * activity.
     */
    Looper looper = Looper.myLooper();
    public MessageHandler msgHandler = new MessageHandler(looper);
	/**
	 * Posts what 1 carrying the text, which reaches MessageHandler's toast branch.
	 */
	private void showMessage(String message) {
		msgHandler.removeMessages(0);
		Message m = msgHandler.obtainMessage(1, 1, 1, message);
		msgHandler.sendMessage(m);
	}
	
	/**
	 * Needs mGLRenderer from initLiZi; configures the particles, reveals lz_pager and shows the
	 * sign-in success toast.
	 */
	public void  InitFlower()
	{
		ParticlesConfig.getInstance().initFeiWu3(2f, 0);
		mGLRenderer.LiZiChange(10, 10, 10,0);
		RelativeLayout lzlayout = (RelativeLayout)findViewById(R.id.lz_pager);
		lzlayout.setVisibility(View.VISIBLE);
		ToastUtil.show(con, "签到成功！");
	}


	private String mBaconIpsum;
	private CharSequence mActionBarTitle;
	
	private SpannableString mBaconIpsumSpannableString;
	private SpannableString mActionBarTitleSpannableString;
	/**
	 * Every span placed on the current text, kept so reset can strip them before the next
	 * typewriter run.
	 */
	private HashSet<Object> mSpans = new HashSet<Object>();
	private LinearInterpolator mTypeWriterInterpolator;
	private AccelerateDecelerateInterpolator mSmoothInterpolator;
	 int tv_color ;
	 private String showstr="从明天起，每天为她签到\n告诉她我的幸福\n那幸福的闪电告诉我的\n我将告诉每一个人";
	/**
	 * Shows the daily message as a full-screen popup. biaoji picks the button label and action,
	 * and a loveday above zero shows the day count with flapping wing animations. moban picks the
	 * background and text colour, and the text is then typed out over 6000 ms.
	 */
	public void DayView(String text,int moban,int loveday,int biaoji)
	{       
		
		
		    LayoutInflater inflater = LayoutInflater.from(this);
    		View contentView = inflater.inflate(R.layout.dialog_daymessage, null);
    		final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
    		TextView ok =(TextView) contentView.findViewById(R.id.yes_btn);
    		// The label rule tests biaoji equal to 0, while the click handler below tests biaoji
    		// above 0.
    		if(biaoji==0)
    		{
    			ok.setText("邀请另一半");
    		}
    		else
    		{
    			ok.setText("为爱签到");
    		}
    		if(loveday>0)
    		{
    			TextView aq_days =(TextView) contentView.findViewById(R.id.aq_days);
    			aq_days.setText(new StringBuilder("爱签第").append(loveday).append("天").toString());
    			ImageView cb1 =(ImageView) contentView.findViewById(R.id.qs_cb1);		
    			cb1.setImageResource(R.anim.chibang_left_anim);
    			AnimationDrawable animationDrawable1 = (AnimationDrawable) cb1.getDrawable();
    			animationDrawable1.start();
    			
    			ImageView cb2 =(ImageView) contentView.findViewById(R.id.qs_cb2);	
    			cb2.setImageResource(R.anim.chibang_right_anim);
    			AnimationDrawable animationDrawable2 = (AnimationDrawable) cb2.getDrawable();
    			animationDrawable2.start();
    		}
    		else
    		{
    			LinearLayout days_layout =(LinearLayout) contentView.findViewById(R.id.love_days_layout);    			
    			days_layout.setVisibility(View.GONE);
    		}
    		ImageView qs_close =(ImageView) contentView.findViewById(R.id.qs_close);
    		qs_close.setOnClickListener(new View.OnClickListener() {			
    			@Override
    			public void onClick(View v) {
    				popupWindow.dismiss();	
    			}
    		});
    		ok.setOnClickListener(new View.OnClickListener() {			
    			@Override
    			public void onClick(View v) {
    			 if(biaoji>0)
    			 {
    				 Intent intent = new Intent();
				     intent.setClass(MainTabActivity.this, QingShuPage.class);
				     startActivityForResult(intent, QIANDAO);
    			 }
    			 else
    			 {
    				 LocalActivityManager m = getLocalActivityManager(); 
    					MainPage mainpage = (MainPage)m.getActivity("main");			
    					mainpage.handler.sendEmptyMessage(19);
    			 }
    				popupWindow.dismiss();	
    			}
    		});
    		ok.setVisibility(View.VISIBLE);
    		
    		RelativeLayout day_message_layout =(RelativeLayout) contentView.findViewById(R.id.day_message);
    		ImageView view =(ImageView) contentView.findViewById(R.id.dialog_bg);
    		
    		// moban is limited only from above, e.g. 5 becomes 1. Values below 2 use the qs_qx
    		// colour and the rest use white, and moban indexes qs_pages directly.
    		if(moban>4)
    		{
    			moban=1;
    		}
			int color;
			color = MainTabActivity.this.getResources().getColor(R.color.white);
			if(moban<2)
			{
				color = getResources().getColor(R.color.qs_qx);				
			}
			BitmapDrawable bd=new BitmapDrawable(Tools.readBitMap(con, QD_User_Data.getInstance().qs_pages[moban]));
			day_message_layout.setBackgroundResource(QD_User_Data.getInstance().qs_pages[moban]);

    		TextView tv=(TextView)(contentView.findViewById(R.id.yq_title_tv));
    		
    		// Order matters here. The colour must be set before spans are built, and init must
    		// create the spannables before reset puts them on the view. Only then can the
    		// animation fill the spans.
    		setColor(color);
    		init(text);	    		
    		reset(tv);
    		animateTypeWriter(tv,0,6000);
    		
    		// Recording the show time makes issameday true for the rest of today.
    		sp.edit().putLong("lastday", new Date().getTime()).commit();
    		TextView f_name =(TextView) contentView.findViewById(R.id.from_name);
    		f_name.setText(new StringBuilder("——我们的爱签 第").append(loveday).append("天").toString());
    		f_name.setTextColor(color);
    		f_name.setVisibility(View.INVISIBLE);
    		if(biaoji>0)
    		{
    			// A 6100 ms delay reveals the signature just after the 6000 ms typing animation
    			// ends.
    			new Handler().postDelayed(new Runnable() {
    				public void run() {
    					f_name.setVisibility(View.VISIBLE);
    				}
    			}, 6100);
    		}
    		
    		popupWindow.setTouchable(true);
    		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

    		    @Override
    		    public boolean onTouch(View v, MotionEvent event) {
    		        Log.i("touchlog", "onTouch : ");

    		        return false;
    		        // 这里如果返回true的话，touch事件将被拦截
    		        // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
    		    }
    		});    
    		// A background drawable is set so that touches outside the popup can dismiss it.
    		popupWindow.setBackgroundDrawable(new BitmapDrawable());
    		popupWindow.showAsDropDown(contentView);
	}
	

    /**
     * Also wraps the window title, so reset can apply the same span removal to it.
     */
    private void init(String text) {
        mBaconIpsum = text;	        
        mBaconIpsumSpannableString = new SpannableString(mBaconIpsum);
        mActionBarTitle = getTitle();
        mActionBarTitleSpannableString = new SpannableString(mActionBarTitle);
    }
    /**
     * Strips the spans of the previous run and empties the set, then sets the plain text and
     * title. After this, mSpans holds only spans built afterwards.
     */
    private void reset(TextView tv) {
        for (Object span : mSpans) {
            mBaconIpsumSpannableString.removeSpan(span);
            mActionBarTitleSpannableString.removeSpan(span);
        }
        mSpans.clear();
        tv.setText(mBaconIpsumSpannableString);
        setTitle(mActionBarTitleSpannableString);
    }
    
    /**
     * Animates the group's visible fraction from 0 to 1 over delaytime, starting after starttime.
     * Each update reassigns the spannable so the view redraws with the changed span alphas.
     */
    private void animateTypeWriter(final TextView tv,int starttime,int delaytime) {
        Property<TypeWriterSpanGroup, Float> TYPE_WRITER_GROUP_ALPHA_PROPERTY = new Property<TypeWriterSpanGroup, Float>(Float.class, "TYPE_WRITER_GROUP_ALPHA_PROPERTY") {
            @Override
            public void set(TypeWriterSpanGroup spanGroup, Float value) {
                spanGroup.setAlpha(value);
            }
            @Override
            public Float get(TypeWriterSpanGroup spanGroup) {
                return spanGroup.getAlpha();
            }
        };
        
        // One span per character, so an empty text builds an empty group and the animation changes
        // nothing.
        final TypeWriterSpanGroup spanGroup = buildTypeWriterSpanGroup(0, mBaconIpsum.length() - 1);
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(spanGroup, TYPE_WRITER_GROUP_ALPHA_PROPERTY, 0, 1);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
            	tv.setText(mBaconIpsumSpannableString);
            }
        });
        objectAnimator.setInterpolator(mTypeWriterInterpolator);
        objectAnimator.setDuration(delaytime);
        objectAnimator.setStartDelay(starttime);
        objectAnimator.start();
    }
    
    private void setColor(int color)
    {
    	tv_color = color;
    }
    
    /**
     * Covers characters start to end inclusive, each with its own fully transparent span in
     * tv_color. Each span is registered both in mSpans and in the group.
     */
    private TypeWriterSpanGroup buildTypeWriterSpanGroup(int start, int end) {
        final TypeWriterSpanGroup spanGroup = new TypeWriterSpanGroup(0);
        for (int i = start; i <= end; i++) {
            final MutableForegroundColorSpan span = new MutableForegroundColorSpan(0, tv_color);
            mSpans.add(span);
            spanGroup.addSpan(span);
            mBaconIpsumSpannableString.setSpan(span, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanGroup;
    }
    /**
     * Reveals text from left to right by turning one fraction into per-span alphas.
     */
    private static final class TypeWriterSpanGroup {
        private static final boolean DEBUG = false;
        private static final String TAG = "TypeWriterSpanGroup";
        private final float mAlpha;
        private final ArrayList<MutableForegroundColorSpan> mSpans;
        private TypeWriterSpanGroup(float alpha) {
            mAlpha = alpha;
            mSpans = new ArrayList<MutableForegroundColorSpan>();
        }
        public void addSpan(MutableForegroundColorSpan span) {
            span.setAlpha((int) (mAlpha * 255f));
            mSpans.add(span);
        }
        /**
         * alpha times the span count gives how many spans are fully opaque, and the remainder sets
         * the next span partly. For 10 spans at 0.35, count is 3.5: spans 0 to 2 get 255, span 3
         * gets 127 and the rest get 0.
         */
        public void setAlpha(float alpha) {
            final int size = mSpans.size();
            float count = size * 1f * alpha;
            for (int i = 0; i < size; i++) {
                final MutableForegroundColorSpan span = mSpans.get(i);
                if (count >= 1f) {
                    span.setAlpha(255);
                    count--;
                } else {
                    span.setAlpha((int) (255f * count));
                    count = 0;
                }
            }
        }
        public float getAlpha() {
            return mAlpha;
        }
    }
    
    /**
     * Uses the same fill rule as TypeWriterSpanGroup, but init shuffles the spans so they light up
     * in random order. mSpanIndexes keeps each span's insertion position.
     */
    private static final class FireworksSpanGroup {
        private static final boolean DEBUG = false;
        private static final String TAG = "FireworksSpanGroup";
        private final float mProgress;
        private final ArrayList<MutableForegroundColorSpan> mSpans;
        private final ArrayList<Integer> mSpanIndexes;
        private FireworksSpanGroup() {
            mProgress = 0;
            mSpans = new ArrayList<MutableForegroundColorSpan>();
            mSpanIndexes = new ArrayList<Integer>();
        }
        public void addSpan(MutableForegroundColorSpan span) {
            span.setAlpha(0);
            mSpanIndexes.add(mSpans.size());
            mSpans.add(span);
        }
        public void init() {
            Collections.shuffle(mSpans);
        }
        public void setProgress(float progress) {
            final int size = mSpans.size();
            float count = size * 1f * progress;
            for (int i = 0; i < size; i++) {
                final MutableForegroundColorSpan span = mSpans.get(i);
                if (count >= 1f) {
                    span.setAlpha(255);
                    count--;
                } else {
                    span.setAlpha((int) (255f * count));
                    count = 0;
                }
            }
        }
        public float getProgress() {
            return mProgress;
        }
    }
    
    
	/**
	 * Requests the daily message with the session id and type 1. The response needs a "status"
	 * object holding a "list" array, and only its first entry is shown. Literal backslash-hash
	 * pairs become line breaks, e.g. "a\#b" becomes two lines. An empty list shows nothing, and
	 * loveday and biaoji default to 0 when absent.
	 */
	public void getDayLoves()
	{
		FinalHttp fh=new FinalHttp();
		fh.get(getDayLove+QD_User_Data.getInstance().session_id+"&type=1", new AjaxCallBack<Object>(){
			
			 @Override
	          public void onLoading(long count, long current) {
	             super.onLoading(count, current);
	          }
	          @Override
	          public void onSuccess(Object t) {
	             super.onSuccess(t);
	             System.out.println("ttttt:"+t);
	             try {				
					JSONObject json=new JSONObject(t.toString());
					json = json.getJSONObject("status");
					int biaoji = json.optInt("biaoji");
					int loveday = json.optInt("loveday");
					JSONArray jsa=json.getJSONArray("list");
					if(jsa.length()>0)
					{
						JSONObject con = jsa.getJSONObject(0);
						String content=con.getString("content");
						content = content.replaceAll("\\\\#", "\n");
						int moban = con.optInt("moban");
						DayView(content,moban,loveday,biaoji);										
					}
	    		 }catch (JSONException e){
	              e.printStackTrace();
	             }
	          }
	          @Override
	          public void onFailure(Throwable t, int errorNo, String strMsg) {
	             super.onFailure(t, errorNo, strMsg);
	             // A failed request only shows a toast; lastday is not written, so the next launch
	             // tries again.
	             Toast.makeText(MainTabActivity.this, "主人，当前网络好像出问题喽！", Toast.LENGTH_SHORT).show();
	              }
	           @Override
	        	    public void onStart() {
	        	     super.onStart();
	        	    }
		});
		
	}
	
	/**
	 * Compares the stored "lastday" with now as yyyy-MM-dd strings in the device's time zone. With
	 * nothing stored, the default 0 formats as a 1970 date, so the result is false.
	 */
	public boolean issameday()
	{
		SharedPreferences sp=getSharedPreferences(QD_User_Data.getInstance().CONFIG, Context.MODE_PRIVATE);
        Date  now = new Date();   
        SimpleDateFormat  sDateFormat =new SimpleDateFormat ("yyyy-MM-dd");  
        String  nowstr =sDateFormat.format(now);
        long last =sp.getLong("lastday", 0);
        Date  lastday = new Date(last);
        String laststr =sDateFormat.format(lastday);
        System.out.println("now:"+nowstr+"  lastday:"+laststr);
        return laststr.equalsIgnoreCase(nowstr);        
	}
	private String getDayLove="http://app.example/index.php?m=qiandao&a=getLovers&sessionid=";
	
	/**
	 * Schedules two daily wake-up broadcasts to AlarmReceiver at 8:40 and 20:00 GMT+8, with "time"
	 * extras 0 and 1 and request codes 0 and 1. Each first fires on the next day, because a day is
	 * added after setting today's time, even if today's slot is still ahead.
	 */
	public void dayNotity()
	{
		Intent intent=new Intent(this,AlarmReceiver.class);	
		intent.putExtra("time", 0);
		PendingIntent pendingintent=PendingIntent.getBroadcast(this, 0, intent, 0);
		
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Changing the zone keeps the instant, so the set calls below are read as GMT+8 clock
		// times.
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		                  //每天8点40分提醒，从明天开始
		calendar.set(Calendar.MINUTE, 40);
		calendar.set(Calendar.HOUR_OF_DAY, 8);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.getTimeInMillis();
        calendar.add(Calendar.DATE, 1);
		long selectTime = calendar.getTimeInMillis(); 
		
		AlarmManager am =(AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, selectTime,AlarmManager.INTERVAL_DAY,pendingintent);
		
		
		Intent intent2=new Intent(this,AlarmReceiver.class);
		intent2.putExtra("time", 1);
		PendingIntent pendingintent2=PendingIntent.getBroadcast(this, 1, intent2, 0);
		
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTimeInMillis(System.currentTimeMillis());
		calendar2.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		                  //每天20点提醒，从明天开始
		calendar2.set(Calendar.MINUTE, 0);
		calendar2.set(Calendar.HOUR_OF_DAY, 20);
		calendar2.set(Calendar.SECOND, 0);
		calendar2.set(Calendar.MILLISECOND, 0);
		calendar2.getTimeInMillis();
        calendar2.add(Calendar.DATE, 1);
		long selectTime2 = calendar2.getTimeInMillis(); 
		
		AlarmManager am2 =(AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am2.setRepeating(AlarmManager.RTC_WAKEUP, selectTime2,AlarmManager.INTERVAL_DAY,pendingintent2);
	}
	
	public void closeDayNotity()
	{
		// PendingIntent matching ignores extras, so this plain intent with request codes 0 and 1
		// matches both alarms set by dayNotity.
		Intent intent=new Intent(this,AlarmReceiver.class);
		
		PendingIntent pendingintent=PendingIntent.getBroadcast(this, 0, intent, 0);
		
		AlarmManager am =(AlarmManager) getSystemService(Context.ALARM_SERVICE);  
        am.cancel(pendingintent); 		
        am.cancel(PendingIntent.getBroadcast(this, 1, intent, 0));
	}
	
	/**
	 * Reads the SDK level from the string field, falling back to 10 if it cannot be parsed.
	 */
	public int getAndroidSDKVersion() {
	    int version = 10;
	    try {
	        version = Integer.valueOf(Build.VERSION.SDK);
	    } catch (NumberFormatException e) {
	    }
	    return version;
	}
	
	//初始化粒子视图
	public void initLiZi()
	{	
		// A new renderer is made on each call. lz_pager is emptied first so it holds only this
		// renderer, and it stays hidden until InitFlower.
		mGLRenderer = new GLRenderer(this);
		mGLRenderer.requestFocus();
		mGLRenderer.setFocusableInTouchMode(true);
		
		RelativeLayout lzlayout = (RelativeLayout)findViewById(R.id.lz_pager);
		lzlayout.removeAllViews();
		lzlayout.setVisibility(View.GONE);
		lzlayout.addView(mGLRenderer);	
		
	}
	
	/**
	 * Opens the plan dialog with its close button hidden. The plan-a button sends message 19 to
	 * the main tab. Both buttons store "yq_yd1" as 2, which allows the daily message fetch on
	 * later launches.
	 */
	public void ShowPlan()
	{
     final AlertDialog dlg = new AlertDialog.Builder(this).create();
     dlg.show();
     Window window = dlg.getWindow();
     window.setContentView(R.layout.dialog_plan);	
     ImageView ok =(ImageView) window.findViewById(R.id.plana_btn);
     ok.setOnClickListener(new View.OnClickListener() {			
		  @Override
		  public void onClick(View v) {
	    	  LocalActivityManager m = getLocalActivityManager(); 
				MainPage mainpage = (MainPage)m.getActivity("main");			
				mainpage.handler.sendEmptyMessage(19);
				sp.edit().putInt("yq_yd1", 2).commit();
				dlg.dismiss();
		 }
	 });			
     ok.setVisibility(View.VISIBLE);
     ImageView no =(ImageView) window.findViewById(R.id.planb_btn);
     no.setVisibility(View.VISIBLE);
     no.setOnClickListener(new View.OnClickListener() {			
		  @Override
		  public void onClick(View v) {
	    	  sp.edit().putInt("yq_yd1", 2).commit();
				dlg.dismiss();
		 }
 	 });
     
     ImageView close =(ImageView) window.findViewById(R.id.close_btn);
     close.setVisibility(View.GONE);
     close.setOnClickListener(new View.OnClickListener() {			
		  @Override
		  public void onClick(View v) {
    	     dlg.dismiss();
		 }
 	 });
     
}

  protected void onPause() {
		super.onPause();
		mGLRenderer.onPause();
	}

  protected void onResume() {
		super.onResume();
		mGLRenderer.onResume();
		System.out.println("lzpage:"+QD_User_Data.getInstance().isqdover);
		RelativeLayout lzlayout = (RelativeLayout)findViewById(R.id.lz_pager);
		// isqdover is a one-shot flag: when set, the overlay is shown once and the flag is
		// cleared. Otherwise the overlay is hidden on every resume.
		if(QD_User_Data.getInstance().isqdover)
		{
			InitFlower();
			QD_User_Data.getInstance().isqdover = false;
		}
		else 
		{
			lzlayout.setVisibility(View.GONE);
		}
	}
}
