package io.vallelin.networkmodule.data

import java.io.Serializable

/**
 * One observed signal of an [Observation]; nothing builds one yet.
 */
class Signal : Serializable
