@file:JvmName("LocationUtils")

package io.vallelin.locs.xdk.utils

import android.content.Context

import io.vallelin.common.utils.Ipv6Utils
import io.vallelin.common.utils.LocDataHelper
import io.vallelin.networkmodule.utils.NetworkHelper
import io.vallelin.persistence.utils.LocXEntityUtils
import io.vallelin.xlog.XLog
import io.reactivex.Observer
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Blocking call to fetch a [LocXEntityUtils].
 *
 * @param [context] A [Context]
 * @param [observeOn] A [Scheduler]
 * @param [subscribeOn] A [Scheduler]
 * @param [ipv6ForceRefresh] [Boolean]
 *
 * @return [LocXEntityUtils]
 */
fun provideLocXEntityUtils(
    context: Context,
    observeOn: Scheduler =
        Schedulers.newThread(),
    subscribeOn: Scheduler =
        Schedulers.newThread(),
    ipv6ForceRefresh: Boolean = false
): LocXEntityUtils {
    // Stays "-1" if the observable emits nothing or fails. Otherwise the last emitted value wins.
    var ipv4 = "-1"
    val compositeDisposable = CompositeDisposable()

    // blockingSubscribe holds the calling thread until completion or error, so this must not run
    // on the main thread.
    NetworkHelper.getInstance(context)
            .ipv4Repository
            .observableClientIPV4Address
            .observeOn(observeOn)
            .subscribeOn(subscribeOn)
            .blockingSubscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }
                override fun onNext(value: String) {
                    ipv4 = value
                }
                // Errors are only logged, never rethrown, so the caller still gets a result with
                // the fallback address.
                override fun onError(e: Throwable) = XLog.e(e)
                override fun onComplete() { /* NO-OP */ }
            })

        // Runs only after the blocking subscription has returned.
        compositeDisposable.dispose()

        // The IPv6 address falls back to "-1" when none is found, the same as IPv4.
        return LocXEntityUtils(
            context, LocDataHelper(context), ipv4,
            Ipv6Utils.ipv6Address(ipv6ForceRefresh)
                ?: "-1"
        )
}
