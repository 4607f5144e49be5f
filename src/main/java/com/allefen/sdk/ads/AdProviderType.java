/*
 * Names the ad networks that AdProvider.getProviderType can report.
 */
package com.allefen.sdk.ads;

public enum AdProviderType {
    ADEX,
    DFP,
    FACEBOOK,
    PEEL,
    ADEX_NATIVE,
    INMOBI_NATIVE,
    APPLOVIN,
    MO_PUB_NATIVE,
    YAHOO,
    AOL,
    MOPUB,
    AMAZON,
    DUAPPS
}
