/*
 * Shows earlier kiss marks and lets the user add new ones by touching a target area with two to
 * four fingers. Saved marks arrive as a JSON "points" array in ten-thousandths of the screen size
 * and are scaled to pixels and drawn. A touch whose adjusted midpoint falls inside the target
 * rectangle adds a mark after 100 ms and stores it in mykisslist with scaled coordinates. Each
 * loaded mark within 100 px sends message 3 to Main_ChatPage's handler. The kiss button returns
 * the new marks as JSON with result code kisscode and closes.
 */
package com.welvinor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrotix.aqqd.R;
import com.welvinor.base.BaseActivity;
import com.welvinor.bean.KissPoint;
import com.welvinor.util.JSONHelper;
import com.welvinor.util.QD_User_Data;
import com.welvinor.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class KissPage extends BaseActivity
{
  RelativeLayout allkissbg;

  /**
   * The annotation names back(View) as the click handler for the close button.
   */
  @ViewInject(click="back", id=R.id.close_btn)
  ImageView back;
  Context con;
  Handler handler;
  /**
   * Screen size taken in onCreate and used to convert between pixels and ten-thousandths in both
   * directions.
   */
  public int height;
  /**
   * Set while a mark is being placed, so the many move events of one gesture add only one mark;
   * cleared 500 ms after the mark appears.
   */
  boolean isshow = false;
  ImageView kiss_qy;
  /**
   * Marks loaded from the intent, used only for the nearness check.
   */
  List<KissPoint> kisslist = new ArrayList<KissPoint>();
  /**
   * Marks added on this screen; only these are returned by the kiss button.
   */
  List<KissPoint> mykisslist = new ArrayList<KissPoint>();
  Rect quyu;
  View view1;
  View view2;
  public int width;
  int x00;
  int x11;
  int y00;
  int y11;
  /**
   * Defaults to true and is replaced by the intent extra at the end of onCreate.
   */
  boolean iscankiss = true;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The feature must be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.kiss_layout);
    this.con = this;
    WindowManager windowManager = (WindowManager)this.con.getSystemService(Context.WINDOW_SERVICE);
    this.width = windowManager.getDefaultDisplay().getWidth();
    this.height = windowManager.getDefaultDisplay().getHeight();
    this.kiss_qy = ((ImageView)findViewById(R.id.kissqy));
    this.handler = new Handler();
    this.allkissbg = ((RelativeLayout)findViewById(R.id.allkillbg));
    ((ImageView)findViewById(R.id.kiss_btn)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (KissPage.this.mykisslist.size() > 0)
        {
          // Only the new marks are serialized, with their ten-thousandth positions, so the caller
          // can store them the same way they were passed in.
          String points = JSONHelper.toJSON(KissPage.this.mykisslist);
          Intent intent = new Intent();
          intent.putExtra("points", points);
          KissPage.this.setResult(QD_User_Data.getInstance().kisscode, intent);
          ToastUtil.show(KissPage.this.con, "亲吻成功！");
          KissPage.this.killme();
        }
        else
        {
          ToastUtil.show(KissPage.this.con, "你还没有亲吻Ta！");
        }
      }
    });
    String json = getIntent().getStringExtra("points");
    System.out.println("json:" + json);
    // "".equalsIgnoreCase(null) is false, so a null extra passes the first test and is stopped by
    // the second.
    if ((!"".equalsIgnoreCase(json)) && (json != null))
    {
      try
      {
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++)
        {
          JSONObject pointJson = jsonArray.getJSONObject(i);
          KissPoint kissPoint = new KissPoint();
          // Positions are read as strings and parsed to floats.
          kissPoint.setPx(Float.parseFloat(pointJson.getString("px")));
          kissPoint.setPy(Float.parseFloat(pointJson.getString("py")));
          // stored positions are in ten-thousandths of the screen size
          kissPoint.setKx((int)(kissPoint.getPx() * this.width / 10000.0F));
          // For example, px 5000 on a 1080-pixel-wide screen gives kx 540.
          kissPoint.setKy((int)(kissPoint.getPy() * this.height / 10000.0F));
          this.kisslist.add(kissPoint);
          ImageView imageView = new ImageView(this.con);
          RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
          layoutParams.setMargins(kissPoint.getKx(), kissPoint.getKy(), 0, 0);
          imageView.setLayoutParams(layoutParams);
          imageView.setImageResource(R.drawable.kiss_bg);
          this.allkissbg.addView(imageView);
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    this.iscankiss = getIntent().getBooleanExtra("iscankiss", true);
  }

  @Override
  public void onPause()
  {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    int pointCount = event.getPointerCount();
    // Only the first two pointers are used, even when three or four are down.
    if ((pointCount >= 2) && (pointCount <= 4) && (!this.isshow) && (this.iscankiss))
    {
      int x0 = (int)event.getX(0);
      int y0 = (int)event.getY(0);
      int x1 = (int)event.getX(1);
      int y1 = (int)event.getY(1);
      // Orders the two x values and then the two y values so that x00 and y00 hold the larger ones
      // and the halving below gives the midpoint.
      if (x0 > x1)
      {
        this.x00 = x0;
        this.x11 = x1;
      }
      else
      {
        this.x00 = x1;
        this.x11 = x0;
      }
      if (y0 > y1)
      {
        this.y00 = y0;
        this.y11 = y1;
      }
      else
      {
        this.y00 = y1;
        this.y11 = y0;
      }
      // midpoint of the first two touches, shifted by a fixed offset
      final int left = this.x11 + (this.x00 - this.x11) / 2 - 100;
      // For touches at (300, 800) and (500, 1000): left = 300 + 100 - 100 = 300, top = 800 + 100 -
      // 44 = 856.
      final int top = this.y11 + (this.y00 - this.y11) / 2 - 44;
      RelativeLayout.LayoutParams areaParams = (RelativeLayout.LayoutParams)this.kiss_qy.getLayoutParams();
      // The rectangle is the view's own area, offset by its left and top margins.
      this.quyu = new Rect(areaParams.leftMargin, areaParams.topMargin, areaParams.leftMargin + this.kiss_qy.getWidth(), areaParams.topMargin + this.kiss_qy.getHeight());
      System.out.println("top:" + areaParams.topMargin);
      // Rect.contains counts the left and top edges as inside but not the right and bottom ones,
      // and the test relies on the target view being placed by its margins.
      if (this.quyu.contains(left, top))
      {
        // The lock is set before posting, so touches during the 100 ms delay are ignored.
        this.isshow = true;
        this.handler.postDelayed(new Runnable()
        {
          @Override
          public void run()
          {
            ImageView imageView = new ImageView(KissPage.this.con);
            RelativeLayout.LayoutParams kissParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            KissPoint kissPoint = new KissPoint();
            kissPoint.setKx(left);
            kissPoint.setKy(top);
            // Integer division truncates: left 300 on a 1080-pixel-wide screen gives 3000000 /
            // 1080 = 2777.
            kissPoint.setPx(10000 * left / KissPage.this.width);
            kissPoint.setPy(10000 * top / KissPage.this.height);
            KissPage.this.mykisslist.add(kissPoint);
            kissParams.setMargins(left, top, 0, 0);
            imageView.setLayoutParams(kissParams);
            imageView.setImageResource(R.drawable.kiss_bg);
            KissPage.this.allkissbg.addView(imageView);
            Iterator<KissPoint> iterator = KissPage.this.kisslist.iterator();
            while (true)
            {
              if (iterator.hasNext())
              {
                KissPoint otherPoint = iterator.next();
                // Distances are measured only against the loaded marks, not against marks added on
                // this screen.
                int dis = KissPage.this.getDisPoints(otherPoint.getKx(), otherPoint.getKy(), kissPoint.getKx(), kissPoint.getKy());
                System.out.println("dis:" + dis);
                // One message goes out for each loaded mark that is near, so several close marks
                // send several messages.
                if (dis < 100)
                  Main_ChatPage.handler.sendEmptyMessage(3);
              }
              else
              {
                KissPage.this.handler.postDelayed(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    KissPage.this.isshow = false;
                  }
                }
                , 500L);
                return;
              }
            }
          }
        }
        , 100L);
      }
    }
    // Returning true consumes every touch event, including those that add no mark.
    return true;
  }

  private void kissover()
  {
  }

  public void killme()
  {
    finish();
  }

  public void back(View view)
  {
    finish();
  }

  public int getDisPoints(int sx, int sy, int dx, int dy)
  {
    // Straight-line distance truncated to an int: from (0, 0) to (60, 80) it is 100, which does
    // not pass the dis < 100 test.
    return (int)Math.sqrt(Math.abs((sx - dx) * (sx - dx) + (sy - dy) * (sy - dy)));
  }
}
