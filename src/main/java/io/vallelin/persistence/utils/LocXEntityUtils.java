package io.vallelin.persistence.utils;

import android.content.Context;

import io.vallelin.common.utils.LocDataHelper;

/**
 * What a location row is built with: the context, the location data helper and the device's
 * public IPv4 and IPv6 addresses ("-1" when unknown).
 */
public class LocXEntityUtils {

    private final Context context;
    private final LocDataHelper locDataHelper;
    private final String ipv4;
    private final String ipv6;

    /**
     * Every field is final and set only here, so an instance keeps the same addresses for its
     * whole life.
     */
    public LocXEntityUtils(Context context, LocDataHelper locDataHelper, String ipv4, String ipv6) {
        this.context = context;
        this.locDataHelper = locDataHelper;
        this.ipv4 = ipv4;
        this.ipv6 = ipv6;
    }
}
