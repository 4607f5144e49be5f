package com.allefen.srv;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.allefen.srv.events.SrvInsightEvent;
import com.allefen.srv.events.SrvInsights;
import com.allefen.srv.events.SrvInsightsPlugin;
import com.allefen.srv.util.AppThread;
import com.allefen.srv.util.UserCountry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Test support: the app's plugin that records what the service part sends, and its start. */
public class SrvEvents extends SrvInsightsPlugin {
    /**
     * Thread-safe collections, because send and setUserProperty may be called from the background
     * thread while the test reads them.
     */
    public final List<SrvInsightEvent> sent = new CopyOnWriteArrayList<>();
    public final Map<String, String> userProperties = new ConcurrentHashMap<>();

    /** ServiceSDK.init with a recording plugin; the country is read anew from the device. */
    public static SrvEvents start(Context context) throws ReflectiveOperationException {
        // Clears the cached country code so each start reads the SIM country again; otherwise the
        // first country found would carry over.
        Field country = UserCountry.class.getDeclaredField("deviceCountryCode");
        country.setAccessible(true);
        country.set(null, null);
        SrvEvents events = new SrvEvents();
        // The plugin is registered before init so that events sent during init are recorded too.
        SrvInsights.init(events);
        ServiceSDK.init(context);
        return events;
    }

    /** Starts on a device whose SIM is of the given country. */
    public static SrvEvents startIn(Context context, String simCountry) throws ReflectiveOperationException {
        // The SIM country must be set before start, because start reads it.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(simCountry);
        return start(context);
    }

    /**
     * Returns a new list of matching events in the order they were sent.
     */
    public List<SrvInsightEvent> withId(String eventId) {
        List<SrvInsightEvent> found = new ArrayList<>();
        for (SrvInsightEvent event : sent) {
            if (event.getEventId().equals(eventId)) found.add(event);
        }
        return found;
    }

    /** Runs what is due on the main thread, then waits for the background thread. */
    public static void settle() throws InterruptedException {
        // Runs the pending main-thread work first, because it may post to the background thread.
        shadowOf(getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        // The latch opens when the background thread reaches this post. The wait gives up silently
        // after 10 s.
        AppThread.bgndPost("SrvEvents", "settle", done::countDown);
        done.await(10, TimeUnit.SECONDS);
        // Idles the main thread again for anything the background work posted back.
        shadowOf(getMainLooper()).idle();
    }

    @Override
    public void send(SrvInsightEvent event) {
        sent.add(event);
    }

    @Override
    public void setUserProperty(String property, String value) {
        userProperties.put(property, value);
    }
}
