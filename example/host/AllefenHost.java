package host;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.allefen.srv.ServiceSDK;
import com.allefen.srv.events.SrvInsightEvent;
import com.allefen.srv.events.SrvInsights;
import com.allefen.srv.events.SrvInsightsPlugin;
import com.allefen.srv.util.AppThread;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import shadows.ShadowAdvertisingIdClient;
import standin.BackendStandIn;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Example host for com.allefen: the app's part. It starts the backend stand-in, hands the service
 * part a plugin that prints each event, calls ServiceSDK.init, drives device events and prints
 * what the start did.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdvertisingIdClient.class)
public class AllefenHost {

    @AfterClass
    public static void stopStandIn() {
        BackendStandIn.on(18081).stop();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the device's part: its Android id
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        BackendStandIn standIn = BackendStandIn.on(18081);
        System.out.println("[allefen] backend stand-in at " + standIn.url());

        SrvInsights.init(new SrvInsightsPlugin() {
            @Override
            public void send(SrvInsightEvent event) {
                System.out.println("[allefen] srv event " + event.getEventId() + " " + event.getParams());
            }

            @Override
            public void setUserProperty(String property, String value) {
                System.out.println("[allefen] srv user property " + property + "=" + value);
            }
        });
        ServiceSDK.init(app);
        System.out.println("[allefen] ServiceSDK.init: enabled=" + ServiceSDK.enabled());

        System.out.println("[allefen] device: power connected");
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(getMainLooper()).idle();
        srvBackgroundDone();
    }

    /** Waits for the service part's background thread to finish what was posted to it. */
    private static void srvBackgroundDone() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AppThread.bgndPost("AllefenHost", "barrier", done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }
}
