package io.vallelin.common.config;

import java.io.Serializable;

/**
 * The "sdks" section of the main config. No code reads a field of it yet.
 */
public class SdkConfig implements Serializable {

    @Override
    public String toString() {
        // Always the same text, because the class has no fields.
        return "SdkConfig{}";
    }
}
