package io.vallelin.networkmodule.dagger.annotation

import javax.inject.Qualifier

/**
 * Marks the header logger, which BeaconsModule adds as a network interceptor.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class Header
