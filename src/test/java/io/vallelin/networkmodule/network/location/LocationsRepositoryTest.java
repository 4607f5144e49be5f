package io.vallelin.networkmodule.network.location;

import android.content.Context;

import io.vallelin.common.models.EncEventBody;
import io.vallelin.networkmodule.NetworkService;
import io.vallelin.networkmodule.data.NetworkResource;
import io.vallelin.networkmodule.utils.NetworkHelper;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import standin.BackendStandIn;

import static io.vallelin.networkmodule.network.optant.OptantsRepositoryTest.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocationsRepositoryTest {

    @AfterClass
    public static void stopStandIn() {
        BackendStandIn.on(18083).stop();
    }

    @Test
    public void sendLocationsPostsGzippedAndReportsTheCount() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendStandIn standIn = BackendStandIn.on(18083);
        standIn.reset();
        // The server answers a count of 3, which is logged as "Locations sent: 3".
        standIn.answer("/nm/prod/locations", 200, "{\"count\":3}");
        NetworkService.init(context);
        LocationsRepository repository = NetworkHelper.getInstance(context).locationsRepository;
        List<NetworkResource<Boolean>> updates = new ArrayList<>();

        // The result comes through the callback, so the test waits on the main looper for it.
        repository.sendLocations(new EncEventBody("encoded-locations"), updates::add);
        awaitOnMain(() -> !updates.isEmpty());
        assertEquals(new NetworkResource.Success<>(true), updates.get(0));
        BackendStandIn.Request request = standIn.requests("/nm/prod/locations").get(0);
        // The body is sent gzip-encoded and wraps the encoded string in a "data" field.
        assertEquals("gzip", request.header("Content-Encoding"));
        assertEquals("{\"data\":\"encoded-locations\"}", request.text());
        assertTrue(ShadowLog.getLogsForTag("LocationsRepository").stream().anyMatch(l -> l.msg.equals("Locations sent: 3")));

        // A 500 produces an Error resource rather than a Success.
        standIn.answer("/nm/prod/locations", 500, "");
        repository.sendLocations(new EncEventBody("again"), updates::add);
        awaitOnMain(() -> updates.size() == 2);
        assertTrue(updates.get(1) instanceof NetworkResource.Error);
    }
}
