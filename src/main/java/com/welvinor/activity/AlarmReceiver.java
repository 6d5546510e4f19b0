/*
 * Turns an alarm broadcast into a status-bar reminder, and the integer extra "time" picks the
 * kind: a check-in reminder for 0 or a missing extra, a story-sharing reminder for anything else.
 * onReceive logs an analytics event for the kind, keeps the kind in a field, then builds and posts
 * an ongoing notification whose tap opens LoginPage.
 */
package com.welvinor.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.talrotix.aqqd.R;
import com.vellero.LoginPage;
import com.umeng.analytics.MobclickAgent;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Set in onReceive before createRecordingNotification reads it to choose the texts.
     */
    int time;

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("on time!!!");
        // A missing extra reads as 0, so such an alarm logs "tixing1" and shows the check-in
        // texts; time=1 logs "tixing2".
        time = intent.getIntExtra("time", 0);
        if (time == 0) {
            MobclickAgent.onEvent(context, "tixing1");
        } else {
            MobclickAgent.onEvent(context, "tixing2");
        }
        createRecordingNotification(context);
    }

    private NotificationManager notificationManager = null;
    private Notification notification = null;
    private RemoteViews contentView = null;

    /**
     * Uses the deprecated Notification constructor and public fields, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private void createRecordingNotification(Context con) {
        notificationManager = (NotificationManager) con
                .getSystemService(Context.NOTIFICATION_SERVICE);
        long when = System.currentTimeMillis();
        if (time == 0) {
            notification = new Notification(R.drawable.ic_launcher, "是时候去给Ta签到了",
                    when);
            // Assignment replaces any other flags with ongoing alone, so the user can't swipe the
            // reminder away; it stays until replaced or cancelled.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            // 定义通知视图类
            contentView = new RemoteViews(con.getPackageName(),
                    R.layout.notity_view);
            // 布局设置
            contentView.setImageViewResource(R.id.notify_image,
                    R.drawable.ic_launcher);
            contentView.setTextViewText(R.id.notify_name, "是时候去给Ta签到了");
            contentView
                    .setTextViewText(R.id.notify_time, "我在过马路，你人在哪里？有没有在想我？");
        } else {
            notification = new Notification(R.drawable.ic_launcher, "给Ta说说今天的故事",
                    when);
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            // 定义通知视图类
            contentView = new RemoteViews(con.getPackageName(),
                    R.layout.notity_view);
            // 布局设置
            contentView.setImageViewResource(R.id.notify_image,
                    R.drawable.ic_launcher);
            contentView.setTextViewText(R.id.notify_name, "给Ta说说今天的故事");
            contentView.setTextViewText(R.id.notify_time,
                    "幸福、快乐、悲伤，与Ta一起分享！这才是一个家！");
        }
        // The custom layout shows the launcher icon, a title line and a second line of text.
        notification.contentView = contentView;
        Intent notificationIntent = new Intent(con, LoginPage.class);
        // SINGLE_TOP reuses LoginPage when it is already on top instead of stacking a second copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras each time.
        PendingIntent contentItent = PendingIntent.getActivity(con, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The reminder is posted with id 0, so each alarm replaces the previous one of either kind
        // rather than adding another.
        notification.contentIntent = contentItent;
        // 在通知栏上显示通知
        notificationManager.notify(0, notification);
    }
}
