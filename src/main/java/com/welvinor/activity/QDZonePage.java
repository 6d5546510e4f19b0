/*
 * Hosts two child activities, PhotoList and QDlogList, as pages of a ViewPager through a
 * LocalActivityManager, with a row of radio-button tabs above them. Checking a tab slides an
 * indicator image under it, scrolls the strip and turns the pager. Swiping the pager clicks the
 * matching tab, so both stay in step through the shared `_id` offset. Lifecycle calls are
 * forwarded to the manager. onResume fills the two avatars and names, and activity results are
 * relayed to PhotoList.handler.
 */
package com.welvinor.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrotix.aqqd.R;
import com.welvinor.base.BaseActivity;
import com.welvinor.util.QD_User_Data;
import com.welvinor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QDZonePage extends BaseActivity implements OnTabActivityResultListener {
	Context con;
	Handler handler;
	
	 /**
	  * Owns the child activities. It must receive dispatchCreate, dispatchResume, dispatchPause
	  * and dispatchDestroy in step with this activity.
	  */
	 LocalActivityManager manager = null; 
	private RadioGroup myRadioGroup;
	/**
	 * Tab i gets view id 1000 + i. The pager index is the checked id minus `_id`, and
	 * onPageSelected reverses this, so these ids must not clash with other views.
	 */
	private int _id = 1000;
	
	
	private ImageView mImageView;
	private HorizontalScrollView mHorizontalScrollView;
	/**
	 * The indicator's previous left x. It is the start point of the next slide animation because
	 * the animation never moves the view's layout position.
	 */
	private float mCurrentCheckedRadioLeft;
	private ViewPager mViewPager;
	private ArrayList<View> mViews;
	
	private List<Map<String,Object>> titleList = new ArrayList<Map<String, Object>>();
	private LinearLayout titleLayout;
	
	private LinearLayout layout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qdzone_layout);
		con=this;
		
		// Created and given dispatchCreate before init, because iniVariable starts the child
		// activities through it.
		manager = new LocalActivityManager(this, true);
        manager.dispatchCreate(savedInstanceState); 
        init();
        
        final SharedPreferences sp=getSharedPreferences(QD_User_Data.getInstance().CONFIG, MODE_PRIVATE);
        // The guide overlay shows until it is tapped once; the tap commits "wm_qd_yd" as true so
        // it stays hidden afterwards.
        if(!sp.getBoolean("wm_qd_yd", false)){
        	final RelativeLayout qs_yd=(RelativeLayout)findViewById(R.id.qd_yd);
        	qs_yd.setVisibility(View.VISIBLE);
        	qs_yd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					qs_yd.setVisibility(View.GONE);
					sp.edit().putBoolean("wm_qd_yd", true).commit();
				}
			});
        }
	}
	
	public void init(){
		// Order matters: titleList must be filled before initGroup builds a tab per entry, and
		// initGroup looks up `mViewPager`, which iniVariable then fills.
		getTitleInfo();
        initGroup();
        initGroupListener();
        iniVariable();//初始化变量
        mViewPager.setCurrentItem(0);
        //填写句子
        ImageView write_ring=(ImageView)findViewById(R.id.write_ring);
        write_ring.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
        		// The session id is read at click time, so the URL always carries the current one.
        		intent.putExtra("url", "http://signin.example/index.php?m=aqqdhtm&a=getptolist"+
        				"&sessionid="+QD_User_Data.getInstance().session_id);
        		intent.setClass(QDZonePage.this, RingWritePage2.class);
        		startActivity1(intent);
			}
		});
        TextView qd_sum=(TextView)findViewById(R.id.qd_sum);
        // Both counts are read once here and are not refreshed in onResume.
        qd_sum.setText(String.valueOf(QD_User_Data.getInstance().loverqdsum));
        TextView pto_sum=(TextView)findViewById(R.id.pto_sum);
        pto_sum.setText(String.valueOf(QD_User_Data.getInstance().loverptosum));
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		manager.dispatchResume();
		
		System.out.println("QDZone resume!");
		ImageView qd_user1=(ImageView)findViewById(R.id.user_head1);
        TextView qd_name1=(TextView)findViewById(R.id.user_name1);
        ImageView qd_user2=(ImageView)findViewById(R.id.user_head2);
        TextView qd_name2=(TextView)findViewById(R.id.user_name2);
        // Slot 1 shows user1 when user1.getGender() is true and user2 otherwise. Slot 2 gets the
        // other user.
        if(QD_User_Data.getInstance().user1.getGender()){
        	Tools.getBitmapHead(this, QD_User_Data.getInstance().user1.getPicurl(), qd_user1, QD_User_Data.getInstance().head_round);
        	Tools.getBitmapHead(this, QD_User_Data.getInstance().user2.getPicurl(), qd_user2, QD_User_Data.getInstance().head_round);
        	qd_name1.setText(QD_User_Data.getInstance().user1.getUsername());
        	qd_name2.setText(QD_User_Data.getInstance().user2.getUsername());
        }else{
        	Tools.getBitmapHead(this, QD_User_Data.getInstance().user2.getPicurl(), qd_user1, QD_User_Data.getInstance().head_round);
        	Tools.getBitmapHead(this, QD_User_Data.getInstance().user1.getPicurl(), qd_user2, QD_User_Data.getInstance().head_round);
        	qd_name1.setText(QD_User_Data.getInstance().user2.getUsername());
        	qd_name2.setText(QD_User_Data.getInstance().user1.getUsername());
        }
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// isFinishing() tells the manager whether the children are finishing too.
		manager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		// Child activities are destroyed before this activity's own teardown.
		manager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}
	/**
	 * 获取viewpager中views的title参数
	 * */
	private void getTitleInfo(){
		//id title
		Map<String,Object> map = new HashMap<String,Object>();
		// The "title" becomes the tab text, and the whole map is stored as the tab's tag.
		map.put("id", 0);
		map.put("title", "爱情相册");
		titleList.add(map);
		
		Map<String,Object> map1 = new HashMap<String,Object>();
		map1.put("id", 1);
		map1.put("title", "签到记录");
		titleList.add(map1);
		
	}
	
	private void initGroup(){
		titleLayout = (LinearLayout) findViewById(R.id.title_lay);
		layout = (LinearLayout) findViewById(R.id.lay);
		mImageView = (ImageView) findViewById(R.id.img1);
    	mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		mViewPager = (ViewPager) findViewById(R.id.qd_pager);
		
		myRadioGroup = new RadioGroup(QDZonePage.this);
		myRadioGroup.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		myRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(myRadioGroup);
		
		// Computed from the first title only and reused for every tab. With screenW at 630 px and
		// a 128 px title, padding is (315 − 128) / 2 = 93 px on each side, so each tab is about
		// half of screenW wide.
		int tempadding=0;
		for(int i=0; i<titleList.size(); i++){
			Map<String,Object> map = titleList.get(i);
    		RadioButton radio = new RadioButton(QDZonePage.this);
			radio.setButtonDrawable(android.R.color.transparent);
			LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT,17f);  
			radio.setLayoutParams(layoutParams);		
			radio.setGravity(Gravity.CENTER);
			radio.setId(_id + i);
			radio.setText(map.get("title")+"");
			radio.setTextColor(con.getResources().getColorStateList(
					R.drawable.color_selected));
			radio.setTag(map);
			radio.setTextSize(16);
			if(tempadding==0){
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int itemWidth2 = (int) radio.getPaint().measureText(map.get("title")+"" );
				int screenW=dm.widthPixels-Tools.getPx(30);
				tempadding =(screenW/2-itemWidth2)/2;
			}
			radio.setPadding(tempadding, 1, tempadding, 1);
			
			if(i==0){
				radio.setChecked(true);
				int itemWidth = (int) radio.getPaint().measureText(map.get("title")+"" );
				// The indicator starts as wide as the first tab: left padding plus text width plus
				// right padding.
				mImageView.setLayoutParams(new LinearLayout.LayoutParams(radio.getPaddingLeft()+itemWidth+radio.getPaddingRight(), LinearLayout.LayoutParams.FILL_PARENT));
			}
			
			myRadioGroup.addView(radio);
		}
		
	}
	
	private void initGroupListener(){
		myRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				//获取被选中的按钮ID
				int radioButtonId = group.getCheckedRadioButtonId();
				//获取被选中的按钮
				RadioButton rb = (RadioButton)QDZonePage.this.findViewById(radioButtonId);
				
				Map<String,Object> map = (Map<String, Object>) rb.getTag();
				
				AnimationSet animationSet = new AnimationSet(true);
				// Slides from the last tab's left edge to the new one. Fill-after keeps the image
				// drawn at the end point.
				TranslateAnimation translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, rb.getLeft(), 0, 0);
				animationSet.addAnimation(translateAnimation);
				animationSet.setFillBefore(true);
				animationSet.setFillAfter(true);
				animationSet.setDuration(300);
				mImageView.startAnimation(animationSet);//开始上面蓝色横条图片的动画切换
				// Checking tab 1001 selects page 1. That fires onPageSelected, which clicks the
				// already-checked tab again.
				mViewPager.setCurrentItem(radioButtonId - _id);//让下面的viewPager跟随上面变化
				
				mCurrentCheckedRadioLeft = rb.getLeft();//更新当前蓝色横条距离默认左边位置
				
				// Scrolls the strip so the checked tab sits the `rdo2` dimension in from the left
				// edge.
				mHorizontalScrollView.smoothScrollTo((int)mCurrentCheckedRadioLeft-(int)(QDZonePage.this.getResources().getDimension(R.dimen.rdo2)), 0);
				// The indicator width becomes the checked tab's measured width.
				mImageView.setLayoutParams(new LinearLayout.LayoutParams(rb.getRight()-rb.getLeft(), LinearLayout.LayoutParams.FILL_PARENT));
			}
		});
	}
	
	private View getView(String id, Intent intent) {  
		// Starts the child activity under `id` and uses its window's decor view as the page view.
		return manager.startActivity(id, intent).getDecorView(); 
	}  
	
	private void iniVariable() {
		mViews = new ArrayList<View>();
		
		// The "id" extras 0 and 1 match the tab ids in titleList and the page order.
		Intent intent1 = new Intent(this, PhotoList.class);
		intent1.putExtra("id", 0);
		mViews.add(getView("View0", intent1));
		
		Intent intent2 = new Intent(this, QDlogList.class);
		intent2.putExtra("id", 1);
		mViews.add(getView("View1", intent2));
		
		// Set only after `mViews` is filled, because getCount and instantiateItem read it.
		mViewPager.setAdapter(new MyPagerAdapter());// 设置填充ViewPager页面的适配器
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());// 设置一个监听器，当ViewPager中的页面改变时调用
		
	}
	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener{


		public void onPageScrollStateChanged(int arg0) {
			
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		public void onPageSelected(int arg0) {
			// A swipe to page n clicks tab 1000 + n. This checks it and runs the tab listener,
			// keeping the indicator and strip in step.
			RadioButton radioButton = (RadioButton) findViewById(_id + arg0);
			radioButton.performClick();
		}
		
	}
	/**
	 * 填充ViewPager页面的适配器
	 *
	 */
	private class MyPagerAdapter extends PagerAdapter{

		/**
		 * Pages are built once in `mViews`. Removing a page only detaches its view, and
		 * instantiateItem re-adds the same view.
		 */
		public void destroyItem(View arg0, int arg1, Object arg2) {
			
			((ViewPager) arg0).removeView(mViews.get(arg1));
		}

		public void finishUpdate(View arg0) {
			
		}

		public int getCount() {
			
			return mViews.size();
		}

		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mViews.get(arg1));
	        return mViews.get(arg1);
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			
			// The key returned by instantiateItem is the page view itself.
			return arg0 == arg1;
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			
			
		}

		public Parcelable saveState() {
			
			// No pager state is saved, and restoreState ignores its input.
			return null;
		}

		public void startUpdate(View arg0) {
			
			
		}
		
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("tab activity!!!!!!!");
		// Forwards the result to the child on screen if it implements the listener. The following
		// super call goes to the superclass version, not this class's override.
		Activity subActivity = manager.getCurrentActivity();
		if ( subActivity instanceof OnTabActivityResultListener ) {
			OnTabActivityResultListener listener = (OnTabActivityResultListener) subActivity;
			listener.onTabActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("qdzone result");
		// Packs the result as what=1, arg1 = request code, arg2 = result code, obj = data intent.
		// It is dropped when the static PhotoList.handler is null.
		Message msg=new Message();
		msg.what=1;
		msg.arg1=requestCode;
		msg.arg2=resultCode;
		msg.obj=data;
		if(PhotoList.handler!=null){
			PhotoList.handler.sendMessage(msg);
		}
	}
}
