package net.quanevio.notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.allefen.prefs.SharedPrefs;
import com.allefen.sdk.SdkEvents;
import com.allefen.sdk.powerwall.PowerWallActivity;
import com.allefen.sdk.powerwall.PowerWallOptinUtil;
import com.allefen.sdk.powerwall.PowerWallUiUtil;
import com.allefen.sdk.util.AppKeys;
import com.allefen.srv.SrvEvents;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PeelNotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void messagesReachBothPartsAndANewTokenIsReported() throws Exception {
        SrvEvents srv = SrvEvents.start(app);
        SdkEvents sdk = SdkEvents.start(app);
        // Both flags are set before the service starts so that each message opens the
        // PowerWallActivity.
        SharedPrefs.put(PowerWallOptinUtil.POWERWALL_ENABLED, true);
        SharedPrefs.put(AppKeys.AD_PRIME, true);
        PeelNotificationService service = Robolectric.setupService(PeelNotificationService.class);

        // A data-only message.
        service.onMessageReceived(new RemoteMessage.Builder("sender").addData("title", "Hi").build());
        Bundle notification = new Bundle();
        // Built from gcm.n. keys, which RemoteMessage reads as a notification payload.
        notification.putString("gcm.n.e", "1");
        notification.putString("gcm.n.body", "Game tonight");
        service.onMessageReceived(new RemoteMessage(notification));

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, posted.size());
        assertEquals(2, srv.withId("751").size());
        // getNextStartedActivity takes the most recent start first: the notification message's
        // push_message, then the data message's push_data.
        Intent last = shadowOf(app).getNextStartedActivity();
        assertEquals(PowerWallActivity.class.getName(), last.getComponent().getClassName());
        assertEquals("push_message", last.getStringExtra(PowerWallUiUtil.EXTRA_SOURCE));
        assertEquals("push_data", shadowOf(app).getNextStartedActivity().getStringExtra(PowerWallUiUtil.EXTRA_SOURCE));

        service.onNewToken("token-1");
        assertEquals("token-1", sdk.userProperties.get("fcm_token"));
        assertEquals("token-1", sdk.withId("FCM_TOKEN").get(0).getParams().get("fcm_token"));
    }
}
