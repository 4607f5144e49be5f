package com.allefen.sdk.util;

import com.allefen.prefs.TypedKey;

/**
 * The ads part's stored preferences.
 */
public final class AppKeys {
    public static final TypedKey<Integer> MAX_AD_STACK_SIZE = new TypedKey<>("max_ad_stack_size", Integer.class, true);
    public static final TypedKey<Long> INTERSTITIAL_GLOBAL_WAIT = new TypedKey<>("interstitial_global_wait", Long.class, true);
    public static final TypedKey<Boolean> AD_PRIME = new TypedKey<>("ad_prime", Boolean.class, true);
    public static final TypedKey<String> EXTERNAL_IP = new TypedKey<>("external_ip", String.class, true);
    public static final TypedKey<String> EXTERNAL_IP_SSID = new TypedKey<>("external_ip_ssid", String.class, true);

    /**
     * Only a holder of constants; the private constructor keeps it from being created.
     */
    private AppKeys() {
    }
}
