/*
 * Shows a swipeable stack of received sign-in messages (QianDao items), one page per item of
 * qdlist, in a JazzyViewPager with a Stack transition. onCreate builds qdlist from the JSON array
 * in the launching Intent, reading it with the key set that the "type" extra selects, then calls
 * ViewChange to refresh the adapter. MyAdapter inflates a layout chosen by each item's style and
 * fills it through initQingShu, which in turn calls setBottomDianPing and setBottomTools.
 * Selecting a page updates the dot indicator, the particle overlay drawn by a GLRenderer and the
 * bottom buttons. read_type is shared by all of these: "2" hides the reply controls, and result
 * code 9 closes this screen and passes the code up to the caller.
 */
package com.welvinor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.particles.GLRenderer;
import com.game.particles.ParticlesConfig;
import com.solrotor.test.jazzy.JazzyViewPager;
import com.solrotor.test.jazzy.OutlineContainer;
import com.talrotix.aqqd.R;
import com.welvinor.base.BaseActivity;
import com.welvinor.bean.QSStyle;
import com.welvinor.bean.QianDao;
import com.welvinor.util.QD_User_Data;
import com.welvinor.util.ToastUtil;
import com.welvinor.util.Tools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.misavio.view.FontEditLineView;
import com.misavio.view.FontTextLineView;
import com.misavio.view.FontTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowQingShuPage extends BaseActivity {

	boolean isadd = false;
	/**
	 * Backing list for MyAdapter; an item's index is its pager position and follows the order of
	 * the incoming JSON array.
	 */
	List<QianDao> qdlist = new ArrayList<QianDao>();
	private JazzyViewPager mJazzy;
	int qdindex = 0;
	LayoutInflater mInflater;
	FontTextLineView qs_content;
	FontTextView toname;
	ImageView toimg;
	ImageView fromimg;
	FontTextView fromname;
	FontTextView fromtime;
	ImageView back_qd;
	ImageView back_qd2;
	ImageView huifu;
	ImageView share_she;
	ImageView share_she2;
	FontEditLineView qs_edit;
	Context con;
	SharedPreferences sp;
	Handler handler;
	/**
	 * Tap counter for the first-run guide overlay: 0 before the first tap, 1 after it.
	 */
	int index = 0;
	RelativeLayout qs_bg;

	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	/**
	 * Copied from the "type" extra in onCreate; "0", "1" and "2" select how the JSON is read, and
	 * "2" also changes which buttons show and what result is returned.
	 */
	private String read_type = "0";
	/**
	 * Used both as the request code that starts DianPingActivity and as the result code that
	 * onActivityResult treats as a new reply.
	 */
	private int DIANPING = 10;
	List<ImageView> dian_list = new ArrayList<ImageView>();
	/**
	 * Number of dots that initDian creates, capped at maxsize.
	 */
	int temsize = 5;
	int maxsize = 8;
	Bitmap bita;
	Bitmap bitb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_qs_page);
		con = this;
		// This preferences file holds the "more_qd_yd" guide flag and cached user names under keys
		// "uname" plus a user id.
		sp = getSharedPreferences(QD_User_Data.getInstance().CONFIG, MODE_PRIVATE);
		// The renderer must exist before onResume, which forwards lifecycle calls to it without a
		// null check.
		initLiZi();
		// Share content is configured up front so that every later openShare call has text and
		// media ready.
		initShareStr();

		// First-run guide: the first tap swaps in a second image, the second tap hides the overlay
		// and saves the flag so the guide is not shown again.
		if (sp.getBoolean("more_qd_yd", false) == false) {
			final RelativeLayout qs_yd = (RelativeLayout) this
					.findViewById(R.id.qd_yd);
			qs_yd.setVisibility(View.VISIBLE);
			qs_yd.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (index == 0) {
						index = 1;
						ImageView qd_yd_img = (ImageView) ShowQingShuPage.this
								.findViewById(R.id.qd_yd_img);
						qd_yd_img.setImageResource(R.drawable.more_qd_yd);
					} else {
						qs_yd.setVisibility(View.GONE);
						sp.edit().putBoolean("more_qd_yd", true).commit();
					}
				}
			});
		}
		mInflater = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must run before the JSON is parsed, because ViewChange uses mJazzy and myadapter.
		setupJazziness(JazzyViewPager.TransitionEffect.Stack);
		String arraystr = this.getIntent().getStringExtra("jsarray");
		String type = this.getIntent().getStringExtra("type");
		this.read_type = type;

		ImageView back2 = (ImageView) findViewById(R.id.over_back);
		back2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if ("2".equalsIgnoreCase(read_type)) {
					setResult(9);
				}
				finish();
			}
		});
		if (bita == null) {
			bita = Tools.readBitMap(con, R.drawable.qd_head1);
			bitb = Tools.readBitMap(con, R.drawable.qd_head2);
		}
		System.out.println("arraystr:" + arraystr);
		// Type "0" uses keys "id", "message", "voicetime", "moban" and "loverdays"; "time" holds
		// seconds since the epoch and is rewritten as "MM.dd HH:mm" in the device time zone.
		if ("0".equalsIgnoreCase(type)) {
			try {
				JSONArray jsarray = new JSONArray(arraystr);
				for (int i = 0; i < jsarray.length(); i++) {
					QianDao temqd = new QianDao();
					JSONObject obj = jsarray.getJSONObject(i);
					temqd.setId(obj.getString("uid"));
					temqd.setQsid(obj.getString("id"));
					temqd.setType(obj.getInt("type"));
					temqd.setV_time(obj.getInt("voicetime"));
					temqd.setTime(obj.getString("time"));
					temqd.setText(obj.getString("message"));
					temqd.setImgvoice(obj.getString("imgvoice"));
					temqd.setMobantype(obj.getInt("moban"));
					temqd.setDpstr(obj.optString("contents", ""));
					temqd.setLovedays(obj.optInt("loverdays"));
					System.out.println("id:" + temqd.getId() + "  dostr:"
							+ temqd.getDpstr());
					SimpleDateFormat sdf = new SimpleDateFormat("MM.dd HH:mm");
					if (temqd.getTime() != null) {
						// The stored value is in seconds while Date expects milliseconds, hence
						// the multiplication by 1000.
						String ti = sdf.format(new Date(Long.parseLong(temqd
								.getTime()) * 1000));
						System.out.println(ti);
						temqd.setTime(ti);
					}

					qdlist.add(temqd);
				}
				// Refreshes once, after all items have been added.
				ViewChange();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if ("1".equalsIgnoreCase(type)) {
			try {
				JSONArray jsarray = new JSONArray(arraystr);
				for (int i = 0; i < jsarray.length(); i++) {
					QianDao temqd = new QianDao();
					JSONObject obj = jsarray.getJSONObject(i);
					temqd.setId(obj.getString("uid"));
					temqd.setQsid(obj.getString("qsid"));
					temqd.setType(obj.getInt("type"));
					temqd.setTime(obj.getString("time"));
					temqd.setText(obj.getString("text"));
					temqd.setImgvoice(obj.getString("imgvoice"));
					temqd.setMobantype(obj.getInt("mobantype"));
					temqd.setDpstr(obj.optString("contents", ""));
					temqd.setLovedays(obj.optInt("lovedays"));
					qdlist.add(temqd);
					ViewChange();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if ("2".equalsIgnoreCase(type)) {
			ToastUtil.show(ShowQingShuPage.this, "签到成功！");
			try {
				JSONArray jsarray = new JSONArray(arraystr);
				for (int i = 0; i < jsarray.length(); i++) {
					QianDao temqd = new QianDao();
					JSONObject obj = jsarray.getJSONObject(i);
					temqd.setId(obj.getString("uid"));
					temqd.setQsid(obj.getString("qsid"));
					temqd.setType(obj.getInt("type"));
					temqd.setTime(obj.getString("time"));
					temqd.setText(obj.getString("text"));
					temqd.setImgvoice(obj.getString("imgvoice"));
					temqd.setMobantype(obj.getInt("mobantype"));
					temqd.setDpstr(obj.optString("contents", ""));
					temqd.setLovedays(obj.optInt("lovedays"));
					System.out.println("lovedays:" + temqd.getLovedays());
					qdlist.add(temqd);
					ViewChange();
					LinearLayout bottom = (LinearLayout) this
							.findViewById(R.id.bottom_bar);
					bottom.setVisibility(View.GONE);
					RelativeLayout over_layout = (RelativeLayout) this
							.findViewById(R.id.bottom_btn);
					over_layout.setVisibility(View.VISIBLE);
					ImageView over_back = (ImageView) this
							.findViewById(R.id.over_back);
					// Same behaviour as the close listener set above: in read_type "2" it returns
					// result 9 before finishing.
					over_back.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if ("2".equalsIgnoreCase(read_type)) {
								setResult(9);
							}
							finish();
						}
					});
					share_she = (ImageView) this.findViewById(R.id.share_she);
					share_she.setVisibility(View.VISIBLE);
					share_she.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							MobclickAgent.onEvent(con, "gaosuta");
							mController.openShare(ShowQingShuPage.this, false);
							System.out.println("share!!!!");
						}
					});
					ImageView fenxiang = (ImageView) this
							.findViewById(R.id.fenxiang);
					fenxiang.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							MobclickAgent.onEvent(con, "gaosuta");
							mController.openShare(ShowQingShuPage.this, false);
							System.out.println("share!!!!");
						}
					});
					back_qd = (ImageView) this.findViewById(R.id.back_qd);
					back_qd.setVisibility(View.GONE);
					RelativeLayout top_layout = (RelativeLayout) this
							.findViewById(R.id.top_layout);
					top_layout.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// When "isxz" is 1, showGetXunZhang receives the "content" and "xzimg" extras; posting
			// to a main-thread Handler runs it only after onCreate has returned and the layout is
			// in place.
			int isxz = getIntent().getIntExtra("isxz", 0);
			System.out.println("isxzzzzz:" + isxz);
			if (isxz == 1) {
				final String ts_text = getIntent().getStringExtra("content");
				final String xz_img_url = getIntent().getStringExtra("xzimg");
				Handler h1 = new Handler();
				h1.post(new Runnable() {

					@Override
					public void run() {
						showGetXunZhang(ts_text, xz_img_url);
					}
				});

			}
		}
		// Runs after qdlist is filled so that the dot count matches the number of pages.
		initDian(qdlist.size());
		// These listeners replace the ones set in the type "2" branch; here the analytics event is
		// logged only when read_type is "2".
		share_she = (ImageView) this.findViewById(R.id.share_she);
		share_she.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if ("2".equalsIgnoreCase(read_type))
					MobclickAgent.onEvent(con, "gaosuta");
				mController.openShare(ShowQingShuPage.this, false);
				System.out.println("share!!!!");
			}
		});
		ImageView fenxiang = (ImageView) this.findViewById(R.id.fenxiang);
		fenxiang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if ("2".equalsIgnoreCase(read_type))
					MobclickAgent.onEvent(con, "gaosuta");
				mController.openShare(ShowQingShuPage.this, false);
				System.out.println("share!!!!");
			}
		});
		share_she2 = (ImageView) findViewById(R.id.share_she2);
		share_she2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mController.openShare(ShowQingShuPage.this, false);
				System.out.println("share!!!!");
			}
		});
		huifu = (ImageView) this.findViewById(R.id.bottom_hf);
		back_qd = (ImageView) this.findViewById(R.id.back_qd);
		// Opens QingShuPage with request code 9; if it returns result 9, onActivityResult closes
		// this screen as well.
		back_qd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(ShowQingShuPage.this, QingShuPage.class);
				startActivityForResult1(intent, 9);
				MobclickAgent.onEvent(con, "lookqiandao");
			}
		});
		back_qd2 = (ImageView) this.findViewById(R.id.back_qd2);
		back_qd2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(ShowQingShuPage.this, QingShuPage.class);
				startActivityForResult1(intent, 9);
				MobclickAgent.onEvent(con, "lookqiandao");
			}
		});

	}

	/**
	 * Fills one page from qd and, as it does so, points the shared header fields (qs_content,
	 * toname, toimg and the rest) at this page's views. setBottomDianPing then writes names and
	 * avatars into those fields, so the two calls must stay in this order.
	 */
	public void initQingShu(View view, final QianDao qd) {
		qs_content = (FontTextLineView) view.findViewById(R.id.qs_content);
		toname = (FontTextView) view.findViewById(R.id.qs_to_name);
		toimg = (ImageView) view.findViewById(R.id.qs_to_img);
		fromimg = (ImageView) view.findViewById(R.id.qs_from_img);
		fromname = (FontTextView) view.findViewById(R.id.qs_from_name);
		fromtime = (FontTextView) view.findViewById(R.id.qs_from_time);
		qs_bg = (RelativeLayout) view.findViewById(R.id.qs_bg);
		qs_content.setText(qd.getText());
		fromtime.setText(qd.getTime());
		// A positive day count shows the day label and starts the two frame animations; zero or
		// less hides the whole day section.
		if (qd.getLovedays() > 0) {
			TextView aq_days = (TextView) view.findViewById(R.id.aq_days);
			aq_days.setText("爱签第" + qd.getLovedays() + "天");
			// The wing views are looked up in the activity, not in view, so the first matching
			// view in the hierarchy is the one animated.
			ImageView cb1 = (ImageView) this.findViewById(R.id.qs_cb1);
			cb1.setImageResource(R.anim.chibang_left_anim);
			AnimationDrawable animationDrawable = (AnimationDrawable) cb1
					.getDrawable();
			animationDrawable.start();
			ImageView cb2 = (ImageView) this.findViewById(R.id.qs_cb2);
			cb2.setImageResource(R.anim.chibang_right_anim);
			AnimationDrawable animationDrawable2 = (AnimationDrawable) cb2
					.getDrawable();
			animationDrawable2.start();
		} else {
			RelativeLayout love_days_layout = (RelativeLayout) view
					.findViewById(R.id.love_days_layout);
			love_days_layout.setVisibility(View.GONE);
		}

		// getQSStyle falls back to the first configured style for an unknown template id, so a
		// background resource is always found.
		QSStyle qss = this.getQSStyle(qd.getMobantype());
		qs_bg.setBackgroundDrawable(new BitmapDrawable(Tools.readBitMap(con,
				qss.getBgRid())));
		ImageView writering = (ImageView) view
				.findViewById(R.id.write_qs_ring);
		// Opens RingWritePage2 with a URL built from the current session id and this message's
		// qsid.
		writering.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra(
						"url",
						"http://app.example/index.php?m=aqqdhtm&a=index&sessionid="
								+ QD_User_Data.getInstance().session_id + "&id="
								+ qd.qsid);

				intent.setClass(ShowQingShuPage.this,
						RingWritePage2.class);
				ShowQingShuPage.this.startActivity1(intent);
				MobclickAgent.onEvent(con, "jiai");
			}
		});

		setBottomDianPing(view, qd);
		setBottomTools(view, qd);
	}

	/**
	 * Picks which bottom buttons are visible. The choice is made from the item at the pager's
	 * current position, not from qd2, which is only null-checked; the reply listener at the end is
	 * also bound to that current item.
	 */
	public void setBottomTools(View view, final QianDao qd2) {
		if (view == null || qd2 == null) {
			return;
		}

		QianDao qd = qdlist.get(mJazzy.getCurrentItem());
		// The null test comes before trim() so that trim is never called on null; a reply counts
		// as empty when it is null, the text "null" or blank.
		if ("null".equalsIgnoreCase(qd.getDpstr())
				|| qd.getDpstr() == null
				|| "".equalsIgnoreCase(qd.getDpstr().trim())) {
			System.out.println("qd id:" + qd.getId() + " userid:"
					+ QD_User_Data.getInstance().user1.getId() + " uid:"
					+ QD_User_Data.getInstance().user_id);
			// Compares the numeric author id with user1's id: someone else's message with no reply
			// shows the reply button, while the user's own message shows share. Any non-empty
			// reply also shows share. A non-numeric id makes parseInt throw.
			if (Integer.parseInt(qd.getId()) != QD_User_Data.getInstance().user1
					.getId()) { // 新增回复
				back_qd.setVisibility(View.GONE);
				share_she2.setVisibility(View.GONE);
				back_qd2.setVisibility(View.VISIBLE);
				share_she.setVisibility(View.GONE);
				huifu.setVisibility(View.VISIBLE);
				System.out.println("回复");

			} else { // 自己回复
				back_qd.setVisibility(View.GONE);
				share_she2.setVisibility(View.GONE);
				back_qd2.setVisibility(View.VISIBLE);
				share_she.setVisibility(View.VISIBLE);
				huifu.setVisibility(View.GONE);
			}
		} else {
			back_qd.setVisibility(View.GONE);
			share_she2.setVisibility(View.GONE);
			back_qd2.setVisibility(View.VISIBLE);
			share_she.setVisibility(View.VISIBLE);
			huifu.setVisibility(View.GONE);
			System.out.println("回复隐藏2");
		}
		// The read_type "2" override runs last, so it wins over the choices above and also hides
		// back_qd2.
		if ("2".equalsIgnoreCase(read_type)) {
			back_qd.setVisibility(View.GONE);
			share_she2.setVisibility(View.GONE);
			back_qd2.setVisibility(View.GONE);
			share_she.setVisibility(View.VISIBLE);
			huifu.setVisibility(View.GONE);
			System.out.println("回复隐藏");
		}

		// The listener is set again on each call so that it always points at the current item's
		// qsid.
		huifu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("id", qd.qsid);
				intent.setClass(ShowQingShuPage.this, DianPingActivity.class);
				ShowQingShuPage.this.startActivityForResult1(intent, DIANPING);
				MobclickAgent.onEvent(con, "dianping");
			}
		});

	}

	/**
	 * Starts with the reply section hidden, then fills the page header. If the item's uid equals
	 * the logged-in user_id, the header reads from user1 to user2; otherwise the two are swapped.
	 * The reply text is shown only when it is non-empty.
	 */
	public void setBottomDianPing(View view, final QianDao qd) {
		if (view == null || qd == null) {
			return;
		}
		TextView dp_title = (TextView) view.findViewById(R.id.qs_dp_title);
		TextView dianping_str = (TextView) view.findViewById(R.id.qs_dianping);
		LinearLayout ja_layout = (LinearLayout) view
				.findViewById(R.id.ja_layout);
		dp_title.setVisibility(View.GONE);
		dianping_str.setVisibility(View.GONE);
		ja_layout.setVisibility(View.GONE);
		if (qd.uid.equals(QD_User_Data.getInstance().user_id)) {
			Tools.getBitmapHead2(con, QD_User_Data.getInstance().user2
					.getPicurl(), toimg, 100);
			Tools.getBitmapHead2(con, QD_User_Data.getInstance().user1
					.getPicurl(), fromimg, 100);
			System.out.println("uname::::"
					+ QD_User_Data.getInstance().user2.getUsername());
			// When user2 has no name loaded, the name cached in preferences under "uname" plus
			// user_id is used, or an empty string.
			if (QD_User_Data.getInstance().user2.getUsername() == null) {
				System.out.println("null:::");
				toname.setText("to: "
						+ sp.getString("uname"
								+ QD_User_Data.getInstance().user_id, ""));
			} else {
				toname.setText("to: "
						+ QD_User_Data.getInstance().user2.getUsername());
			}

			fromname.setText("from: "
					+ QD_User_Data.getInstance().user1.getUsername());
			dp_title
					.setText(QD_User_Data.getInstance().user2.getUsername()
							+ "回复"
							+ QD_User_Data.getInstance().user1.getUsername()
							+ ":");

		} else {
			Tools.getBitmapHead2(con, QD_User_Data.getInstance().user1
					.getPicurl(), toimg, 100);
			Tools.getBitmapHead2(con, QD_User_Data.getInstance().user2
					.getPicurl(), fromimg, 100);
			toname.setText("to: "
					+ QD_User_Data.getInstance().user1.getUsername());
			fromname.setText("from: "
					+ QD_User_Data.getInstance().user2.getUsername());
			dp_title
					.setText(QD_User_Data.getInstance().user1.getUsername()
							+ "回复"
							+ QD_User_Data.getInstance().user2.getUsername()
							+ ":");
		}

		ImageView dianping = (ImageView) view.findViewById(R.id.qs_dp);
		dianping.setVisibility(View.GONE);
		// Both branches of the author check hide the same views, so only a non-empty reply makes
		// the section visible; its text is indented by four spaces.
		if ("null".equalsIgnoreCase(qd.getDpstr()) || qd.getDpstr() == null
				|| "".equalsIgnoreCase(qd.getDpstr().trim())) {
			System.out.println("qd id:" + qd.getId() + " userid:"
					+ QD_User_Data.getInstance().user1.getId() + " uid:"
					+ QD_User_Data.getInstance().user_id);
			if (Integer.parseInt(qd.getId()) != QD_User_Data.getInstance().user1
					.getId()) { // 新增回复
				dianping_str.setVisibility(View.GONE);
				dp_title.setVisibility(View.GONE);
				ja_layout.setVisibility(View.GONE);
			} else { // 自己回复
				dianping_str.setVisibility(View.GONE);
				dp_title.setVisibility(View.GONE);
				ja_layout.setVisibility(View.GONE);
			}
		} else {
			dianping_str.setVisibility(View.VISIBLE);
			dp_title.setVisibility(View.VISIBLE);
			ja_layout.setVisibility(View.VISIBLE);
			dianping_str.setText("    " + qd.getDpstr());
		}
		// In read_type "2" the reply section is always hidden, whatever the item holds.
		if ("2".equalsIgnoreCase(read_type)) {
			dianping.setVisibility(View.GONE);
			dianping_str.setVisibility(View.GONE);
			dp_title.setVisibility(View.GONE);
			ja_layout.setVisibility(View.GONE);
			System.out.println("回复隐藏");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// mGLRenderer is created in onCreate, so it is set by the time this runs.
		mGLRenderer.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mGLRenderer.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result 9 is passed up and this screen finishes, so a chain of screens opened with code 9
		// closes one after another.
		if (resultCode == 9) {
			setResult(9);
			finish();
		} else if (resultCode == DIANPING) {
			// The reply screen returns "id" and "content"; the first item whose qsid matches,
			// ignoring case, gets the new reply text.
			String temid = data.getStringExtra("id");
			String contents = data.getStringExtra("content");
			for (QianDao qd : qdlist) {
				if (qd.getQsid().equalsIgnoreCase(temid)) {
					qd.setDpstr(contents);
					break;
				}
			}
			// Because getItemPosition returns POSITION_NONE, this rebuilds every page so the new
			// reply appears, and it jumps back to page 0.
			ViewChange();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Installs the adapter and a listener that, on each page selection, moves the dot highlight,
	 * switches the particle effect to the selected item's style and updates the bottom buttons.
	 */
	private void setupJazziness(JazzyViewPager.TransitionEffect effect) {
		mJazzy = (JazzyViewPager) findViewById(R.id.jazzy_pager);

		mJazzy.setTransitionEffect(effect);

		myadapter = new MyAdapter();
		mJazzy.setAdapter(myadapter);
		mJazzy.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				System.out.println("selectindex:" + arg0 + " qss id:"
						+ getQSStyle(qdlist.get(arg0).getMobantype()).getId());
				setDian(arg0, qdlist.size());
				setLiZi(getQSStyle(qdlist.get(arg0).getMobantype()).getId());
				// findViewFromObject returns the view registered for this position by
				// setObjectForPosition in instantiateItem.
				setBottomTools(mJazzy.findViewFromObject(arg0), qdlist.get(arg0));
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
	 * Creates min(list size, maxsize) dot images in bottom_bar and highlights the first; an empty
	 * list creates none. Each dot gets a 15-unit left margin converted by Tools.getPx.
	 */
	public void initDian(int listsize) {
		if (qdlist.size() >= maxsize)
			temsize = maxsize;
		else
			temsize = listsize;
		LinearLayout bottom_bar = (LinearLayout) findViewById(R.id.bottom_bar);
		for (int i = 0; i < temsize; i++) {
			ImageView img = new ImageView(con);
			if (i == 0)
				img.setImageResource(R.drawable.bottom_d_1);
			else
				img.setImageResource(R.drawable.bottom_d_2);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(Tools.getPx(15), 0, 0, 0);
			img.setLayoutParams(lp);
			bottom_bar.addView(img);
			dian_list.add(img);
		}
	}

	/**
	 * With maxsize pages or fewer, each page has its own dot; with more, the page index is scaled
	 * onto the maxsize dots.
	 */
	public void setDian(int index, int listsize) {
		if (listsize <= maxsize) {
			for (int i = 0; i < listsize; i++) {
				if (i == index)
					dian_list.get(i).setImageResource(R.drawable.bottom_d_1);
				else
					dian_list.get(i).setImageResource(R.drawable.bottom_d_2);
			}
		} else {
			// more pages than dots: scale the page index onto the dots
			int tem = maxsize * index / listsize;
			System.out.println("tem:" + tem + " listsize:" + listsize);
			// Multiplying before dividing keeps the ratio: with 20 pages and index 10, tem =
			// 8*10/20 = 4, while 8*(10/20) would give 0; the last page, 19, maps to 152/20 = 7,
			// the last dot.
			for (int i = 0; i < maxsize; i++) {
				if (i == tem)
					dian_list.get(i).setImageResource(R.drawable.bottom_d_1);
				else
					dian_list.get(i).setImageResource(R.drawable.bottom_d_2);
			}
		}
	}

	/**
	 * Page source for the pager, reading qdlist directly, so the list must be changed before
	 * notifyDataSetChanged is called.
	 */
	private class MyAdapter extends PagerAdapter {

		public MyAdapter() {

		}

		@Override
		public int getCount() {
			return qdlist.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Template ids above 5 are written back into the item as 1, so later style lookups for
			// this item also use 1.
			if (qdlist.get(position).getMobantype() > 5)
				qdlist.get(position).setMobantype(1);
			View convertView = mInflater.inflate(getQSStyle(
					qdlist.get(position).getMobantype()).getXmlshowid(), null);
			container.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// Registers the page so that onPageSelected can get it back through
			// findViewFromObject.
			mJazzy.setObjectForPosition(convertView, position);
			initQingShu(convertView, qdlist.get(position));
			System.out.println("mobantype:"
					+ getQSStyle(qdlist.get(position).getMobantype()).getId()
					+ "  pos:" + position);
			return convertView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView((View) obj);
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// JazzyViewPager may wrap pages in an OutlineContainer
			if (view instanceof OutlineContainer) {
				// The page is the wrapper's first child, so the match is made against
				// getChildAt(0).
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// Marks every page as changed, which forces the pager to rebuild all pages on
			// notifyDataSetChanged.
			return POSITION_NONE;
		}

	}

	/**
	 * OpenGL view for the particle overlay, placed in lz_pager by initLiZi; onResume and onPause
	 * forward to it.
	 */
	GLRenderer mGLRenderer;
	MyAdapter myadapter;

	/**
	 * Replaces anything in lz_pager with a new renderer and hides the layout; only setLiZi makes
	 * it visible again.
	 */
	public void initLiZi() {
		RelativeLayout lzlayout = (RelativeLayout) this
				.findViewById(R.id.lz_pager);
		lzlayout.removeAllViews();
		lzlayout.setVisibility(View.GONE);
		mGLRenderer = new GLRenderer(this);
		mGLRenderer.requestFocus();
		mGLRenderer.setFocusableInTouchMode(true);
		lzlayout.addView(mGLRenderer);
	}

	public void removeLiZi() {
		RelativeLayout lzlayout = (RelativeLayout) this
				.findViewById(R.id.lz_pager);
		lzlayout.removeAllViews();
	}

	/**
	 * Linear search of the global style list; an unknown id returns the first style, and an empty
	 * list makes get(0) throw IndexOutOfBoundsException.
	 */
	public QSStyle getQSStyle(int id) {
		for (QSStyle s : QD_User_Data.getInstance().qsstyles) {
			if (s.getId() == id) {
				return s;
			}
		}
		return QD_User_Data.getInstance().qsstyles.get(0);
	}

	/**
	 * Style id 0 hides the overlay. Ids 1 to 5 show it, load a particle configuration into the
	 * ParticlesConfig singleton and ask the renderer to apply it. Any other id leaves the overlay
	 * as it was.
	 */
	public void setLiZi(int index) {
		System.out.println("set lizi:" + index);
		RelativeLayout lzlayout = (RelativeLayout) this
				.findViewById(R.id.lz_pager);
		switch (index) {
		case 0:
			lzlayout.setVisibility(View.GONE);
			break;
		case 1:
			lzlayout.setVisibility(View.VISIBLE);
			ParticlesConfig.getInstance().initFeiWu2(-2, 0);
			if (mGLRenderer != null) {
				mGLRenderer.LiZiChange(0f, 0f, 0f, 0);
			}
			break;
		case 2:
			lzlayout.setVisibility(View.VISIBLE);
			ParticlesConfig.getInstance().initFaSan2(0, 0);
			if (mGLRenderer != null) {
				mGLRenderer.LiZiChange(0f, 0f, 0f, 0);
			}
			break;
		case 3:
			lzlayout.setVisibility(View.VISIBLE);
			ParticlesConfig.getInstance().initQiPao(2.8f, 0);
			if (mGLRenderer != null) {
				mGLRenderer.LiZiChange(0f, 0f, 0f, 0);
			}
			break;
		case 4:
			lzlayout.setVisibility(View.VISIBLE);
			ParticlesConfig.getInstance().initFeiWu(-2, 0);
			if (mGLRenderer != null) {
				mGLRenderer.LiZiChange(0f, 0f, 0f, 0);
			}
			break;
		case 5:
			lzlayout.setVisibility(View.VISIBLE);
			ParticlesConfig.getInstance().initFaSan3(0, 0);
			if (mGLRenderer != null) {
				mGLRenderer.LiZiChange(0f, 0f, 0f, 0);
			}
			break;
		}
	}

	/**
	 * Refreshes all pages, returns to page 0 and applies the first item's particle effect;
	 * onPageSelected is not relied on for that. mJazzy must already be set up.
	 */
	public void ViewChange() {
		if (myadapter != null) {
			myadapter.notifyDataSetChanged();
		}
		mJazzy.setCurrentItem(0);
		if (qdlist.size() > 0)
			setLiZi(getQSStyle(qdlist.get(0).getMobantype()).getId());
	}

	private final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";
	Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);

	/**
	 * Shares straight to one platform and shows a toast when done; any completion code other than
	 * 200 shows the failure text.
	 */
	private void doshare(SHARE_MEDIA mPlatform) {
		mController.directShare(this, mPlatform, new SocializeListeners.SnsPostListener() {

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
				Toast.makeText(ShowQingShuPage.this, showText, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * With a single entry, nextInt(1) always returns 0, so this text is always the one chosen.
	 */
	private String[] sharestrs = { "我在《爱情签到》为你签到了，赶紧去查看吧！" };

	/**
	 * Sets the platforms offered in the share panel and their order, a default text with a
	 * download link appended, and QQ- and WeChat-specific content with a title, target link and
	 * the launcher icon. It then registers the QZone SSO handler with the app id and key held in
	 * QD_User_Data, and the SMS handler.
	 */
	public void initShareStr() {
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SMS,
				SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT,
				SHARE_MEDIA.RENREN);

		mController.getConfig()
				.setPlatformOrder(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ,
						SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SMS,
						SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT,
						SHARE_MEDIA.RENREN);

		Random rd = new Random();
		String str = sharestrs[rd.nextInt(sharestrs.length)];
		mController
				.setShareContent(str
						+ "如果还没有下载的，赶紧的，地址：http://t.cn/RwQ9u0p ");
		QQShareContent qq = new QQShareContent();
		qq.setShareContent(str);
		qq.setTargetUrl("http://t.cn/R2aaMAQ ");
		qq.setTitle("爱情签到提醒");
		UMImage umimg = new UMImage(con, R.drawable.ic_launcher);
		qq.setShareImage(umimg);
		mController.setShareMedia(qq);

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(str + "如果还没有下载的，赶紧的，地址：http://t.cn/R2aaMAQ ");
		weixinContent.setTitle("爱情签到提醒");
		weixinContent.setTargetUrl("http://t.cn/R2aaMAQ ");
		mController.setShareMedia(weixinContent);
		QZoneSsoHandler qzhandler = new QZoneSsoHandler(this,
				QD_User_Data.getInstance().qqappid,
				QD_User_Data.getInstance().qqkey);
		qzhandler.addToSocialSDK();
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
	}

	/**
	 * Removes the pager pages and swaps in an empty layout before the base class tears the
	 * activity down.
	 */
	@Override
	protected void onDestroy() {
		mJazzy.removeAllViews();
		setContentView(R.layout.layout_null);
		super.onDestroy();
	}
}
