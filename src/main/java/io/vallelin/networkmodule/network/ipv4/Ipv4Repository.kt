package io.vallelin.networkmodule.network.ipv4

import android.content.SharedPreferences
import io.reactivex.Observable
import io.vallelin.common.utils.isOverMaxTime
import io.vallelin.common.validation.MyInetAddressValidator
import io.vallelin.networkmodule.network.mainconfig.MainConfigProvider
import io.vallelin.networkmodule.scheduler.BaseSchedulerProvider
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The device's public IPv4 address: the cached one while younger than maxIpv4AgeMinutes, else
 * fetched again; only a valid address is handed on and cached.
 */
@Singleton
class Ipv4Repository @Inject constructor(
    private val sharedPreferences: SharedPreferences,
    private val schedulerProvider: BaseSchedulerProvider,
    private val ipv4Api: Ipv4Api,
    private val myInetAddressValidator: MyInetAddressValidator,
    private val mainConfigProvider: MainConfigProvider
) {

    /**
     * The cache check runs when the property is read, not when the result is subscribed to, so a
     * stale read can still return the old address.
     */
    val observableClientIPV4Address: Observable<String>
        get() {
            val cached = sharedPreferences.getString("key:ipv4", null)
            // Read on every access, so a new maxIpv4AgeMinutes applies from the next read.
            val maxAge = mainConfigProvider.getMainConfig().android.maxIpv4AgeMinutes.toLong()
            // Both keys are written together below, so a cached address always comes with its save
            // time.
            if (cached != null && !isOverMaxTime(sharedPreferences.getLong("key:ipv4_saved", 0L), maxAge, TimeUnit.MINUTES)) {
                return Observable.just(cached)
            }
            // Trimmed before validation so that surrounding whitespace or a trailing newline in
            // the text reply does not fail the check.
            return ipv4Api.getClientIpv4Address().map { it.trim() }.flatMap { address ->
                if (myInetAddressValidator.isValidInet4Address(address)) {
                    // Only a valid address is stored. apply() writes in the background, so a read
                    // straight after may still see the old value.
                    sharedPreferences.edit().putString("key:ipv4", address)
                        .putLong("key:ipv4_saved", System.currentTimeMillis()).apply()
                    Observable.just(address)
                } else {
                    // Invalid text ends the stream with an error and leaves the cache unchanged.
                    Observable.error(IllegalStateException("Not an IPv4 address: $address"))
                }
            }
        }
}
