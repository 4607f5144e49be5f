package com.allefen.srv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import com.allefen.prefs.Prefs;
import com.allefen.prefs.SharedPrefs;
import com.allefen.srv.broadcast.annotations.BroadcastReceiverActions;
import com.allefen.srv.cuebiq.CuebiqUtil;
import com.allefen.srv.cuebiq.SDKInfo;
import com.allefen.srv.events.SrvInsightEvent;
import com.allefen.srv.events.SrvInsightIds.EventIds;
import com.allefen.srv.events.SrvInsightIds.Keys;
import com.allefen.srv.events.SrvInsights;
import com.allefen.srv.receiver.SrvConnectivityBroadcastReceiver;
import com.allefen.srv.receiver.SrvPowerBroadcastReceiver;
import com.allefen.srv.receiver.SrvScreenStateBroadcastReceiver;
import com.allefen.srv.util.Json;

/**
 * The service part's start. init(Context) keeps the app context, opens the prefs, registers the
 * receivers for the actions their @BroadcastReceiverActions names and turns the part on.
 */
public class ServiceSDK {
    private static final String LOG_TAG = ServiceSDK.class.getName();
    /**
     * Volatile, so enabled() on any thread sees init's write without taking the lock.
     */
    private static volatile boolean enabled;
    /**
     * The context the receivers are registered on; read and written only under init's class lock.
     */
    private static Context receiversContext;

    /** Where the app starts a service SDK from. */
    public enum InitSource {
        HOME("home"),
        SETTINGS("settings"),
        NOTIFICATION_PANEL("notification_panel"),
        BACKGROUND("background");

        private final String value;

        InitSource(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static synchronized void init(Context context) {
        // The application context is kept instead of the given one, which may be an activity.
        Context appContext = context.getApplicationContext();
        Statics.setAppContext(appContext);
        SharedPrefs.init(new Prefs(appContext, Json.gson()));
        // receivers are registered once per application context
        if (receiversContext != appContext) {
            registerReceiver(appContext, new SrvConnectivityBroadcastReceiver());
            registerReceiver(appContext, new SrvPowerBroadcastReceiver());
            registerReceiver(appContext, new SrvScreenStateBroadcastReceiver());
            receiversContext = appContext;
        }
        enabled = true;
        Log.d(LOG_TAG, "init: enabled");
    }

    /** Registers the receiver for the actions its @BroadcastReceiverActions names. */
    public static void registerReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        // The receiver's class must carry @BroadcastReceiverActions; without it, getAnnotation
        // gives null and this throws a NullPointerException.
        for (String action : receiver.getClass().getAnnotation(BroadcastReceiverActions.class).value()) {
            filter.addAction(action);
        }
        context.registerReceiver(receiver, filter);
    }

    public static boolean enabled() {
        return enabled;
    }

    /**
     * Adds the service SDKs' state to a 966 event; the Cuebiq status is read when none is given.
     */
    public static void build966EventForServiceSdks(Context context, SrvInsightEvent event, SDKInfo cuebiqInfo) {
        // A given info is used as it is; only a null one makes the status be read again.
        addCuebiqStatus(event, cuebiqInfo != null ? cuebiqInfo : CuebiqUtil.getSdkStatus());
    }

    /** Sends each service SDK's status event. */
    public static void postAllServiceSdkStatusEvent(int contextId) {
        // The context id is set before the Cuebiq fields, so it comes first in the event's param
        // order.
        SrvInsights.send(addCuebiqStatus(new SrvInsightEvent(EventIds.CUEBIQ_SDK_STATUS)
                .set(Keys.CONTEXT_ID, contextId), CuebiqUtil.getSdkStatus()));
    }

    private static SrvInsightEvent addCuebiqStatus(SrvInsightEvent event, SDKInfo info) {
        // Always set, even when no SDK info is known.
        event.set(Keys.CUEBIQ_SDK_ENABLED, String.valueOf(CuebiqUtil.isTrackingEnabled()));
        // With no info, the enabled flag is the only Cuebiq field the event gets.
        if (info != null) {
            event.set(Keys.AD_ID_OPT_OUT, String.valueOf(info.isAdIdOptOut()))
                    .set(Keys.CUEBIQ_OPT_OUT, String.valueOf(info.isSdkOptOut()))
                    .set(Keys.COVERAGE, info.getCoverage())
                    .set(Keys.CUEBIQ_COUNTRY_CODE, info.getCountryCode())
                    .set(Keys.DATA_POINT_COUNT, info.getDpCount());
        }
        return event;
    }
}
