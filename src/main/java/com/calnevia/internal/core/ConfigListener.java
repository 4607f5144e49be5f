package com.calnevia.internal.core;

import com.calnevia.internal.models.config.PureConfig;

/**
 * Told when a config is loaded, and when a new one differs from the one before.
 */
public interface ConfigListener {
    void onConfigLoaded(PureConfig config);

    /**
     * Only for a config that differs from the previous one.
     */
    void onConfigChanged(PureConfig config);
}
