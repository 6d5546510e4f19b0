/*
 * Draws a six-row, seven-column month calendar on a Canvas, starting each week on Sunday, and lets
 * the user tap a day to select it. Callers mark days through setlist, which fills per-day counters
 * and gifts. drawCellText reads those marks to draw a heart icon, an animated sprite or a gift
 * picture in each cell. The constructor runs init, onMeasure fixes the size from the screen, and
 * onLayout runs Surface.init to build the geometry and paints that onDraw needs. Each onDraw
 * recomputes the grid through calculateDate, and touch handling maps taps back to that grid. Touch
 * handling then reports each selection to an OnItemClickListener.
 */
package com.misavio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.talrotix.aqqd.R;
import com.welvinor.bean.Gift;
import com.welvinor.bean.SpriteXin;
import com.welvinor.util.QD_User_Data;
import com.welvinor.util.Tools;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Serves as its own touch listener, so taps arrive through onTouch. One shared Calendar is reused
 * by nearly every method, and each resets it with setTime before reading it.
 */
public class CalendarView extends View implements View.OnTouchListener {
	
	/**
	 * 日期数组，用于存储当前页要显示的日期
	 */
	private int[] date = new int[42];

	/**
	 * Log tag used for the measured text size and for the index of the pressed cell.
	 */
	private static final String TAG = "anCalendar";

	/**
	 * Scratch Calendar shared by the drawing, navigation and touch code; its value between calls
	 * has no meaning.
	 */
	private Calendar calendar;
	/**
	 * 当前页中本月第一天所在单元格的索引值，从0开始
	 */
	private int curStartIndex;
	/**
	 * Index of the first cell after the shown month, which is the first next-month cell. For a
	 * 31-day month starting at index 3 it is 34.
	 */
	private int curEndIndex;

	/**
	 * 手指按下的日期以及当前页面要显示的日期
	 */
	private Date downDate,  curDate;
	/**
	 * Set once in init from the clock, so the view's idea of today never advances while it lives.
	 */
	private Date today;
	/**
	 * 要显示的第一个和最后一个日期
	 */
	private Date showFirstDate, showLastDate;

	/**
	 * 进行范围选择的时候起始日期
	 */
	private Date selectedStartDate;

	/**
	 * 进行范围选择的时候结束日期
	 */
	private Date selectedEndDate;

	/**
	 * 手指按下的单元格的索引
	 */
	private int downIndex;

	/**
	 * 与监听器绑定的对象
	 * */
	private OnItemClickListener onItemClickListener;
	/**
	 * Holds the measured sizes, paints and grid path. It is created in init but only filled by
	 * Surface.init from onLayout.
	 */
	private Surface surface;

	private Bitmap bg;
	ImageView img;
	/**
	 * Slot 0 and slot 1 hold the two single-visit hearts, chosen by gender; slot 2 holds the icon
	 * for days with visits both ways.
	 */
	private Bitmap[] xinbit;

	private Random ran;
	private SpriteXin lansprite,redsprite;
	/**
	 * Per-day counters indexed by day of month (date[i]), not by cell. type counts entries from
	 * setlist's first list and type1 counts entries from its second.
	 */
	private int [] type=new int[42];
	private int [] type1=new int[42];
	/**
	 * Days with a count here show the animated sprite instead of any static icon.
	 */
	private int[] typelook =new int[42];
	/**
	 * One Gift per day of month; type 1 marks a day that has a gift and type 0 a day without one.
	 */
	private Gift[]hasgift=new Gift[42];
	String[] strs = {"\u5750\u4e0a\u7684\u6211\u6cd5\u62c9\u5229\uff0c\u5e26\u4f60\u53bb\u515c\u98ce~",
			"\u6bcf\u4e2a\u4eba\u90fd\u6709\u517b\u4e00\u53ea\u53ef\u7231\u5c0f\u72d7\u7684\u68a6~",
			"\u6211\u662f\u4e00\u53ea\u55b5\uff0c\u522b\u6478\u6211~",
			"\u597d\u770b\u5417\uff0c\u60c5\u4fa3\u7cfb\u5217~", "\u559d\u4e0d\u5b8c\u7684\u6c34~"};
	/**
	 * Rebuilds all day marks from scratch. Each string is parsed as a day number and used as an
	 * array index, so a non-numeric string throws NumberFormatException and a value outside 0..41
	 * throws ArrayIndexOutOfBoundsException. A day listed twice just counts 2. Passing null for
	 * every list clears all marks, which is how the month-navigation methods use it.
	 */
	public void setlist(List<String>day,List<String>day1,List<String>lookday,List<Gift>giftlist){

		// Resetting all 42 slots first means marks from the previous call or month never carry
		// over.
		for(int i=0;i<type.length;i++){
			type[i]=0;
			type1[i]=0;
			typelook[i]=0;
			hasgift[i]=new Gift();
			hasgift[i].setType(0);
		}
		if(day!=null)/*来我的日期*/
			for(String tempst:day){
				type[Integer.parseInt(tempst)]++;
			}
		if(day1!=null)/*我去的日期*/
			for(String tempst:day1){
				type1[Integer.parseInt(tempst)]++;
			}
		if(lookday!=null)/*今日浏览的日期*/
			for(String tempst:lookday){
				typelook[Integer.parseInt(tempst)]++;
			}
		if(giftlist!=null){
			System.out.println("list length:"+giftlist.size());
			for(Gift tempst:giftlist){
				System.out.println("tem index:"+tempst.getTime());
				// The gift's getTime string is parsed as the day of month that owns the gift. A
				// later gift for the same day overwrites the fields of the earlier one.
				Gift tempgift=hasgift[Integer.parseInt(tempst.getTime())];
				tempgift.setPicurl(tempst.getPicurl());
				tempgift.setId(tempst.getId());
				tempgift.setDesa(tempst.getDesa());
				tempgift.setName(tempst.getName());
				tempgift.setType(1);
				if(tempgift.getBitmap()==null){
					Bitmap readbitmap=Tools.getBitmapByUrl(con, tempgift.getPicurl());		
					if(readbitmap!=null){
						// Scales the downloaded picture to a width of 12 dp while keeping its
						// aspect ratio. For example, a 200x300 image at density 3 becomes 36 px
						// wide and 36*300/200 = 54 px high.
						tempgift.setBitmap(Tools.createBitmapBySize(readbitmap,Tools.getPx(12),Tools.getPx(12)*readbitmap.getHeight()/readbitmap.getWidth()));					
					}
				}
			}
		}
		// Uses postInvalidate rather than invalidate, so the redraw request is also accepted when
		// setlist runs off the UI thread.
		postInvalidate();
	}
	/**
	 * 是否已完成选择
	 */
	private boolean completed = false;

	/**
	 * 是否进行范围的选择
	 */
	private boolean isSelectMore = false;
	/**
	 * Digit bitmaps 0 to 9, loaded by resource name in init and released by destroy.
	 */
	private Bitmap[]month_numbit=new Bitmap[10];
	private Bitmap readBitmap(Context con,int resId){ 
		return BitmapFactory.decodeResource(con.getResources(), resId); 
	} 
	private long starttime=0;
	/**
	 * Delay in milliseconds between animation redraws in onDraw.
	 */
	private int fpstime=60;
	private boolean isplay=false;
	/**
	 * Loads every bitmap and starts both sprite animations up front, then selects today as both
	 * the start and the end of the selection. The constructors must set con before calling this,
	 * because every bitmap load uses it.
	 */
	private void init() {
		
		ran=new Random(System.currentTimeMillis());
		lansprite=new SpriteXin();
		lansprite.setFrames(new int[]{ R.drawable.l_1,R.drawable.l_2,R.drawable.l_3,R.drawable.l_4,R.drawable.l_5,
				R.drawable.l_6,R.drawable.l_7,R.drawable.l_8,R.drawable.l_9,R.drawable.l_10,R.drawable.l_11,R.drawable.l_12,
				R.drawable.l_13,R.drawable.l_14,R.drawable.l_15,R.drawable.l_16});
		lansprite.loadBitmaps(con);
		lansprite.play();
		
		redsprite=new SpriteXin();
		redsprite.setFrames(new int[]{ R.drawable.r_1,R.drawable.r_2,R.drawable.r_3,R.drawable.r_4,R.drawable.r_5,
				R.drawable.r_6,R.drawable.r_7,R.drawable.r_8,R.drawable.r_9,R.drawable.r_10,R.drawable.r_11,R.drawable.r_12,
				R.drawable.r_13,R.drawable.r_14,R.drawable.r_15,R.drawable.r_16});
		redsprite.loadBitmaps(con);
		redsprite.play();
		isplay=true;
		
		// Looks up drawables named qd_month0 to qd_month9 by name, so the slot index equals the
		// digit.
		for(int i=0;i<month_numbit.length;i++){
			month_numbit[i]=readBitmap(con,
					getResources().getIdentifier("qd_month"+i, "drawable", con.getPackageName()));
		}
		xinbit=new Bitmap[3];
		xinbit[0]=readBitmap(con, R.drawable.xin_red);
		xinbit[1]=readBitmap(con, R.drawable.xin_blue);
		xinbit[2]=readBitmap(con, R.drawable.sx_1);
		bg=readBitmap(con, R.drawable.xin_bg);
		today = new Date();
		// The selection starts as the single day of today, so keyUp and onTouch compare against a
		// non-null start date.
		selectedEndDate = selectedStartDate = curDate = today;
		calendar = Calendar.getInstance();
		calendar.setTime(curDate);
		surface = new Surface();
		surface.density = getResources().getDisplayMetrics().density;
		setOnTouchListener(this);
	}
	Context con;
	/**
	 * Stores the context before init, because init loads resources through con.
	 */
	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		con=context;
		init();
	}
	/**
	 * Recycles the digit and heart bitmaps and nulls their slots. drawCellText draws xinbit
	 * entries, so call this only once the view will not draw again.
	 */
	public void destroy() {
		for(int i=0;i<month_numbit.length;i++){
			if (month_numbit[i] != null) {
				if (!month_numbit[i].isRecycled()) {
					month_numbit[i].recycle();
				}				
				month_numbit[i] = null;
			}
		}
		for(int i=0;i<xinbit.length;i++){
			if (xinbit[i] != null) {
				if (!xinbit[i].isRecycled()) {
					xinbit[i].recycle();
				}				
				xinbit[i] = null;
			}
		}
	}
	public CalendarView(Context context) {
		super(context);
		con=context;
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's constraints and sizes the view from the screen. For example, a
		// 1080x1920 screen at density 3 gives a width of 1080-102 = 978 and a height of 768-75 =
		// 693.
		surface.width=getResources().getDisplayMetrics().widthPixels-getPx(34);
		surface.height=(getResources().getDisplayMetrics().heightPixels*2/5)-getPx(25);
		int widthSize = surface.width;
		int heightSize = surface.height;
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	/**
	 * Converts dp to pixels with the display metrics and truncates the fraction.
	 */
	public int getPx(int intdp){
		if(intdp==0)return 0;
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
			    intdp, getResources().getDisplayMetrics());
		return (int)px;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// 确保测量后的图样由init来初始化
		if (changed) {
			// Rebuilds the geometry only when the bounds change, because Surface.init reads the
			// width and height set in onMeasure.
			surface.init();
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws in a fixed order: grid lines, weekday header, pressed and selected backgrounds,
		// then the day numbers with their icons.
		starttime=System.currentTimeMillis();
		// 绘制边框
		canvas.drawPath(surface.boxPath, surface.borderPaint);

		// 星期栏的绘画
		float textY = surface.monthHeight + surface.weekHeight * 2 / 4;
		for (int i = 0; i < surface.weekText.length; i++) {
			// Column 0 (Sunday) and column 6 (Saturday) get one colour, and Monday to Friday get
			// the other.
			if (i != 0 && i != 6) {
				surface.weekPaint.setColor(con.getResources().getColor(R.color.soft_week_zi));
			} else {
				surface.weekPaint.setColor(con.getResources().getColor(R.color.soft_month_zi));
			}
			float textX = i * surface.cellWidth
					+ (surface.cellWidth - surface.weekPaint
							.measureText(surface.weekText[i])) / 2;
			canvas.drawText(surface.weekText[i], textX, textY, surface.weekPaint);
		}

		// 计算日期
		calculateDate();

		// 绘制按下状态或选中状态的背景
		drawDownOrSelectedBg(canvas);

		// 绘制日期文字
		todayIndex=-1;
		// Year and month are joined into a string, and today is located only when this string
		// matches today's. For example, if today is the 15th and curStartIndex is 3, todayIndex
		// becomes 17.
		calendar.setTime(curDate);
		String curYearAndMonth = "" + calendar.get(Calendar.YEAR)
				+ calendar.get(Calendar.MONTH);

		calendar.setTime(today);
		String todayYearAndMonth = "" + calendar.get(Calendar.YEAR)
				+ calendar.get(Calendar.MONTH);

		if (curYearAndMonth.equals(todayYearAndMonth)) {
			int todayNumber = calendar.get(Calendar.DAY_OF_MONTH);
			todayIndex = curStartIndex + todayNumber - 1;
		}

		for (int i = 0; i < 42; i++) {
			int color = surface.textColor;
			if (isLastMonth(i)) {
				color = surface.borderNumColor;
			} else if (isNextMonth(i)) {
				color = surface.borderColor;
			} else {
				// 只绘制本月的日期
				if (todayIndex != -1 && i == todayIndex) {
					color = surface.todayNumberColor;
					ran.nextInt(surface.bgcolors.length);
				}
				// Days up to and including today use the darker colour and later days the lighter
				// one. When another month is shown, todayIndex stays -1, so every day takes the
				// lighter colour.
				if(i<=todayIndex){
					color = surface.borderNumColor;
				}else{
					color = surface.borderNumColor2;
				}
				// Only cells of the shown month get text and icons; cells for the previous and
				// next months stay blank.
				drawCellText(canvas, i, date[i] + "", color,date[i]);
			}
		}
		// While the sprites play, waits fpstime ms on the drawing thread and requests another
		// draw. The view therefore redraws continuously, which advances the sprite frames.
		if(isplay){
			try {
				Thread.sleep(fpstime);
				invalidate();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		super.onDraw(canvas);
	}

	/**
	 * 计算日期显示
	 */
	private void calculateDate() {
		// Fills date[] with day numbers for all 42 cells and sets curStartIndex, curEndIndex,
		// showFirstDate and showLastDate. onDraw, the selection search and touch mapping all rely
		// on these values.
		calendar.setTime(curDate);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		int dayInWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK is 1 for Sunday, so a month that starts on Sunday gets index 7. Its first
		// row then shows a full week of the previous month; for example, a Wednesday start (4)
		// gives index 3.
		if (dayInWeek == 1) {
			dayInWeek = 8;
		}
		int day = dayInWeek - 1;
		curStartIndex = day;
		date[day++] = 1;

		if (curStartIndex > 0) {
			// Day 0 of a lenient Calendar is the last day of the previous month, and the preceding
			// cells count down from that day.
			calendar.set(Calendar.DAY_OF_MONTH, 0);
			int dayInmonth = calendar.get(Calendar.DAY_OF_MONTH);
			for (int i = curStartIndex - 1; i >= 0; i--) {
				date[i] = dayInmonth--;
			}
			// The calendar is still in the previous month here, so showFirstDate is the date of
			// the first cell on the page.
			calendar.set(Calendar.DAY_OF_MONTH, date[0]);
		}
		showFirstDate = calendar.getTime();

		calendar.setTime(curDate);
		// Adding a month and then setting day 0 yields the last day of curDate's month, which is
		// its length. This also works when curDate falls on the 31st, because the add clamps to
		// the end of the next month.
		calendar.add(Calendar.MONTH, 1);
		calendar.set(Calendar.DAY_OF_MONTH, 0);
		int monthDay = calendar.get(Calendar.DAY_OF_MONTH);
		for (int i = 1; i < monthDay; i++) {
			date[curStartIndex + i] = i + 1;
		}

		// Next-month cells restart at 1. For a 31-day month at index 3, cells 34 to 41 get days 1
		// to 8.
		curEndIndex = curStartIndex + monthDay;
		for (int i = curEndIndex; i < 42; i++) {
			date[i] = i - (curStartIndex + monthDay) + 1;
		}
		// Moves from the last day of this month into the next month, so that date[41] is set
		// within the right month for showLastDate.
		if (curEndIndex < 42) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		calendar.set(Calendar.DAY_OF_MONTH, date[41]);
		showLastDate = calendar.getTime();

	}

	/**
	 * 绘制单元格的日期文字及标识
	 * 
	 * @param canvas
	 * @param index
	 * @param text
	 * @param color
	 * @param in 该单元格的日期
	 */
	private void drawCellText(Canvas canvas, int index, String text, int color,int in) {
		// x and y are the 1-based column and row of the cell.
		int x = getXByIndex(index);
		int y = getYByIndex(index);
		
		surface.datePaint.setColor(color);
		surface.datePaint.setTypeface(Typeface.DEFAULT);
		// textY is the bottom edge of the cell's row, so the number sits 6 px above the bottom,
		// and textY minus cellHeight is the cell's top edge.
		float textY = surface.monthHeight + surface.weekHeight + y
				* surface.cellHeight ;
		float textX = (x - 1) * surface.cellWidth
				+ (surface.cellWidth - surface.datePaint.measureText(text)) / 2 ;
		
		canvas.drawText(text, textX, textY-6, surface.datePaint);
		
		float temx= (x - 1) * surface.cellWidth;
		float temy=textY;
		boolean isshow=true;
		// The sprite takes priority; while it shows, none of the static icons is drawn. When
		// user1's gender flag is false, lansprite is used, and otherwise redsprite.
		if(typelook[in]>0 &&isplay){
			isshow=false;
			if(!QD_User_Data.getInstance().user1.getGender()){
				lansprite.drawSprite(canvas,(surface.cellWidth - (float)lansprite.getW())/2.0f+temx,temy-surface.cellHeight-Math.abs(surface.cellHeight-(float)lansprite.getH())/3.0f,surface.datePaint);
			}else{
				redsprite.drawSprite(canvas,(surface.cellWidth - (float)redsprite.getW())/2.0f+temx,temy-surface.cellHeight-Math.abs(surface.cellHeight-(float)redsprite.getH())/3.0f,surface.datePaint);
			}
		}
		if(isshow){
			// Days counted in both lists get the shared icon. A day counted in only one list gets
			// a heart chosen by the gender of user1 (type) or user2 (type1).
			if(type[in]>0&&type1[in]>0){			
				canvas.drawBitmap(xinbit[2], (surface.cellWidth - xinbit[2].getWidth())/2.0f+temx, temy-surface.cellHeight+(surface.cellHeight-xinbit[2].getHeight())/3.0f,surface.datePaint);			
			}else if(type[in]>0){
				if(QD_User_Data.getInstance().user1.getGender()){
					canvas.drawBitmap(xinbit[1], (surface.cellWidth - xinbit[1].getWidth())/2.0f+temx, temy-surface.cellHeight+(surface.cellHeight-xinbit[1].getHeight())/4.0f,surface.datePaint);
				}else{
					canvas.drawBitmap(xinbit[0], (surface.cellWidth - xinbit[0].getWidth())/2.0f+temx, temy-surface.cellHeight+(surface.cellHeight-xinbit[0].getHeight())/4.0f,surface.datePaint);				
				}
			}else if(type1[in]>0){
				if(QD_User_Data.getInstance().user2.getGender()){
					canvas.drawBitmap(xinbit[1], (surface.cellWidth - xinbit[1].getWidth())/2.0f+temx, temy-surface.cellHeight+(surface.cellHeight-xinbit[1].getHeight())/4.0f,surface.datePaint);
				}else{
					canvas.drawBitmap(xinbit[0], (surface.cellWidth - xinbit[0].getWidth())/2.0f+temx, temy-surface.cellHeight+(surface.cellHeight-xinbit[0].getHeight())/4.0f,surface.datePaint);				
				}
				
			}else if(hasgift[in].getType()>0&&hasgift[in].getBitmap()!=null){
				// Anchors the gift picture to the top-right corner of the cell, and draws it only
				// when no heart or sprite claimed the cell.
				canvas.drawBitmap(hasgift[in].getBitmap(), temx+surface.cellWidth-hasgift[in].getBitmap().getWidth(), temy-surface.cellHeight,surface.datePaint);
			}
		}
	}
	/**
	 * 用数字图片绘画数字
	 * @param g
	 * @param num
	 * @param x
	 * @param y
	 * @param nums
	 * @param mpaint
	 */
	private void drawnum(Canvas g, int num, int x, int y, Bitmap[] nums, Paint mpaint) {

		int lengh = 0;
		float rest = num;
		// Every digit is spaced by the width of nums[0], so the digit bitmaps are expected to
		// share one width.
		int w = nums[0].getWidth();
		// The do/while gives 0 a length of 1. For num 25, lengh becomes 2 and digits becomes {2, 5},
		// drawn left to right one bitmap width apart.
		do {
			lengh++;
			rest /= 10;
		} while (rest >= 1);
		byte[] digits = new byte[lengh];
		int i = lengh - 1;
		for (; i >= 0; i--) {
			byte value = (byte) (num % 10);
			num /= 10;
			digits[i] = value;
		}

		for (i = 0; i < lengh; i++) {
			// Each digit is shifted 3 px right and down from the given point.
			g.drawBitmap(nums[digits[i]], i * w + x + 3, y + 3, mpaint);
		}

	}

	/**
	 * 绘制按下或选中的单元格背景
	 * 
	 * @param canvas
	 * @param index
	 * @param color
	 */
	private void drawCellBg(Canvas canvas, int index, int color) {
		// Insets the rectangle by borderWidth on its top and left, so the grid lines stay visible.
		// It uses the 1-based column and row, hence the minus 1.
		int x = getXByIndex(index);
		int y = getYByIndex(index);
		surface.cellBgPaint.setColor(color);
		float left = (x - 1) * surface.cellWidth + surface.borderWidth;
		float top = surface.monthHeight + surface.weekHeight + (y - 1)
				* surface.cellHeight + surface.borderWidth;
		canvas.drawRect(left, top, left + surface.cellWidth
				- surface.borderWidth, top + surface.cellHeight
				- surface.borderWidth, surface.cellBgPaint);
	}

	/**
	 * 绘制按下或选中的单元格背景
	 * 
	 * @param canvas
	 */
	private void drawDownOrSelectedBg(Canvas canvas) {
		// 绘制按下状态
		if (downDate != null) {
			// downDate stays null until the first tap that lands in the grid, so no pressed cell
			// is drawn before then.
			drawCellBg(canvas, downIndex, surface.cellDownColor);
		}
		// 绘制选中状态
		if (selectedEndDate.before(showFirstDate)
				|| selectedStartDate.after(showLastDate)) {
			// Skips the range search when the selection lies wholly before or after the 42 shown
			// days.
			return;
		}
		// 计算开始与结束索引值
		int[] section = { -1, -1 };
		// Searches the previous-month cells, then this month's cells, then the next-month cells.
		// For each group it sets the shared calendar to the matching month, so date[i] turns into
		// a full date.
		calendar.setTime(curDate);
		calendar.add(Calendar.MONTH, -1);
		findSelectedIndex(0, curStartIndex, calendar, section);
		if (section[1] == -1) {// 上月中没有找到
			calendar.setTime(curDate);
			findSelectedIndex(curStartIndex, curEndIndex, calendar, section);
		}
		if (section[1] == -1) {// 当月中也没有找到
			calendar.setTime(curDate);
			calendar.add(Calendar.MONTH, 1);
			findSelectedIndex(curEndIndex, 42, calendar, section);
		}
		// A start that is not on the page means the range began earlier, so shading starts at cell
		// 0. An end that is not on the page likewise extends the shading to cell 41.
		if (section[0] == -1) {
			section[0] = 0;
		}
		if (section[1] == -1) {
			section[1] = 41;
		}
		for (int i = section[0]; i <= section[1]; i++) {
			drawCellBg(canvas, i, surface.cellSelectedColor);
		}
	}

	/**
	 * 找出选择的开始与结束的索引值
	 * 
	 * @param startIndex
	 * @param endIndex
	 * @param calendar
	 * @param section
	 */
	private void findSelectedIndex(int startIndex, int endIndex,
			Calendar calendar, int[] section) {
		// Uses exact Date equality to the millisecond. Grid dates carry curDate's time of day, so
		// a selected date matches only when it has that same time. The search stops at the end
		// date, so a start that lies after it is not found.
		for (int i = startIndex; i < endIndex; i++) {
			calendar.set(Calendar.DAY_OF_MONTH, date[i]);
			Date t = calendar.getTime();
			if (t.compareTo(selectedStartDate) == 0) {
				section[0] = i;
			}
			if (t.compareTo(selectedEndDate) == 0) {
				section[1] = i;
				break;
			}
		}
	}

	/**
	 * 获取选择完成进行的第一个时间
	 * 
	 * @return
	 */
	public Date getSelectedStartDate() {
		return selectedStartDate;
	}

	/**
	 * 获取选择完成后的第二个时间，(如果是单个日期选择，第二个日历与第一个时间一样)
	 */
	public Date getSelectedEndDate() {
		return selectedEndDate;
	}

	/**
	 * Both checks depend on the indexes set by the latest calculateDate, which runs in onDraw.
	 */
	private boolean isLastMonth(int index) {
		return index < curStartIndex;
	}

	private boolean isNextMonth(int index) {
		return index >= curEndIndex;
	}

	/**
	 * Converts a cell index to a 1-based column; index 9 gives column 3 and row 2.
	 */
	private int getXByIndex(int index) {
		return index % 7 + 1;
	}

	private int getYByIndex(int index) {
		return index / 7 + 1;
	}
	/**
	 * -1 whenever the shown month is not today's month.
	 */
	private int todayIndex=-1;//今天的索引值
	/**
	 * Returns a status code for the tapped day: 1 if either visit counter is set, otherwise 2 if
	 * the day has a gift and 0 if not. The day is read from date[downIndex], while the parameter
	 * is used only to compare with todayIndex.
	 */
	private int getQDByIndex(int in){
		int day=date[downIndex];
		int result=2;
		// For cells after today, the visit counters are not checked. For example, with todayIndex
		// 15, a tap on cell 20 without a gift gives 0.
		if(todayIndex!=-1&&in>todayIndex){
			System.out.println("lishi:"+hasgift[day].getType());
			if(hasgift[day].getType()>0){result=2;}
			else
			result=0;
		}else{
			if(type[day]>0||type1[day]>0)//已签到
				result=1;
			else{
				System.out.println("xuzhan:"+hasgift[day].getType());
				if(hasgift[day].getType()>0){result=2;}
				else result=0;	
			}		
		}
		return result;
	}
	/**
	 * Builds the listener message from the tapped day's gift name and description, separated by a
	 * newline.
	 */
	private String getStrByIndex(int in){
		int day=date[downIndex];
		return hasgift[day].getName()+"\n"+hasgift[day].getDesa();
	}
	/**
	 * 获取当前月份和年份
	 * 
	 * @return
	 */
	public String getYearAndmonth() {
		// Calendar.MONTH counts from 0, so the 1 is added back; March gives "-3" with no zero
		// padding.
		calendar.setTime(curDate);
		int year = calendar.get(calendar.YEAR);
		int month = calendar.get(calendar.MONTH) + 1;
		return new StringBuilder().append(year).append("-").append(month)
				.toString();
	}

	/**
	 * 获取当前日期是本月的第几天
	 * 
	 * @return
	 */
	public String getDay() {
		calendar.setTime(curDate);
		int day = calendar.get(calendar.DAY_OF_MONTH);
		return String.valueOf(day);
	}

	/**
	 * 更新日历到上一个月
	 */
	public String clickLeftMonth() {
		// All three navigation methods clear the day marks with setlist(null, ...). The caller has
		// to supply the new month's lists afterwards and then use the returned year-month string.
		calendar.setTime(curDate);
		calendar.add(Calendar.MONTH, -1);
		curDate = calendar.getTime();
		setlist(null, null, null, null);
		invalidate();
		return getYearAndmonth();
	}

	/**
	 * 更新日历上num个月
	 */
	public String clickLeftMonths(int num) {
		calendar.setTime(curDate);
		calendar.add(Calendar.MONTH, -num);
		curDate = calendar.getTime();
		setlist(null, null, null, null);
		invalidate();
		return getYearAndmonth();
	}

	/**
	 * 更新日历到下一个月
	 */
	public String clickRightMonth() {
		calendar.setTime(curDate);
		calendar.add(Calendar.MONTH, 1);
		curDate = calendar.getTime();
		setlist(null, null, null, null);
		invalidate();
		return getYearAndmonth();
	}

	/**
	 * 设置要显示的日期
	 * 
	 * @param date
	 */
	public void setCalendarData(Date date) {
		// Changes only the shown month; the marks and the selection are kept.
		curDate = date;
		calendar.setTime(date);
		invalidate();
	}

	/**
	 * 获取要显示的日期
	 */
	public void getCalendatData() {
		calendar.getTime();
	}

	public boolean isSelectMore() {
		return isSelectMore;
	}

	public void setSelectMore(boolean isSelectMore) {
		this.isSelectMore = isSelectMore;
	}

	/**
	 * 依据选中的x,y座标设置选中的日期
	 */
	private void setSelectedDateByCoor(float x, float y) {
		// Raw touch coordinates are relative to the screen, so the view's screen position is
		// subtracted to get coordinates inside the view.
		int[] local = new int[2];
		getLocationOnScreen(local);
		x = x - local[0];
		y = y - local[1];
		if (y > (surface.monthHeight + surface.weekHeight)) {
			// Computes the 1-based column and row of the touch. For example, x=300 with cellWidth
			// 139.7 gives column 3, and 200 px below the header with cellHeight 102.6 gives row 2,
			// so downIndex is 7+2 = 9.
			int m = (int) (Math.floor(x / surface.cellWidth) + 1);
			int n = (int) (Math.floor((y - (surface.monthHeight + surface.weekHeight))
					/ surface.cellHeight) + 1);
			downIndex = (n - 1) * 7 + m - 1;
			if (downIndex < 42) {
				Log.d(TAG, "downIndex:" + downIndex);
				calendar.setTime(curDate);
				// Cells from the neighbouring months take that month, so tapping a leading cell
				// selects a date in the previous month.
				if (isLastMonth(downIndex)) {
					calendar.add(Calendar.MONTH, -1);
				} else if (isNextMonth(downIndex)) {
					calendar.add(Calendar.MONTH, 1);
				}
				calendar.set(Calendar.DAY_OF_MONTH, date[downIndex]);
				downDate = calendar.getTime();
			}
		}
		invalidate();
	}

	/**
	 * @param event
	 */
	public void keyDown(MotionEvent event) {
		setSelectedDateByCoor(event.getRawX(), event.getRawY());
	}

	/**
	 * Reports the position in pixels: the column times cellWidth across, and the next row's top
	 * minus 37 dp down. The tapped day's gift text goes with it.
	 */
	public void keyUp(MotionEvent event) {
		System.out.println("uuuppp!");
		if (downDate != null) {
			if (isSelectMore) {
				// 如果是多选
				if (!completed) {
					// In range mode, the first tap completes a range with the earlier date as
					// start; the next tap resets both ends to the tapped day.
					if (downDate.before(selectedStartDate)) {
						selectedEndDate = selectedStartDate;
						selectedStartDate = downDate;
					} else {
						selectedEndDate = downDate;
					}
					// Both reporting paths call onItemClickListener directly, so
					// setOnItemClickListener has to be called before the first tap.
					completed = true;
					onItemClickListener.OnItemClick(selectedStartDate,
							selectedEndDate, downDate,getXByIndex(downIndex) * surface.cellWidth,
							(getYByIndex(downIndex) + 1) * surface.cellHeight-Tools.getPx(37),getQDByIndex(downIndex),getStrByIndex(downIndex));
				} else {
					selectedStartDate = selectedEndDate = downDate;
					completed = false;
				}
			} else {
				// 如果是单选(模式不是多选)
				selectedStartDate = selectedEndDate = downDate;
				onItemClickListener.OnItemClick(selectedStartDate,
						selectedEndDate, downDate,getXByIndex(downIndex) * surface.cellWidth,
						(getYByIndex(downIndex) + 1) * surface.cellHeight-Tools.getPx(37),getQDByIndex(downIndex),getStrByIndex(downIndex));
			}
			invalidate();
		}
	}
	boolean ismove=false;
	float prvx=0;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Always returns false, so the View's own touch handling still receives each event.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setSelectedDateByCoor(event.getRawX(), event.getRawY());
			ismove=false;
			prvx=event.getX();
			break;
		case MotionEvent.ACTION_UP:
			System.out.println("touch uuuppp!");
			// A horizontal drag of more than 30 px since ACTION_DOWN marks the gesture as a swipe,
			// so the finger-up selects nothing.
			if(ismove){
				return false;
			}
			if (downDate != null) {
				if (isSelectMore) {
					// 如果是多选
					if (!completed) {
						if (downDate.before(selectedStartDate)) {
							selectedEndDate = selectedStartDate;
							selectedStartDate = downDate;
						} else {
							selectedEndDate = downDate;
						}
						completed = true;
						// Unlike keyUp, this path passes the 1-based column and row as x and y,
						// together with a fixed message.
						onItemClickListener.OnItemClick(selectedStartDate,
								selectedEndDate, downDate,getXByIndex(downIndex),
								getYByIndex(downIndex),getQDByIndex(downIndex),"想要一只小狗！");
					} else {
						selectedStartDate = selectedEndDate = downDate;
						completed = false;
					}
				} else {
					// 如果是单选(模式不是多选)
					selectedStartDate = selectedEndDate = downDate;
					onItemClickListener.OnItemClick(selectedStartDate,
							selectedEndDate, downDate,getXByIndex(downIndex),
							getYByIndex(downIndex),getQDByIndex(downIndex),"想要一只小狗！");
				}
				invalidate();
			}
			break;
			case MotionEvent.ACTION_CANCEL:
				break;
			case MotionEvent.ACTION_MOVE:
				// 横向移动超过30视为滑动，不触发点击
				if( (prvx-event.getX())>30||(prvx-event.getX())<-30){
					// Compares the current x with the x saved at ACTION_DOWN, so only the overall
					// horizontal travel counts.
					ismove=true;
				}				
				break;
		}
		return false;
		
	}

	/**
	 * Stores the listener that receives every completed tap.
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/**
	 * Receives each tap. qd is the 0, 1 or 2 status from getQDByIndex. x and y are pixels from
	 * keyUp but the 1-based column and row from onTouch.
	 */
	public interface OnItemClickListener {
		/**
		 * 当选择某一日期时进行回调
		 * 
		 * @param selectedStartDate
		 *            进行范围选择类型的起始日期
		 * @param selectedEndDate
		 *            进行范围选择类型的结束日期
		 * @param downDate
		 *            用户手指摸下时的当前日期
		 */
		void OnItemClick(Date selectedStartDate, Date selectedEndDate,
				Date downDate,float x,float y,int qd,String msg);
	}

	/**
	 * 表面类，定义surface框架的图样及尺寸
	 */
	private class Surface {
		/**
		 * Pixel size fixed by onMeasure; Surface.init derives all cell sizes from it.
		 */
		public int width;
		public int height;
		public float density;
		/**
		 * 每一方格的高度
		 */
		public float cellHeight;
		/**
		 * 每一方格的宽度
		 */
		public float cellWidth;
		/**
		 * 日历整体边框的宽度
		 */
		public float borderWidth;
		/**
		 * 表头文字所在栏的高度
		 */
		public float monthHeight;
		/**
		 * 星期文字所在栏的高度
		 */
		public float weekHeight;

		public int todaybgColor = Color.parseColor("#99fee5e5");
		/**
		 * 当月日期文本颜色
		 */
		private int textColor = Color.parseColor("#555555");
		private int btnColor = Color.parseColor("#666666");
		/**
		 * 边框日期文本颜色
		 */
		private int borderColor = Color.parseColor("#CCCCCC");
		private int borderNumColor = Color.parseColor("#565656");
		private int borderNumColor2 = Color.parseColor("#959494");
		private int[] bgcolors = { Color.parseColor("#22ef6f6e"),
				Color.parseColor("#14ef6f6e"), Color.parseColor("#14f2a33c"),
				Color.parseColor("#14f9df44"), Color.parseColor("#14becb59"),
				Color.parseColor("#1472c098"), Color.parseColor("#1478b6df"),
				Color.parseColor("#149b93c2"), Color.parseColor("#14d87f9f") };

		/**
		 * 边框画笔
		 */
		public Paint borderPaint;
		/**
		 * 表头月份画笔
		 */
		public Paint monthPaint;
		/**
		 * 星期画笔
		 */
		public Paint weekPaint;
		/**
		 * 日期画笔
		 */
		public Paint datePaint;
		/**
		 * 按钮画笔
		 */
		public Paint monthChangeBtnPaint;
		/**
		 * 当前日期所在的格颜色
		 */
		public int todayNumberColor = Color.RED;
		/**
		 * 手指按下的格的背景颜色
		 */
		public int cellDownColor = Color.parseColor("#00CCFFFF");
		/**
		 * 选择状态的背景颜色
		 */
		public int cellSelectedColor = Color.parseColor("#0099CCFF");
		/**
		 * 日历的单元背景画笔
		 */
		public Paint cellBgPaint;
		/**
		 * 用于绘制框架边框
		 */
		public Path boxPath;

		/**
		 * 星期显示的文本
		 */
		public String[] weekText = { "日", "一", "二", "三", "四", "五", "六" };
		private Bitmap[] weekTextbit = new Bitmap[7];

		public void init() {
			for (int i = 0; i < weekTextbit.length; i++) {
				weekTextbit[i] = readBitmap(
						con,
						getResources().getIdentifier("qd_rl_weekti" + i,
								"drawable", con.getPackageName()));
			}
			// With no month bar (monthHeight 0), the header takes 0.6 of 1.3 times a seventh of
			// the height, and six rows share the rest. For example, a height of 693 gives a
			// weekHeight of about 77.2 and a cellHeight of about 102.6.
			float close_height = height / 7f;
			close_height += (close_height * 0.3f);
			monthHeight = 0;
			weekHeight = (float) (close_height * 0.6);
			cellHeight = (height - monthHeight - weekHeight) / 6f;
			cellWidth = width / 7f;

			borderPaint = new Paint();
			borderPaint.setColor(borderColor);
			borderPaint.setStyle(Paint.Style.STROKE);
			// Half a dp, but never under 1 px, so the lines stay visible on low-density screens.
			borderWidth = (float) (0.5 * density);
			borderWidth = borderWidth < 1 ? 1 : borderWidth;
			borderPaint.setStrokeWidth(borderWidth);

			monthPaint = new Paint();
			monthPaint.setColor(textColor);
			monthPaint.setAntiAlias(true);
			float textSize = cellHeight * 0.2f;
			Log.d(TAG, "text size:" + textSize);
			monthPaint.setTextSize(textSize);
			monthPaint.setTypeface(Typeface.DEFAULT_BOLD);


			weekPaint = new Paint();
			weekPaint.setColor(textColor);
			weekPaint.setAntiAlias(true);
			float weektextSize = weekHeight * 0.35f;
			weekPaint.setTextSize(weektextSize);
			weekPaint.setTypeface(Typeface.DEFAULT_BOLD);

			datePaint = new Paint();
			datePaint.setColor(textColor);
			datePaint.setAntiAlias(true);
			float cellTextSize = cellHeight * 0.3f;
			datePaint.setTextSize(cellTextSize);
			datePaint.setTypeface(Typeface.DEFAULT_BOLD);

			boxPath = new Path();
			// Draws seven horizontal lines from the top of the grid to its bottom, then six inner
			// vertical lines. The outer left and right edges are not stroked.
			boxPath.moveTo(0, monthHeight + weekHeight);
			boxPath.rLineTo(width, 0);
			for (int i = 1; i < 7; i++) {
				boxPath.moveTo(0, monthHeight + weekHeight + i * cellHeight);
				boxPath.rLineTo(width, 0);
			}

			// Each vertical line spans the six rows, starting just below the weekday header.
			for (int i = 1; i < 7; i++) {
				boxPath.moveTo(i * cellWidth, monthHeight + weekHeight);
				boxPath.rLineTo(0, cellHeight * 6);
			}

			monthChangeBtnPaint = new Paint();
			monthChangeBtnPaint.setAntiAlias(true);
			monthChangeBtnPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			monthChangeBtnPaint.setColor(btnColor);

			cellBgPaint = new Paint();
			cellBgPaint.setAntiAlias(true);
			cellBgPaint.setStyle(Paint.Style.FILL);
			cellBgPaint.setColor(cellSelectedColor);
		}

	}

}
