/*
 * Serves as the root of the configuration: Gson maps "sdks" and "android" onto nested SdkConfig
 * and DroidConfig objects, each filled with its own defaults. createdAt holds epoch milliseconds
 * taken when the object is built and is replaced when the JSON carries a value. time has no
 * @SerializedName, is not set by the constructor, and starts at 0.
 */
package io.vallelin.common.config;

import androidx.annotation.VisibleForTesting;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class MainConfig implements Serializable {

    @SerializedName("sdks")
    protected SdkConfig sdks = new SdkConfig();

    @SerializedName("android")
    protected DroidConfig android = new DroidConfig();

    @SerializedName("createdAt")
    protected Long createdAt = new Date().getTime();

    @VisibleForTesting(otherwise = 4)
    Long time = 0L;

    public SdkConfig getSdks() {
        return sdks;
    }

    public DroidConfig getAndroid() {
        return android;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public Long getTime() {
        return time;
    }


    public void setTime(Long time) {
        this.time = time;
    }

    /**
     * createdAt is unboxed for new Date(long), so it must be non-null when this runs. The time
     * field is not printed.
     */
    @Override
    public String toString() {
        return "MainConfig{" +
                "sdks=" + sdks +
                ", android=" + android +
                ", createdAt=" + new Date(createdAt) +
                '}';
    }

}
