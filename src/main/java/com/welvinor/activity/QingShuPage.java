/*
 * A letter-composing screen. A swipeable pager shows one page for each template style in the
 * shared user-data singleton. Every page holds its own edit box, and the text typed on any page is
 * copied to the others through the shared temstr field. On start the screen builds the page dots,
 * opens a random page, shows two first-run guide overlays and downloads sample letters, which the
 * dice button cycles through. The submit button sends temstr with the current page's style id,
 * either as a normal sign-in or as a make-up sign-in for the "days" extra, and result code 9 is
 * passed back to the caller.
 */
package com.welvinor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.particles.GLRenderer;
import com.solrotor.test.jazzy.JazzyViewPager;
import com.solrotor.test.jazzy.OutlineContainer;
import com.talrotix.aqqd.R;
import com.welvinor.base.BaseActivity;
import com.welvinor.bean.QSStyle;
import com.welvinor.bean.QianDao;
import com.welvinor.util.JSONHelper;
import com.welvinor.util.ProgressDialogUtil;
import com.welvinor.util.QD_User_Data;
import com.welvinor.util.Tools;
import com.umeng.analytics.MobclickAgent;
import com.misavio.view.FontEditLineView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QingShuPage extends BaseActivity {
	Context con;
	RelativeLayout qs_bg;
	MyAdapter myadapter;
	private JazzyViewPager mJazzy;
	public View curview;
	LayoutInflater mInflater;
	SharedPreferences sp;
	int pageindex = 0;
	/**
	 * Becomes true once the indent has been inserted after the text first wraps to two lines. It
	 * resets when the text is cleared.
	 */
	boolean isadd = false;
	/**
	 * Counts indent insertions. The text watcher moves the cursor to the end only while this stays
	 * below 2.
	 */
	int islast = 0;
	private String edit_str;
	/**
	 * The letter text shared by all pages. Every edit box's watcher writes it, and submit sends
	 * it.
	 */
	String temstr = "";
	AlertDialog dlg;
	private String getRandomQS = "http://api.example/index.php?m=qiandao&a=getLovers&sessionid=";
	Handler handler;
	/**
	 * Sample letters filled by getRandomQS and read in order by the dice button.
	 */
	List<QianDao> qdlist = new ArrayList<QianDao>();
	/**
	 * Index of the next sample the dice shows. It wraps to 0 after the last entry.
	 */
	int randomindex = 0;
	/**
	 * True when a "days" extra arrived, so submit calls sendBuQian instead of send_qianmin.
	 */
	boolean isbq = false;
	String days = "";
	/**
	 * Day count shown on every page. It comes from sweetdays, or from getDays in make-up mode.
	 */
	int lovedays = 0;
	String name = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qs_page);
		con = this;
		initData();
		mInflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must run before setupJazziness, because setupJazziness calls setDian, which indexes into
		// dian_list.
		initDian(QD_User_Data.getInstance().qsstyles.size());
		setupJazziness(JazzyViewPager.TransitionEffect.Stack);
		sp = this.getSharedPreferences(QD_User_Data.getInstance().CONFIG, MODE_PRIVATE);

		// The two guide overlays run in sequence. qs_yd2 comes first, and tapping it reveals
		// qs_yd1 if that one has not been seen yet. Each overlay commits its own flag, so it stops
		// appearing once dismissed.
		if (!sp.getBoolean("qs_yd2", false)) {
			final RelativeLayout qs_yd = (RelativeLayout) findViewById(R.id.qs_yd2);
			qs_yd.setVisibility(View.VISIBLE);
			qs_yd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					qs_yd.setVisibility(View.GONE);
					sp.edit().putBoolean("qs_yd2", true).commit();
					if (!sp.getBoolean("qs_yd1", false)) {
						final RelativeLayout qs_yd = (RelativeLayout) findViewById(R.id.qs_yd);
						qs_yd.setVisibility(View.VISIBLE);
						qs_yd.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								qs_yd.setVisibility(View.GONE);
								sp.edit().putBoolean("qs_yd1", true).commit();
							}
						});
					}
				}
			});
		}
		// A non-null "days" switches to make-up mode and fetches that date's day count
		// asynchronously. Otherwise the stored sweetdays value is used at once.
		days = getIntent().getStringExtra("days");
		if (days != null) {
			isbq = true;
			getDays(days);
		} else {
			lovedays = QD_User_Data.getInstance().sweetdays;
		}

		// Recipient name for the "to:" label. When it is null, initEditQingShu falls back to the
		// stored user names.
		name = getIntent().getStringExtra("toname");
		ImageView back = (ImageView) findViewById(R.id.xmw_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		ImageView over_back = (ImageView) findViewById(R.id.over_back);
		over_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		ImageView saizi = (ImageView) findViewById(R.id.saizi);
		saizi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Does nothing until getRandomQS has added samples. mobantype is 1-based, so the
				// pager jumps to mobantype-1, and the sample text is written into every page
				// already built. For example, with 3 samples and randomindex 2, sample 2 is shown
				// and the index wraps to 0.
				if (qdlist.size() > 0) {
					QianDao qd = qdlist.get(randomindex);
					mJazzy.setCurrentItem(qd.getMobantype() - 1);
					for (int i = 0; i < myadapter.getCount(); i++) {
						View v = mJazzy.findViewFromObject(i);
						if (v != null) {
							FontEditLineView temqs_edit = (FontEditLineView) v.findViewById(R.id.qs_edit_content);
							System.out.println("random text:" + qd.getText());
							temqs_edit.setText(qd.getText());

						}
					}
					if (randomindex < qdlist.size() - 1) {
						randomindex++;
					} else {
						randomindex = 0;
					}
				}
			}
		});

		// Loads the samples once per screen creation. Results arrive asynchronously in qdlist.
		getRandomQS(1);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void initData() {
	}

	/**
	 * Appends the server's sample letters to qdlist. The request always carries type=0 and the
	 * session id.
	 */
	public void getRandomQS(final int type) {
		FinalHttp fh = new FinalHttp();
		fh.get(getRandomQS + QD_User_Data.getInstance().session_id + "&type=" + 0, new AjaxCallBack<Object>() {
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			public void onStart() {
				super.onStart();
				// The progress dialog opens here and closes in both onFailure and onSuccess.
				ProgressDialogUtil.showProgress(QingShuPage.this, "正在拉取数据...");
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ProgressDialogUtil.dismiss();
				Toast.makeText(QingShuPage.this, "主人，当前网络好像出问题喽！", Toast.LENGTH_SHORT).show();
			}

			public void onSuccess(Object t) {
				super.onSuccess(t);
				ProgressDialogUtil.dismiss();
				System.out.println("ttttt:" + t);
				try {
					// Expects a top-level "status" object holding "loveday" and a "list" array of
					// items with content, moban and biaoji.
					JSONObject json = new JSONObject(t.toString()).getJSONObject("status");
					int loveday = json.optInt("loveday");
					JSONArray jsa = json.getJSONArray("list");
					if (jsa.length() > 0) {
						for (int i = 0; i < jsa.length(); i++) {
							QianDao qd = new QianDao();
							JSONObject con = jsa.getJSONObject(i);
							String content = con.getString("content");
							int moban = con.optInt("moban");
							int biaoji = con.optInt("biaoji");
							// A template number above the style count falls back to 1, which keeps
							// the dice's mobantype-1 inside the pager. For example, moban 7 with 5
							// styles becomes 1, which is page 0.
							if (moban > QD_User_Data.getInstance().qsstyles.size()) {
								moban = 1;
							}
							System.out.println("moban:::" + moban);
							qd.setMobantype(moban);
							// The regex matches a backslash followed by '#', and each match
							// becomes a newline. So a\#b turns into a, a line break, then b.
							qd.setText(content.replaceAll("\\\\#", "\n"));
							qd.setType(biaoji);
							// Every item gets the same loveday value from the response.
							qd.setV_time(loveday);
							qdlist.add(qd);
						}
					}

				} catch (JSONException e) {
					// A malformed response is only printed. Items already added stay in qdlist.
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Posts a normal sign-in with the letter text and style id. Null or empty text shows a fill-in
	 * toast and sends nothing.
	 */
	private void send_qianmin(final String str, final int mobantype) {
		System.out.println("send!!2222" + str + " mobantype:" + mobantype);
		if (str != null && !str.equals("")) {
			FinalHttp fh = new FinalHttp();
			final AjaxParams params = new AjaxParams();
			params.put("sessionid", QD_User_Data.getInstance().session_id);
			params.put("qd_str", str);
			params.put("type", "0");
			params.put("mobantype", String.valueOf(mobantype));

			fh.post("http://api.example/index.php?m=qiandao&a=sendqiandao", params, new AjaxCallBack<Object>() {
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				public void onStart() {
					super.onStart();
					ProgressDialogUtil.showProgress(QingShuPage.this, "正在拉取数据...");
				}

				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					ProgressDialogUtil.dismiss();
					Toast.makeText(QingShuPage.this, "主人，当前网络好像出问题喽！", Toast.LENGTH_SHORT).show();

				}

				public void onSuccess(Object t) {

					super.onSuccess(t);
					ProgressDialogUtil.dismiss();
					try {
						System.out.println("qiandao aj:" + t);
						JSONObject aj = new JSONObject(t.toString());
						// Any status other than 1 shows the server's "info" text as a toast.
						if (aj.optInt("status", 0) == 1) {
							// Marks the sign-in as done in the shared singleton.
							QD_User_Data.getInstance().isqdover = true;
							JSONObject data = aj.getJSONObject("data");
							int isxz = data.optInt("ismedal");
							String xzimg = "";
							String content = "";
							System.out.println("isxz:" + isxz);
							// Medal icon and text are read only when ismedal is 1. Otherwise empty
							// strings are passed on.
							if (isxz == 1) {
								JSONObject xzobj = data.getJSONObject("listmedal");
								xzimg = xzobj.optString("icon");
								content = xzobj.optString("content");

							}
							// Builds a one-item list describing the letter just sent: its text,
							// style, day count, send time and sender id. It is serialised to JSON
							// for the next screen.
							List<QianDao> mqdlist = new ArrayList<QianDao>();
							QianDao temqd = new QianDao();
							temqd.setMobantype(mobantype);
							temqd.setText(str);
							temqd.lovedays = lovedays;
							// Send time formatted as month-day and hour:minute, with no year.
							SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
							String ti = sdf.format(new Date().getTime());
							temqd.setTime(ti);
							temqd.setDpstr("");
							temqd.setId(QD_User_Data.getInstance().user_id);
							mqdlist.add(temqd);
							Intent intent = new Intent();
							intent.putExtra("type", "2");
							intent.putExtra("jsarray", JSONHelper.toJSON(mqdlist));
							intent.putExtra("isxz", isxz);
							intent.putExtra("xzimg", xzimg);
							intent.putExtra("content", content);
							intent.setClass(QingShuPage.this, ShowQingShuPage.class);
							// Opens the display screen with request code 9, then returns result 9
							// to this screen's caller and closes.
							startActivityForResult(intent, 9);
							setResult(9);
							finish();
						} else {
							Toast.makeText(QingShuPage.this, "" + aj.optString("info", ""), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

		} else {
			Toast.makeText(this, "请填写签到信息", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Make-up sign-in. It posts to the same endpoint with an extra qdtime taken from day with
	 * hyphens removed, so "yyyy-MM-dd" becomes "yyyyMMdd".
	 */
	private void sendBuQian(final String str, final int mobantype, String day) {
		System.out.println("补签：" + day);
		System.out.println("send!!2222" + str);
		if (str != null && !str.equals("")) {
			FinalHttp fh = new FinalHttp();
			final AjaxParams params = new AjaxParams();
			params.put("sessionid", QD_User_Data.getInstance().session_id);
			params.put("qd_str", str);
			params.put("type", "0");
			params.put("qdtime", day.replaceAll("-", ""));
			params.put("mobantype", String.valueOf(mobantype));

			fh.post("http://api.example/index.php?m=qiandao&a=sendqiandao", params, new AjaxCallBack<Object>() {
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				public void onStart() {
					super.onStart();
					ProgressDialogUtil.showProgress(QingShuPage.this, "正在拉取数据...");
				}

				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					ProgressDialogUtil.dismiss();
					Toast.makeText(QingShuPage.this, "主人，当前网络好像出问题喽！", Toast.LENGTH_SHORT).show();

				}

				public void onSuccess(Object t) {

					super.onSuccess(t);
					ProgressDialogUtil.dismiss();
					try {
						JSONObject aj = new JSONObject(t.toString());
						// On success this only returns result 9 and closes. Unlike send_qianmin,
						// it opens no display screen.
						if (aj.optInt("status", 0) == 1) {
							setResult(9);
							finish();
						} else {
							Toast.makeText(QingShuPage.this, "" + aj.optString("info", ""), Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			});

		} else {
			Toast.makeText(this, "请填写签到信息", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Wires the pager, its adapter, the page-change dot update and the submit button, then opens a
	 * random page.
	 */
	private void setupJazziness(JazzyViewPager.TransitionEffect effect) {
		mJazzy = (JazzyViewPager) findViewById(R.id.jazzy_pager);
		mJazzy.setTransitionEffect(effect);
		myadapter = new MyAdapter();
		mJazzy.setAdapter(myadapter);
		mJazzy.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Keeps the dot indicator in step with whichever page is selected.
				setDian(arg0, QD_User_Data.getInstance().qsstyles.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		ImageView qd_btn = (ImageView) findViewById(R.id.bottom_qd);
		qd_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Page index equals the index in qsstyles, so the current page decides which style
				// id is sent.
				QSStyle qss2 = QD_User_Data.getInstance().qsstyles.get(mJazzy.getCurrentItem());
				System.out.println("mmjazzy:" + mJazzy.getCurrentItem());
				if (!isbq) {
					send_qianmin(temstr, qss2.getId());
				} else {
					sendBuQian(temstr, qss2.getId(), days);
				}
			}
		});
		// Requires a non-empty qsstyles, because Random.nextInt(0) throws
		// IllegalArgumentException.
		int ranqs = new Random().nextInt(QD_User_Data.getInstance().qsstyles.size());
		mJazzy.setCurrentItem(ranqs);
		setDian(ranqs, QD_User_Data.getInstance().qsstyles.size());
	}

	/**
	 * Builds one page per style by inflating the style's own edit layout.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			QSStyle qss = QD_User_Data.getInstance().qsstyles.get(position);
			View convertView = mInflater.inflate(qss.getXmleditid(), null);
			System.out.println("position:" + position);
			container.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Registers the view under its position, so findViewFromObject(i) elsewhere can reach
			// each live page's edit box.
			mJazzy.setObjectForPosition(convertView, position);
			initEditQingShu(convertView, position);
			return convertView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			// Looks the page view up by position rather than using obj, and removes it from the
			// container.
			container.removeView(mJazzy.findViewFromObject(position));
		}

		@Override
		public int getCount() {
			return QD_User_Data.getInstance().qsstyles.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {

			// JazzyViewPager may wrap each page in an OutlineContainer. In that case the page
			// object is the container's first child.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}
	}

	/**
	 * Replaces anything in lz_pager with a fresh GLRenderer view that takes focus.
	 */
	public void initLiZi() {
		GLRenderer mGLRenderer = new GLRenderer(this);
		mGLRenderer.requestFocus();
		mGLRenderer.setFocusableInTouchMode(true);
		RelativeLayout lzlayout = (RelativeLayout) findViewById(R.id.lz_pager);
		lzlayout.removeAllViews();
		lzlayout.addView(mGLRenderer);
	}

	/**
	 * Runs each time the adapter builds a page. It copies temstr into the other live pages, fills
	 * this page's labels and images, and attaches the text-mirroring watcher.
	 */
	public void initEditQingShu(View view, final int index) {
		QSStyle qss = QD_User_Data.getInstance().qsstyles.get(index);
		// Holds the most recently built page, which is not necessarily the one on screen.
		curview = view;
		for (int i = 0; i < myadapter.getCount(); i++) {
			if (i != index) {
				View v = mJazzy.findViewFromObject(i);
				if (v != null) {
					FontEditLineView temqs_edit = (FontEditLineView) v.findViewById(R.id.qs_edit_content);
					temqs_edit.setText(temstr);
				}
			}
		}
		// The day label and wing animations appear only when sweetdays is positive. Otherwise the
		// day row is hidden. Positive counts read as "day N". Zero or negative counts use the
		// absolute value, so -3 shows 3.
		if (QD_User_Data.getInstance().sweetdays > 0) {
			TextView aq_days = (TextView) view.findViewById(R.id.aq_days);
			if (lovedays > 0) {
				aq_days.setText("爱签第" + lovedays + "天");
			} else {
				aq_days.setText("爱签前纪元第" + Math.abs(lovedays) + "天");
			}

			// The wing images are looked up on the activity, not on this page's view.
			ImageView cb1 = (ImageView) findViewById(R.id.qs_cb1);
			cb1.setImageResource(R.anim.chibang_left_anim);
			AnimationDrawable animationDrawable = (AnimationDrawable) cb1.getDrawable();
			animationDrawable.start();
			ImageView cb2 = (ImageView) findViewById(R.id.qs_cb2);
			cb2.setImageResource(R.anim.chibang_right_anim);
			AnimationDrawable animationDrawable2 = (AnimationDrawable) cb2.getDrawable();
			animationDrawable2.start();
		} else {
			LinearLayout days_layout = (LinearLayout) view.findViewById(R.id.love_days_layout);
			days_layout.setVisibility(View.GONE);
		}
		qs_bg = (RelativeLayout) view.findViewById(R.id.qs_bg);
		final FontEditLineView qs_edit = (FontEditLineView) view.findViewById(R.id.qs_edit_content);
		// Background image comes from the style's resource id.
		qs_bg.setBackgroundDrawable(new BitmapDrawable(Tools.readBitMap(con, qss.getBgRid())));
		ImageView qs_head = (ImageView) view.findViewById(R.id.qs_to_img);
		Tools.getBitmapHead2(con, QD_User_Data.getInstance().user2.getPicurl(), qs_head, 80);
		ImageView from_head = (ImageView) view.findViewById(R.id.qs_from_img);
		Tools.getBitmapHead2(con, QD_User_Data.getInstance().user1.getPicurl(), from_head, 80);
		TextView to_name = (TextView) view.findViewById(R.id.to_name);
		// Recipient name order: the toname extra first, then user2's name, then the stored
		// "uname"+user_id preference.
		if (name != null) {
			to_name.setText("to: " + name);
		} else {
			if (QD_User_Data.getInstance().user2.getUsername() == null) {
				to_name.setText("to: " + sp.getString("uname" + QD_User_Data.getInstance().user_id, ""));
			} else {
				to_name.setText("to: " + QD_User_Data.getInstance().user2.getUsername());
			}
		}
		TextView form_name = (TextView) view.findViewById(R.id.qs_from_name);
		form_name.setText("from: " + QD_User_Data.getInstance().user1.getUsername());
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		TextView form_time = (TextView) view.findViewById(R.id.from_time);
		form_time.setText(sdf.format(new Date().getTime()));

		// Puts the cursor after any existing text.
		CharSequence text = qs_edit.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		qs_edit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (qs_edit != null) {
					temstr = qs_edit.getText().toString();
					// keep the text of all other pages in sync with this one
					for (int i = 0; i < myadapter.getCount(); i++) {
						if (i != index) {
							View v = mJazzy.findViewFromObject(i);
							if (v != null) {
								FontEditLineView temqs_edit = (FontEditLineView) v.findViewById(R.id.qs_edit_content);
								// Copies only when the texts differ, ignoring case, so identical
								// text is not set again on each page. Text that differs only in
								// case is not copied.
								if (!temstr.equalsIgnoreCase(temqs_edit.getText().toString())) {
									temqs_edit.setText(temstr);
								}

							}
						}
					}
					String intentSpace = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
					String info = qs_edit.getText().toString();
					// The first time the text reaches two lines, two ideographic spaces are
					// prefixed as an indent. isadd is set before setText, so re-entry into this
					// watcher does not indent again.
					if (qs_edit.getLineCount() >= 2 && !isadd) {
						isadd = true;
						StringBuffer sb = new StringBuffer();
						sb.append("<html>");
						sb.append("<body>");
						sb.append("<pre>");
						sb.append(intentSpace);
						sb.append(info);
						sb.append("</pre>");
						sb.append("</body>");
						sb.append("</html>");
						qs_edit.setText("　　" + info);
						islast++;
					}
				}
				System.out.println("islast:" + islast);
				// The cursor jumps to the end only while islast is below 2.
				if (islast < 2) {
					CharSequence text = qs_edit.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
				}
				// Clearing the text re-arms the indent for the next two-line entry.
				if ("".equalsIgnoreCase(qs_edit.getText().toString())) {
					isadd = false;
					islast = 0;
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * One dot image per indicator slot, filled by initDian and recoloured by setDian.
	 */
	List<ImageView> dian_list = new ArrayList<ImageView>();
	int temsize = 5;
	int maxsize = 5;

	/**
	 * Creates min(listsize, 5) dots with the first highlighted. Every dot after the first gets a
	 * left margin of Tools.getPx(15).
	 */
	public void initDian(int listsize) {
		if (listsize >= maxsize) {
			temsize = maxsize;
		} else {
			temsize = listsize;
		}
		System.out.println("temsize::::" + temsize);
		LinearLayout bottom_bar = (LinearLayout) findViewById(R.id.bottom_bar);
		for (int i = 0; i < temsize; i++) {
			ImageView img = new ImageView(con);
			if (i == 0) {
				img.setImageResource(R.drawable.bottom_d_1);
			} else {
				img.setImageResource(R.drawable.bottom_d_2);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			if (i != 0) {
				lp.setMargins(Tools.getPx(15), 0, 0, 0);
				img.setLayoutParams(lp);
			}
			bottom_bar.addView(img);
			dian_list.add(img);
		}
	}

	public void setDian(int index, int listsize) {
		// With 5 or fewer styles, the dot matching the page index is highlighted.
		if (listsize <= maxsize) {
			for (int i = 0; i < listsize; i++) {
				if (i == index) {
					dian_list.get(i).setImageResource(R.drawable.bottom_d_1);
				} else {
					dian_list.get(i).setImageResource(R.drawable.bottom_d_2);
				}
			}
		} else {
			// map the page index onto the limited number of dots
			int tem = (maxsize * index) / listsize;
			System.out.println("tem:" + tem + " listsize:" + listsize);
			for (int i = 0; i < maxsize; i++) {
				if (i == tem) {
					dian_list.get(i).setImageResource(R.drawable.bottom_d_1);
				} else {
					dian_list.get(i).setImageResource(R.drawable.bottom_d_2);
				}
			}
		}

	}

	/**
	 * Back closes the screen when there is no current page view or its text is blank. Otherwise
	 * back toggles the leave-confirmation dialog. Other keys report not handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("key back!");
			View v = mJazzy.findViewFromObject(mJazzy.getCurrentItem());
			if (v != null) {
				FontEditLineView qs_edit = (FontEditLineView) v.findViewById(R.id.qs_edit_content);
				if ("".equalsIgnoreCase(qs_edit.getText().toString().trim())) {
					System.out.println("qs exit!!");
					finish();
					return true;
				} else {
					if (dlg != null && dlg.isShowing()) {
						dlg.dismiss();
						return true;
					} else {
						System.out.println("show  exit dialog!");
						showExitDialog();
						return true;
					}
				}
			} else {
				System.out.println("3333!");
				finish();
				return true;
			}
		}
		return false;
	}

	/**
	 * Confirmation dialog with a custom layout. "Yes" finishes the screen, "no" just dismisses,
	 * and the close icon is hidden.
	 */
	public void showExitDialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口里的内容
		window.setContentView(R.layout.dialog_displayapp);
		TextView tv = (TextView) window.findViewById(R.id.yq_title_tv);
		tv.setText("还有内容正在编辑，离开将丢失已经编辑的信息，是否离开？");
		TextView ok = (TextView) window.findViewById(R.id.yes_btn);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				dlg.dismiss();
			}
		});
		ok.setVisibility(View.VISIBLE);
		TextView no = (TextView) window.findViewById(R.id.no_btn);
		no.setVisibility(View.VISIBLE);
		no.setText("留下来");
		no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		ImageView close = (ImageView) window.findViewById(R.id.close_btn);
		close.setVisibility(View.GONE);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * Fetches the day count for the make-up date, with hyphens stripped from the date. On status 1
	 * it stores the count in lovedays and relabels the pages already built.
	 */
	private void getDays(String day) {
		FinalHttp fh = new FinalHttp();
		fh.get("http://api.example/index.php?m=qiandao&a=getDays&qdtime=" + day.replaceAll("-", "") + "&sessionid=" + QD_User_Data.getInstance().session_id,
				new AjaxCallBack<Object>() {
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					public void onStart() {
						super.onStart();
					}

					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Toast.makeText(QingShuPage.this, "主人，当前网络好像出问题喽！", Toast.LENGTH_SHORT).show();
					}

					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.println("days t:" + t);
						try {
							JSONObject aj = new JSONObject(t.toString());
							if (aj.optInt("status", 0) == 1) {
								lovedays = aj.getInt("data");
								System.out.println(" love day::" + lovedays);
								// Loops over positions below the pager's child count and skips
								// positions with no view. Pages built later read lovedays in
								// initEditQingShu.
								for (int i = 0; i < mJazzy.getChildCount(); i++) {
									View v = mJazzy.findViewFromObject(i);
									if (v != null) {
										TextView aq_days = (TextView) v.findViewById(R.id.aq_days);
										if (lovedays > 0) {
											aq_days.setText("爱签第" + lovedays + "天");
										} else {
											aq_days.setText("爱签前纪元第" + Math.abs(lovedays) + "天");
										}

									}
								}

							} else {
								Toast.makeText(QingShuPage.this, "" + aj.optString("info", ""), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("qs request:" + requestCode + " resultCode:" + resultCode);
		// Result 9 from the display screen is passed straight up to this screen's caller, and the
		// screen closes.
		if (resultCode == 9) {
			setResult(9);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the pager's views and swaps in an empty layout before the base teardown.
		mJazzy.removeAllViews();
		setContentView(R.layout.layout_null);
		super.onDestroy();
		System.out.println("qingshu ondestory!");
	}
}
