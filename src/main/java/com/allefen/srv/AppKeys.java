package com.allefen.srv;

import com.allefen.prefs.TypedKey;

/**
 * The service part's stored preferences.
 */
public final class AppKeys {
    /**
     * The type argument fixes the value type that each key is read and written as.
     */
    public static final TypedKey<String> CACHED_AD_ID = new TypedKey<>("cached_ad_id", String.class, true);
    public static final TypedKey<Boolean> PRIVACY_CONSENT = new TypedKey<>("privacy_consent", Boolean.class, true);
    public static final TypedKey<String> USER_AD_PREFERENCE = new TypedKey<>("user_ad_preference", String.class, true);
    public static final TypedKey<Long> GDPR_CONSENT_DISPLAYED = new TypedKey<>("gdpr_consent_displayed", Long.class, true);
    public static final TypedKey<Boolean> TEST_GDPR_CONSENT = new TypedKey<>("test_gdpr_consent", Boolean.class, true);
    public static final TypedKey<Boolean> TEST_MODE = new TypedKey<>("test_mode", Boolean.class, true);
    public static final TypedKey<Boolean> ENABLE_CUEBIQ_SDK = new TypedKey<>("enable_cuebiq_sdk", Boolean.class, true);
    public static final TypedKey<Boolean> CUEBIQ_SDK_INIT = new TypedKey<>("cuebiq_sdk_init", Boolean.class, true);
    public static final TypedKey<Boolean> IS_CUEBIQ_SERVICE_ENABLED = new TypedKey<>("is_cuebiq_service_enabled", Boolean.class, true);
    public static final TypedKey<String> CUEBIQ_USER_LAST_LOCATION = new TypedKey<>("cuebiq_user_last_location", String.class, true);
    public static final TypedKey<Long> CUEBIQ_USER_MOVING_DISTANCE_COLLECT_TIME = new TypedKey<>("cuebiq_user_moving_distance_collect_time", Long.class, true);

    /**
     * Only a holder of constants; the private constructor keeps it from being created.
     */
    private AppKeys() {
    }
}
