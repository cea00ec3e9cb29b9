/*
 * Handles three broadcast actions: posts a local notification from the extras scheduled by
 * onNotificationShowDelay, starts CustomIxtaRenActivity after this package is replaced, and starts
 * it again when the alarm set by OnApplicationReStart fires. Other actions do nothing.
 */
package com.ixtaren.projectg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        System.out.println("kim NotificationReceiver action: " + action);

        if (action.equals("com.ixtaren.action.ACTION_LOCAL_NOTIFICATION_SEND")) {

            System.out.println("kim onReceive ACTION_LOCAL_NOTIFICATION_SEND .... ");
            // 创建PendingIntent对象，点击通知后要进入的界面
            final PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, CustomIxtaRenActivity.class), 0);

            // A missing id defaults to 0; posting with an id already shown replaces that
            // notification.
            int id = intent.getIntExtra("notificationId", 0);
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("content");

            // Tapping the notification opens CustomIxtaRenActivity and removes it; the same intent
            // also serves as the heads-up full-screen intent.
            Notification notification = new Notification.Builder(context)
                    .setContentTitle(title)             // 通知标题
                    .setContentText(content)        // 通知内容
                    .setSmallIcon(R.drawable.app_icon)        // 通知图标
                    .setContentIntent(pi)
                    .setAutoCancel(true) //点击同时就取消
                    .setDefaults(Notification.DEFAULT_ALL)      // 设置默认的提示音，振动方式，灯光
                    .setFullScreenIntent(pi, true)              //横幅
                    .setWhen(System.currentTimeMillis())        // 发送通知的时间
                    .build();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService( context.NOTIFICATION_SERVICE);
            notificationManager.notify(id, notification);
        }
        else if ( action.equals( "android.intent.action.PACKAGE_REPLACED") )
        {
            System.out.println("kim onReceive ReStart .... ");
            // The data URI has the form "package:name", so its scheme-specific part is the
            // replaced package; only a replacement of this app starts the activity.
            if (context.getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
                Intent activityIntent = new Intent(context, CustomIxtaRenActivity.class);
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(activityIntent);
            }
        }
        else if ( action.equals("com.ixtaren.action.ACTION_APPLIACTION_RESTART")) {

            Intent activityIntent = new Intent(context, CustomIxtaRenActivity.class);
            // NEW_TASK is required because the receiver context is not an activity.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityIntent);
        }
    }
}
