package com.welvinor.util;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Vibrator;

import com.gotye.api.GotyeUser;
import com.talrotix.aqqd.R;
import com.welvinor.bean.Floating;
import com.welvinor.bean.Found;
import com.welvinor.bean.QSStyle;
import com.welvinor.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局会话数据（单例）：登录信息、情侣双方、各页面共用的标志和资源表。
 */
public class QD_User_Data {

	private static QD_User_Data instance;

	/** 最近一个界面的资源，供无 Context 的 Tools.getPx 换算 dp */
	public static Resources r;
	/** 方正字体，为 null 时控件保持默认字体 */
	public static Typeface tf;

	/**
	 * Created on the first call under the class lock; every later call returns the same object.
	 * The fields themselves are plain public fields with no locking.
	 */
	public static synchronized QD_User_Data getInstance() {
		if (instance == null) {
			instance = new QD_User_Data();
		}
		return instance;
	}

	// 配置文件名（SharedPreferences）
	public final String CONFIG = "qd_config";

	// 登录信息
	public String session_id = "";
	/**
	 * Login strings start as "" rather than null. start_game puts session_id, user_id and
	 * yaoqingma into the game intent as they are.
	 */
	public String user_id = "";
	public String user_name = "";
	public String yaoqingma = "";
	public String uuid = "";
	public int sex = 0;// 0 男 1 女

	// 我（user1）和另一半（user2）
	public User user1 = new User();
	public User user2 = new User();
	public GotyeUser myfriend = null;
	public boolean hasfriend = false;
	public String ta_str = "Ta";
	public int sweetdays = 0;
	public int loverqdsum = 0;
	public int loverptosum = 0;
	public String xzimg15 = "";

	// 各种状态标志
	public boolean ispass = false;// 手势锁
	public boolean ismusic = false;
	public boolean issound = false;
	public boolean isdebug = false;
	public boolean isjianqie = false;// 拍照/剪切返回时不显示锁屏
	public boolean isjianqie1 = false;
	public boolean isinchat = false;// 聊天中的游戏邀请框是否显示
	public boolean isqdover = false;// 签到完成，回到主页放花瓣

	// 界面共用
	public Handler handler;
	public AlertDialog dlg;
	public Vibrator vibrator;
	public CheckGame checkgame;
	public int WIDTH = 720;
	public int HEIGHT = 1280;
	public int head_round = 150;// 头像圆角（像素，头像裁剪为 300x300，即圆形）

	public List<QSStyle> qsstyles = new ArrayList<QSStyle>();
	public List<Floating> floats = new ArrayList<Floating>();
	public List<Found> foundlist = new ArrayList<Found>();

	// 资源表
	public int[] qs_pages = { R.drawable.qs_page1, R.drawable.qs_page2,
			R.drawable.qs_page3, R.drawable.qs_page4, R.drawable.qs_page5 };
	public int[] bg_ress = { R.drawable.new_chatbg, R.drawable.new_chatbg2,
			R.drawable.new_chatbg3, R.drawable.new_chatbg4,
			R.drawable.new_chatbg5, R.drawable.new_chatbg6 };
	public int[] flowerids = { R.drawable.f_1, R.drawable.fw_sui, R.drawable.fw_xin };

	// 聊天中的特殊消息
	public String kiss_str = "[亲吻]我亲了你一下~";
	public String be_kiss_str = "[亲吻]我们吻到一起啦！";
	public String gameyq_str = "[游戏邀请]一起来玩游戏吧！";
	/**
	 * Read as a Vibrator pattern: 0 ms delay, 100 ms on, 100 ms off, 300 ms on.
	 */
	public long[] pattern = { 0, 100, 100, 300 };
	// 亲吻页的请求码和结果码（不同于聊天页的 1、2 和 GameData.returncode）
	public int kisscode = 200;

	// 服务器地址
	public String picurl = "http://server.example/";
	public String helpUrl = "http://app.example/index.php?m=aqqdhtm&a=help";

	// 第三方登录/分享的应用号
	public String wxappid = "wx0000000000000000";
	public String wxappsecret = "00000000000000000000000000000000";
	public String qqappid = "100000000";
	public String qqkey = "00000000000000000000000000000000";

	/**
	 * Only getInstance constructs it.
	 */
	private QD_User_Data() {
	}
}
