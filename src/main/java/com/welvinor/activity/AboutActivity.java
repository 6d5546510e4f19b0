/*
 * Runs a settings screen whose main panel and three subpanels (about, help web page, feedback
 * form) all live in one layout; panels are swapped by hiding one view and sliding another in. The
 * field view_resource names the visible panel, only setView and backView change it after init, and
 * touch input is dropped while a slide animation plays. Other buttons toggle a stored
 * daily-reminder flag, hide or restore a component through the package manager, send feedback, and
 * unbind or log out through confirm dialogs. Unbind and logout clear the push alias, hand a result
 * code to the caller and finish the activity.
 */
package com.welvinor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrotix.aqqd.R;
import com.welvinor.util.ProgressDialogUtil;
import com.welvinor.util.QD_User_Data;
import com.welvinor.util.ToastUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends Activity {
    /**
     * ID of the panel now visible; init sets it to the main panel, and setView, backView and
     * onKeyDown all decide from it.
     */
    private int view_resource;
    /**
     * Layout IDs of the four panels; view_resource always holds one of these.
     */
    private final int about_me_view = R.id.about_meview;
    private final int about_main_view = R.id.about_mainview;
    private final int help_view = R.id.help_view;
    private final int retalk_view = R.id.retalk_view;
    /**
     * Loaded in init; the left pair is used when moving into a subpanel, the right pair when going
     * back to the main panel.
     */
    private Animation leftin;
    private Animation leftout;
    private Animation rightin;
    private Animation rightout;
    /**
     * Cached copy of the "day_notity" preference: 0 makes the reminder label read on, 1 makes it
     * read off.
     */
    private int day_notity=0;

    /**
     * Cleared when any slide animation starts and set again when one ends, so dispatchTouchEvent
     * can ignore taps mid-transition.
     */
    private boolean cantouch = true;

    /**
     * 获取动画监听器
     */
    private Animation.AnimationListener anlistener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation arg0) {
            cantouch = false;
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {

        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            cantouch = true;
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false drops the event before the window or onTouchEvent can see it.
        if (!cantouch) {
            return false;
        }
        // Otherwise dispatch as a plain activity would: the view tree gets first chance, and
        // onTouchEvent only sees events no view consumed.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    private void setView(int new_resource) {
        // Asking for the panel already shown does nothing. Example: from the main panel,
        // setView(help_view) hides the main view with disappear_to_left, shows help with
        // appear_to_left and records help_view as current.
        if (new_resource != view_resource) {
            View oldview = findViewById(view_resource);
            View newview = findViewById(new_resource);
            oldview.setVisibility(View.GONE);
            oldview.startAnimation(leftout);
            newview.setVisibility(View.VISIBLE);
            newview.startAnimation(leftin);
            view_resource = new_resource;
        }
    }

    /**
     * Mirror of setView with the right-hand animations, used to return to the main panel; both IDs
     * must exist in this layout, since findViewById returns null otherwise.
     */
    private void backView(int back_resource) {
        if (back_resource != view_resource) {
            View oldview = findViewById(view_resource);
            View newview = findViewById(back_resource);
            oldview.setVisibility(View.GONE);
            oldview.startAnimation(rightout);
            newview.setVisibility(View.VISIBLE);
            newview.startAnimation(rightin);
            view_resource = back_resource;
        }
    }

    /**
     * Result codes given to the caller through setResult: 7 after logout, 8 after a successful
     * unbind.
     */
    public static final int EXITAPP = 7;
    public static final int EXITBINDAPP = 8;
    Context con;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_about_layout);//布局文件
        // Kept for the request callbacks and dialogs, which show toasts and progress with this
        // context.
        con=AboutActivity.this;
        init();
    }

    public void init() {
        // Preference file named by the shared user-data singleton; only the daily-reminder toggle
        // reads and writes it here.
        final SharedPreferences sp = getSharedPreferences(QD_User_Data.getInstance().CONFIG, MODE_PRIVATE);
        // The main panel must be the one visible at start, because the first setView hides
        // whatever this field names.
        view_resource = about_main_view;
        leftin = AnimationUtils.loadAnimation(AboutActivity.this,
                R.anim.appear_to_left);
        leftout = AnimationUtils.loadAnimation(AboutActivity.this,
                R.anim.disappear_to_left);
        rightin = AnimationUtils.loadAnimation(AboutActivity.this,
                R.anim.appear_to_right);
        rightout = AnimationUtils.loadAnimation(AboutActivity.this,
                R.anim.disappear_to_right);
        // The same listener on every animation means any panel switch blocks touches until an
        // animation ends.
        leftin.setAnimationListener(anlistener);
        leftout.setAnimationListener(anlistener);
        rightin.setAnimationListener(anlistener);
        rightout.setAnimationListener(anlistener);

        TextView about_back = (TextView) findViewById(R.id.about_back);
        about_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AboutActivity.this.finish();
            }
        });
       TextView help_but = (TextView) findViewById(R.id.about_helpbut);
       help_but.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            setView(help_view);
            // Each tap switches to the help panel, turns on JavaScript and loads the help URL
            // again from the user-data singleton, so the page is fetched anew every time.
            WebView webView=(WebView) findViewById(R.id.webview);
            webView.getSettings().setJavaScriptEnabled(true); 
           
            webView.loadUrl(QD_User_Data.getInstance().helpUrl);
        }
    });
        TextView about_but = (TextView) findViewById(R.id.about_aboutbut);
        about_but.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setView(about_me_view);
            }
        });
         TextView retalk_but = (TextView) findViewById(R.id.about_retalkbut);
         retalk_but.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            setView(retalk_view);
        }
    });
        // Unbind and logout both go through a confirm dialog before anything is sent or cleared.
        TextView nobind_app = (TextView) findViewById(R.id.nobind_app);
        nobind_app.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ShowNoBindDialog();
            }
        });
        TextView exit_user = (TextView) findViewById(R.id.exit_user);
        exit_user.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ShowExitDialog();
            }
        });
        final TextView day_btn = (TextView) findViewById(R.id.day_btn);
        
        // A missing key reads as 0, which the label shows as on.
        day_notity=sp.getInt("day_notity", 0);
        if(day_notity==0){
            day_btn.setText("每日提醒      开");
        }
        else{
            day_btn.setText("每日提醒      关");
        }
        day_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Flag, label and stored value change together; commit writes synchronously, then
                // the shared user-data handler gets message 2 when the label turns to off and
                // message 1 when it turns to on.
                if(day_notity==0){
                 day_btn.setText("每日提醒      关");
                 day_notity=1;
                 sp.edit().putInt("day_notity", 1).commit();
                 QD_User_Data.getInstance().handler.sendEmptyMessage(2);
                }
                else{
                    day_btn.setText("每日提醒      开");
                    day_notity=0;
                    sp.edit().putInt("day_notity", 0).commit();
                    QD_User_Data.getInstance().handler.sendEmptyMessage(1);
                }
            }
        });
       
        // Wires the back buttons of the three subpanels, all of which lead to the main panel, plus
        // the feedback send button.
        initaboutme();
        inithelp();
        initretalk();
    }

    private void initaboutme() {
        TextView comein_home = (TextView) findViewById(R.id.aboutme_back);
        comein_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                backView(about_main_view);
            }
        });
    }

    private void inithelp() {
        TextView comein_home = (TextView) findViewById(R.id.help_back);
        comein_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                backView(about_main_view);
            }
        });
    }

    private void initretalk() {
        TextView comein_home = (TextView) findViewById(R.id.retalk_back);
        comein_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                backView(about_main_view);
            }
        });
        TextView comein_login = (TextView) findViewById(R.id.retalk_send);
        comein_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Sends the feedback form; the panel stays open until the server answers with
                // status 1.
                sendcontent();
            }
        });

    }

 
    private void sendcontent() {
        // Posts the feedback text as "count", the contact number as "tel" and the user id as
        // "uid", exactly as typed, even when empty.
        FinalHttp fh=new FinalHttp();
        AjaxParams params=new AjaxParams();
        params.put("uid",QD_User_Data.getInstance().uuid);
        params.put("count",((EditText)(findViewById(R.id.retalk_con))).getText().toString());
        params.put("tel", ((EditText)(findViewById(R.id.retalk_num))).getText().toString());
        fh.post("http://api.example/index.php?m=qiandao&a=feedback", params,
                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        ProgressDialogUtil.dismiss();
                        System.out.println(t.toString());
                        try {
                            // The reply must be JSON: status 1 returns to the main panel with a
                            // thank-you toast, any other status shows the server's "info" text or
                            // a default retry message, and unparsable text shows that default
                            // message.
                            JSONObject aj=new JSONObject(t.toString());
                            if(aj.optInt("status", 0)==1){
                                backView(about_main_view);
                                Toast.makeText(con, "反馈成功，感谢您对爱签的支持！", Toast.LENGTH_SHORT).show();
                            }
                            else{
                                Toast.makeText(con, aj.optString("info","反馈出问题啦！ 请稍后重试！"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(con, "反馈出问题啦！ 请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                            String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        Toast.makeText(con, "网络请求失败", Toast.LENGTH_SHORT).show();
                        ProgressDialogUtil.dismiss();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        ProgressDialogUtil.showProgress(con, "请求中");
                    }
                });
    }
    //解绑应用
    private void nobind() {
        // Unbind request keyed only by the session id; the calling dialog is already closed, so
        // all outcomes are reported as toasts.
        FinalHttp fh=new FinalHttp();
        AjaxParams params=new AjaxParams();
        params.put("sessionid", QD_User_Data.getInstance().session_id);
        fh.post("http://api.example/index.php?m=qiandao&a=unlockBinding", params,
                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        ProgressDialogUtil.dismiss();
                        System.out.println(t.toString());
                        try {
                            JSONObject aj=new JSONObject(t.toString());
                            // The server's "info" text is shown whatever the status; only status 1
                            // goes on to clear the alias "qduser" plus the user id, return
                            // EXITBINDAPP and close.
                            Toast.makeText(con, aj.optString("info","解绑出问题啦！ 请稍后重试！"), Toast.LENGTH_SHORT).show();
                            if(aj.optInt("status", 0)==1){
                                MiPushClient.unsetAlias(AboutActivity.this,"qduser"+QD_User_Data.getInstance().user_id,null);
                                setResult(EXITBINDAPP);
                                AboutActivity.this.finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(con, "解绑出问题啦！ 请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                            String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        Toast.makeText(con, "网络请求失败", Toast.LENGTH_SHORT).show();
                        ProgressDialogUtil.dismiss();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        ProgressDialogUtil.showProgress(con, "请求中");
                    }
                });
    }

    /**
     * 按键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on a subpanel slides to the main panel and skips super, so the default back
        // handling never starts and the activity stays open; on the main panel, back and every
        // other key get the default handling, which closes the activity on back.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && about_main_view != view_resource) {
            backView(about_main_view);
            flag = false;
        } else {
             flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    PackageManager packageManager; 
    ComponentName componentName; 
    /** 
     * 在onResume方法里面设置 
     * @see android.app.Activity#onResume() 
    */ 
    @Override 
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume so the label follows the current enabled state of the
        // NFCActivity component.
        final TextView display_app = (TextView) findViewById(R.id.display_app);

        //1.获取所设置组件的PackageManager对象 
                packageManager = getPackageManager(); 
                //2.获取ComponentName对象 
                componentName = new ComponentName(AboutActivity.this, 
                                NFCActivity.class); 
                //3.调用PackageManager对象的getComponentEnabledSetting方法获取组件的当前状态 
                int res = packageManager.getComponentEnabledSetting(componentName); 

                // DEFAULT and ENABLED both count as not hidden; any other state is shown as
                // hidden.
                if (res == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                 || res == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                 display_app.setText("隐藏应用        未隐藏");
                }
                else {
                 display_app.setText("隐藏应用        已隐藏");
                }

        // Registered again on each resume, replacing the earlier listener; the click reads the
        // state afresh instead of trusting the label.
        display_app.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //获取组件当前状态  
                int res = packageManager.getComponentEnabledSetting(componentName); 
                if (res == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                 || res == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                 // 图标显示状态，询问是否要隐藏 
                 System.out.println("图标是显示状态!");
            // Shown before its content is set, because the dialog installs its own content when
            // shown and would replace an earlier setContentView. All dialogs here share this
            // layout: the no button is hidden, yes confirms and the close image only dismisses.
            AlertDialog dlg = new AlertDialog.Builder(
                    AboutActivity.this).create();
            dlg.show();
            Window window = dlg.getWindow();
            window.setContentView(R.layout.dialog_displayapp);
            TextView title = (TextView) window.findViewById(R.id.yq_title_tv);
            title.setText("隐藏图标后，手机桌面上将不会显示《爱情签到》图标，需要用极爱魔戒才能打开应用，你确定要隐藏吗？");
            final TextView ok = (TextView) window.findViewById(R.id.yes_btn);
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Confirming changes no component state here; it opens RingWritePage3 instead.
                    Intent intent = new Intent(AboutActivity.this,RingWritePage3.class);
                    startActivity(intent);
                    dlg.dismiss();
                }
            });
            ok.setVisibility(View.VISIBLE);
            final TextView no = (TextView) window.findViewById(R.id.no_btn);
            no.setVisibility(View.GONE);
            ImageView close = (ImageView) window.findViewById(R.id.close_btn);
            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }

            });

            } else { 
             // 图标隐藏状态，询问是否要显示 
             System.out.println("图标是隐藏状态!");
            AlertDialog dlg = new AlertDialog.Builder(
                    AboutActivity.this).create();
            dlg.show();
            Window window = dlg.getWindow();
            window.setContentView(R.layout.dialog_displayapp);
            TextView title = (TextView) window.findViewById(R.id.yq_title_tv);
            title.setText("取消隐藏《爱情签到》图标，你确定这样做吗？");
            final TextView ok = (TextView) window.findViewById(R.id.yes_btn);
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Label updated at once; the state goes back to DEFAULT, which counts as not
                    // hidden, and DONT_KILL_APP keeps this process alive through the change.
                    display_app.setText("隐藏应用        未隐藏");
                    // 设置显示的状态 
                    packageManager.setComponentEnabledSetting(componentName, 
                                        PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 
                                        PackageManager.DONT_KILL_APP); 
                      // The toast is posted through this activity's handler, so it runs on the
                      // main thread after the click handler returns.
                      handler.post(new Runnable() {
                          
                          @Override
                          public void run() {
                       ToastUtil.show(con,"《爱情签到》图标将会在10秒后显示！");
                          }
                      });
                    dlg.dismiss();
                }
            });
            ok.setVisibility(View.VISIBLE);
            final TextView no = (TextView) window.findViewById(R.id.no_btn);
            no.setVisibility(View.GONE);
            ImageView close = (ImageView) window.findViewById(R.id.close_btn);
            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }

            });
            } 
            }
        });
    }

    @Override 
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private final int getsendrsp = 101;
    /**
     * Created while the activity is built, so runnables posted to it run on that thread, the main
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };
    /**
     * Confirming clears the push alias for "qduser" plus the user id, returns EXITAPP to the
     * caller and finishes before dismissing the dialog.
     */
    public void ShowExitDialog() {
        AlertDialog dlg = new AlertDialog.Builder(
                AboutActivity.this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_displayapp);
        TextView title = (TextView) window.findViewById(R.id.yq_title_tv);
        title.setText("退出后，你将无法接收到另一伴的任何信息，确定还要退出吗？");
        final TextView ok = (TextView) window.findViewById(R.id.yes_btn);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MiPushClient.unsetAlias(AboutActivity.this,"qduser"+QD_User_Data.getInstance().user_id,null);
                setResult(EXITAPP);
                AboutActivity.this.finish();
                dlg.dismiss();
            }
        });
        ok.setVisibility(View.VISIBLE);
        final TextView no = (TextView) window.findViewById(R.id.no_btn);
        no.setVisibility(View.GONE);
        ImageView close = (ImageView) window.findViewById(R.id.close_btn);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }

        });
    }
    /**
     * Confirming starts the unbind request and closes the dialog at once; the result arrives later
     * as toasts and, on success, finishes the activity.
     */
    public void ShowNoBindDialog() {
        AlertDialog dlg = new AlertDialog.Builder(
                AboutActivity.this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_displayapp);
        TextView title = (TextView) window.findViewById(R.id.yq_title_tv);
        title.setText("确定要解绑你们的关系吗？解绑后将清空你们的所有信息，确定吗？");
        final TextView ok = (TextView) window.findViewById(R.id.yes_btn);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nobind();
                dlg.dismiss();
            }
        });
        ok.setVisibility(View.VISIBLE);
        final TextView no = (TextView) window.findViewById(R.id.no_btn);
        no.setVisibility(View.GONE);
        ImageView close = (ImageView) window.findViewById(R.id.close_btn);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }

        });
    }
}
