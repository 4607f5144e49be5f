package com.allefen.srv.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.allefen.srv.events.SrvInsightEvent;
import com.allefen.srv.events.SrvInsightIds.ContextIds;
import com.allefen.srv.events.SrvInsightIds.EventIds;
import com.allefen.srv.events.SrvInsightIds.Keys;
import com.allefen.srv.events.SrvInsights;

/**
 * App-scope pushes: the message goes to the notification panel under the app's name, and a
 * "751" event tells the plugins it was received there.
 */
public class NotificationUtil {
    private static final String CHANNEL_ID = "app_scope";

    public static void prepareAppScopeNotification(Context context, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        Notification.Builder builder;
        // Android O and later need a channel; creating the same id again on each push is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The id is the text's hash, so the same message replaces its earlier notification rather
        // than stacking; a null message is hashed as "null".
        manager.notify(String.valueOf(message).hashCode(), builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(appName)
                .setContentText(message)
                .setAutoCancel(true)
                .build());
        // Sent after notify, so the event is only sent once posting the notification has not
        // thrown.
        SrvInsights.send(new SrvInsightEvent(EventIds.NOTIFICATIONPANEL_RECEIVED).set(Keys.CONTEXT_ID, ContextIds.NOTIFICATION_PANEL));
    }
}
