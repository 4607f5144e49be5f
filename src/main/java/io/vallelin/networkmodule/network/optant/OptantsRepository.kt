package io.vallelin.networkmodule.network.optant

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.annotation.MainThread
import androidx.annotation.VisibleForTesting
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.internal.LinkedTreeMap
import io.vallelin.networkmodule.data.ConsentType
import io.vallelin.networkmodule.data.NetworkListener
import io.vallelin.networkmodule.data.NetworkResource
import io.vallelin.networkmodule.data.Policy
import io.vallelin.networkmodule.network.mainconfig.MainConfigProvider
import io.vallelin.networkmodule.scheduler.BaseSchedulerProvider
import io.vallelin.networkmodule.utils.EncoderHelper
import io.reactivex.Observable
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Holds the api communication (network calls) for the optant endpoints.
 *
 * @property context an instance of [Context]
 * @property schedulerProvider an instance of [BaseSchedulerProvider]
 * @property optantsApi an instance of [OptantsApi]
 * @property sharedPreferences an instance of [SharedPreferences]
 * @property encoderHelper an instance of [EncoderHelper]
 * @property gson an instance of [Gson]
 * @property mainConfigProvider an instance of [MainConfigProvider]
 */
@Singleton
class OptantsRepository @Inject constructor(
    @VisibleForTesting val context: Context,
    @VisibleForTesting val schedulerProvider: BaseSchedulerProvider,
    @VisibleForTesting val optantsApi: OptantsApi,
    @VisibleForTesting val sharedPreferences: SharedPreferences,
    @VisibleForTesting val encoderHelper: EncoderHelper,
    @VisibleForTesting val gson: Gson,
    @VisibleForTesting val mainConfigProvider: MainConfigProvider

) {

    /**
     * Held in memory only, so every new instance starts with no policy and fetches again.
     */
    @VisibleForTesting
    var policyCache: Policy? = null

    /**
     * Fallback EU codes, used when the fetch fails, returns no usable codes, or nothing is stored
     * yet.
     */
    @VisibleForTesting
    var countries : List<String> = listOf(
        "PL", "HR", "LU",
        "GR", "ES", "EE",
        "RO", "DK", "BE",
        "SI", "MT", "SK",
        "GB", "FI", "LT",
        "SE", "AT", "LV",
        "IT", "IE", "BG",
        "FR", "NL", "CY",
        "DE", "PT", "HU"
    )

    /**
     * Attempts to fetch a list of EU country codes.
     * Reports a success with the country code set.
     * If the request fails, the backup EU list is stored instead.
     */
    @MainThread
    fun getCountryCodes(listener: NetworkListener<Set<String>>) {

        // Loading is always reported first, before any cached or network result.
        listener.onUpdate(NetworkResource.Loading())

        getObservableCountryCodes()
            .observeOn(schedulerProvider.main())
            .subscribe({ listener.onUpdate(NetworkResource.Success(it)) },
                countryCodesErrorConsumer(listener)
            )
    }

    fun getObservableCountryCodes(): Observable<Set<String>> {

        return when {

            // Within the refresh window the stored set is served and no request is made.
            shouldRefreshEuCountrySet() -> {
                optantsApi.getCountryCodes()
                    .flatMap { countryString ->
                        val qualifiedCountries = HashSet<String>()
                        val tree = convertJsonToTree(countryString)

                        // Only string values are kept as codes; keys are the country names and are
                        // ignored.
                        tree.entries.forEach {
                            (it.value as? String)?.let { countryCode ->
                                qualifiedCountries.add(countryCode)
                            }
                        }

                        // An empty or malformed response falls back to the built-in list instead
                        // of storing an empty set.
                        if (qualifiedCountries.isEmpty())
                            qualifiedCountries.addAll(countries)

                        Observable.just(
                            qualifiedCountries.toSet()
                        )

                    }
                    .doOnError {

                        // The error is still passed downstream after this, so the listener sees
                        // the failure even though the fallback is saved.
                        Log.e(TAG,
                            "Couldn't get the request for country codes: ${it.localizedMessage}")
                        // Saving the fallback with the current time stops a retry until the
                        // refresh window passes.
                        saveCountrySet(HashSet(countries), Date().time)
                    }
                    .doOnNext {
                        saveCountrySet(it, Date().time)
                    }
            }

            else -> {
                // The fallback default covers the case where a save time exists but the set is
                // missing.
                val storedCountrySet = sharedPreferences
                    .getStringSet("key:eu_countries",
                        HashSet(countries)
                    )
                Observable
                    .just(
                        storedCountrySet
                    )
            }

        }
    }


    /**
     * Attempts to check the policy of the device.
     * A fetched policy is cached and reused on later calls.
     */
    @MainThread
    fun getPolicy(advertiserId: String, listener: NetworkListener<Policy>) {

        listener.onUpdate(NetworkResource.Loading())

        getObservablePolicy(advertiserId)
            .observeOn(schedulerProvider.main())
            .subscribe({ listener.onUpdate(NetworkResource.Success(it)) },
                policyErrorConsumer(listener)
            )
    }


    fun getObservablePolicy(advertiserId: String): Observable<Policy> {

        // Copied to a local so the null check and use see the same value.
        val cachedPolicy = policyCache
        return when {
            // Any cached policy wins over advertiserId, even if a different id is passed later.
            cachedPolicy != null -> Observable.just(cachedPolicy)
            else -> {
                optantsApi.getConsentedStatus(
                    advertiserId
                ).doOnNext {
                    // Only a successful response is cached; errors leave the cache empty so the
                    // next call retries.
                    policyCache = it
                }
            }
        }
    }


    /**
     * Attempts to set the policy of the device.
     * Reports whether the request was successful.
     */
    @MainThread
    fun sendOptInChoice(consented: Boolean,
                        advertiserId: String,
                        listener: NetworkListener<Boolean>) {

        listener.onUpdate(NetworkResource.Loading())

        sendObservableOptInChoice(consented,
            advertiserId
        )
            .observeOn(schedulerProvider.main())
            .subscribe({ listener.onUpdate(NetworkResource.Success(it)) },
                sendOptInChoiceErrorConsumer(listener)
            )
    }


    fun sendObservableOptInChoice(
        consented: Boolean,
        advertiserId: String): Observable<Boolean> {

        // A false choice is sent as NON_CONSENT rather than being omitted.
        val consentType = when {
            consented -> ConsentType.CONSENTED
            else      -> ConsentType.NON_CONSENT
        }

        // The result is true only for a 2xx status; a non-2xx reply is a successful false, not an
        // error.
        return optantsApi.sendOptInChoice(
            encoderHelper.getEncryptedGdprEventBody(
                advertiserId, consentType
            )
        ).flatMap { Observable.just(it.isSuccessful) }
            ?: Observable.error(
                IllegalStateException("No google advertising id"))
    }


    /**
     * Set and timestamp are written in one edit so shouldRefreshEuCountrySet and the stored set
     * stay in step.
     */
    fun saveCountrySet(countriesSet: Set<String>, time: Long) {
        sharedPreferences
            .edit()
            .putStringSet("key:eu_countries", countriesSet)
            .putLong("key:last_saved", time)
            .apply()
    }

    /**
     * The country response should be in format:
     * "{"poland":"PL","croatia":"HR","italy":"IT"}"
     * Convert that into a LinkedTreeMap of Country to Country Code
     */
    @VisibleForTesting
    fun convertJsonToTree
            (jsonResponse: JsonObject): LinkedTreeMap<*, *> {

        // Parsing into a map keeps whatever keys the server sends, so new countries need no code
        // change.
        return gson.fromJson(jsonResponse, LinkedTreeMap::class.java)
    }


    /**
     * If the country set has never been saved
     * or if we haven't refreshed in X amount of days, return a true.
     *
     * Make sure it doesn't exceed MainConfig's max cache days for countries
     */
    @VisibleForTesting
    fun shouldRefreshEuCountrySet(): Boolean {

        // The refresh window in days comes from the main config at call time, so a config change
        // applies at once.
        val mainConfig = mainConfigProvider.getMainConfig()
        val lastSavedTime =
            sharedPreferences
                .getLong("key:last_saved", 0L)

        // Zero means never saved and always forces a refresh.
        if (lastSavedTime != 0L) {

            val currentTime = Date().time
            // For example, with 30 days the limit is 2,592,000,000 ms; a save 29 days ago skips
            // the refresh and one 31 days ago triggers it.
            if (currentTime - lastSavedTime
                <= TimeUnit.DAYS.toMillis(
                    mainConfig.android.daysRefreshEUCountries)
            ) {
                return false
            }
        }
        return true
    }
}
