package com.calnevia.internal;

import static com.calnevia.internal.PureHarness.app;
import static com.calnevia.internal.PureHarness.take;
import static com.calnevia.internal.PureHarness.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.calnevia.internal.scheduler.ActivityScanScheduler;
import com.google.android.gms.awareness.SnapshotClient;
import com.google.android.gms.awareness.fence.FenceState;
import com.google.android.gms.location.DetectedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import shadows.ShadowGooglePlayServicesUtilLight;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtilLight.class)
public class SchedulingTest {
    /**
     * The scheduler's class name is its key in intents, fences and job extras.
     */
    private static final String ACTIVITY_SCAN = ActivityScanScheduler.class.getName();

    @Before
    public void setUp() throws Exception {
        PureHarness.reset();
    }

    @After
    public void tearDown() throws Exception {
        PureHarness.reset();
    }

    private static boolean activityIs(int type) {
        return DeviceStateManager.getInstance().getActivity() == type;
    }

    @Test
    public void dueActivityFenceRunsTheScanAndTheActivityReachesDeviceState() throws Exception {
        // An interval of 1 makes the activity-scan fence due right after enable.
        PureHarness.start("{\"activityScanInterval\":1}");
        PureInternal.enable(null);
        // Set after enable, so IN_VEHICLE can only arrive through a scan the fence ran.
        SnapshotClient.setSensedActivity(DetectedActivity.IN_VEHICLE);
        until(() -> activityIs(DetectedActivity.IN_VEHICLE));
    }

    @Test
    public void longTasksRunSideBySide() throws Exception {
        CountDownLatch second = new CountDownLatch(1);
        BlockingQueue<Boolean> first = new ArrayBlockingQueue<>(1);
        // The first task waits for the second. On a single thread they would block each other
        // until the 5 s timeout, and false would be added.
        TaskExecutor.execute(() -> {
            try {
                first.add(second.await(5, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                first.add(false);
            }
        });
        TaskExecutor.execute(second::countDown);
        assertTrue(take(first));
    }

    @Test
    public void theCompatServiceStopsItselfOnceItsSchedulerIsDone() throws Exception {
        PureHarness.start("{\"activityScanInterval\":60}");
        // The scheduler key in the extras tells the service which scheduler to run.
        ServiceController<PureServiceCompat> controller = Robolectric.buildService(PureServiceCompat.class,
                new Intent().putExtra("SCHEDULER_KEY", ACTIVITY_SCAN)).create();
        controller.startCommand(0, 1);
        until(() -> shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void unforcedScanRunsAsAJobOfPureService() throws Exception {
        // forceActivityScan false: a due fence schedules a job of PureService instead of scanning
        // itself.
        PureHarness.start("{\"activityScanInterval\":60,\"forceActivityScan\":false}");
        PureInternal.enable(null);
        // the activity-scan fence is due (as the fence client fires it)
        Intent due = new Intent(app(), TimeIntervalBroadcastReceiver.class).putExtra("JOB_ID", 2).putExtra("FENCE_KEY", ACTIVITY_SCAN)
                .putExtra(FenceState.EXTRA_FENCE_KEY, ACTIVITY_SCAN).putExtra(FenceState.EXTRA_CURRENT_STATE, FenceState.TRUE);
        // Called directly with the extras the fence client would send, carrying the key both under
        // FENCE_KEY and under the fence state's own key.
        new TimeIntervalBroadcastReceiver().onReceive(app(), due);
        JobScheduler jobs = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        AtomicReference<JobInfo> job = new AtomicReference<>();
        until(() -> {
            // The job is found by its SCHEDULER_KEY extra, because its id is chosen by the SDK.
            for (JobInfo info : jobs.getAllPendingJobs()) {
                if (ACTIVITY_SCAN.equals(info.getExtras().getString("SCHEDULER_KEY"))) job.set(info);
            }
            return job.get() != null;
        });
        // the fence ran no scan itself
        assertTrue(activityIs(DetectedActivity.STILL));

        // Changed before the job starts, so ON_BICYCLE shows that the job ran the scan.
        SnapshotClient.setSensedActivity(DetectedActivity.ON_BICYCLE);
        PureService service = Robolectric.setupService(PureService.class);
        // Only the job id and extras are filled in; the other arguments are null, 0 or false.
        JobParameters parameters = new JobParameters(null, null, job.get().getId(), job.get().getExtras(), null, null, 0,
                false, false, false, null, null, null);
        // true means the work goes on after onStartJob returns; the finish is awaited below.
        assertTrue(service.onStartJob(parameters));
        until(() -> activityIs(DetectedActivity.ON_BICYCLE));
        until(() -> shadowOf(service).getIsJobFinished());
    }
}
