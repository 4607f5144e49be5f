/*
 * Works out the SDK version string: a version name read by reflection from a BuildConfig class,
 * suffixed with a subtype made from whichever subproject classes are present. Helpers also store
 * and read the version in shared preferences under a single key.
 */
@file:JvmName("XVersionHelper")

package io.vallelin.common.utils

import android.annotation.SuppressLint
import android.content.Context
import io.vallelin.common.storage.SharedPrefsHelper
import io.vallelin.xlog.XLog

const val sdkVersionCommon = "0.5.7-common"

const val pl    = "pl"
const val bsc   = "bsc"
const val bcn   = "bcn"


val subprojectToClassPath
        = mapOf(
    Pair(pl,    "io.vallelin.pl"),
    Pair(bsc,   "io.vallelin.locs"),
    Pair(bcn,   "io.vallelin.beacons")
)

val subTypeToClassPath
        = mapOf(
    Pair(bsc,   "io.vallelin.locs"),
    Pair(bcn,   "io.vallelin.xbcn")
)



/**
 * Order matters: a subtype containing both markers yields bsc, and one containing neither also
 * falls back to bsc.
 */
fun getBcnOrBscFromSubType(subType: String): String {
    return when {
        subType.contains(bsc) -> bsc
        subType.contains(bcn) -> bcn
        else                  -> bsc
    }
}

fun buildConfigPath(packagePath: String?): String {
    return "$packagePath.BuildConfig"
}

fun getOrDefaultValue(map: Map<String, String>, key: String, default: String): String {
    return map[key] ?: default
}

fun getSdkVersionNameWithReflection(defaultClassPath: String? = null,
                                    withSubType: Boolean = true): String {
    var version = sdkVersionCommon

    val versionSubType      = versionSubType
    val defaultClass        = defaultClassPath ?: "io.vallelin.locs"

    var buildConfigPackage  = defaultClassPath

    // A null argument picks the class path from the detected subtype, falling back to
    // io.vallelin.locs; any given path is used as is.
    buildConfigPackage      =   if (buildConfigPackage == null) {
        // Both possible keys exist in subTypeToClassPath, so this lookup always finds a path; for
        // example a bcn subtype gives io.vallelin.xbcn.
        getOrDefaultValue(subTypeToClassPath,
            getBcnOrBscFromSubType(versionSubType), defaultClass)
    } else {
        defaultClass
    }

    try {
        val versionNameField =
            Class.forName(buildConfigPath(buildConfigPackage)).getDeclaredField("VERSION_NAME")
        versionNameField.isAccessible = true

        if (versionNameField.isAccessible) {
            version = versionNameField.get(null) as String
        }

    } catch (e: Throwable) {
        XLog.w(e.localizedMessage)
    }

    // For example, a read version of 1.2.0 with subtype plbsc returns 1.2.0-plbsc.
    return if (withSubType) {
        "$version-$versionSubType"
    } else {
        version
    }
}

fun getSDKVersionFromSharedPrefs(context: Context): String {
    return SharedPrefsHelper.sdkVersionPrefs(context)
        .getString("sdkVersionSharedPrefsKey", sdkVersionCommon) ?: ""
}

val sdkVersion: String
    get() = VersionHelper.sdkVersion()

val fullSdkVersion: String
    get() = getSdkVersionNameWithReflection()

/**
 * Combines subproject package classpaths and checks whether they exists to
 * then construct a string with subproject names included
 */
val versionSubType: String
    get() {
        var subType = ""

        // mapOf keeps insertion order, so found prefixes are joined as pl, bsc, bcn.
        subprojectToClassPath.forEach {
            val prefix = it.key

            if (doesClassExist(it.value)) {
                subType += prefix
            }
        }

        // Without bcn, bsc is appended: only pl present gives plbsc.
        return if (!subType.contains("bcn")) {
            subType += "bsc"
            subType
        } else {
            subType
        }
    }

@SuppressLint("ApplySharedPref")
fun saveSDKVersionToSharedPrefs(context: Context, useCommit: Boolean = false) {
    val editor = SharedPrefsHelper.sdkVersionPrefs(context).edit()
        .putString("sdkVersionSharedPrefsKey", sdkVersion)

    // commit writes synchronously and reports the result; apply writes to disk in the background.
    if (useCommit) {
        editor.commit()
    } else {
        editor.apply()
    }
}
