/*
 * Receives Firebase Cloud Messaging callbacks and hands each incoming message to two handlers in
 * turn: first the events SDK's NotificationUtil, then the service SDK's NotificationUtil. A single
 * message can therefore be processed by both SDKs. Token refreshes are recorded through Insights.
 */
package net.quanevio.notification;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.allefen.sdk.events.InsightEvent;
import com.allefen.sdk.events.Insights;
import com.allefen.sdk.notifications.NotificationUtil;
import com.allefen.srv.util.Json;

import java.util.Map;

/*
    FirebaseMessagingService class is the one responsible for receiving messages from FCM via onMessageReceived(), handling as needed.
 */

public class PeelNotificationService extends FirebaseMessagingService {

    private static final String LOG_TAG = PeelNotificationService.class.getName();

    /**
     * * * * Handle incoming messages * * * *
     */

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(LOG_TAG, "From: " + remoteMessage.getFrom());

        // Drop in here if Peel SDK's your thing:
        handlePowerwallSdk(remoteMessage);

        // Drop in here if Peel SRV SDK's your thing:
        handleServiceSdkNotification(remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        Log.d(LOG_TAG, "Refreshed token: " + token);
        // The new token is stored both as a user property and in a one-off FCM_TOKEN event.
        Insights.setUserProperty("fcm_token", token);
        Insights.send(new InsightEvent("FCM_TOKEN").set("fcm_token", token));
    }

    /**
     * The data map and the notification body are checked separately, so a message carrying both
     * triggers both calls. Any exception is logged and swallowed, which lets
     * handleServiceSdkNotification still run afterwards.
     */
    private static void handlePowerwallSdk(RemoteMessage remoteMessage) {
        try {
            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                Map<String, String> payLoad = remoteMessage.getData();
                Log.d(LOG_TAG, "Message data payload: " + payLoad);
                NotificationUtil.processDataNotification(payLoad);
            }

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                String notificationMessage = remoteMessage.getNotification().getBody();
                Log.d(LOG_TAG, "Message Notification Body: " + notificationMessage);
                NotificationUtil.processMessageNotification(notificationMessage);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "handlePowerwallSdk() got exception:", e);
        }
    }

    /**
     * Unlike the events SDK, this SDK's method takes the Service as a Context and receives data as
     * a JSON string rather than a map.
     */
    private void handleServiceSdkNotification(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0) {
            try {
                // The string-to-string map is serialized with Gson, e.g. {title=Hi} becomes
                // {"title":"Hi"}.
                String payLoad = Json.gson().toJson(remoteMessage.getData());
                com.allefen.srv.notification.NotificationUtil.prepareAppScopeNotification(this, payLoad);
            } catch (Exception e) {
                Log.e(LOG_TAG, "handleServiceSdkNotification", e);
            }
        }
        // This call sits outside the try block, so an exception thrown here propagates out of
        // onMessageReceived.
        if (remoteMessage.getNotification() != null) {
            com.allefen.srv.notification.NotificationUtil.prepareAppScopeNotification(this, remoteMessage.getNotification().getBody());
        }
    }
}
