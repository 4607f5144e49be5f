package com.allefen.srv.cloud;

/**
 * The regions whose deployments serve the countries in CountryCode.
 */
public enum DeploymentRegion {
    /**
     * The declaration order gives ordinal(); inserting a constant shifts the ordinals of those
     * after it.
     */
    ASIA,
    BRMX,
    CHINA,
    EU,
    LA,
    USCA
}
