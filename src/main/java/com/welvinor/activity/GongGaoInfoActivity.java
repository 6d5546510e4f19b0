/*
 * Shows a web page in a WebView with JavaScript enabled, loading the intent's "url" extra or the
 * default page when that extra is missing or empty, and the back text finishes the activity. Pause
 * and resume are reported to the analytics agent. A separate request path, started from initView,
 * builds a zero-padded date, fetches data with the session id in the URL, shows a progress dialog
 * while the request runs and a toast if it fails.
 */
package com.welvinor.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotix.aqqd.R;
import com.welvinor.base.BaseActivity;
import com.welvinor.util.ProgressDialogUtil;
import com.welvinor.util.QD_User_Data;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GongGaoInfoActivity extends BaseActivity
{
  /**
   * Default page, used both when no url is passed and as the prefix of the request URL in
   * getqiandaolist.
   */
  private String getQDLog = "http://wd.koudai.com/item.html?itemID=1233309036";
  Context con;
  Handler handler;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ggweb);
    this.con = this;
    String url = getIntent().getStringExtra("url");
    System.out.println("url:" + url);
    // fall back to the default page when no url was passed
    if (url == null || "".equalsIgnoreCase(url))
      url = this.getQDLog;
    WebView webView = (WebView)findViewById(R.id.webview);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.loadUrl(url);
    ((TextView)findViewById(R.id.xs_back)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        GongGaoInfoActivity.this.finish();
      }
    });
  }

  public void initView()
  {
    // The month argument is zero-based, so this asks for 2015-03-25.
    getqiandaolist(2015, 2, 25);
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

  private void getqiandaolist(int year, int month, int day)
  {
    FinalHttp finalHttp = new FinalHttp();
    AjaxParams params = new AjaxParams();
    params.put("sessionid", QD_User_Data.getInstance().session_id);
    String years = String.valueOf(year);
    // Adds one to the zero-based month and pads it to two digits, so 2 becomes "03" and 11 becomes
    // "12".
    int i = month + 1;
    String months;
    if (i < 10)
      months = "0" + i;
    else
      months = "" + i;
    String days;
    if (day < 10)
      days = "0" + day;
    else
      days = "" + day;
    System.out.println(years + "-" + months + "-" + days);
    params.put("time", years + "-" + months + "-" + days);
    // The URL is the default page address with the session id and "&page=0" appended; the params
    // map built above is not passed to this call.
    finalHttp.get(this.getQDLog + QD_User_Data.getInstance().session_id + "&page=0", new AjaxCallBack<Object>()
    {
      @Override
      public void onFailure(Throwable throwable, int errorNo, String strMsg)
      {
        super.onFailure(throwable, errorNo, strMsg);
        // Closes the dialog that onStart opened, so it does not stay on screen after a failed
        // request.
        ProgressDialogUtil.dismiss();
        Toast.makeText(GongGaoInfoActivity.this.getParent(), "主人，当前网络好像出问题喽！", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onLoading(long count, long current)
      {
        super.onLoading(count, current);
      }

      @Override
      public void onStart()
      {
        super.onStart();
        ProgressDialogUtil.showProgress(GongGaoInfoActivity.this.getParent(), "正在拉取数据...");
      }

      @Override
      public void onSuccess(Object result)
      {
        super.onSuccess(result);
        System.out.println("ttttt:" + result);
        ProgressDialogUtil.dismiss();
        try
        {
          // Parsing checks that the body is a JSON object with an integer status field; a
          // malformed body or missing field goes to the catch and is printed.
          new JSONObject(result.toString()).getInt("status");
          return;
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
      }
    });
  }
}
