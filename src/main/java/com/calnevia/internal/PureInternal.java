/*
 * Holds the SDK's process-wide state in static fields and is the entry point for enabling,
 * disabling, initializing, reading the client id, sending events and metadata, and scheduling
 * background jobs. Calls made before initialization finishes are parked in queues, and the last
 * requested enabled state is kept in pendingEnabledState. initializeInternal applies that state,
 * sets initialized, and then drains the queues in a fixed order. Most public methods hand their
 * work to TaskExecutor.executeQuick, while initializeInternal serializes on both the class monitor
 * and lock. scheduleJob chooses, per scheduler key, between running a scheduler at once, queuing a
 * JobScheduler job on Lollipop and later, or starting PureServiceCompat on older releases.
 */
package com.calnevia.internal;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.calnevia.internal.errors.ArgumentException;
import com.calnevia.internal.errors.StateException;
import com.calnevia.internal.models.config.ScanIntervalConfig;
import com.calnevia.internal.scan.ScanManager;
import com.calnevia.internal.scheduler.ActivityScanScheduler;
import com.calnevia.internal.scheduler.ConfigUpdateScheduler;
import com.calnevia.internal.scheduler.SchedulerManager;
import com.calnevia.internal.storage.PureManager;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public final class PureInternal {
    private static final String TAG = "PureSdk";

    /**
     * Required minimum runtime version to run PureSDK
     */
    private static final int MIN_SDK_VERSION = Build.VERSION_CODES.JELLY_BEAN_MR2;

    /**
     * Application context, set only by a successful initializeInternal. Until then getContext
     * throws and getClientIdValue returns null.
     */
    private static volatile Context appContext;
    private static final Object lock = new Object();
    /**
     * Set to true near the end of initializeInternal and never reset in this class. Entry points
     * check it to decide between queuing a request and acting on it.
     */
    private static volatile Boolean initialized = false;

    /**
     * In-memory enabled flag. enable and disable change it at once, even before initialization,
     * but the persisted flag in PureManager is only written once initialized.
     */
    private static volatile Boolean enabled = false;

    /**
     * Null means no enable or disable call arrived before initialization. Otherwise it holds the
     * last requested state, which initializeInternal applies and persists in place of the stored
     * value.
     */
    private static volatile Boolean pendingEnabledState = null;

    /**
     * Callbacks parked by enable, disable and getClientId while not initialized;
     * initializeInternal answers and clears them. The queues are concurrent because requests are
     * added from TaskExecutor threads.
     */
    static Queue<PureInternalCallback<PureInternalResult>> enableCallbacks = new ConcurrentLinkedQueue<>();
    static Queue<PureInternalCallback<PureInternalResult>> disableCallbacks = new ConcurrentLinkedQueue<>();
    static Queue<PureInternalCallback<PureInternalResult>> clientIdCallbacks = new ConcurrentLinkedQueue<>();

    public static Boolean isEnabled(){
        return enabled;
    }

    public static boolean getInternalIsEnabled(){
        return isEnabled();
    }

    public static void enable(){
        enable(null);
    }

    /**
     * Sets the in-memory flag at once, then either records the request for initializeInternal or
     * persists it. Once initialized, the callback is answered first. rescheduleAll then runs only
     * when the persisted flag was previously off and the config is not kill-switched, so repeated
     * enable calls do not reschedule.
     */
    public static void enable(PureInternalCallback<PureInternalResult> callback){

        TaskExecutor.executeQuick(new Runnable(){
            @Override
            public void run(){
                enabled = true;
                if(!isInitialized()){
                    PureLogger.debug(TAG, "SDK not yet initialized. Delaying callback.");
                    pendingEnabledState = true;
                    if(callback != null){
                        enableCallbacks.add(callback);
                    }
                } else{
                    // Read before setProxEnabled overwrites it, so the check below sees the state
                    // as it was before this call.
                    Boolean isSdkEnabled = PureManager.getInstance().isProxEnabled();
                    PureManager.getInstance().setProxEnabled(enabled);
                    if(callback != null){
                        callback.onCallback(new PureInternalResult(true, "SDK enabled", PureInternalResult.PURE_ENABLED));
                    }
                    if(isSdkEnabled){
                        PureLogger.debug(TAG, "SDK was already enabled. Ignore.");
                    } else{
                        if(!PureConfigManager.getInstance().getConfig().getIsKillSwitched() && SchedulerManager.getInstance() != null){
                            SchedulerManager.getInstance().rescheduleAll(true);
                        }
                    }
                }
            }
        });
    }

    public static void disable(){
        disable(null);
    }

    /**
     * Each parked callback, whether it came from enable or disable, receives the final applied
     * state rather than the state it asked for. Example: enable(a) then disable(b) before init
     * leaves pendingEnabledState false, so both a and b get PURE_DISABLED.
     */
    private static void notifyEnableCallbacks(){
        for(PureInternalCallback<PureInternalResult> callback : enableCallbacks){
            if(isEnabled()){
                callback.onCallback(new PureInternalResult(true, "SDK enabled", PureInternalResult.PURE_ENABLED));
            } else{
                callback.onCallback(new PureInternalResult(true, "SDK disabled", PureInternalResult.PURE_DISABLED));
            }

        }
        enableCallbacks.clear();

        for(PureInternalCallback<PureInternalResult> callback : disableCallbacks){
            if(isEnabled()){
                callback.onCallback(new PureInternalResult(true, "SDK enabled", PureInternalResult.PURE_ENABLED));
            } else{
                callback.onCallback(new PureInternalResult(true, "SDK disabled", PureInternalResult.PURE_DISABLED));
            }

        }
        disableCallbacks.clear();
    }

    /**
     * Runs after appContext is set and initialized is true, so getClientIdValue reads
     * PureManager's id instead of returning null.
     */
    private static void notifyClientIdCallbacks(){
        for(PureInternalCallback<PureInternalResult> callback : clientIdCallbacks){
            callback.onCallback(new PureInternalResult(true, getClientIdValue(), PureInternalResult.PURE_CLIENT_ID));
        }
        clientIdCallbacks.clear();
    }

    /**
     * Mirrors enable. Before init it parks the request; afterwards it persists false and answers
     * the callback. Only when tracking was on before does it schedule ConfigUpdateScheduler
     * through scheduleAll. resetSchedules(1) runs on every initialized call, whether or not the
     * state changed.
     */
    public static void disable(PureInternalCallback<PureInternalResult> callback){
        TaskExecutor.executeQuick(new Runnable(){
            @Override
            public void run(){
                enabled = false;
                if(!isInitialized()){
                    PureLogger.debug(TAG, "SDK not yet initialized. Delaying callback.");
                    pendingEnabledState = false;
                    if(callback != null){
                        disableCallbacks.add(callback);
                    }
                } else{
                    Boolean isSdkDisabled = !PureManager.getInstance().isProxEnabled();
                    PureManager.getInstance().setProxEnabled(enabled);
                    if(callback != null){
                        callback.onCallback(new PureInternalResult(true, "SDK disabled", PureInternalResult.PURE_DISABLED));
                    }
                    if(isSdkDisabled){
                        PureLogger.debug(TAG, "SDK was not tracking. Ignoring.");
                    } else{
                        if(SchedulerManager.getInstance() != null){
                            SchedulerManager.getInstance().scheduleAll(ConfigUpdateScheduler.class.getName(), true, true, false);
                        }
                    }
                    if(SchedulerManager.getInstance() != null){
                        SchedulerManager.getInstance().resetSchedules(1);
                    }
                }
            }
        });
    }

    private static void checkContextAvailable(){
        synchronized(lock){
            if(appContext == null){
                throw new ArgumentException("Context is not available");
            }
        }
    }

    private static void checkInitialized(){
        synchronized(lock){
            if(!isInitialized()){
                throw new StateException("PureSDK is not yet initialized");
            }
        }
    }

    /**
     * Throws ArgumentException until initializeInternal has stored the application context.
     */
    public static synchronized Context getContext(){
        checkContextAvailable();
        return appContext;
    }

    public static String getPackageName(){
        if(appContext != null){
            return appContext.getPackageName();
        }

        // Fixed package string returned while no context has been stored.
        return "com.calnevia.internal";
    }

    /**
     * Returns null before a context is stored, so PureManager is not touched before
     * initialization.
     */
    public static String getClientIdValue(){
        if(appContext != null){
            return PureManager.getInstance().getClientId();
        }
        return null;
    }
    /**
     * Before initialization the callback is queued and answered by notifyClientIdCallbacks at the
     * end of initializeInternal. A null callback is dropped in both branches.
     */
    public static void getClientId(final PureInternalCallback<PureInternalResult> callback){
        TaskExecutor.executeQuick(new Runnable(){
            @Override
            public void run(){
                if(!isInitialized()){
                    PureLogger.debug(TAG, "SDK not yet initialized. ClientId delaying callback.");
                    if(callback != null){
                        clientIdCallbacks.add(callback);
                    }
                } else{
                    if(callback != null){
                        callback.onCallback(new PureInternalResult(true, getClientIdValue(), PureInternalResult.PURE_CLIENT_ID));
                    }
                }
            }
        });
    }


    public static boolean isInitialized(){
        return initialized;
    }

    /**
     * Asynchronous variant. initializeNoCallback instead runs initializeInternal on the calling
     * thread.
     */
    public static void initialize(final Context context, final PureInternalCallback<PureInternalResult> callback){
        TaskExecutor.executeQuick(new Runnable(){
            @Override
            public void run(){
                initializeInternal(context, callback);
            }
        });
    }

    static synchronized void initializeNoCallback(final Context context){
        initializeInternal(context, null);
    }

    /**
     * Does the work only once; a later call just reports PURE_ALREADY_INITIALIZED. The OS-version,
     * Play Services and null-context checks return without setting initialized, so the app can
     * call again. Any exception is logged and reported as PURE_INIT_FAILED. If it is thrown before
     * initialized is set, the SDK stays uninitialized.
     */
    static synchronized void initializeInternal(final Context context, PureInternalCallback<PureInternalResult> callback){
        synchronized(lock){
            try{
                if(!isInitialized()){

                    if(Build.VERSION.SDK_INT < MIN_SDK_VERSION){
                        String message = String.format("SDK is unsupported on SDK versions prior to %d", MIN_SDK_VERSION);
                        Log.w(TAG, message);
                        if(callback != null){
                            callback.onCallback(new PureInternalResult(false, message, PureInternalResult.PURE_UNSUPPORTED_OSVERSION));
                        }
                        // don't set initialized to true
                        // SDK will do nothing
                        return;
                    }

                    // check for google play services. if unavailable, don't allow initialization and
                    // warn user that the sdk will not be set up
                    GoogleApiAvailability gaa = GoogleApiAvailability.getInstance();
                    int result = gaa.isGooglePlayServicesAvailable(context);
                    if(result != ConnectionResult.SUCCESS){
                        String message = "Google Play Services not available. PureSDK will be disabled.";
                        Log.w(TAG, message);
                        if(callback != null){
                            callback.onCallback(new PureInternalResult(false, message, PureInternalResult.PURE_PLAYSERVICES_UNAVAILABLE));
                        }
                        // don't set initialized to true
                        // SDK will do nothing
                        return;
                    }

                    if(context != null && context.getApplicationContext() != null){
                        // save a reference to the app context
                        appContext = context.getApplicationContext();

                        // start background detection
                        BackgroundDetector.getInstance();

                        PureManager.getInstance();

                        // A request made before init overrides the stored value, is persisted, and
                        // its parked callbacks are answered. With no pending request, the
                        // persisted flag is loaded into the in-memory one.
                        if(pendingEnabledState == null){
                            enabled = PureManager.getInstance().isProxEnabled();
                        } else{
                            enabled = pendingEnabledState;
                            PureManager.getInstance().setProxEnabled(enabled);

                            notifyEnableCallbacks();
                        }

                        // start listening for background/foreground transitions
                        BackgroundDetector.getInstance().addListener(DeviceStateManager.getInstance());

                        // start listening for network/carrier transitions
                        DeviceStateManager.getInstance().addListener(PureConfigManager.getInstance());

                        // start listening to the log event queue
                        PureLogger.initialize(PureManager.getInstance());

                        // helper class for manager device state
                        DeviceStateManager.getInstance();

                        ScanManager.getInstance();

                        // initialized the background task scheduler
                        SchedulerManager.getInstance();

                        // get a reference to the scheduler
                        PureConfigManager.getInstance().setSchedulerManager(SchedulerManager.getInstance());

                        // Set before flushPendingEvents and notifyClientIdCallbacks, so the
                        // replayed createEvent and associateMetadata calls take the initialized
                        // path instead of being queued again.
                        initialized = true;
                        Log.d(TAG, "Init completed (1.2.15)");
                        Log.d(TAG, "Your ClientId is " + getClientIdValue());

                        // if init ran again within the config update interval, keep the current
                        // schedules; otherwise reschedule all services
                        Long lastInit = PureManager.getInstance().getLastInit();

                        // Compares the time since the last recorded init with the config update
                        // interval. Example: with a 6 h interval and the last init 2 h ago, only
                        // ActivityScanScheduler is rescheduled and lastInit is left alone, so
                        // repeated restarts do not push the window forward. Past the window, all
                        // schedulers are rescheduled, or reset to just the config update when
                        // disabled or kill-switched, and lastInit is updated.
                        if(System.currentTimeMillis() - lastInit < PureConfigManager.getInstance().getConfigUpdateIntervalMillis()){
                            PureLogger.debug(TAG, "Init was rerun too soon. App might have been terminated to free up resources. Keep all current schedules.");
                            PureConfigManager.getInstance().getConfig();
                            if(PureInternal.isEnabled() && !PureConfigManager.getInstance().getConfig().getIsKillSwitched()){
                                SchedulerManager.getInstance().rescheduleScheduler(ActivityScanScheduler.class.getName());
                            }
                        } else{
                            if(PureInternal.isEnabled() && !PureConfigManager.getInstance().getConfig().getIsKillSwitched()){
                                SchedulerManager.getInstance().rescheduleAll(true);
                            } else{
                                SchedulerManager.getInstance().resetSchedules(1);
                                SchedulerManager.getInstance().scheduleAll(ConfigUpdateScheduler.class.getName(), true, true, false);
                            }

                            PureManager.getInstance().updateLastInit();
                        }

                        // Replays events and metadata queued before init. Each is now checked
                        // against the applied enabled state, so a non-persistent event queued
                        // while disabled is answered with PURE_DATA_TRACKING_DISABLED.
                        flushPendingEvents();

                        // let listeners know that the pure sdk has been initialized
                        if(callback != null){
                            callback.onCallback(new PureInternalResult(true, "PureSdk finished initializing", PureInternalResult.PURE_INIT_SUCCESS));
                        }

                        //Notify all clientid callback listeners
                        notifyClientIdCallbacks();

                        PureLogger.debug(TAG, "Init end");
                    } else{
                        Log.w(TAG, "Context was null. Unable to initialize.");
                        if(callback != null){
                            callback.onCallback(new PureInternalResult(false, "Context was null. Unable to initialize.", PureInternalResult.PURE_INIT_FAILED));
                        }
                    }
                } else{
                    // already initialized
                    if(callback != null){
                        callback.onCallback(new PureInternalResult(false, "Already initialized", PureInternalResult.PURE_ALREADY_INITIALIZED));
                    }
                }

            } catch(Exception ex){
                Log.e(TAG, "PureSdk init failed. See log for error.", ex);
                if(callback != null){
                    callback.onCallback(new PureInternalResult(false, "PureSdk init failed. See log for error.", PureInternalResult.PURE_INIT_FAILED));
                }
            }
        }
    }

    /**
     * Resets schedules only when ScanManager.getInstance returns non-null.
     */
    public static void rescheduleScans(){

        if(ScanManager.getInstance() != null){
            SchedulerManager.getInstance().resetSchedules(1);
        }
    }

    /**
     * The isEvent field of a queued request selects createEvent when true and associateMetadata
     * when false.
     */
    private static void flushPendingEvents(){
        // Requests are replayed in the order they were queued.
        for(PendingRequest request : pendingEvents){
            if(request.isEvent){
                createEvent(request.eventName, request.data, request.persistent, request.callback);
            } else{
                associateMetadata(request.eventName, request.data, request.persistent, request.callback);
            }

        }
        pendingEvents.clear();
    }

    /**
     * Holds requests from createEvent and associateMetadata made before initialization;
     * flushPendingEvents drains and clears it.
     */
    private static Queue<PendingRequest> pendingEvents = new ConcurrentLinkedQueue<>();

    /**
     * Before init the request is queued whatever the values of persistent and enabled. After init,
     * a persistent event is sent even while tracking is disabled, and a non-persistent one is
     * refused with PURE_DATA_TRACKING_DISABLED. Sending runs on TaskExecutor, with the callback
     * passed on to PureManager.
     */
    public static void createEvent(final String eventName, final JSONObject data, final boolean persistent, final PureInternalCallback<PureInternalResult> callback){
        if(!isInitialized()){
            PureLogger.debug(TAG, "SDK not yet initialized. Delaying createEvent callback.");
            pendingEvents.add(new PendingRequest(true, eventName, data, persistent, callback));
        } else if(!persistent && !isEnabled()){
            // tracking not enabled. ignore
            if(callback != null){
                callback.onCallback(new PureInternalResult(false, "Tracking disabled. Ignoring.", PureInternalResult.PURE_DATA_TRACKING_DISABLED));
            }
        } else{
            TaskExecutor.executeQuick(new Runnable(){
                @Override
                public void run(){
                    PureManager.getInstance().sendCustomEvent(eventName, data, callback);
                }
            });
        }
    }

    /**
     * Same gating as createEvent, but the data goes to PureManager.updateMetadata under
     * propertyId.
     */
    public static void associateMetadata(final String propertyId, final JSONObject data, final boolean persistent, final PureInternalCallback<PureInternalResult> callback){

        if(!isInitialized()){
            PureLogger.debug(TAG, "SDK not yet initialized. Delaying associateMetadata callback.");
            pendingEvents.add(new PendingRequest(false, propertyId, data, persistent, callback));
        } else if(!persistent && !isEnabled()){
            // tracking not enabled. ignore
            if(callback != null){
                callback.onCallback(new PureInternalResult(false, "Tracking disabled. Ignoring.", PureInternalResult.PURE_DATA_TRACKING_DISABLED));
            }
        } else{
            TaskExecutor.executeQuick(new Runnable(){
                @Override
                public void run(){
                    // post it the data
                    PureManager.getInstance().updateMetadata(propertyId, data, callback);
                }
            });
        }
    }

    /**
     * When uninitialized it only logs and still schedules. With forceRun, the scheduler is stopped
     * and started right here, then stopped again when it reports completion. Otherwise the work is
     * handed to JobScheduler or PureServiceCompat. Exceptions are logged, and the final reschedule
     * still runs.
     */
    @SuppressLint("MissingPermission")
    static void scheduleJob(final Context context, final int jobId, final String schedulerKey, final boolean requiresNetwork){
        if(!isInitialized()){
            PureLogger.info(schedulerKey, "SDK not initialized. " + schedulerKey + " will not be started at this time.");
        }
        // schedule new job
        try{
            // receive window interval hint from config
            ScanIntervalConfig scanConfig = PureConfigManager.getInstance().getScanIntervalConfig(schedulerKey, isEnabled());

            if(scanConfig == null){
                PureLogger.info(TAG, "No config for fence " + schedulerKey + " was found.");
            }

            if(scanConfig != null && scanConfig.isForceRun()){
                SchedulerManager.getInstance().stopScheduler(schedulerKey);

                PureLogger.debug(TAG, String.format("Started service: %s", schedulerKey));
                SchedulerManager.getInstance().startScheduler(schedulerKey, new TaskCallback(){
                    @Override
                    public void onComplete(Boolean success){
                        SchedulerManager.getInstance().stopScheduler(schedulerKey);
                    }
                });

            } else{
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    PersistableBundle bundle = new PersistableBundle();
                    // PureService.getSchedulerKey reads this extra to choose which scheduler to
                    // run.
                    bundle.putString("SCHEDULER_KEY", schedulerKey);

                    ComponentName serviceName = new ComponentName(context, PureService.class);

                    // JobScheduler replaces a pending job that has the same jobId, so scheduling
                    // again with one id does not add a second job.
                    JobInfo.Builder builder = new JobInfo.Builder(jobId, serviceName);
                    // run as soon as possible (0 minutes from now)
                    builder.setMinimumLatency(0);
                    // Treated as seconds and turned into milliseconds below. Example: an interval
                    // of 900 gives 870 s, a deadline of 870000 ms; with no config it is 3600 s, or
                    // 3600000 ms.
                    long overrideDeadlineSeconds = scanConfig != null ? scanConfig.getInterval() - 30 : 60 * 60;
                    builder.setOverrideDeadline(overrideDeadlineSeconds * 1000);
                    builder.setExtras(bundle);
                    // should the service only run if connected to the net?
                    if(requiresNetwork){
                        // If the send policy disallows cellular, the job waits for an unmetered
                        // network. ConfigUpdateScheduler is exempt and may use any network.
                        if(!PureConfigManager.getInstance().getConfig().getSendPolicy().getCellular() && !TextUtils.equals(ConfigUpdateScheduler.class.getName(), schedulerKey)){
                            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
                        } else{
                            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                        }
                    }
                    // should the service persist between reboots?
                    if(PermissionChecker.getInstance().hasBootCompleted()){
                        // Persisted only when PermissionChecker reports hasBootCompleted, since
                        // JobScheduler requires the RECEIVE_BOOT_COMPLETED permission for
                        // persisted jobs.
                        builder.setPersisted(true);
                    }

                    JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    js.schedule(builder.build());

                } else{
                    // if network is required and we have a network connection
                    // or we don't need the network
                    if(!requiresNetwork || DeviceStateManager.getInstance().isNetworkConnected()){
                        // Below Lollipop the service is started directly, and only if no network
                        // is required or DeviceStateManager reports a connection; otherwise this
                        // run is skipped.
                        Intent serviceIntent = new Intent(context, PureServiceCompat.class);
                        serviceIntent.putExtra("SCHEDULER_KEY", schedulerKey);

                        // required to start service from broadcast receiver
                        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startService(serviceIntent);
                    }
                }
            }
        } catch(Exception ex){
            PureLogger.warnWithCause(TAG, "Failed to run job", ex);
        }

        // Runs even after a failure above, so whenever the SDK is initialized the scheduler is set
        // up for its next run.
        if(initialized){
            // reschedule service
            SchedulerManager.getInstance().rescheduleScheduler(schedulerKey);
        }
    }
}
