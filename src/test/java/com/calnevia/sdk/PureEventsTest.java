package com.calnevia.sdk;

import static com.calnevia.internal.PureHarness.app;
import static com.calnevia.internal.PureHarness.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.calnevia.internal.PureHarness;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import shadows.ShadowGooglePlayServicesUtilLight;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtilLight.class)
public class PureEventsTest {
    private static final BackendStandIn backend = BackendStandIn.on(0);

    private final BlockingQueue<PureResult> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        PureHarness.reset();
        backend.reset();
        // Only the two endpoints these tests use are configured.
        PureHarness.start("{\"customeventEndPoint\":\"" + backend.url() + "customevent\","
                + "\"associateMetadataEndpoint\":\"" + backend.url() + "metadata\"}");
    }

    @After
    public void tearDown() throws Exception {
        PureHarness.reset();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    private static JSONObject onlyBody(String path) throws Exception {
        List<BackendStandIn.Request> requests = backend.requests("/" + path);
        assertEquals(1, requests.size());
        // This also fails unless exactly one request reached the path and it was sent
        // gzip-encoded.
        assertEquals("gzip", requests.get(0).header("Content-Encoding"));
        return new JSONObject(requests.get(0).text());
    }

    @Test
    public void createEventPostsTypeAndPayloadToTheCustomEventEndpoint() throws Exception {
        backend.answer("/customevent", 200, "{}");
        Pure.createEvent("purchase", new JSONObject().put("sku", "A-1"), true, results::add);
        assertEquals(PureResult.PURE_EVENT_REGISTERED, take(results).getResultCode());
        JSONObject body = onlyBody("customevent");
        assertEquals("purchase", body.getString("type"));
        assertEquals("A-1", body.getJSONObject("payload").getString("sku"));
    }

    @Test
    public void createEventReportsServerErrorMissingNameAndTrackingOff() throws Exception {
        backend.answer("/customevent", 500, "");
        Pure.createEvent("purchase", new JSONObject(), true, results::add);
        assertEquals(PureResult.PURE_EVENT_FAILED, take(results).getResultCode());
        // An empty type and a tracking flag of false are both rejected without a request. The
        // count below therefore sees only the failed call.
        Pure.createEvent("", new JSONObject(), true, results::add);
        assertEquals(PureResult.PURE_DATA_MISSING_TYPE, take(results).getResultCode());
        Pure.createEvent("purchase", new JSONObject(), false, results::add);
        assertEquals(PureResult.PURE_DATA_TRACKING_DISABLED, take(results).getResultCode());
        assertEquals(1, backend.requests("/customevent").size());
    }

    @Test
    public void associateMetadataPostsToTheMetadataEndpointAndReportsFailure() throws Exception {
        backend.answer("/metadata", 200, "{}");
        Pure.startTracking(results::add);
        // The start result is taken here so it cannot be mistaken for the metadata result.
        take(results);
        Pure.associateMetadata("user", new JSONObject().put("age", 41), false, results::add);
        assertEquals(PureResult.PURE_METADATA_REGISTERED, take(results).getResultCode());
        JSONObject body = onlyBody("metadata");
        assertEquals("user", body.getString("type"));
        assertEquals(41, body.getJSONObject("payload").getInt("age"));

        // The new answer replaces the 200 for later requests.
        backend.answer("/metadata", 503, "");
        Pure.associateMetadata("user", new JSONObject(), false, results::add);
        PureResult failed = take(results);
        assertEquals(PureResult.PURE_METADATA_FAILED, failed.getResultCode());
        assertFalse(failed.isSuccess());
    }
}
