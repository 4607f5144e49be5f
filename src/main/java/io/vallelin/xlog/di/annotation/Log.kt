/*
 * Dagger qualifier, kept at runtime, that separates same-typed bindings.
 */
package io.vallelin.xlog.di.annotation

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
internal annotation class Log
