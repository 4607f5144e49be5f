package io.vallelin.beacons.init;

import static io.vallelin.common.utils.XLoggerHelperTest.storeMainConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BeaconInitializationHelperTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A WorkManager of this test's own, whose executor drops the worker: the work is enqueued, never run.
        forgetWorkManager();
        WorkManager.initialize(context, new Configuration.Builder().setExecutor(command -> { }).build());
    }

    @After
    public void forgetWorkManager() {
        // Clears both the default instance and the delegate, so the next test can initialize its
        // own.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManagerImpl.setDelegate(null);
    }

    @Test
    public void beaconWorkIsEnqueuedAtTheScanIntervalAndDeactivationCancelsIt() throws Exception {
        storeMainConfig(context, "{\"android\":{\"beacon\":{\"shouldLaunchBeaconsSDK\":true,\"minutesScan\":45}}}");

        BeaconInitializationHelper.initializeBeacons(context);

        List<WorkInfo> work = beaconWork();
        assertEquals(1, work.size());
        // Still pending, because this test's executor never runs the worker.
        assertTrue(!work.get(0).getState().isFinished());
        String id = work.get(0).getId().toString();
        // 45 minutes is 2,700,000 ms. The work database is read off the main thread, since Room
        // rejects main-thread queries by default.
        assertEquals(TimeUnit.MINUTES.toMillis(45), (long) Executors.newSingleThreadExecutor().submit(() ->
                WorkManagerImpl.getInstance(context).getWorkDatabase().workSpecDao().getWorkSpec(id).intervalDuration).get());
        BeaconInitializationHelper.deactivateBeacons();
        assertEquals(WorkInfo.State.CANCELLED, beaconWork().get(0).getState());
    }

    @Test
    public void theConfigGatesTheBeaconWork() throws Exception {
        // An empty config enqueues nothing. forceBcnCollection alone is enough to enqueue the
        // work.
        storeMainConfig(context, "{}");
        BeaconInitializationHelper.initializeBeacons(context);
        assertTrue(beaconWork().isEmpty());

        storeMainConfig(context, "{\"android\":{\"beacon\":{\"forceBcnCollection\":true}}}");
        BeaconInitializationHelper.initializeBeacons(context);
        assertEquals(1, beaconWork().size());
    }

    private List<WorkInfo> beaconWork() throws Exception {
        return WorkManager.getInstance(context).getWorkInfosByTag(BcnWorkManagerHelper.BCN_WORK_TAG).get();
    }
}
