package io.vallelin.common.utils

import android.content.Context

/**
 * Handed to the location entities with the context they are built in.
 */
class LocDataHelper(val context: Context)
