package io.vallelin.locs.xdk.initialize

import android.content.Context
import android.util.Log

import androidx.annotation.VisibleForTesting

import io.vallelin.common.utils.AdvertiserUtils
import io.vallelin.common.utils.MainConfigFetch
import io.vallelin.common.utils.XLoggerHelper
import io.vallelin.locs.xdk.gdpr.ConsentCallback
import io.vallelin.locs.xdk.gdpr.ConsentResult
import io.vallelin.locs.xdk.gdpr.RequestResult
import io.vallelin.locs.xdk.gdpr.Result
import io.vallelin.locs.xdk.gdpr.StatusCallback
import io.vallelin.locs.xdk.utils.disableSDK
import io.vallelin.locs.xdk.utils.enableSDK
import io.vallelin.locs.xdk.utils.provideDeactivationFrequencyEnforcer
import io.vallelin.locs.xdk.utils.provideInitFrequencyEnforcer
import io.vallelin.locs.xdk.utils.sdkEnabled
import io.vallelin.locs.xdk.work.types.XInitWorkType
import io.vallelin.locs.xdk.work.workers.XWorkSchedule
import io.vallelin.locs.xdk.work.workers.init.InitWorker
import io.vallelin.networkmodule.data.ConsentType
import io.vallelin.networkmodule.utils.NetworkHelper
import io.vallelin.xlog.XLog
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.doAsync

object AndroidXDK {


        @JvmStatic
        fun initialize(context: Context) {
            XLog.i("initialize")
            XLoggerHelper.initialize(context)
            // The one-time init runs now, subject to the init frequency enforcer; the periodic
            // schedule below repeats it afterwards.
            enqueueInitWorker(context)

            // The interval comes from the fetched config and is read as hours, so a config value
            // of 12 reruns InitWorker every 12 hours.
            scheduleInitWorker(context)

        }

        @JvmStatic
        fun initializeIfEnabled(context: Context) {
            XLog.i("initializeIfEnabled")
            // Nothing starts unless enable() was called earlier; otherwise only an error is
            // logged.
            if(isEnabled(context)){
                initialize(context)
            } else {
                Log.e(TAG, "You need to call AndroidXDK().enable() before using this method")
            }
        }


        @JvmStatic
        fun isEnabled(context: Context): Boolean {
            return sdkEnabled(context)
        }


        @JvmStatic
        fun enable(context: Context): Boolean {
            val enableSDK = enableSDK(context)
            XLog.i("enable")
            return enableSDK
        }

        @JvmStatic
        fun disable(context: Context): Boolean {
            val disableSDK = disableSDK(context)
            XLog.i("disable")
            return disableSDK
        }

    @JvmStatic
    fun deactivate(context: Context) {
            XLog.i("deactivate")
            // Deactivation goes through InitWorker too, gated by its own frequency enforcer, so
            // repeated calls may enqueue nothing.
            AndroidXDKHelper.enqueueOneTimeWorkIfShouldRun(provideDeactivationFrequencyEnforcer(context), InitWorker::class.java)
    }

    @JvmStatic
    fun deactivateAndDisable(context: Context) {
            // Deactivation is queued before the SDK is disabled.
            deactivate(context)
            disable(context)
        }

    /**
     * Sends request to backend with a gaid attached and consentType to opt out of providing Data
     *
     * @param context -> required context
     * @param statusCallback -> receives the result of the request on the main thread
     */
    @JvmStatic
    fun requestGDPROptOut(context: Context, statusCallback: StatusCallback) {
        optRequest(context, statusCallback, false)
    }

    /**
     * Sends request to backend with a gaid attached and consentType to opt in choice
     *
     * @param context -> required context
     * @param statusCallback -> receives the result of the request on the main thread
     */
    @JvmStatic
    fun requestGDPROptIn(context: Context, statusCallback: StatusCallback) {
        optRequest(context, statusCallback, true)
    }

    /**
     * Sends request to backend and gives out a value through a callback about a devices consentType
     *
     * @param context -> required context
     * @param consentCallback -> required consentCallback that gives out a consentType of a device based on gaid provided
     */
    @android.annotation.SuppressLint("CheckResult")
    @JvmStatic
    fun requestGDPRStatus(context: Context, consentCallback: ConsentCallback) {
        // Fetching the advertising ID must run off the main thread, hence the background block.
        doAsync {
            val gaid = AdvertiserUtils.getGoogleAdvertisingId(context)

            // Without an advertising ID the backend cannot be asked, so the callback gets ERROR at
            // once.
            if (gaid != null) {

                NetworkHelper.getInstance(context).optantsRepository.getObservablePolicy(gaid)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ policyInfo ->
                            consentCallback.onResult(ConsentResult(policyInfo.getConsentTypeGdpr()))
                        }, { throwable ->
                            consentCallback.onResult(
                                ConsentResult(ConsentType.ERROR)
                                    .apply {
                                        this.throwable = throwable
                                })
                        })

            } else {
                // On the main thread, as the success and failure paths call back.
                AndroidSchedulers.mainThread().scheduleDirect {
                    consentCallback.onResult(
                        ConsentResult(ConsentType.ERROR)
                            .apply {
                                this.throwable = Throwable("GAID is null")
                            })
                }
            }
        }
    }

    /**
     * Sends consent choice to backend and gives out a result
     *
     * @param context -> required context
     * @param statusCallback -> required statusCallback that lets the customer know if the request to backend was succesfull
     */
    @VisibleForTesting
    fun optRequest(context: Context, statusCallback: StatusCallback, consented: Boolean, scheduler : Scheduler = Schedulers.newThread()) {
        doAsync {
            val gaid = AdvertiserUtils.getGoogleAdvertisingId(context)

            if (gaid != null) {

                NetworkHelper.getInstance(context).optantsRepository.sendObservableOptInChoice(consented, gaid)
                        .subscribeOn(scheduler)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ succeed ->
                            when (succeed) {
                                true -> statusCallback.onResultStatus(RequestResult(Result.SUCCESS))
                                false -> statusCallback.onResultStatus(RequestResult(Result.FAILED))
                            }

                        }, { throwable ->
                            statusCallback.onResultStatus(
                                RequestResult(Result.ERROR).apply {
                                    // Network or parsing failures keep their throwable so the
                                    // caller can inspect the cause.
                                    this.throwable = throwable
                                })
                        })
            } else {
                // As in requestGDPRStatus, this missing-ID callback arrives on the main thread.
                AndroidSchedulers.mainThread().scheduleDirect {
                    statusCallback.onResultStatus(RequestResult(Result.ERROR).apply {
                        this.throwable = Throwable("GAID is null")
                    })
                }
            }

        }
    }


        private fun enqueueInitWorker(context: Context) {
            AndroidXDKHelper.enqueueOneTimeWorkIfShouldRun(
                provideInitFrequencyEnforcer(context),
                InitWorker::class.java
            )
        }

        private fun scheduleInitWorker(context: Context) {
            AndroidXDKHelper.scheduleWork(
                workSchedule = XWorkSchedule(
                    workName = XInitWorkType.INIT.name,
                    interval = MainConfigFetch.getConfig(context = context).android.initAllSDKsIntervalHours,
                    timeUnit = TimeUnit.HOURS,
                    workerClass = InitWorker::class.java
                )
            )
        }

        const val TAG = "AndroidXDK"


}
