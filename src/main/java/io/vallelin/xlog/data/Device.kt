package io.vallelin.xlog.data

/**
 * As a data class, two Devices with equal fields compare equal.
 */
data class Device(val sdkInt: Int,
                  val device: String,
                  val model: String,
                  val manufacturer: String,
                  val os: String)
