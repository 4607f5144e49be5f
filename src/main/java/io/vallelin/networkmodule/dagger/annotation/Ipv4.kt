/*
 * Dagger qualifier that separates the IPv4 client and Retrofit builder from same-typed bindings.
 */
package io.vallelin.networkmodule.dagger.annotation

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class Ipv4
