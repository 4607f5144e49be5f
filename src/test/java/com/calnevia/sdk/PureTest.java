package com.calnevia.sdk;

import static com.calnevia.internal.PureHarness.app;
import static com.calnevia.internal.PureHarness.take;
import static com.calnevia.internal.PureHarness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.calnevia.internal.PureHarness;
import com.calnevia.internal.scheduler.ActivityScanScheduler;
import com.calnevia.internal.scheduler.ConfigUpdateScheduler;
import com.calnevia.internal.scheduler.SendScheduler;
import com.calnevia.internal.storage.PureManager;
import com.google.android.gms.awareness.FenceClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import shadows.ShadowGooglePlayServicesUtilLight;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtilLight.class)
public class PureTest {
    /**
     * Schedulers are registered under their class names, which is what registeredKeys returns.
     */
    private static final String CONFIG_UPDATE = ConfigUpdateScheduler.class.getName();
    private static final String ACTIVITY_SCAN = ActivityScanScheduler.class.getName();
    private static final String SEND = SendScheduler.class.getName();

    private final BlockingQueue<PureResult> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        PureHarness.reset();
        shadowOf(app()).grantPermissions(PureHarness.PERMISSIONS);
    }

    @After
    public void tearDown() throws Exception {
        PureHarness.reset();
    }

    private boolean storedEnabled() {
        // Reads the persisted flag directly. A missing value counts as off.
        return app().getSharedPreferences(PureManager.PREFS_NAME, Context.MODE_PRIVATE).getBoolean("enabled", false);
    }

    @Test
    public void initSucceedsOnceThenReportsAlreadyInitialized() throws Exception {
        Pure.init(app(), results::add);
        assertEquals(PureResult.PURE_INIT_SUCCESS, take(results).getResultCode());
        Pure.init(app(), results::add);
        PureResult again = take(results);
        assertEquals(PureResult.PURE_ALREADY_INITIALIZED, again.getResultCode());
        assertFalse(again.isSuccess());
    }

    @Test
    public void callsMadeBeforeInitAreAnsweredAfterIt() throws Exception {
        BlockingQueue<String> ids = new LinkedBlockingQueue<>();
        // Calls made before init are queued. The ENABLED result arrives ahead of INIT_SUCCESS, and
        // the client id only once init has made it.
        Pure.startTracking(results::add);
        Pure.getClientId(ids::add);
        Pure.init(app(), results::add);
        assertEquals(PureResult.PURE_ENABLED, take(results).getResultCode());
        assertEquals(PureResult.PURE_INIT_SUCCESS, take(results).getResultCode());
        assertEquals(PureManager.getInstance().getClientId(), take(ids));
        assertTrue(Pure.getIsTracking());
        assertTrue(storedEnabled());
    }

    @Test
    public void trackingFlagPersistsAndSchedulesAreArmedOrReset() throws Exception {
        Pure.init(app(), results::add);
        take(results);
        // tracking off at init: only the config update is scheduled
        assertEquals(Collections.singleton(CONFIG_UPDATE), FenceClient.registeredKeys());

        Pure.startTracking(results::add);
        assertEquals(PureResult.PURE_ENABLED, take(results).getResultCode());
        assertTrue(Pure.getIsTracking());
        assertTrue(storedEnabled());
        // Polled because the schedules are armed asynchronously after ENABLED is reported.
        until(() -> FenceClient.registeredKeys().equals(new HashSet<>(Arrays.asList(CONFIG_UPDATE, ACTIVITY_SCAN, SEND))));

        Pure.stopTracking(results::add);
        assertEquals(PureResult.PURE_DISABLED, take(results).getResultCode());
        assertFalse(Pure.getIsTracking());
        assertFalse(storedEnabled());
        // Stopping leaves the config update scheduled.
        until(() -> FenceClient.registeredKeys().equals(Collections.singleton(CONFIG_UPDATE)));
    }

    @Test
    public void clientIdIsMadeOnceAndKeptAcrossStarts() throws Exception {
        BlockingQueue<String> ids = new LinkedBlockingQueue<>();
        Pure.init(app(), results::add);
        take(results);
        Pure.getClientId(ids::add);
        String first = take(ids);
        assertNotNull(first);
        Pure.getClientId(ids::add);
        assertEquals(first, take(ids));

        // the app is started again: the stored id stays
        PureHarness.reset();
        Pure.init(app(), results::add);
        take(results);
        Pure.getClientId(ids::add);
        assertEquals(first, take(ids));
    }
}
