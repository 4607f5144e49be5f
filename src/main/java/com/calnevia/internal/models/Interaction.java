/*
 * Bundles one event with the location, device state, connection status and device info that give
 * its context, and toString renders the whole bundle as JSON text.
 */
package com.calnevia.internal.models;

import com.calnevia.internal.encoding.json.JsonSerializer;
import com.calnevia.internal.storage.Identifiable;

public class Interaction implements Identifiable {

    private DeviceInfo device;
    private ConnectionStatus connection;
    private PureLocation location;
    private DeviceState state;
    private Object event;

    public Interaction() {

    }

    public Interaction(Object event, PureLocation location, DeviceState state, ConnectionStatus connectionState, DeviceInfo deviceInfo) {
        this.connection = connectionState;
        this.state = state;
        this.location = location;
        this.device = deviceInfo;
        this.event = event;
    }

    public String toString() {
        return JsonSerializer.forObject(this).toString();
    }

    /**
     * The Identifiable id is fixed: getId returns 0 for every instance, and setId keeps nothing.
     */
    @Override
    public long getId() {
        return 0;
    }

    @Override
    public void setId(long id) {

    }
}
