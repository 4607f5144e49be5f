package io.vallelin.networkmodule.network.ipv4;

import android.content.Context;
import android.content.SharedPreferences;

import io.vallelin.common.utils.XLoggerHelperTest;
import io.vallelin.networkmodule.NetworkService;
import io.vallelin.networkmodule.utils.NetworkHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class Ipv4RepositoryTest {

    private final BackendStandIn standIn = BackendStandIn.on(18083);
    private Ipv4Repository repository;
    private SharedPreferences prefs;

    @AfterClass
    public static void stopStandIn() {
        BackendStandIn.on(18083).stop();
    }

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        standIn.reset();
        // maxIpv4AgeMinutes sets how long a fetched address stays cached, here 30 minutes.
        XLoggerHelperTest.storeMainConfig(context, "{\"android\":{\"ipv4Url\":\"" + standIn.url() + "ipv4/\",\"maxIpv4AgeMinutes\":30}}");
        NetworkService.init(context);
        repository = NetworkHelper.getInstance(context).ipv4Repository;
        prefs = context.getSharedPreferences("xm.networkPrefs", Context.MODE_PRIVATE);
    }

    @Test
    public void theAddressComesFromTheConfiguredUrlAndIsCached() {
        // The trailing newline is trimmed from the returned address.
        standIn.answer("/ipv4/", 200, "203.0.113.7\n");
        assertEquals("203.0.113.7", repository.getObservableClientIPV4Address().blockingFirst());
        assertEquals("203.0.113.7", repository.getObservableClientIPV4Address().blockingFirst());
        // The second read is served from the cache, so the server sees one request.
        assertEquals("cached", 1, standIn.requests("/ipv4/").size());
    }

    @Test
    public void aCacheOlderThanItsMinutesIsRefreshedAndAnInvalidAddressRefused() {
        standIn.answer("/ipv4/", 200, "203.0.113.7");
        repository.getObservableClientIPV4Address().blockingFirst();
        // A save time 31 minutes back is past the 30-minute age, so the next read fetches again.
        prefs.edit().putLong("key:ipv4_saved", System.currentTimeMillis() - 31 * 60_000L).commit();
        standIn.answer("/ipv4/", 200, "198.51.100.2");
        assertEquals("198.51.100.2", repository.getObservableClientIPV4Address().blockingFirst());

        // A save time of 0 forces a fresh fetch.
        prefs.edit().putLong("key:ipv4_saved", 0L).commit();
        // 300 is outside an IPv4 octet's range, so the address is refused with an
        // IllegalStateException and not stored.
        standIn.answer("/ipv4/", 200, "300.1.2.3");
        try {
            repository.getObservableClientIPV4Address().blockingFirst();
            fail("an invalid address is an error");
        } catch (IllegalStateException expected) {
            assertFalse(prefs.getString("key:ipv4", "").equals("300.1.2.3"));
        }
    }
}
