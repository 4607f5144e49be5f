/*
 * Started service used below Lollipop by PureInternal.scheduleJob. It reads the scheduler key from
 * the intent extras and restarts that scheduler through SchedulerManager on TaskExecutor. It stops
 * itself once the scheduler completes.
 */
package com.calnevia.internal;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.calnevia.internal.scheduler.SchedulerManager;

public class PureServiceCompat extends IntentService {
    private static final String TAG = PureServiceCompat.class.getName();

    public PureServiceCompat(){
        super("PureServiceCompat");
    }

    @Override
    public void onCreate(){
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId){
        // The intent is left unprocessed. START_REDELIVER_INTENT asks the system, if it kills the
        // process, to restart the service and deliver the same intent again.
        if(!PureInternal.isInitialized()){
            // exit service if PureSDK isn't initialized
            // allow the system to recreate the service later
            return Service.START_REDELIVER_INTENT;
        }

        // wrap in tasker to process in a thread
        TaskExecutor.executeQuick(new Runnable(){
            @Override
            public void run(){
                // A missing key ends this start request at once.
                String schedulerKey = getSchedulerKey(intent);
                if(schedulerKey == null) {
                    stopSelf(startId);
                    return;
                }

                SchedulerManager schedulerManager = SchedulerManager.getInstance();
                // Stopping first means any earlier run of the same scheduler ends before the new
                // one begins.
                schedulerManager.stopScheduler(schedulerKey);

                PureLogger.debug(TAG, String.format("Started service: %s", schedulerKey));

                SchedulerManager.getInstance().startScheduler(schedulerKey, new TaskCallback(){
                    @Override
                    public void onComplete(Boolean didPerformTask){
                        SchedulerManager.getInstance().stopScheduler(schedulerKey);
                        // stopSelf(startId) stops the service only if no later start request has
                        // arrived, so overlapping requests keep it alive.
                        stopSelf(startId);
                    }
                });
            }
        });

        // START_STICKY lets the system recreate the service after a kill, possibly with a null
        // intent, which getSchedulerKey maps to a null key.
        return Service.START_STICKY;
    }

    private String getSchedulerKey(Intent intent){
        if(intent == null) return null;
        Bundle bundle = intent.getExtras();
        return bundle.getString("SCHEDULER_KEY");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent){
        return null;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent){

    }
}
