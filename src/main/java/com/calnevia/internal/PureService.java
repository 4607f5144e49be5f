/*
 * JobService that receives the JobScheduler jobs built by PureInternal.scheduleJob. It reads the
 * scheduler key from the job extras and runs that scheduler through SchedulerManager on
 * TaskExecutor. The job ends when the scheduler reports completion.
 */
package com.calnevia.internal;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

import com.calnevia.internal.scheduler.SchedulerManager;

/**
 * Generic service that performs a single task. Do not add complex logic
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PureService extends JobService {
    private static final String TAG = PureService.class.getName();
    public static int defaultLimit = 10;

    @Override
    public void onCreate(){
        super.onCreate();
    }

    @Override
    public void onRebind(Intent intent){super.onRebind(intent);}

    @Override
    public boolean onStartJob(final JobParameters parameters){
        // Returning false tells the system that no work is pending, so the job ends at once
        // without running any scheduler.
        if(!PureInternal.isInitialized()){
            // PureSDK cannot run. mark finish
            return false;
        }

        TaskExecutor.executeQuick(new Runnable(){
            @Override
            public void run(){
                String schedulerKey = getSchedulerKey(parameters);

                // this should not happen
                if(schedulerKey == null || schedulerKey == "") return;
                PureLogger.debug(TAG, String.format("Started service: %s", schedulerKey));
                SchedulerManager.getInstance().startScheduler(schedulerKey, new TaskCallback(){
                    @Override
                    public void onComplete(Boolean successful){
                        // Ends the job whatever the success value, asking JobScheduler not to
                        // reschedule it.
                        finishJob(true, parameters);
                    }
                });
            }
        });

        // the job keeps running until finishJob is called
        return true;
    }

    /**
     * Calls jobFinished only when didComplete is true; with false it just returns false.
     */
    public boolean finishJob(boolean didComplete, JobParameters parameters){
        if(didComplete){
            // mark finish
            jobFinished(parameters, false);
        }

        return didComplete;
    }

    private String getSchedulerKey(final JobParameters parameters){
        final PersistableBundle extras = parameters.getExtras();
        if(extras == null){
            // the extras is null
            return null;
        }
        return extras.getString("SCHEDULER_KEY");
    }

    @Override
    public boolean onStopJob(final JobParameters parameters){
        // The scheduler is stopped on a TaskExecutor thread. Returning false tells the system not
        // to retry this job.
        TaskExecutor.executeQuick(new Runnable(){
            @Override
            public void run(){
                String schedulerKey = getSchedulerKey(parameters);
                // this should not happen
                if(schedulerKey == null || schedulerKey == "") return;
                SchedulerManager.getInstance().stopScheduler(schedulerKey);
            }
        });
        // mark job as unfinished
        finishJob(false, parameters);
        return false;
    }


}
