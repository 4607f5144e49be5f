package io.vallelin.xlog.di.annotation

import javax.inject.Qualifier

/**
 * A qualifier that tells Dagger which of the two HttpLoggingInterceptor bindings to inject.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
internal annotation class Body
