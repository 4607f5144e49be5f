package io.vallelin.networkmodule.network.optant;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import io.vallelin.networkmodule.NetworkService;
import io.vallelin.networkmodule.data.ConsentType;
import io.vallelin.networkmodule.dagger.module.AppModule;
import io.vallelin.networkmodule.data.NetworkResource;
import io.vallelin.networkmodule.utils.NetworkHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OptantsRepositoryTest {

    /**
     * Every path in this test starts with this prefix, and requests(OPTANT) counts all of them.
     */
    private static final String OPTANT = "/nm/prod/adid-optant";
    private final BackendStandIn standIn = BackendStandIn.on(18083);
    private OptantsRepository repository;

    /** Runs the main looper until the condition holds: the repositories report on the main thread. */
    public static void awaitOnMain(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about 5 s in all. Without idle() the posted main-thread
        // callbacks never run, so the condition never holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @AfterClass
    public static void stopStandIn() {
        BackendStandIn.on(18083).stop();
    }

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        standIn.reset();
        NetworkService.init(context);
        repository = NetworkHelper.getInstance(context).optantsRepository;
    }

    @Test
    public void consentStatusIsFetchedOnceAndCached() throws Exception {
        // Answers are matched by path prefix, so "/id/" also covers "/id/gaid-1". A gdpr of 2
        // reads back as CONSENTED.
        standIn.answer(OPTANT + "/id/", 200, "{\"gdpr\":2,\"test\":0}");
        List<NetworkResource<?>> updates = new ArrayList<>();

        repository.getPolicy("gaid-1", updates::add);
        // Two updates come back: Loading first, then Success.
        awaitOnMain(() -> updates.size() == 2);
        assertTrue(updates.get(0) instanceof NetworkResource.Loading);
        assertEquals(ConsentType.CONSENTED, ((io.vallelin.networkmodule.data.Policy)
                ((NetworkResource.Success<?>) updates.get(1)).getData()).getConsentTypeGdpr());
        assertEquals(OPTANT + "/id/gaid-1", standIn.requests(OPTANT).get(0).path);

        // The second lookup is served from the cache, so the request count stays at 1.
        assertEquals(ConsentType.CONSENTED, repository.getObservablePolicy("gaid-1").blockingFirst().getConsentTypeGdpr());
        assertEquals("cached", 1, standIn.requests(OPTANT).size());
    }

    @Test
    public void optInAndOutPostTheEncodedChoiceAndAnswerTrueOn2xx() throws Exception {
        // An empty 200 body is enough for true: only the status is judged.
        standIn.answer(OPTANT, 200, "");
        assertTrue(repository.sendObservableOptInChoice(true, "gaid-1").blockingFirst());
        BackendStandIn.Request request = standIn.requests(OPTANT).get(0);
        assertEquals("POST", request.method);
        assertEquals("true", request.header("x-data-enc"));
        assertEquals("example-api-key", request.header("x-api-key"));
        // The body is {"data": base64}, and x-data-enc marks it as encoded. Opting in sends gdpr
        // 2.
        assertEquals("{\"gaid\":\"gaid-1\",\"policy\":{\"gdpr\":2,\"test\":0}}", decoded(request));

        standIn.answer(OPTANT, 500, "");
        // A 500 gives false. Opting out sends gdpr 1.
        assertFalse(repository.sendObservableOptInChoice(false, "gaid-1").blockingFirst());
        assertEquals("{\"gaid\":\"gaid-1\",\"policy\":{\"gdpr\":1,\"test\":0}}", decoded(standIn.requests(OPTANT).get(1)));

        // a host manifest with no meta-data at all gives an empty key
        Context context = RuntimeEnvironment.getApplication();
        // With no meta-data bundle at all, the key comes back as "" rather than as an error.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = null;
        assertEquals("", new AppModule(context).provideApiKeyString(context));
    }

    private static String decoded(BackendStandIn.Request request) throws Exception {
        String data = new com.google.gson.JsonParser().parse(request.text()).getAsJsonObject().get("data").getAsString();
        return new String(Base64.decode(data, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    @Test
    public void euCountriesAreFetchedStoredAndRefreshedAfterTheirDays() {
        // The answer maps names to codes, and only the values form the set.
        standIn.answer(OPTANT + "/country-codes", 200, "{\"poland\":\"PL\",\"italy\":\"IT\"}");
        Set<String> fetched = new HashSet<>(List.of("PL", "IT"));

        assertEquals(fetched, repository.getObservableCountryCodes().blockingFirst());
        // The second read comes from the stored set without a request.
        assertEquals(fetched, repository.getObservableCountryCodes().blockingFirst());
        assertEquals("stored", 1, standIn.requests(OPTANT).size());

        // A stored set 6 days old is still inside the 7 days, but one 8 days old is fetched again.
        repository.saveCountrySet(fetched, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(6));
        repository.getObservableCountryCodes().blockingFirst();
        assertEquals("inside the 7 days", 1, standIn.requests(OPTANT).size());
        repository.saveCountrySet(fetched, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8));
        repository.getObservableCountryCodes().blockingFirst();
        assertEquals("refreshed", 2, standIn.requests(OPTANT).size());
    }

    @Test
    public void euCountriesFallBackToTheBuiltInList() {
        Set<String> builtIn = new HashSet<>(repository.getCountries());
        // An empty answer falls back to the built-in list instead of an empty set.
        standIn.answer(OPTANT + "/country-codes", 200, "{}");
        assertEquals("an empty answer", builtIn, repository.getObservableCountryCodes().blockingFirst());

        // A stamp of 0 makes the stored set stale, which forces the fetch that fails.
        repository.saveCountrySet(Set.of("PL"), 0L);
        standIn.answer(OPTANT + "/country-codes", 500, "");
        try {
            // blockingFirst rethrows the stream error as a RuntimeException.
            repository.getObservableCountryCodes().blockingFirst();
            fail("the error reaches the caller");
        } catch (RuntimeException expected) {
            // and the built-in list is stored instead
        }
        assertEquals(builtIn, repository.getObservableCountryCodes().blockingFirst());
        // The "{}" fetch and the failed fetch make two requests. The read at 138 is served from
        // the built-in list stored after the failure.
        assertEquals(2, standIn.requests(OPTANT).size());
    }
}
