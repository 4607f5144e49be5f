/*
 * Static fan-out that forwards each event and user property to every registered plugin; before
 * init adds any, calls do nothing.
 */
package com.allefen.srv.events;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SrvInsights {
    public static final String INSIGHTS_SYNCED_PROPERTY = "insightsSyncedProperty";
    /**
     * Because this is a HashSet, forwarding order is unspecified, and a plugin equal to one
     * already added is kept only once.
     */
    private static final Set<SrvInsightsPlugin> plugins = new HashSet<>();

    public static void send(final SrvInsightEvent srvInsightEvent) {
        for (SrvInsightsPlugin insightsPlugin : plugins) {
            insightsPlugin.send(srvInsightEvent);
        }
    }

    public static void setUserProperty(String property, String value) {
        // TODO: can we pass this as a SrvInsightEvent instead of using constant
        for (SrvInsightsPlugin insightsPlugin : plugins) {
            insightsPlugin.setUserProperty(property, value);
        }
    }

    /**
     * A null array is ignored; calling init again adds to the existing plugins rather than
     * replacing them.
     */
    public static void init(SrvInsightsPlugin... srvInsightsPlugins) {
        if (srvInsightsPlugins != null) {
            Collections.addAll(plugins, srvInsightsPlugins);
        }
    }

}
