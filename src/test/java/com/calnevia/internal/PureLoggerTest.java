package com.calnevia.internal;

import static org.junit.Assert.assertEquals;

import com.calnevia.internal.storage.PureManager;
import com.calnevia.internal.storage.StoredEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shadows.ShadowGooglePlayServicesUtilLight;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtilLight.class)
public class PureLoggerTest {

    @Before
    public void setUp() throws Exception {
        PureHarness.reset();
    }

    @After
    public void tearDown() throws Exception {
        PureHarness.reset();
    }

    @Test
    public void entriesAtOrAboveTheLogLevelBecomeLogRows() throws Exception {
        // Level 4 matches android.util.Log.INFO. VERBOSE (2) and DEBUG (3) are dropped; INFO (4),
        // WARN (5) and ERROR (6) become rows.
        PureHarness.start("{\"logPolicy\":{\"logLevel\":4}}");
        PureLogger.verbose("LoggerTest", "verbose");
        PureLogger.debug("LoggerTest", "debug");
        PureLogger.info("LoggerTest", "info");
        PureLogger.warn("LoggerTest", "warn");
        PureLogger.error("LoggerTest", "error", new IllegalStateException("cause"));

        List<String> messages = new ArrayList<>();
        // Up to 1000 rows are read. Rows with other tags are skipped, so entries the SDK logs
        // itself during init do not count.
        for (StoredEvent row : PureManager.getInstance().getLogEntryStore().getEvents(1000)) {
            JSONObject entry = new JSONObject(row.getPayload());
            if ("LoggerTest".equals(entry.getString("tag"))) messages.add(entry.getString("message"));
        }
        // Rows come back in the order they were logged.
        assertEquals(Arrays.asList("info", "warn", "error"), messages);
    }
}
