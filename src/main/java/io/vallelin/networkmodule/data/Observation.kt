/*
 * Builds a Serializable, Gson-mapped record of observed Signal values together with a location,
 * device metadata and an id list. The primary constructor's init block seeds ids with the prefixed
 * gaid, records the device model, OS SDK level and sdk version in metadata, and stamps the
 * creation time in seconds. The secondary constructor delegates to it and then appends an app
 * entry, so that entry always comes after the three device entries. Each setter replaces a whole
 * field instead of merging into it.
 */
package io.vallelin.networkmodule.data

import android.os.Build
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

class Observation (
    @SerializedName("gaid")
    private var gaid : String ="",
    @SerializedName("lat")
    private var lat: Double? = 0.0,
    @SerializedName("lon")
    private var lon: Double? = 0.0,
    sdkVersion: String,
    observed: List<Signal>
) : Serializable {

    @SerializedName("token")
    private val token = "YOUR_API_TOKEN"
    @SerializedName("ids")
    private var ids: MutableList<String> = ArrayList()
    @SerializedName("timepoint")
    private var timepoint = ""
    @SerializedName("metadata")
    private var metadata = mutableListOf<String>()
    @SerializedName("observed")
    private var observed: List<Signal> = ArrayList()

    init {
        // With gaid "abc", the only initial id is "google_aid^abc"; a later setIds call discards
        // it.
        ids.add("google_aid^$gaid")
        this.observed = observed
        // Assigns a new list in place of the initializer's empty one, and addStringToMetadata
        // appends to this list.
        metadata = mutableListOf("device:${Build.MODEL}",
                "os_version_int:${Build.VERSION.SDK_INT}", "sdk_version:$sdkVersion")
        // Unix time in seconds
        timepoint = (Date().time / 1000).toString()
    }

    fun setIds(ids: MutableList<String>) {
        this.ids = ids
    }

    fun setLat(lat: Double?) {
        this.lat = lat
    }

    fun setLon(lon: Double?) {
        this.lon = lon
    }

    fun setTimepoint(timepoint: String) {
        this.timepoint = timepoint
    }

    fun setMetadata(metadata: MutableList<String>) {
        this.metadata = metadata
    }

    fun setObserved(observed: List<Signal>) {
        this.observed = observed
    }

    /**
     * Runs the primary constructor and its init block first, so "app:name" becomes the fourth
     * metadata entry.
     */
    constructor(gaid: String, lat: Double?, lon: Double?, observed: List<Signal>,
         appName: String, sdkVersion: String) : this(gaid, lat, lon, sdkVersion, observed){

            addStringToMetadata("app:$appName")
    }

    fun addStringToMetadata(metadataString: String){
        metadata.add(metadataString)
    }

    override fun toString(): String {
        return "Observation{" +
                "token='" + token + '\'' +
                ", ids=" + ids +
                ", lat=" + lat +
                ", lon=" + lon +
                ", timepoint='" + timepoint + '\'' +
                ", metadata=" + metadata +
                ", observed=" + observed +
                '}'
    }
}
