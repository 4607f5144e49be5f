package io.vallelin.common.utils;

import android.content.Context;

import io.vallelin.xlog.XLog;
import io.vallelin.xlog.XLogger;
import io.vallelin.xlog.XLoggerTest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class XLoggerHelperTest {

    /**
     * Every test class uses the same port, so the server is stopped once after the class.
     */
    private final BackendStandIn standIn = BackendStandIn.on(18083);
    private Context context;

    /** Writes the stored main config, as the app's backend answer would. */
    public static void storeMainConfig(Context context, String json) {
        // commit() writes synchronously, so a config read right after sees the new value.
        context.getSharedPreferences(MainConfigFetch.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(MainConfigFetch.MAIN_CONFIG_KEY, json).commit();
    }

    @AfterClass
    public static void stopStandIn() {
        BackendStandIn.on(18083).stop();
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The logger starts from reset state, so initialize must build it rather than find one.
        XLoggerTest.freshProcess(null);
        standIn.reset();
        // Every upload under /xlog/ is answered 200 with an empty body.
        standIn.answer("/xlog/", 200, "");
    }

    @Test
    public void initializeBuildsTheLoggerFromStoredConfigManifestKeyAndInstallIdThenReinitializes() throws Exception {
        storeMainConfig(context, "{\"android\":{\"remoteLoggingEnabled\":true,\"logcatEnabled\":false}}");

        XLoggerHelper.INSTANCE.initialize(context, MainConfigFetch.getConfig(context).getAndroid());
        XLogger logger = XLogger.getInstance();
        assertEquals("example-api-key", logger.getExceptionApiKey());
        for (int i = 0; i < 20; i++) XLog.i("line " + i);
        // Uploads are asynchronous, so the test polls until the first request reaches the
        // endpoint.
        XLoggerTest.await(() -> !standIn.requests("/xlog/prod/android-api").isEmpty());
        String installId = InstallationIdUtils.currentInstallIdAndGenerateIfNeeded(context);
        assertEquals("the install id is made once", installId, InstallationIdUtils.currentInstallIdAndGenerateIfNeeded(context));
        assertTrue(standIn.requests("/xlog/prod/android-api").get(0).text().contains(installId));
        // With logcatEnabled false, nothing is written under the XLog tag.
        assertFalse(ShadowLog.getLogsForTag("XLog").stream().anyMatch(l -> l.msg.equals("line 0")));

        storeMainConfig(context, "{\"android\":{\"logcatEnabled\":true}}");
        XLoggerHelper.INSTANCE.initialize(context, MainConfigFetch.getConfig(context).getAndroid());
        // Reinitializing keeps the same logger object and only applies the new settings, so logcat
        // output now appears.
        assertSame(logger, XLogger.getInstance());
        XLog.i("after reinitialize");
        assertTrue(ShadowLog.getLogsForTag("XLog").stream().anyMatch(l -> l.msg.equals("after reinitialize")));
    }
}
