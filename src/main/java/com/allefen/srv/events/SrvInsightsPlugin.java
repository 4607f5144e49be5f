/*
 * Contract each sink registered with SrvInsights implements to receive events and user properties.
 */
package com.allefen.srv.events;

public abstract class SrvInsightsPlugin {
    public abstract void send(final SrvInsightEvent srvInsightEvent);
    public abstract void setUserProperty(String property, String value);
}
