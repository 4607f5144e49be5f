package com.allefen.sdk.scheduler;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.allefen.sdk.SdkEvents;
import com.allefen.sdk.ads.AdManagerInterstitialTest;
import com.allefen.sdk.service.SdkJobService;
import com.allefen.sdk.service.SdkJobServiceAd;
import com.allefen.sdk.worker.SdkJobWorker;
import com.allefen.sdk.worker.SdkJobWorkerAd;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.TreeMap;

import standin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceSchedulerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);

    /**
     * Runs both before and after each test. It drops WorkManager's default instance and delegate
     * so that each test builds a fresh one, and work from one test never shows up in the next.
     */
    @Before
    @After
    public void forgetWorkManager() {
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManagerImpl.setDelegate(null);
    }

    @AfterClass
    public static void stopStandIn() {
        BackendStandIn.on(18081).stop();
    }

    /**
     * Returns null when no work exists under that unique name; otherwise it reads only the first
     * entry.
     */
    private WorkInfo.State state(String uniqueName) throws Exception {
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(uniqueName).get();
        return work.isEmpty() ? null : work.get(0).getState();
    }

    /** Pending JobScheduler jobs: service class to period. */
    private TreeMap<String, Long> pendingJobs() {
        TreeMap<String, Long> pending = new TreeMap<>();
        for (JobInfo job : jobs.getAllPendingJobs()) pending.put(job.getService().getClassName(), job.getIntervalMillis());
        return pending;
    }

    @Test
    public void withWakeLockTheStartEnqueuesTheTwoPeriodicWorksAndCancelStopsThem() throws Exception {
        // With WAKE_LOCK granted, the start uses WorkManager periodic work instead of JobScheduler
        // jobs.
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK);
        SdkEvents.start(app);
        assertEquals(WorkInfo.State.ENQUEUED, state("WMSrvSchedulerNew"));
        assertEquals(WorkInfo.State.ENQUEUED, state("WMSrvSchedulerNewAd"));
        // On the WorkManager path neither job service may also be pending in JobScheduler.
        assertFalse(pendingJobs().containsKey(SdkJobService.class.getName()));
        assertFalse(pendingJobs().containsKey(SdkJobServiceAd.class.getName()));

        ServiceScheduler.cancel(app);
        assertEquals(WorkInfo.State.CANCELLED, state("WMSrvSchedulerNew"));
        assertEquals(WorkInfo.State.CANCELLED, state("WMSrvSchedulerNewAd"));
    }

    @Test
    public void withoutWakeLockTheDispatcherSchedulesTheTwoJobs() throws Exception {
        SdkEvents.start(app);
        TreeMap<String, Long> pending = pendingJobs();
        assertEquals(2, pending.size());
        // the 10-minute window of the first job is raised to JobScheduler's 15-minute floor
        assertEquals(15 * 60_000L, (long) pending.get(SdkJobService.class.getName()));
        // 35 minutes is already above the 15-minute floor, so it is kept unchanged.
        assertEquals(35 * 60_000L, (long) pending.get(SdkJobServiceAd.class.getName()));

        ServiceScheduler.cancel(app);
        assertTrue(pendingJobs().isEmpty());
    }

    @Test
    public void belowTargetSdk26OnlyTheAdWorkIsScheduled() throws Exception {
        // Below target SDK 26 only the ad job is scheduled.
        app.getApplicationInfo().targetSdkVersion = 25;
        SdkEvents.start(app);
        assertEquals(1, pendingJobs().size());
        assertTrue(pendingJobs().containsKey(SdkJobServiceAd.class.getName()));

        // Even with WAKE_LOCK granted and an explicit schedule, the plain work stays absent below
        // 26; only the ad work is enqueued.
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK);
        ServiceScheduler.schedule(app);
        assertEquals(null, state("WMSrvSchedulerNew"));
        assertEquals(WorkInfo.State.ENQUEUED, state("WMSrvSchedulerNewAd"));
    }

    @Test
    public void theAdWorkerLoadsTheInterstitialQueueAndTheOtherSucceeds() throws Exception {
        BackendStandIn backend = BackendStandIn.on(18081);
        backend.reset();
        backend.answer("/ads/waterfall/", 200, AdManagerInterstitialTest.waterfall("Linear", 0, 1, "adex-1", 1, "placement-a", 1.0, 3600));
        SdkEvents.start(app);
        OneTimeWorkRequest ad = OneTimeWorkRequest.from(SdkJobWorkerAd.class);
        OneTimeWorkRequest plain = OneTimeWorkRequest.from(SdkJobWorker.class);
        WorkManager.getInstance(app).enqueue(ad);
        WorkManager.getInstance(app).enqueue(plain);
        // First waits for the ad worker's waterfall request, then for both requests to reach a
        // finished state.
        SdkEvents.until(() -> !backend.requests("/ads/waterfall/").isEmpty(), 10_000);
        SdkEvents.until(() -> finished(ad) && finished(plain), 10_000);
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app).getWorkInfoById(ad.getId()).get().getState());
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app).getWorkInfoById(plain.getId()).get().getState());
    }

    /**
     * Wraps checked exceptions in an IllegalStateException so this can run inside the until
     * condition.
     */
    private boolean finished(OneTimeWorkRequest request) {
        try {
            return WorkManager.getInstance(app).getWorkInfoById(request.getId()).get().getState().isFinished();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
