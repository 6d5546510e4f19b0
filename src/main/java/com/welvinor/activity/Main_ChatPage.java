/*
 * Runs a one-to-one chat screen with the friend held in QD_User_Data: text with inline emoji,
 * push-to-talk voice with swipe-up cancel, gallery or camera pictures, preset status lines, kiss
 * messages and paged quiz items fetched over HTTP. onCreate loads emoji data on a worker thread
 * and builds the emoji pager back on the UI thread, while init() wires the views, registers this
 * activity as the api listener, activates the session and loads local history into the list
 * adapter. Outgoing messages go to api.sendMessage and are appended to the adapter at once; api
 * callbacks such as onSendMessage, onReceiveMessage and onStopTalk then update or add list rows.
 * State shared across these paths includes onRealTimeTalkFrom, the recording flags isrun and
 * isover, and xiaohualist, one list that backs the same adapter on all six quiz pages.
 */
package com.welvinor.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageType;
import com.gotye.api.GotyeUser;
import com.gotye.api.PathUtil;
import com.gotye.api.WhineMode;
import com.talrotix.aqqd.R;
import com.welvinor.adapter.Main_ChatMessageAdapter;
import com.welvinor.adapter.Main_sendstatueAdaper;
import com.welvinor.adapter.Main_sendstatueAdaper.OnTouched;
import com.welvinor.adapter.Main_sendstatueAdaper.sendstatu_type;
import com.welvinor.adapter.XiaoHuaAdapter;
import com.welvinor.adapter.XiaoHuaAdapter.msglala;
import com.welvinor.base.BaseActivity;
import com.welvinor.bean.Found;
import com.welvinor.bean.KissPoint;
import com.welvinor.util.CommonUtils;
import com.welvinor.util.FileUtil;
import com.welvinor.util.Main_GotyeVoicePlayClickListener;
import com.welvinor.util.Main_SendImageMessageTask;
import com.welvinor.util.ProgressDialogUtil;
import com.welvinor.util.QD_User_Data;
import com.welvinor.util.ToastUtil;
import com.welvinor.util.Tools;
import com.welvinor.view.RTPullListView;
import com.umeng.analytics.MobclickAgent;
import com.misavio.view.ChatEmoji;
import com.misavio.view.FaceAdapter;
import com.misavio.view.FaceConversionUtil;
import com.misavio.view.ViewPagerAdapter;
import com.renvefen.data.GameData;
import com.renvefen.tools.MySoundPool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for toolbar and panel buttons, as the checked-change listener of
 * the quiz tab RadioGroup, and as the item listener of every emoji GridView page, so onItemClick
 * must use current to know which page was tapped.
 */
public class Main_ChatPage extends BaseActivity implements OnClickListener,OnCheckedChangeListener, OnItemClickListener {
	/**
	 * 1048576 bytes, that is 1024 × 1024.
	 */
	public static final int IMAGE_MAX_SIZE_LIMIT = 1048576;
	public static final int REALTIMEFROM_NO = 0;
	public static final int REALTIMEFROM_OTHER = 2;
	public static final int REALTIMEFROM_SELF = 1;
	/**
	 * Passed to api.startTalk as the recording limit in milliseconds, so 60000 allows one minute
	 * of voice.
	 */
	public static final int VOICE_MAX_TIME = 60000;
	public static final int Voice_MAX_TIME_LIMIT = 60000;
	/**
	 * Static and reassigned on each onCreate; it carries UI work posted from the recording timer
	 * thread and the text watcher. what 1 and 2 swap the send icon, 3 vibrates and sends
	 * be_kiss_str, and 4 reruns init().
	 */
	public static Handler handler;
	/**
	 * Coordinates of the ACTION_DOWN on the voice button; dy is the baseline for the swipe-up
	 * cancel check in ACTION_MOVE.
	 */
	private float dx,dy;
	/**
	 * Four level bars beside the recording icon, made visible in turn by the timer thread.
	 */
	private ImageView[] talk_icon=new ImageView[4];
	/**
	 * The code sets -1 when no real-time talk runs, 0 in onStartTalk while this user holds the
	 * mic, and 1 in onPlayStartReal while another speaker plays.
	 */
	public int onRealTimeTalkFrom = -1;// 0 self  1 other
	/**
	 * Counts 500 ms timer ticks during recording, so two ticks make one second of the displayed
	 * time.
	 */
	private int talkindex = 0;
	/**
	 * Set by a swipe-up during recording; onStopTalk reads it to drop the recorded message instead
	 * of sending it, and ACTION_DOWN clears it.
	 */
	private boolean isover = false;

	/**
	 * Request codes told apart in onActivityResult; the kiss and return codes come from the data
	 * singletons instead.
	 */
	private static final int REQUEST_CAMERA = 0x02;
	private static final int REQUEST_PIC = 0x01;
	private	AnimationDrawable realTimeAnim;
	Context context;
	/**
	 * Keeps the recording timer thread looping; ACTION_UP, ACTION_CANCEL and the swipe-up cancel
	 * clear it to end that thread.
	 */
	public boolean isrun=false;//判断是否在运行
	private EditText textMessage;//信息输入框
	private Button pressToVoice;//按住说话
	private TextView realTalkName;
	private TextView stopRealTalk, title, sendxiaohuabut;
	private RTPullListView pullListView;
	private ImageView showMoreType;//打开更多界面
	private LinearLayout moreTypeLayout;
	/**
	 * Target file handed to the camera app; onActivityResult sends it only if it exists after
	 * RESULT_OK.
	 */
	private File cameraFile;
	private Main_ChatMessageAdapter adapter;
	private GotyeUser user ,currentLoginUser;
	/* 以下为表情界面属性  */
	String kisspoints;// 亲吻数据
	List<KissPoint> kisslist = new ArrayList<KissPoint>();
	private View realTalkView;
	private View view;// 表情界面

	private TextView talk_text;//说话是显示文字
	private ImageView voice_text_chage;
	private ImageView send_but;
	LinearLayout talk_bg;
	/**
	 * what codes for handler: 1 shows the send icon when the input has text, 2 restores the
	 * default icon.
	 */
	private final int sendbutchange1=1;
	private final int sendbutchange2=2;
	private ViewPager vp_face,vp_xiaohua;

	/**
	 * Holds a blank page, one GridView per emoji page, then another blank page; pointViews has one
	 * dot per entry at the same index.
	 */
	private ArrayList<View> pageViews;// 表情的集合
	private ArrayList<View> xiaohuapageViews;// 小花的集合
	private List<List<ChatEmoji>> emojis;// 表情分页的结果集合
	private List<FaceAdapter> faceAdapters;// 每一页表情使用的适配器
	private List<XiaoHuaAdapter> xiaohuaAdapters;// 小花使用的适配器
	/**
	 * One list shared by xiaoadaper on all six quiz pages; getxiaohualist and the xiaohua_type
	 * request replace its contents, so only the selected tab's items are ever shown.
	 */
	private List<msglala> xiaohualist;// 小花列表
	private XiaoHuaAdapter xiaoadaper;
	private LinearLayout layout_point;
	private ArrayList<ImageView> pointViews;// 小圆点图片的集合
	private RadioGroup mRadioGroup;
	private HorizontalScrollView mHorizontalScrollView;
	private RadioButton mRadioButton1, mRadioButton2, mRadioButton3, mRadioButton4, mRadioButton5, mRadioButton6;
	/**
	 * Resource dimension of the checked tab, used to scroll the tab strip in onCheckedChanged.
	 */
	private float mCurrentCheckedRadioLeft;
	private LinearLayout talk_xiaohauchoose;
	/* 以上为表情界面属性  */

 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event) {
  // Back first closes the emoji panel, then the quiz panel, returning false without calling super
  // so the screen stays open; only when both are already closed does the key reach the default
  // handling.
  if (keyCode == KeyEvent.KEYCODE_BACK) {
   if (hideFaceView()){
    return false;
   }else if (talk_xiaohauchoose.getVisibility()!=View.GONE) {
    talk_xiaohauchoose.setVisibility(View.GONE);
    return false;
   }else{
    super.onKeyDown(keyCode, event);
   }
  } else {
   super.onKeyDown(keyCode, event);
  }

  return true;
 }
	/**
	 * Sets up the shared sound pool once, then the window; requestWindowFeature must run before
	 * setContentView or the framework throws.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(GameData.getInstance().soundpool==null)
		{
			GameData.getInstance().soundpool=new MySoundPool(this);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_gotye_activity_chat);
		context=this;
		handler=createHander();
        // Reloads the emoji data only when emojiLists is null or empty, then builds the pager,
        // dots and page listener on the UI thread because views may only be created there. init()
        // below runs at the same time, so the emoji pager fills in later.
        Thread th = new Thread(new Runnable() {
        	@Override
        	public void run()
        	{
        		if(FaceConversionUtil.getInstace().emojiLists==null)
        		{
        			FaceConversionUtil.getInstace().getFileText(getApplication());	
        		}else if(FaceConversionUtil.getInstace().emojiLists.size()==0)
        		{
        			FaceConversionUtil.getInstace().getFileText(getApplication());
        		}
                // 表情列表
                emojis = FaceConversionUtil.getInstace().emojiLists;
                // 界面的创建和设置在主线程进行
                runOnUiThread(new Runnable() {
                	@Override
                	public void run() {
                		// 初始化表情页
                		Init_viewPager();
                		// 初始化显示小圆点
                		Init_Point();
                		// 初始化各类点击监听事件
                		Init_Data();
                	}
                });
        	}
        });
        th.start();
		init();
	}
	
	/**
	 * initView must run before loadData because it creates the adapter that loadData fills. When
	 * myfriend is null the session is not activated. The intent extra action picks a start state:
	 * 1 opens the kiss page for a result, 2 opens the quiz panel on tab 1, anything else shows
	 * plain chat.
	 */
	public void init(){
		initView();
		currentLoginUser = api.getCurrentLoginUser();
		api.addListener(this);
		user=QD_User_Data.getInstance().myfriend;
		if(user!=null){
		api.activeSession(user);//激活聊天对象
		}
		loadData();
		int action=getIntent().getIntExtra("action", 0);
		if(action==1){
			Intent ii=new Intent(Main_ChatPage.this,KissPage.class);
			ii.putExtra("iscankiss", true);
	 		startActivityForResult1(ii,QD_User_Data.getInstance().kisscode);
		}else if(action==2){
			vp_xiaohua.setCurrentItem(1);
			MobclickAgent.onEvent(context, "hongta");
			getxiaohualist(1);
			moreTypeLayout.setVisibility(View.GONE);
			talk_xiaohauchoose.setVisibility(View.VISIBLE);
			if (statu_gridview != null){statu_gridview.setVisibility(View.GONE);}
		}
	}
	private boolean sendSt=false;
	private int current = 0;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reads the chosen background index, defaulting to 0, and uses it to index bg_ress, so a
		// stored index must stay within that array.
		int id=getSharedPreferences(QD_User_Data.getInstance().CONFIG, MODE_PRIVATE).getInt("chatbg", 0);
		ImageView main_chat_bg=(ImageView)findViewById(R.id.chat_bg);
		main_chat_bg.setBackgroundDrawable(new BitmapDrawable(Tools.readBitMap(context, QD_User_Data.getInstance().bg_ress[id])));
	};

	public Handler createHander() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case sendbutchange1:// 有文字时显示发送按钮
					send_but.setImageResource(R.drawable.aqqd_55);
					break;
				case sendbutchange2:
					send_but.setImageResource(R.drawable.aqqd_44);
					break;
				// Vibrates with the shared pattern, -1 meaning no repeat, and sends be_kiss_str to
				// the friend.
				case 3:
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(QD_User_Data.getInstance().pattern, -1);
					sendKissZDMessage(QD_User_Data.getInstance().be_kiss_str);
					break;
				// Reruns the whole setup, including initView, addListener and loadData.
				case 4:
					init();
					break;
				default:
					break;
				}
			}
		};
	}

	private void initView() {
		talk_icon[0] = (ImageView) findViewById(R.id.talk_icon2);
		talk_icon[1] = (ImageView) findViewById(R.id.talk_icon3);
		talk_icon[2] = (ImageView) findViewById(R.id.talk_icon4);
		talk_icon[3] = (ImageView) findViewById(R.id.talk_icon5);
		talk_text = (TextView) findViewById(R.id.talk_text);
		talk_bg = (LinearLayout) findViewById(R.id.talk_bg);
		pullListView = (RTPullListView) findViewById(R.id.gotye_msg_listview);
		findViewById(R.id.back).setOnClickListener(this);
		realTalkView = findViewById(R.id.real_time_talk_layout);
		realTalkName = (TextView) realTalkView.findViewById(R.id.real_talk_name);
		// getCompoundDrawables returns left, top, right and bottom in that order, so index 2 is
		// the right drawable; the cast throws ClassCastException unless the layout gives an
		// AnimationDrawable there.
		Drawable[] anim = realTalkName.getCompoundDrawables();
		realTimeAnim = (AnimationDrawable) anim[2];
		stopRealTalk = (TextView) realTalkView.findViewById(R.id.stop_real_talk);
		stopRealTalk.setOnClickListener(this);
		send_but = (ImageView) findViewById(R.id.talk_send);
		send_but.setOnClickListener(this);
		((ImageView) findViewById(R.id.main_talk_biaoqin)).setOnClickListener(this);
		pressToVoice = (Button) findViewById(R.id.press_to_voice_chat);
		textMessage = (EditText) findViewById(R.id.text_msg_input);
		showMoreType = (ImageView) findViewById(R.id.main_talk_more);
		sendxiaohuabut = (TextView) findViewById(R.id.xiaohua_type);
		moreTypeLayout = (LinearLayout) findViewById(R.id.more_type_layout);
		moreTypeLayout.findViewById(R.id.to_gallery).setOnClickListener(this);
		moreTypeLayout.findViewById(R.id.to_camera).setOnClickListener(this);
		moreTypeLayout.findViewById(R.id.to_zhuangtai).setOnClickListener(this);
		moreTypeLayout.findViewById(R.id.to_lbs).setOnClickListener(this);
		moreTypeLayout.findViewById(R.id.to_kiss).setOnClickListener(this);
		moreTypeLayout.findViewById(R.id.to_xiaohua).setOnClickListener(this);
		talk_xiaohauchoose = (LinearLayout) findViewById(R.id.talk_xiaohauchoose);
		sendxiaohuabut.setOnClickListener(this);
		showMoreType.setOnClickListener(this);
		// 点击输入框时收起其它面板
		textMessage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideFaceView();
					if (talk_xiaohauchoose.getVisibility()!=View.GONE) {
						talk_xiaohauchoose.setVisibility(View.GONE);
					}
					if (moreTypeLayout.getVisibility() == View.VISIBLE) {
						moreTypeLayout.setVisibility(View.GONE);
					}
					if (statu_gridview!=null) {
						statu_gridview.setVisibility(View.GONE);
					}
				}
				// Returning false lets the EditText still take focus and open the keyboard after
				// the other panels are closed.
				return false;
			}
		});
		// Sets the starting mode: text already in the field shows the send icon in text mode,
		// otherwise the default icon.
		if (textMessage.getText().toString().length() >= 1) {
			pressToVoice.setVisibility(View.GONE);
			textMessage.setVisibility(View.VISIBLE);
			send_but.setImageResource(R.drawable.aqqd_55);
			hideKeyboard();
		} else {
			send_but.setImageResource(R.drawable.aqqd_44);
		}
		textMessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// sendSt is read by the talk_send click to decide between sending and switching
				// mode; the icon change is routed through handler.
				sendSt = textMessage.getText().toString().length() >= 1;
				if (sendSt) {
					handler.sendEmptyMessage(sendbutchange1);
				} else {
					handler.sendEmptyMessage(sendbutchange2);
				}
			}
		});
		// Any editor action sends the current text and clears the field; sendTextMessage ignores
		// an empty string, so pressing enter on an empty field sends nothing.
		textMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String text = v.getText().toString();
				sendTextMessage(text);
				textMessage.setText("");
				return true;
			}
		});
		pressToVoice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// Touch handling for push-to-talk: down starts recording and a 500 ms timer, up
				// stops it, moving up past 50 pixels marks it cancelled.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					MobclickAgent.onEvent(context, "yuying");
					// While this user holds a real-time mic, no voice message may start.
					if (onRealTimeTalkFrom == 0) {
						ToastUtil.show(Main_ChatPage.this, "正在实时通话中...");
						break;
					}
					if (Main_GotyeVoicePlayClickListener.isPlaying) {
						Main_GotyeVoicePlayClickListener.currentPlayListener.stopPlayVoice();
					}
					// The recorded message comes back through onStopTalk, which sends it unless
					// isover is set.
					api.startTalk(user, WhineMode.DEFAULT, VOICE_MAX_TIME);
					dx = event.getX();
					dy = event.getY();
					talkindex = 0;
					isrun = true;
					isover = false;
					// 录音动画和计时
					new Thread() {
						@Override
						public void run() {
							// Loops until isrun is cleared, posting each tick's UI update to
							// handler because views may only be touched on the UI thread.
							while (isrun) {
								talkindex++;
								handler.post(new Runnable() {
									@Override
									public void run() {
										talk_text.setVisibility(View.VISIBLE);
										((ImageView) findViewById(R.id.talk_icon1)).setImageResource(R.drawable.talk_icon1);
										for (int i = 0; i < 4; i++) {
											// Bars fill from the last one: talkindex 1 gives 3 - 1
											// = 2, so bars 2 and 3 show; 3 gives 0, so all four
											// show; 4 gives 3, so only bar 3 shows again.
											if (i >= 3 - talkindex % 4) {
												talk_icon[i].setVisibility(View.VISIBLE);
											} else {
												talk_icon[i].setVisibility(View.INVISIBLE);
											}
										}
										// Seconds are talkindex / 2: talkindex 9 shows 00:04 with
										// a padding zero, talkindex 21 shows 00:10 without one.
										if (talkindex / 2 >= 10) {
											talk_text.setText("录音中 00:" + talkindex / 2);
										} else {
											talk_text.setText("录音中 00:0" + talkindex / 2);
										}
									}
								});
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}.start();
					talk_bg.setVisibility(View.VISIBLE);
					Toast.makeText(context, "上划取消发送！", Toast.LENGTH_SHORT).show();
					pressToVoice.setText("松开 发送");
					pressToVoice.setTextColor(getResources().getColor(R.color.sk_color));
					break;
				case MotionEvent.ACTION_UP:
					// Skipped while this user holds a real-time mic; otherwise stopping the talk
					// leads to onStopTalk, which decides between sending and discarding.
					if (onRealTimeTalkFrom != 0) {
						api.stopTalk();
						isrun = false;
						talkindex = 0;
						pressToVoice.setText("按住 说话");
						pressToVoice.setTextColor(getResources().getColor(R.color.sk_color));
						talk_bg.setVisibility(View.GONE);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// 上划超过50像素取消发送
					float ddy = event.getY();
					// Cancels once per press when the finger moves more than 50 pixels above the
					// down point, for example dy 300 and current y 240 gives 60. Only the timer
					// stops here; recording ends on ACTION_UP and onStopTalk then drops the
					// message.
					if (!isover && dy - ddy > 50) {
						isover = true;
						isrun = false;
						handler.post(new Runnable() {
							@Override
							public void run() {
								talk_text.setVisibility(View.GONE);
								for (int i = 0; i < 4; i++) {
									talk_icon[i].setVisibility(View.GONE);
								}
								((ImageView) findViewById(R.id.talk_icon1)).setImageResource(R.drawable.qx_talk);
							}
						});
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					// Like ACTION_UP but without resetting talkindex or the text colour;
					// ACTION_DOWN resets talkindex anyway.
					if (onRealTimeTalkFrom != 0) {
						Log.d("chat_page", "onTouch action=ACTION_CANCEL" + event.getAction());
						api.stopTalk();
						isrun = false;
						pressToVoice.setText("按住 说话");
						talk_bg.setVisibility(View.GONE);
					}
					break;
				default:
					Log.d("chat_page", "onTouch action=default" + event.getAction());
					break;
				}
				// Returning false leaves the button's own pressed-state handling running.
				return false;
			}
		});
		// Starts empty; loadData fills it with local history after init() runs.
		adapter = new Main_ChatMessageAdapter(this, new ArrayList<GotyeMessage>());
		pullListView.setAdapter(adapter);
		pullListView.setSelection(adapter.getCount());
		setListViewInfo();
		initGrid();
		view = findViewById(R.id.talk_facechoose);
		init_xiaohualist();
		ImageView right_menu = (ImageView) findViewById(R.id.right_menu);
		right_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Main_ChatPage.this, ChangeChatBg.class);
				startActivity1(intent);
			}
		});
	}

	/**
	 * Returns whether the emoji panel was open, which lets the back key close it instead of
	 * leaving the screen.
	 */
	public boolean hideFaceView() {
		if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
			return true;
		}
		return false;
	}
	
	/**
	 * status holds the labels for the eight status grid items and status_des the line sent for the
	 * same index; both have eight entries to match the loop in initGrid.
	 */
	String[] status=new String[]{"你干嘛呢？","睡觉觉","吃饭饭","心情不好","拉臭臭……","生气了",
			"好想你","想爱爱"};
	String[] status_des=new String[]{"你在干什么呢，拯救地球？维护宇宙和平？","偶要睡觉觉啦！好大的梦在等着偶呢！",
			"啦啦啦，吃饭啦！好吃的都归我！","心情好低落，你还不赶紧逗逗偶！","嗯~~嗯~~呼！拉臭臭好苏福啊！",
			"偶生起气来，可是哄不好的哦！","思念是会呼吸的痛，偶又开始痛起来了！","那个...偶...好想...和你做羞羞的事！"};
	/**
	 * Builds N + 2 pages for N emoji pages, for example 5 pages for 3; the blank first and last
	 * pages are never left selected because onPageSelected bounces back from them.
	 */
	private void Init_viewPager() {
		pageViews = new ArrayList<View>();
		// 左侧添加空页
		View nullView1 = new View(context);
		// 设置透明背景
		nullView1.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView1);

		// 中间添加表情页

		faceAdapters = new ArrayList<FaceAdapter>();
		for (int i = 0; i < emojis.size(); i++) {
			GridView view = new GridView(context);
			// Each grid gets its own adapter stored in faceAdapters at index i, which is the page
			// index minus one used by onItemClick.
			FaceAdapter adapter = new FaceAdapter(context, emojis.get(i));
			view.setAdapter(adapter);
			faceAdapters.add(adapter);
			view.setOnItemClickListener(this);
			view.setNumColumns(7);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(1);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(0);
			view.setPadding(5, 0, 5, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}

		// 右侧添加空页面
		View nullView2 = new View(context);
		// 设置透明背景
		nullView2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView2);

	}

	/**
	 * 初始化显示小圆点
	 * */
	private void Init_Point() {

		// Adds one dot per pager page; the dots of the two blank pages are hidden and dot 1, the
		// first real page, starts highlighted.
		layout_point = (LinearLayout) findViewById(R.id.iv_image);
		pointViews = new ArrayList<ImageView>();
		ImageView imageView;
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(context);
			imageView.setBackgroundResource(R.drawable.d1);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			// Width and height are set in raw pixels, so the dots are 8 × 8 pixels whatever the
			// screen density.
			layoutParams.width = 8;
			layoutParams.height = 8;
			layout_point.addView(imageView, layoutParams);
			if (i == 0 || i == pageViews.size() - 1) {
				imageView.setVisibility(View.GONE);
			}
			if (i == 1) {
				imageView.setBackgroundResource(R.drawable.d2);
			}
			pointViews.add(imageView);

		}
	}

	/**
	 * 填充ViewPager的数据适配器
	 * */
	private void Init_Data() {

		// Starts on page 1, the first emoji grid, with current 0 pointing at faceAdapters[0].
		vp_face = (ViewPager) findViewById(R.id.talk_face_contains);
		vp_face.setAdapter(new ViewPagerAdapter(pageViews));

		vp_face.setCurrentItem(1);
		current = 0;
		vp_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Keeps current equal to the page index minus one; for the blank pages this
				// briefly gives -1 or N until the bounce below selects a real page again.
				current = arg0 - 1;
				// 描绘分页点
				draw_Point(arg0);
				// 如果是第一屏或者是最后一屏禁止滑动，其实这里实现的是如果滑动的是第一屏则跳转至第二屏，如果是最后一屏则跳转到倒数第二屏.
				if (arg0 == pointViews.size() - 1 || arg0 == 0) {
					// With 5 pages, selecting page 0 moves to page 1 and selecting page 4 moves to
					// page 3; that nested setCurrentItem calls this listener again, which fixes
					// current and the dots.
					if (arg0 == 0) {
						vp_face.setCurrentItem(arg0 + 1);// 第二屏 会再次实现该回调方法实现跳转.
						pointViews.get(1).setBackgroundResource(R.drawable.d2);
					} else {
						vp_face.setCurrentItem(arg0 - 1);// 倒数第二屏
						pointViews.get(arg0 - 1).setBackgroundResource(
								R.drawable.d2);
					}
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	/**
	 * Returns the resource offset of the checked tab, or 0 when none of the six is checked.
	 */
	private float getCurrentCheckedRadioLeft() {
		if (mRadioButton1.isChecked()) {
			return getResources().getDimension(R.dimen.rdo1);
		} else if (mRadioButton2.isChecked()) {
			return getResources().getDimension(R.dimen.rdo2);
		} else if (mRadioButton3.isChecked()) {
			return getResources().getDimension(R.dimen.rdo3);
		} else if (mRadioButton4.isChecked()) {
			return getResources().getDimension(R.dimen.rdo4);
		} else if (mRadioButton5.isChecked()) {
			return getResources().getDimension(R.dimen.rdo5);
		} else if (mRadioButton6.isChecked()) {
			return getResources().getDimension(R.dimen.rdo6);
		}
		return 0;
	}

	/**
	 * Tag 0 moves the check one tab left, any other tag one tab right; tab 1 going left and tab 6
	 * going right stay put. Each change fires onCheckedChanged, which switches the page and loads
	 * that tab's list.
	 */
	private void doxhradio(int tag) {
		if (mRadioButton1.isChecked()) {
			if (tag != 0)
				mRadioButton2.setChecked(true);
		} else if (mRadioButton2.isChecked()) {
			if (tag == 0)
				mRadioButton1.setChecked(true);
			else
				mRadioButton3.setChecked(true);
		} else if (mRadioButton3.isChecked()) {
			if (tag == 0)
				mRadioButton2.setChecked(true);
			else
				mRadioButton4.setChecked(true);
		} else if (mRadioButton4.isChecked()) {
			if (tag == 0)
				mRadioButton3.setChecked(true);
			else
				mRadioButton5.setChecked(true);
		} else if (mRadioButton5.isChecked()) {
			if (tag == 0)
				mRadioButton4.setChecked(true);
			else
				mRadioButton6.setChecked(true);
		} else if (mRadioButton6.isChecked()) {
			if (tag == 0)
				mRadioButton5.setChecked(true);
		}
	}

	private void init_xiaohualist() {
		mRadioGroup = (RadioGroup) findViewById(R.id.xiaohua_radioGroup);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		mRadioButton1 = (RadioButton) findViewById(R.id.xiaohua_btn1);
		mRadioButton2 = (RadioButton) findViewById(R.id.xiaohua_btn2);
		mRadioButton3 = (RadioButton) findViewById(R.id.xiaohua_btn3);
		mRadioButton4 = (RadioButton) findViewById(R.id.xiaohua_btn4);
		mRadioButton5 = (RadioButton) findViewById(R.id.xiaohua_btn5);
		mRadioButton6 = (RadioButton) findViewById(R.id.xiaohua_btn6);
		// Checked before the listener is attached, so setting up does not trigger a list download.
		mRadioButton1.setChecked(true);
		mRadioGroup.setOnCheckedChangeListener(this);
		((ImageView) findViewById(R.id.xiaohua_radioleft)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doxhradio(0);
			}
		});
		((ImageView) findViewById(R.id.xiaohua_radioright)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doxhradio(1);
			}
		});
		// Builds eight pages: a blank page, six ListViews, another blank page, so page index i
		// from 1 to 6 matches tab i.
		xiaohuapageViews = new ArrayList<View>();
		// 左侧添加空页
		View nullView1 = new View(context);
		// 设置透明背景
		nullView1.setBackgroundColor(Color.TRANSPARENT);
		xiaohuapageViews.add(nullView1);

		xiaohuaAdapters = new ArrayList<XiaoHuaAdapter>();
		xiaoadaper = new XiaoHuaAdapter(this);
		xiaohualist = new ArrayList<msglala>();
		xiaoadaper.setList(xiaohualist);
		// All six ListViews share xiaoadaper and xiaohualist, so every page shows whatever the
		// last load put into that one list.
		for (int i = 0; i < 6; i++) {
			ListView view = new ListView(context);
			xiaohuaAdapters.add(xiaoadaper);
			view.setAdapter(xiaoadaper);
			// The tapped position indexes the shared list, sends that item as a quiz message,
			// fires the follow-up request and closes the panel.
			view.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					view.setSelected(true);
					sendXiaohuaMessage(xiaohualist.get(i));
					sendxiaohua();
					// 隐藏小花界面
					if (talk_xiaohauchoose.getVisibility()!=View.GONE) {
						talk_xiaohauchoose.setVisibility(View.GONE);
					}
				}
			});
			view.setDivider(null);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setCacheColorHint(0);
			view.setPadding(5, 5, 5, 5);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			xiaohuapageViews.add(view);
		}
		// 右侧添加空页面
		View nullView2 = new View(context);
		// 设置透明背景
		nullView2.setBackgroundColor(Color.TRANSPARENT);
		xiaohuapageViews.add(nullView2);

		vp_xiaohua = (ViewPager) findViewById(R.id.talk_xiaohua_contains);
		vp_xiaohua.setAdapter(new ViewPagerAdapter(xiaohuapageViews));
		vp_xiaohua.setCurrentItem(1);
		vp_xiaohua.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageSelected(int i) {
				// Pages 1 to 6 check the tab with the same number, which in turn runs
				// onCheckedChanged; pages 0 and 7 are blank and bounce back to 1 and 6.
				switch (i) {
					case 0:
						vp_xiaohua.setCurrentItem(i+1);
						break;
					case 1:
						mRadioButton1.setChecked(true);
						break;
					case 2:
						mRadioButton2.setChecked(true);
						break;
					case 3:
						mRadioButton3.setChecked(true);
						break;
					case 4:
						mRadioButton4.setChecked(true);
						break;
					case 5:
						mRadioButton5.setChecked(true);
						break;
					case 6:
						mRadioButton6.setChecked(true);
						break;
					case 7:
						vp_xiaohua.setCurrentItem(i-1);
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
	}

	/**
	 *
	 * 描绘分页点
	 *
	 * @param index
	 *            当前页码
	 * */
	public void draw_Point(int index) {
		// Starts at 1 so the hidden dot 0 is never touched; the selected dot gets d2 and all
		// others d1.
		for (int i = 1; i < pointViews.size(); i++) {
			if (index == i) {
				pointViews.get(i).setBackgroundResource(R.drawable.d2);
			} else {
				pointViews.get(i).setBackgroundResource(R.drawable.d1);
			}
		}

	}

	// 表情列表的监听器，同时处理删除键
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 判断是否是删除键
		ChatEmoji getItem = faceAdapters.get(current).getItem(
				position);
		// For the delete key, a ']' just before the cursor removes back to the nearest earlier
		// '['; for example "hi[smile]" with the cursor at 9 finds '[' at 2 and deletes 2 to 9,
		// leaving "hi". Otherwise one character is removed, and nothing at cursor 0.
		if (getItem.getId() == R.drawable.face_del_icon) {
			int selection = textMessage.getSelectionStart();
			String text = textMessage.getText().toString();
			if (selection > 0) {
				String text2 = text.substring(selection - 1, selection);
				int start = text.lastIndexOf("[", selection - 1);
				if ("]".equals(text2) && start >= 0) {
					textMessage.getText().delete(start, selection);
					return;
				}
				textMessage.getText().delete(selection - 1, selection);
			}
		}
		// Entries with a non-empty character are appended as an image span sized at the input's
		// text size plus 15 pixels; mListener is told first when it is set.
		if (!TextUtils.isEmpty(getItem.getCharacter())) {
			if (mListener != null)
				mListener.onCorpusSelected(getItem);
			SpannableString spannableString = FaceConversionUtil.getInstace().addFace(context, getItem.getId(), getItem.getCharacter(), (int) textMessage.getTextSize() + 15);
			textMessage.append(spannableString);
		}
	}

	GridView statu_gridview;
	Main_sendstatueAdaper send_statu_Adp;
	List<sendstatu_type> send_statu_list;

	private void initGrid() {
		statu_gridview = (GridView) findViewById(R.id.send_statu_gridview);
		send_statu_list = new ArrayList<Main_sendstatueAdaper.sendstatu_type>();
		send_statu_Adp = new Main_sendstatueAdaper(this, send_statu_list);
		// Builds eight status entries whose image id is status_0 plus the index and whose label
		// comes from status.
		for (int i = 0; i < 8; i++) {
			Main_sendstatueAdaper.sendstatu_type item = send_statu_Adp.new sendstatu_type();
			// 状态图片是连续的8个资源
			item.imageid = R.drawable.status_0 + i;
			item.textst = status[i];
			send_statu_list.add(item);
		}
		statu_gridview.setAdapter(send_statu_Adp);
		send_statu_Adp.setOnTouched(new OnTouched() {
			@Override
			public void onItemOntouch(int position) {
				if (send_statu_list.get(position) != null) {
					// Sends a tag holding the position followed by the matching status_des line,
					// then hides the grid.
					sendTextMessage("[表情" + position + "]" + status_des[position]);
					statu_gridview.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Only non-empty text is sent. The part between the first and second '#' becomes extra data:
	 * "a#b#c" splits into a, b, c and gives "b", while "a#" splits into just "a" and gets no extra
	 * data. The message is appended locally right away; onSendMessage later updates that row.
	 */
	private void sendTextMessage(String sendmsg) {
		if (!TextUtils.isEmpty(sendmsg)) {
			GotyeMessage toSend = GotyeMessage.createTextMessage(currentLoginUser, user,
					sendmsg);
			String extraStr = null;
			if (sendmsg.contains("#")) {
				String[] temp = sendmsg.split("#");
				if (temp.length > 1) {
					extraStr = temp[1];
				}
			}else if (sendmsg.contains("#")) {
				String[] temp = sendmsg.split("#");
				if (temp.length > 1) {
					extraStr = temp[1];
				}
			}
			if (extraStr != null) {
				toSend.putExtraData(extraStr.getBytes());
			}
			api.sendMessage(toSend);
			adapter.addMsgToBottom(toSend);
			scrollToBottom();
		}
	}
	/**
	 * A non-null json is attached as extra data with the "kiss:" prefix; with null json the text
	 * goes as a plain message.
	 */
	private void sendKissMessage(String sendmsg,String json) {
		if (!TextUtils.isEmpty(sendmsg)) {
			GotyeMessage toSend = GotyeMessage.createTextMessage(currentLoginUser,
					user, sendmsg);
			if (json!=null) {
				toSend.putExtraData(("kiss:"+json).getBytes());
			}
			api.sendMessage(toSend);
			adapter.addMsgToBottom(toSend);
			scrollToBottom();
		}
	}
	/**
	 * Plain text send with no extra data, used by handler message 3.
	 */
	private void sendKissZDMessage(String sendmsg) {
		if (!TextUtils.isEmpty(sendmsg)) {
			GotyeMessage toSend = GotyeMessage.createTextMessage(currentLoginUser,
					user, sendmsg);
			api.sendMessage(toSend);
			adapter.addMsgToBottom(toSend);
			scrollToBottom();
		}
	}
	// 把答案填入第一个空位后发送
	private void sendXiaohuaMessage1(msglala msgtext) {
		if (!TextUtils.isEmpty(msgtext.context)) {
			msgtext.context = msgtext.context.replaceAll("&quot;", "");
			msgtext.context = msgtext.context.replaceAll("＿", "_");
			msgtext.context = msgtext.context.replaceFirst("_", "@#");
			msgtext.context = msgtext.context.replaceAll("_", "");
			msgtext.context = msgtext.context.replace("@#", msgtext.answer);
			GotyeMessage toSend = GotyeMessage.createTextMessage(currentLoginUser,
					user, msgtext.context);
			api.sendMessage(toSend);
			adapter.addMsgToBottom(toSend);
			scrollToBottom();
		}
	}

	/**
	 * The &quot; removal changes the item itself, which is the same object held in the shared list
	 * and in the tab cache. The answer goes along as "xiaohua:" plus the item's JSON in the extra
	 * data, with a fixed suffix on the visible text.
	 */
	private void sendXiaohuaMessage(msglala msgtext) {
		msgtext.context = msgtext.context.replaceAll("&quot;", "");
		if (!TextUtils.isEmpty(msgtext.context)) {
			GotyeMessage toSend = GotyeMessage.createTextMessage(currentLoginUser,
					user, msgtext.context + " ---点击即可答题" );
			toSend.putExtraData(("xiaohua:" + msgtext.tojson()).getBytes());
			api.sendMessage(toSend);
			adapter.addMsgToBottom(toSend);
			scrollToBottom();
		}
	}
	/**
	 * A GET carrying the session id; every callback only calls super, so the response is not used
	 * here.
	 */
	private void sendxiaohua() {
		FinalHttp fh=new FinalHttp();
		fh.get("http://api.example/index.php?m=qiandao&a=getxiaohua&sessionid="+QD_User_Data.getInstance().session_id, new AjaxCallBack<Object>() {
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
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

	/**
	 * When data is non-null, text must be non-null too or contains throws NullPointerException.
	 * The '#' extra data rule is the same as in sendTextMessage.
	 */
	public void sendUserDataMessage(byte[] data,String text){
		if(data != null){
			GotyeMessage toSend = GotyeMessage.createUserDataMessage(currentLoginUser, user, data,data.length);
			String extraStr = null;
			if (text.contains("#")) {
				String[] temp = text.split("#");
				if (temp.length > 1) {
					extraStr = temp[1];
				}
			}else if (text.contains("#")) {
				String[] temp = text.split("#");
				if (temp.length > 1) {
					extraStr = temp[1];
				}
			}
			if (extraStr != null) {
				toSend.putExtraData(extraStr.getBytes());
			}
			api.sendMessage(toSend);
			adapter.addMsgToBottom(toSend);
			scrollToBottom();
		}
	}

	/**
	 * Shows an image message built elsewhere and keeps the list scrolled to it.
	 */
	public void callBackSendImageMessage(GotyeMessage msg){
		adapter.addMsgToBottom(msg);
		scrollToBottom();
	}

	public void info(View v) {
	}

	/**
	 * A null result is treated as an empty history. downloadMessage is requested for each message,
	 * and the results come back in onDownloadMessage, which updates the adapter.
	 */
	private void loadData() {
		List<GotyeMessage> list = api.getLocalMessages(user, true);

		if (list == null) {
			list = new ArrayList<GotyeMessage>();
		}

		for (GotyeMessage msg : list) {
			api.downloadMessage(msg);
		}
		adapter.refreshData(list);
		scrollToBottom();
	}

	/**
	 * Pull-to-refresh repeats the same local query and replaces the adapter's contents; a null
	 * result only shows a toast and leaves the list as it was.
	 */
	private void setListViewInfo() {
		pullListView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				List<GotyeMessage> msgList = api.getLocalMessages(user, true);
				if (msgList != null) {
					for (GotyeMessage msg : msgList) {
						api.downloadMessage(msg);
					}
					adapter.refreshData(msgList);
				} else {
					ToastUtil.show(Main_ChatPage.this, "没有更多历史消息");
				}
				adapter.notifyDataSetChanged();
				pullListView.onRefreshComplete();
			}
		});
		// The pressed message is kept in the list's tag for the context menu. Messages sent by the
		// logged-in user return false and get no menu; others open it.
		pullListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
				final GotyeMessage message = adapter.getItem(i);
				pullListView.setTag(message);
				if (message.getSender().getName().equals(currentLoginUser.getName())) {
					return false;
				}
				pullListView.showContextMenu();
				return true;
			}
		});
		// Reads the message back from the tag and offers a single report item for messages from
		// others; the outcome arrives in onReport.
		pullListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
				final GotyeMessage message = (GotyeMessage) pullListView.getTag();
				if (!message.getSender().getName().equals(currentLoginUser.getName())) {
					MenuItem m = contextMenu.add(0, 0, 0, "举报");
					m.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem menuItem) {
							api.report(0, "举报的说明", message);
							return true;
						}
					});
				}
			}
		});
		scrollToBottom();
	}

	private void scrollToBottom() {
		// Selects the last row; with an empty adapter the index passed is -1.
		pullListView.setSelection(adapter.getCount() - 1);
	}

	@Override
	protected void onDestroy() {
		// The listener is removed before the session is deactivated, so no callback reaches this
		// activity during teardown.
		api.removeListener(this);
		api.deactiveSession(user);//取消激活聊天对象
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		// Stops any voice message still playing so it does not continue behind another screen.
		if (Main_GotyeVoicePlayClickListener.isPlaying &&Main_GotyeVoicePlayClickListener.currentPlayListener !=null) {
			Main_GotyeVoicePlayClickListener.currentPlayListener.stopPlayVoice();
		}
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// Ends any recording or playback before the activity finishes.
		api.stopTalk();
		api.stopPlay();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;

		case R.id.stop_real_talk:
			api.stopTalk();
			break;
		case R.id.xiaohua_type:
			 FinalHttp fh=new FinalHttp();
	  		 
	  		 // Fetches items for the user's name and replaces the shared list with the "data"
	  		 // array, mapping content, title and words into context, answer and words. The per-tab
	  		 // caches are not touched, so the next tab change shows cached or freshly loaded items
	  		 // again.
	  		 fh.get("http://api.example/index.php?m=index&a=getCrazyguess&name="+Uri.encode(QD_User_Data.getInstance().user_name), new AjaxCallBack<Object>() {
					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}
			
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						ProgressDialogUtil.dismiss();
						try {
							// removeAll with the list itself empties it before the new items go
							// in.
							xiaohualist.removeAll(xiaohualist);
							JSONArray bj = new JSONObject(t.toString()).getJSONArray("data");
							for (int i = 0; i < bj.length(); i++) {
								msglala tempmsg=xiaoadaper.new msglala();
								tempmsg.context=bj.getJSONObject(i).optString("content", "");
 								tempmsg.answer=bj.getJSONObject(i).optString("title", "");
 								tempmsg.words=bj.getJSONObject(i).optString("words", "");
								xiaohualist.add(tempmsg);
								}
								} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(Main_ChatPage.this, "主人，当前网络好像出问题喽！", Toast.LENGTH_SHORT).show();
								}
					     xiaoadaper.notifyDataSetChanged();
					}
					
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						ProgressDialogUtil.dismiss();
	  			   Toast.makeText(Main_ChatPage.this, "主人，当前网络好像出问题喽！", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onStart() {
						super.onStart();
		  			ProgressDialogUtil.showProgress(Main_ChatPage.this, "正在拉取数据...");
					}
				});
			break;
		case R.id.to_gallery:
			MobclickAgent.onEvent(context, "tupian");
			takePic();
			break;
		case R.id.to_camera:
			MobclickAgent.onEvent(context, "paizhao");
			takePhoto();
			break;
		case R.id.main_talk_more:// 更多选项页面
			// The more panel, emoji panel, quiz panel and status grid are kept mutually exclusive:
			// opening one hides the others.
			if (moreTypeLayout.getVisibility() == View.VISIBLE) {
				moreTypeLayout.setVisibility(View.GONE);
			} else {
				moreTypeLayout.setVisibility(View.VISIBLE);
				hideFaceView();
				if (talk_xiaohauchoose.getVisibility()!=View.GONE) {
					talk_xiaohauchoose.setVisibility(View.GONE);
				}
				if (statu_gridview!=null) {
					statu_gridview.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.main_talk_biaoqin:// 表情
			MobclickAgent.onEvent(context, "biaoqing");
			if (view.getVisibility() == View.VISIBLE) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
				if (moreTypeLayout.getVisibility() == View.VISIBLE) {
					moreTypeLayout.setVisibility(View.GONE);
				}
				if (talk_xiaohauchoose.getVisibility()!=View.GONE) {
					talk_xiaohauchoose.setVisibility(View.GONE);
				}
				if (statu_gridview!=null) {
					statu_gridview.setVisibility(View.GONE);
				}
			}

			break;

		case R.id.talk_send:// 发送文字消息或切换输入方式
			// Three states: text present in text mode sends it; empty text mode switches to the
			// voice button; voice mode switches back to text input with the default icon.
			if (sendSt && pressToVoice.getVisibility()==View.GONE) {
				hideKeyboard();
				String text = textMessage.getText().toString();
				sendTextMessage(text);
				textMessage.setText("");
			}else if (pressToVoice.getVisibility() == View.GONE) {
				pressToVoice.setVisibility(View.VISIBLE);
				textMessage.setVisibility(View.GONE);
				send_but.setImageResource(R.drawable.change_text);
				hideKeyboard();
			}else{
				pressToVoice.setVisibility(View.GONE);
				textMessage.setVisibility(View.VISIBLE);
				send_but.setImageResource(R.drawable.aqqd_44);
			}
			break;
		case R.id.to_xiaohua:// 小花
			// Same steps as action 2 in init(): page 1, tab 1 list, quiz panel shown.
			vp_xiaohua.setCurrentItem(1);
			MobclickAgent.onEvent(context, "hongta");
			getxiaohualist(1);
			moreTypeLayout.setVisibility(View.GONE);
			talk_xiaohauchoose.setVisibility(View.VISIBLE);
			if (statu_gridview!=null) {
				statu_gridview.setVisibility(View.GONE);
			}
			break;
		case R.id.to_kiss:// 亲吻
			MobclickAgent.onEvent(context, "chunwen");
			// The result returns to onActivityResult under kisscode, which sends kiss_str with the
			// returned points.
			Intent ii=new Intent(Main_ChatPage.this,KissPage.class);
			ii.putExtra("iscankiss", true);
	 		startActivityForResult1(ii,QD_User_Data.getInstance().kisscode);
			moreTypeLayout.setVisibility(View.GONE);
			break;
		case R.id.to_zhuangtai:// 报告状态
			MobclickAgent.onEvent(context, "baogao");
			moreTypeLayout.setVisibility(View.GONE);
			statu_gridview.setVisibility(View.VISIBLE);
			break;
		case R.id.to_lbs:// 位置
			Toast.makeText(context, "不要着急，即将开放啦！", Toast.LENGTH_SHORT).show();
			MobclickAgent.onEvent(context, "weizhi");
			break;

		default:
			break;
		}
	}

	/**
	 * Per-tab caches for tabs 1 to 6; once a tab's cache has items, later visits skip the network.
	 */
	private List<msglala> xh_page1;
	private List<msglala> xh_page2;
	private List<msglala> xh_page3;
	private List<msglala> xh_page4;
	private List<msglala> xh_page5;
	private List<msglala> xh_page6;
	/**
	 * Empties the shared list, then either refills it from a non-empty cache and returns, or, when
	 * the cache is new or still empty, falls through to the download. A tab outside 1 to 6 has no
	 * cache and always downloads.
	 */
	private void getxiaohualist(final int xh_liststatu) {
		xiaohualist.removeAll(xiaohualist);
		switch (xh_liststatu) {
		case 1:
			if (xh_page1==null) {
				xh_page1=new ArrayList<XiaoHuaAdapter.msglala>();
			}else if (!xh_page1.isEmpty()) {
				xiaohualist.addAll(xh_page1);
				xiaoadaper.notifyDataSetChanged();
				return;
			}
			break;
		case 2:
			if (xh_page2==null) {
				xh_page2=new ArrayList<XiaoHuaAdapter.msglala>();
			}else if (!xh_page2.isEmpty()) {
				xiaohualist.addAll(xh_page2);
				xiaoadaper.notifyDataSetChanged();
				return;
			}
			break;
		case 3:
			if (xh_page3==null) {
				xh_page3=new ArrayList<XiaoHuaAdapter.msglala>();
			}else if (!xh_page3.isEmpty()) {
				xiaohualist.addAll(xh_page3);
				xiaoadaper.notifyDataSetChanged();
				return;
			}
			break;
		case 4:
			if (xh_page4==null) {
				xh_page4=new ArrayList<XiaoHuaAdapter.msglala>();
			}else if (!xh_page4.isEmpty()) {
				xiaohualist.addAll(xh_page4);
				xiaoadaper.notifyDataSetChanged();
				return;
			}
			break;
		case 5:
			if (xh_page5==null) {
				xh_page5=new ArrayList<XiaoHuaAdapter.msglala>();
			}else if (!xh_page5.isEmpty()) {
				xiaohualist.addAll(xh_page5);
				xiaoadaper.notifyDataSetChanged();
				return;
			}
			break;
		case 6:
			if (xh_page6==null) {
				xh_page6=new ArrayList<XiaoHuaAdapter.msglala>();
			}else if (!xh_page6.isEmpty()) {
				xiaohualist.addAll(xh_page6);
				xiaoadaper.notifyDataSetChanged();
				return;
			}
			break;
		}
		 FinalHttp fh=new FinalHttp();
		 // The type query value is the tab number, which also equals the pager page used to check
		 // the response against the current page.
		 fh.get("http://api.example/index.php?m=index&a=typeCrazyguess&type="+xh_liststatu, new AjaxCallBack<Object>() {
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}
	
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ProgressDialogUtil.dismiss();
				// 已换到别的类别或已有列表时不用这次的结果，空的类别下次再拉取
				if (vp_xiaohua.getCurrentItem() != xh_liststatu || !xiaohualist.isEmpty()) {
					return;
				}
				 try {
						// Reads data.crazyguess and adds each item to both the tab cache and the
						// shared list, so the cache is filled as the list is shown.
						JSONArray cj = new JSONObject(t.toString()).getJSONObject("data").getJSONArray("crazyguess");
						for (int i = 0; i < cj.length(); i++) {
							msglala tempmsg=xiaoadaper.new msglala();
							tempmsg.context=cj.getJSONObject(i).optString("content", "");
							tempmsg.answer=cj.getJSONObject(i).optString("title", "");
							tempmsg.words=cj.getJSONObject(i).optString("words", "");
							switch (xh_liststatu) {
							case 1:
								xh_page1.add(tempmsg);
								break;
							case 2:
								xh_page2.add(tempmsg);
								break;
							case 3:
								xh_page3.add(tempmsg);
								break;
							case 4:
								xh_page4.add(tempmsg);
								break;
							case 5:
								xh_page5.add(tempmsg);
								break;
							case 6:
								xh_page6.add(tempmsg);
								break;
							}
							xiaohualist.add(tempmsg);
						}
					     xiaoadaper.notifyDataSetChanged();
						} catch (JSONException e) {
						// A parse error here only logs; entries added before it stay in the cache
						// and the list.
						e.printStackTrace();
						}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The progress dialog shown in onStart is dismissed on both success and failure.
				ProgressDialogUtil.dismiss();
	  			   Toast.makeText(Main_ChatPage.this, "主人，当前网络好像出问题喽！", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onStart() {
				super.onStart();
 					ProgressDialogUtil.showProgress(Main_ChatPage.this, "正在拉取数据...");
			}
		});
	}

	public void showImagePrev(GotyeMessage msg) {
		// Only hides the keyboard; no preview is opened here.
		hideKeyboard();
	}

	public void realTimeTalk() {

		// While another speaker holds the real-time mic a wait toast is shown; otherwise the more
		// panel is closed.
		if (onRealTimeTalkFrom > 0) {
			Toast.makeText(this, "请稍后...", Toast.LENGTH_SHORT).show();
		} else {
			moreTypeLayout.setVisibility(View.GONE);
		}
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
		imm.hideSoftInputFromWindow(textMessage.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	private void takePic() {
		// Opens any image picker; the chosen image comes back under REQUEST_PIC.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		startActivityForResult1(intent, REQUEST_PIC);
	}
	private void takePhoto() {
		selectPicFromCamera();
	}
	public void selectPicFromCamera() {
		if (!CommonUtils.isExitsSdcard()) {
            Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
            return;
        }
		// The file is named by the current time in milliseconds, and its parent folders are
		// created first so the camera app can write to it. The image is written to this file
		// instead of coming back in the result intent, which is why the result handler uses
		// cameraFile.
		cameraFile = new File(PathUtil.getAppFIlePath()+System.currentTimeMillis()+".jpg");
		cameraFile.getParentFile().mkdirs();
		startActivityForResult1(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, 
				Uri.fromFile(cameraFile)), REQUEST_CAMERA);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PIC) {//request_pick
        	// Decodes at inSampleSize 2, halving each side, so 4000 × 3000 becomes 2000 × 1500. On
        	// OutOfMemoryError it retries at 8, giving 500 × 375, and only a second failure shows
        	// a toast. The result code is not checked, only that data is present.
        	if (data != null) {
        		Uri selectedImage = data.getData();
        		ContentResolver resolver = getContentResolver();
        		try {
					Options options = new Options();
					options.inSampleSize = 2;
					Bitmap bm = BitmapFactory.decodeStream(
								resolver.openInputStream(selectedImage),null,
								options);
					if (bm!=null) {
						FileUtil fileUtil = new FileUtil(context);
						// Every pick is saved to the same temp.jpg, and the send task is given
						// that path.
						String filepath = fileUtil.getAbsolutePath() + "/temp.jpg";
						fileUtil.saveBitmap(filepath, bm);
						sendPicture(filepath);
						// The bitmap is recycled after it has been saved, since the send task
						// works from the file path and not from this bitmap.
						bm.recycle();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					Options options = new Options();
					options.inSampleSize = 8;
					try {
						Bitmap bm = BitmapFactory.decodeStream(
								resolver.openInputStream(selectedImage),null,
								options);
						if(bm!=null){
							FileUtil fileUtil = new FileUtil(context);
							String filepath = fileUtil.getAbsolutePath() + "/temp.jpg";
							fileUtil.saveBitmap(filepath, bm);
							sendPicture(filepath);
							bm.recycle();
						}
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (OutOfMemoryError e2) {
						Toast.makeText(Main_ChatPage.this, "图片太大，发送失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
        } else if(requestCode == REQUEST_CAMERA){
            if (resultCode == RESULT_OK) {
                if (cameraFile != null && cameraFile.exists())
                	sendPicture(cameraFile.getAbsolutePath());
            }
        }else if (requestCode==GameData.getInstance().returncode) {
        	// A returned content string is sent as a plain text message.
        	if (data!=null) {
        		String contentstr=data.getStringExtra("content");
					sendTextMessage(contentstr);
			}
		}else if (requestCode==QD_User_Data.getInstance().kisscode) {
			if (data!=null) {
				sendKissMessage(QD_User_Data.getInstance().kiss_str, data.getStringExtra("points"));
		}
	}
    super.onActivityResult(requestCode, resultCode, data);
}

	private void sendPicture(String path) {
		// Runs the send task on the file path given.
		Main_SendImageMessageTask task = new Main_SendImageMessageTask(this,user);
		task.execute(path);
	}

	/**
	 * Id of the message whose voice is playing; setting it refreshes the list so rows can show it,
	 * and onPlayStop resets it to 0.
	 */
	private long playingId;

	public void setPlayingId(long mid) {
		playingId = mid;
		adapter.notifyDataSetChanged();
	}

	public long getPlayingId() {
		return playingId;
	}

	@Override
	public void onSendMessage(int code, GotyeMessage message) {
		Log.d("OnSend", "code= " + code + "message = " + message);
		// Updates the row added when sending; audio messages are decoded once sent.
		adapter.updateMessage(message);

		if (message.getType() == GotyeMessageType.GotyeMessageTypeAudio) {
			api.decodeMessage(message);
		}
		pullListView.setSelection(adapter.getCount());
	}

	@Override
	public void onReceiveMessage(int code, GotyeMessage message) {
		// Only messages from the current friend to the logged-in user are shown. Text matching
		// be_kiss_str, ignoring case, vibrates; text matching gameyq_str carries a game invite in
		// the extra data.
		if (isMyMessage(message)) {
			adapter.addMsgToBottom(message);
			pullListView.setSelection(adapter.getCount());
			if (QD_User_Data.getInstance().be_kiss_str.equalsIgnoreCase(message.getText())) {
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(QD_User_Data.getInstance().pattern, -1);
			}else if (QD_User_Data.getInstance().gameyq_str.equalsIgnoreCase(message.getText())) {
				System.out.println("聊天被邀请！！！！！！！！！！！");
				try {
					String temstr=new String(message.getExtraData());
					System.out.println("yaoqing:"+temstr);
					// Reads the JSON after "game:", for example a tail of {"gameid":2} gives
					// gameid 2, which is used only when it is a valid index into foundlist.
					String[] parts = temstr.split("game:");
					if (parts.length > 1) {
						String temp = parts[1];
						JSONObject j = new JSONObject(temp);
						int gameid = j.getInt("gameid");
						if (gameid >= 0 && gameid < QD_User_Data.getInstance().foundlist.size()) {
							Found f=QD_User_Data.getInstance().foundlist.get(gameid);
							showBeGameYQ(f);
							QD_User_Data.getInstance().isinchat=true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private boolean isMyMessage(GotyeMessage message) {
		// A message without a sender never counts as part of this chat.
		if (message.getSender() == null) {
			return false;
		}
		return user.getName().equals(message.getSender().getName()) && currentLoginUser.getName().equals(message.getReceiver().getName());
	}

	@Override
	public void onDownloadMessage(int code, GotyeMessage message) {
		// Completes a download requested by loadData or the refresh listener.
		adapter.downloadDone(message);
	}

	@Override
	public void onGetMessageList(int code, List<GotyeMessage> messageList) {
		scrollToBottom();
		pullListView.onRefreshComplete();
	}

	@Override
	public void onStartTalk(int code, boolean isRealtime,int target_type, GotyeChatTarget targetid) {
		// Only real-time talk is handled here: a non-zero code means the mic was not won. On
		// success local playback stops, onRealTimeTalkFrom becomes 0, which blocks push-to-talk,
		// and the banner shows with its stop button.
		if (isRealtime) {//正在实时对话中
			if (code != 0) {
				ToastUtil.show(this, "抢麦失败，先听听别人说什么。");
				return;
			} else {
				if (Main_GotyeVoicePlayClickListener.isPlaying) {
					Main_GotyeVoicePlayClickListener.currentPlayListener.stopPlayVoice();
				}
				onRealTimeTalkFrom = 0;
				realTimeAnim.start();
				realTalkView.setVisibility(View.VISIBLE);
				realTalkName.setText("您正在说话..");
				stopRealTalk.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onStopTalk(int code, GotyeMessage message,boolean isRealtime) {
		// A real-time talk just resets the banner and state. For a recorded message a non-zero
		// code or null message means it was too short; if isover was set by the swipe-up it is
		// dropped, otherwise it is sent, marked with status 3, appended and decoded.
		if(isRealtime){
			onRealTimeTalkFrom = -1;
			realTimeAnim.stop();
			realTalkView.setVisibility(View.GONE);
		}else{
			if (code != 0) {
				ToastUtil.show(this, "时间太短...");
				return;
			}
			if(null == message)
			{
				ToastUtil.show(this, "时间太短...");
				return;
			}else{
				if (!isover) {
					api.sendMessage(message);
					message.setStatus(3);
					adapter.addMsgToBottom(message);
					scrollToBottom();
					api.decodeMessage(message);
				}else{
					ToastUtil.show(this, "取消发送！");
				}
			}
		}
	}

	@Override
	public void onPlayStop(int code) {
		// Ends both real-time and ordinary playback: the banner is hidden and playingId goes back
		// to 0.
		onRealTimeTalkFrom = -1;
		realTimeAnim.stop();
		realTalkView.setVisibility(View.GONE);
		setPlayingId(0);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPlayStartReal(int code, long mid, String nickName) {
		if (code == 0) {
			// Another speaker holds the mic, so the stop button is hidden and any local voice
			// playback is stopped.
			onRealTimeTalkFrom = 1;
			realTalkView.setVisibility(View.VISIBLE);
			realTalkName.setText(nickName + "正在说话..");
			realTimeAnim.start();
			stopRealTalk.setVisibility(View.GONE);
			if (Main_GotyeVoicePlayClickListener.isPlaying) {
				Main_GotyeVoicePlayClickListener.currentPlayListener.stopPlayVoice();
			}
		}
	}

	@Override
	public void onRequestUserInfo(int code, GotyeUser user) {
		// Replaces the chat partner, which isMyMessage and every later send use.
		this.user = user;
	}
	
	@Override
	public void onDownloadMedia(int code, String path, String url) {
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onReport(int code, GotyeMessage message) {
		// Code 0 means the report went through; any other code is shown as a failure.
		if (code == 0)
		{
			ToastUtil.show(this, "举报成功");
		}
		else
		{
			ToastUtil.show(this, "举报失败");
		}
		super.onReport(code, message);
	}
	
	@Override
	public void onDecodeMessage(int code, GotyeMessage message) {
		Log.d("","");
		super.onDecodeMessage(code, message);
	}
	
	/**
	 * Only onCorpusSelected is called in this class, when mListener is set.
	 */
	public interface OnCorpusSelectedListener {
		void onCorpusSelected(ChatEmoji emoji);
		void onCorpusDeleted();
	}
	private OnCorpusSelectedListener mListener;

	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
		// Each tab shows the matching pager page and loads its list through the cache.
		switch (arg1) {
		case R.id.xiaohua_btn1:
			vp_xiaohua.setCurrentItem(1);
		    getxiaohualist(1);
			break;
		case R.id.xiaohua_btn2:
			vp_xiaohua.setCurrentItem(2);
			getxiaohualist(2);
			break;
		case R.id.xiaohua_btn3:
			vp_xiaohua.setCurrentItem(3);
			getxiaohualist(3);
			break;
		case R.id.xiaohua_btn4:
			vp_xiaohua.setCurrentItem(4);
			getxiaohualist(4);
			break;
		case R.id.xiaohua_btn5:
			vp_xiaohua.setCurrentItem(5);
			getxiaohualist(5);
			break;
		case R.id.xiaohua_btn6:
			vp_xiaohua.setCurrentItem(6);
			getxiaohualist(6);
			break;
		}
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
		// Scrolls the tab strip so the checked tab sits one rdo2 offset from the left edge,
		// keeping its neighbour visible.
		mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft
				- (int) getResources().getDimension(R.dimen.rdo2), 0);
	}
}
