package com.calnevia.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.awareness.fence.FenceState;
import com.calnevia.internal.scheduler.ConfigUpdateScheduler;

/**
 * Receives time-fence broadcasts and turns them into a scheduled job for the fence key.
 */
public class TimeIntervalBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = TimeIntervalBroadcastReceiver.class.getName();
    public static final String ACTION_TIME_INTERVAL = "SCHEDULER_TIMEINTERVAL";

    @Override
    public void onReceive(final Context context, final Intent intent){
        TaskExecutor.executeQuick(new Runnable(){
            @Override
            public void run(){
                try{
                    // JOB_ID defaults to 0 when absent.
                    int jobId = intent.getIntExtra("JOB_ID", 0);
                    String fenceKey = intent.getStringExtra("FENCE_KEY");

                    if(!PureInternal.isInitialized()){
                        PureLogger.info(fenceKey, "SDK not initialized. " + fenceKey + " will not be started at this time.");
                        return;
                    }

                    boolean requireNetwork = intent.getBooleanExtra("REQUIRES_NETWORK", false);

                    // Only a fence whose key matches the key that was scheduled and is in the TRUE
                    // state triggers a job. Other broadcasts are ignored.
                    FenceState fenceState = FenceState.extract(intent);

                    // make sure the fence matches
                    if(TextUtils.equals(fenceState.getFenceKey(), fenceKey) &&     // should match key that was scheduled
                            fenceState.getCurrentState() == FenceState.TRUE        // fence should be in the TRUE state
                            ){

                        // while kill-switched, only the config update may run
                        if(PureConfigManager.getInstance().getConfig().getIsKillSwitched() && !TextUtils.equals(fenceKey, ConfigUpdateScheduler.class.getName())){
                            // killswitched and not config update, don't retry
                            return;
                        }

                        PureInternal.scheduleJob(context, jobId, fenceKey, requireNetwork);
                    }
                } catch(Exception ex){
                    // Exceptions are logged rather than rethrown, since this runs on an executor
                    // thread outside the receiver.
                    PureLogger.warnWithCause(TAG, "Error in TimeIntervalBroadcastReceiver", ex);
                }
            }
        });
    }
}
