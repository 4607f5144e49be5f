package com.allefen.sdk;

import android.content.Context;

import com.allefen.sdk.events.InsightEvent;
import com.allefen.sdk.events.Insights;
import com.allefen.sdk.events.InsightsPlugin;
import com.allefen.sdk.util.AppThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

import adnetwork.AdNetwork;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test support: the app's plugin that records what the ads part sends, its start, and waiting. */
public class SdkEvents extends InsightsPlugin {
    /**
     * Thread-safe collections, because send and setUserProperty may run off the test thread while
     * the test reads them. Iteration in withId sees a snapshot.
     */
    public final List<InsightEvent> sent = new CopyOnWriteArrayList<>();
    public final Map<String, String> userProperties = new ConcurrentHashMap<>();

    /**
     * PeelSdk.init with a recording plugin, an ad network that has seen nothing yet and nothing
     * left posted by an earlier test.
     */
    public static SdkEvents start(Context context) throws InterruptedException {
        // Posted work is dropped before the reset, so a leftover task cannot record into the fresh
        // AdNetwork. The plugin is installed before init, so events sent during init are recorded.
        dropPosted();
        AdNetwork.reset();
        SdkEvents events = new SdkEvents();
        Insights.init(events);
        PeelSdk.init(context);
        return events;
    }

    public List<InsightEvent> withId(String eventId) {
        List<InsightEvent> found = new ArrayList<>();
        for (InsightEvent event : sent) {
            if (event.getEventId().equals(eventId)) found.add(event);
        }
        return found;
    }

    /** Runs the main thread and lets the other threads work until the condition holds. */
    public static void until(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the clock, so a condition that already holds passes even
        // with a millis of 0.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Drops what is posted to the non-UI thread and not run yet, such as an ad shown 5 s after a
     * fill: the thread is stopped, and a new one is started on next use.
     */
    public static void dropPosted() throws InterruptedException {
        // The private field is read by name, so renaming it in AppThread breaks this helper.
        ExecutorService nonUi = ReflectionHelpers.getStaticField(AppThread.class, "nonUi");
        if (nonUi != null) {
            nonUi.shutdownNow();
            // shutdownNow interrupts a running task. The assertion fails if the thread has not
            // stopped within 10 s.
            assertTrue(nonUi.awaitTermination(10, TimeUnit.SECONDS));
            ReflectionHelpers.setStaticField(AppThread.class, "nonUi", null);
        }
    }

    /** Waits for what is posted to the non-UI thread so far, then runs the main thread. */
    public static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The latch only proves that earlier work finished if the non-UI thread runs its posts in
        // order.
        AppThread.bgndPost("SdkEvents", "settle", done::countDown);
        // A timeout is not reported, and the main thread runs regardless.
        done.await(10, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
    }

    @Override
    public void send(InsightEvent event) {
        sent.add(event);
    }

    @Override
    public void setUserProperty(String property, String value) {
        userProperties.put(property, value);
    }
}
