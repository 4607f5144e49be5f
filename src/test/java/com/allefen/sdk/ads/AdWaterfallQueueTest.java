package com.allefen.sdk.ads;

import com.allefen.sdk.AdUtil;
import com.allefen.sdk.SdkEvents;
import com.allefen.srv.util.Json;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AdWaterfallQueueTest {

    @Before
    public void start() throws InterruptedException {
        SdkEvents.start(RuntimeEnvironment.getApplication());
    }

    /** Providers listed from the highest priority number down, one placement each. */
    private static AdWaterfallQueue queue(String searchType, int maxAdRetryCount, int providers) {
        Object[] listed = new Object[providers * 5];
        for (int i = 0; i < providers; i++) {
            int priority = providers - i;
            System.arraycopy(new Object[]{"adex-" + priority, priority, "placement-" + priority, 1.0, 3600}, 0, listed, i * 5, 5);
        }
        String json = AdManagerInterstitialTest.waterfall(searchType, maxAdRetryCount, 1, listed);
        return new AdWaterfallQueue(Json.gson().fromJson(json, AdWaterfall.class), "guid", 0, 0);
    }

    @Test
    public void aLinearWaterfallGoesByPriorityUntilAFill() {
        AdWaterfallQueue queue = queue("Linear", 0, 3);
        // A linear queue starts at the lowest priority number whatever the listing order.
        assertEquals(1, queue.getCurrentAdProvider().getPriority());
        assertEquals(2, queue.getNextAdProvider(false, null).getPriority());
        assertEquals(3, queue.getNextAdProvider(false, null).getPriority());
        assertNull(queue.getNextAdProvider(false, null));

        queue = queue("Linear", 0, 3);
        // A fill on the first provider ends a linear waterfall.
        assertNull(queue.getNextAdProvider(true, null));
    }

    @Test
    public void aBinaryWaterfallHalvesTowardsHigherPriorityAfterAFill() {
        // Five providers give a first pick of priority 3. A fill narrows to 1..2 and picks 1, and
        // a no-fill there moves to 2, which leaves nothing between.
        AdWaterfallQueue queue = queue("Binary", 5, 5);
        assertEquals(3, queue.getCurrentAdProvider().getPriority());
        assertEquals(1, queue.getNextAdProvider(true, null).getPriority());
        assertEquals(2, queue.getNextAdProvider(false, null).getPriority());
        assertEquals(2, queue.getAdAttemptNumber());
        assertEquals("Fill,No_fill", queue.getPreviousAdAttemptStatus());
        assertNull(queue.getNextAdProvider(false, null));
    }

    @Test
    public void theRetryCountBoundsTheTriesButTheFirstPickStands() {
        // A retry count of 2 allows one step after the first pick. A no-fill at 3 moves toward
        // 4..5 and picks 4. With 0, the first pick is still made.
        AdWaterfallQueue queue = queue("Binary", 2, 5);
        assertEquals(3, queue.getCurrentAdProvider().getPriority());
        assertEquals(4, queue.getNextAdProvider(false, null).getPriority());
        assertNull(queue.getNextAdProvider(false, null));

        queue = queue("Binary", 0, 5);
        assertEquals(3, queue.getCurrentAdProvider().getPriority());
        assertNull(queue.getNextAdProvider(false, null));
    }

    @Test
    public void aProviderWaitingAfterANoFillIsSkipped() {
        AdProvider first = queue("Linear", 0, 2).getCurrentAdProvider();
        // Priority 1 is set to wait a minute after a no-fill, so both linear and binary queues
        // start at priority 2.
        AdUtil.setRequestWait(first, AdWaterfallQueue.PREF_WAIT_ON_NO_FILL, System.currentTimeMillis() + 60_000);
        assertEquals(2, queue("Linear", 0, 2).getCurrentAdProvider().getPriority());
        assertEquals(2, queue("Binary", 1, 2).getCurrentAdProvider().getPriority());
    }
}
