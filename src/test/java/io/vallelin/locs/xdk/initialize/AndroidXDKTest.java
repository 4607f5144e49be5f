package io.vallelin.locs.xdk.initialize;

import android.content.Context;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import io.vallelin.beacons.init.BcnWorkManagerHelper;
import io.vallelin.beacons.init.BeaconInitializationHelper;
import io.vallelin.common.utils.XLoggerHelperTest;
import io.vallelin.locs.xdk.gdpr.ConsentResult;
import io.vallelin.locs.xdk.gdpr.RequestResult;
import io.vallelin.locs.xdk.gdpr.Result;
import io.vallelin.networkmodule.NetworkService;
import io.vallelin.networkmodule.data.ConsentType;
import io.vallelin.xlog.XLogger;
import io.vallelin.xlog.XLoggerTest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;
import shadows.ShadowAdvertisingIdClient;
import standin.BackendStandIn;

import static io.vallelin.networkmodule.network.optant.OptantsRepositoryTest.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AndroidXDKTest {

    /**
     * GDPR status requests add /id/ and the advertising id to this path, while opt-in and opt-out
     * post to the bare path.
     */
    private static final String OPTANT = "/nm/prod/adid-optant";
    private final BackendStandIn standIn = BackendStandIn.on(18083);
    private Context context;

    @AfterClass
    public static void stopStandIn() {
        BackendStandIn.on(18083).stop();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        standIn.reset();
        // A fresh process: this test's own WorkManager, as the app's start-up gives it (Robolectric's
        // ApplicationInfo has no process name, so the app's is named: WorkManager runs work only
        // in the default process), and network graph.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        // The delegate is cleared too, so getInstance returns the manager built on the next line.
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(context, new Configuration.Builder().setDefaultProcessName(context.getPackageName()).build());
        NetworkService.init(context);
    }

    private List<WorkInfo> work(String tag) {
        try {
            return WorkManager.getInstance(context).getWorkInfosByTag(tag).get();
        } catch (Exception e) {
            // A failed query becomes an assertion error, so it fails the test instead of being
            // swallowed.
            throw new AssertionError(e);
        }
    }

    private boolean all(String tag, WorkInfo.State state) {
        List<WorkInfo> infos = work(tag);
        // An empty list counts as false, so a wait keeps polling until work with the tag exists.
        return !infos.isEmpty() && infos.stream().allMatch(info -> info.getState() == state);
    }

    @Test
    public void enableDisableAndInitializeOnlyWhenEnabled() throws Exception {
        assertFalse(AndroidXDK.isEnabled(context));
        AndroidXDK.initializeIfEnabled(context);
        // While disabled, initializeIfEnabled enqueues nothing.
        assertTrue("nothing started while disabled", work("INIT").isEmpty());

        assertTrue(AndroidXDK.enable(context));
        assertTrue(AndroidXDK.isEnabled(context));
        AndroidXDK.initializeIfEnabled(context);
        // There are two INIT entries, one one-time and one periodic.
        assertEquals(2, work("INIT").size());

        assertTrue(AndroidXDK.disable(context));
        assertFalse(AndroidXDK.isEnabled(context));
    }

    @Test
    public void initializeSetsUpTheLoggerRunsInitOnceSchedulesItAndStartsTheBeacons() throws Exception {
        XLoggerHelperTest.storeMainConfig(context, "{\"android\":{\"initAllSDKsIntervalHours\":12,"
                + "\"beacon\":{\"shouldLaunchBeaconsSDK\":true,\"maxRunTimeSecondsCapture\":1}}}");

        AndroidXDK.initialize(context);
        assertTrue(XLogger.isInitialized());
        awaitOnMain(() -> work("INIT").stream().anyMatch(info -> info.getState() == WorkInfo.State.SUCCEEDED));
        awaitOnMain(() -> !work(BcnWorkManagerHelper.BCN_WORK_TAG).isEmpty());
        assertEquals("one-time and periodic", 2, work("INIT").size());
        List<WorkInfo> periodic = WorkManager.getInstance(context).getWorkInfosForUniqueWork("INIT").get();
        assertEquals(1, periodic.size());
        // The periodic interval follows initAllSDKsIntervalHours, where 12 hours is 43,200,000 ms.
        assertEquals(TimeUnit.HOURS.toMillis(12), (long) XLoggerTest.offMain(() -> WorkManagerImpl.getInstance(context)
                .getWorkDatabase().workSpecDao().getWorkSpec(periodic.get(0).getId().toString()).intervalDuration));

        AndroidXDK.initialize(context);
        // The second call falls inside the init spacing, so no new one-time INIT is added, and the
        // unique periodic work is not doubled.
        assertEquals("rate-limited: no second one-time INIT", 2, work("INIT").size());
    }

    @Test
    public void deactivateRunsDeactivateWorkCancelsTheBeaconsAndTurnsTheFlagOff() throws Exception {
        XLoggerHelperTest.storeMainConfig(context, "{\"android\":{\"beacon\":{\"shouldLaunchBeaconsSDK\":true,\"maxRunTimeSecondsCapture\":1}}}");
        AndroidXDK.enable(context);
        // Beacons are started directly so there is BCN work to cancel.
        BeaconInitializationHelper.initializeBeacons(context);
        assertFalse(work(BcnWorkManagerHelper.BCN_WORK_TAG).isEmpty());

        AndroidXDK.deactivateAndDisable(context);
        awaitOnMain(() -> all("DEACTIVATE", WorkInfo.State.SUCCEEDED));
        awaitOnMain(() -> all(BcnWorkManagerHelper.BCN_WORK_TAG, WorkInfo.State.CANCELLED));
        assertFalse(AndroidXDK.isEnabled(context));

        AndroidXDK.deactivate(context);
        // A second deactivate inside the one-minute spacing enqueues no DEACTIVATE work.
        assertEquals("rate-limited", 1, work("DEACTIVATE").size());
    }

    @Test
    @Config(shadows = ShadowAdvertisingIdClient.class)
    public void gdprStatusComesFromTheBackendOnTheMainThread() throws Exception {
        standIn.answer(OPTANT + "/id/", 200, "{\"gdpr\":1,\"test\":0}");
        List<ConsentResult> results = new ArrayList<>();
        List<Boolean> onMain = new ArrayList<>();

        AndroidXDK.requestGDPRStatus(context, result -> {
            onMain.add(Looper.myLooper() == Looper.getMainLooper());
            results.add(result);
        });
        awaitOnMain(() -> !results.isEmpty());
        // A gdpr value of 1 maps to NON_CONSENT.
        assertEquals(ConsentType.NON_CONSENT, results.get(0).getConsentType());
        // The advertising id from the shadow ends the request path.
        assertEquals(OPTANT + "/id/" + ShadowAdvertisingIdClient.DEVICE_AD_ID, standIn.requests(OPTANT).get(0).path);

        NetworkService.init(context);
        standIn.answer(OPTANT + "/id/", 500, "");
        AndroidXDK.requestGDPRStatus(context, result -> {
            onMain.add(Looper.myLooper() == Looper.getMainLooper());
            results.add(result);
        });
        awaitOnMain(() -> results.size() == 2);
        assertEquals(ConsentType.ERROR, results.get(1).getConsentType());
        // A 500 on the status request gives ERROR carrying an HttpException.
        assertTrue(results.get(1).getThrowable() instanceof HttpException);
        // The success and error callbacks both run on the main looper.
        assertEquals(List.of(true, true), onMain);
    }

    @Test
    public void withoutAnAdvertisingIdEveryRequestAnswersErrorOnTheMainThread() throws Exception {
        List<Object> results = new ArrayList<>();
        List<Boolean> onMain = new ArrayList<>();
        // Without the advertising id shadow, each request fails before any network call.
        AndroidXDK.requestGDPRStatus(context, result -> {
            onMain.add(Looper.myLooper() == Looper.getMainLooper());
            results.add(result);
        });
        AndroidXDK.requestGDPROptIn(context, result -> {
            onMain.add(Looper.myLooper() == Looper.getMainLooper());
            results.add(result);
        });
        awaitOnMain(() -> results.size() == 2);
        for (Object result : results) {
            Throwable cause = result instanceof ConsentResult ? ((ConsentResult) result).getThrowable() : ((RequestResult) result).getThrowable();
            assertEquals("GAID is null", cause.getMessage());
        }
        assertEquals(List.of(true, true), onMain);
        // No request reached the optant endpoint.
        assertTrue(standIn.requests(OPTANT).isEmpty());
    }

    @Test
    @Config(shadows = ShadowAdvertisingIdClient.class)
    public void optInAndOutAnswerSuccessFailedOrError() throws Exception {
        List<RequestResult> results = new ArrayList<>();
        standIn.answer(OPTANT, 200, "");
        AndroidXDK.requestGDPROptIn(context, results::add);
        awaitOnMain(() -> results.size() == 1);
        standIn.answer(OPTANT, 500, "");
        AndroidXDK.requestGDPROptOut(context, results::add);
        awaitOnMain(() -> results.size() == 2);
        // With the server stopped, the call fails on connection and gives ERROR with an
        // IOException.
        standIn.stop();
        AndroidXDK.requestGDPROptOut(context, results::add);
        awaitOnMain(() -> results.size() == 3);

        // For opt-in and opt-out, 200 gives SUCCESS and 500 gives FAILED, not ERROR.
        assertEquals(Result.SUCCESS, results.get(0).getResult());
        assertEquals(Result.FAILED, results.get(1).getResult());
        assertEquals(Result.ERROR, results.get(2).getResult());
        assertTrue(results.get(2).getThrowable() instanceof java.io.IOException);
    }
}
