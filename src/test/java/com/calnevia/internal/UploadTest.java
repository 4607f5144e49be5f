package com.calnevia.internal;

import static com.calnevia.internal.PureHarness.app;
import static com.calnevia.internal.PureHarness.take;
import static com.calnevia.internal.PureHarness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.calnevia.internal.scheduler.ConfigUpdateScheduler;
import com.calnevia.internal.scheduler.SchedulerManager;
import com.calnevia.internal.scheduler.SendScheduler;
import com.calnevia.internal.models.Interaction;
import com.calnevia.internal.models.LogEntry;
import com.calnevia.internal.network.EventApiClient;
import com.calnevia.internal.network.HttpResponse;
import com.calnevia.internal.storage.DatabaseHelper;
import com.calnevia.internal.storage.Identifiable;
import com.calnevia.internal.storage.InteractionStore;
import com.calnevia.internal.storage.LogEntryStore;
import com.calnevia.internal.storage.PureManager;
import com.calnevia.internal.storage.StoredEvent;
import com.google.android.gms.awareness.FenceClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import shadows.ShadowAdvertisingIdClient;
import shadows.ShadowGooglePlayServicesUtilLight;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtilLight.class, ShadowAdvertisingIdClient.class})
public class UploadTest {
    // Shared by all tests in the class: reset before each test and stopped after the last one.
    private static final BackendStandIn backend = BackendStandIn.on(0);

    @Before
    public void setUp() throws Exception {
        PureHarness.reset();
        backend.reset();
    }

    @After
    public void tearDown() throws Exception {
        PureHarness.reset();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** A config with the stand-in's endpoints and these further fields. */
    private static String config(String fields) {
        // fields must start with a comma or be empty, since they are appended after logsEndpoint.
        // For example, ",\"a\":1" gives {"configEndpoint":"…config","logsEndpoint":"…logs","a":1}.
        return "{\"configEndpoint\":\"" + backend.url() + "config\",\"logsEndpoint\":\"" + backend.url() + "logs\"" + fields + "}";
    }

    private static long logRows() {
        return PureManager.getInstance().getLogEntryStore().getSize();
    }

    private static void send() throws Exception {
        BlockingQueue<Boolean> done = new ArrayBlockingQueue<>(1);
        SchedulerManager.getInstance().startScheduler(SendScheduler.class.getName(), done::add);
        // Waits up to 10 s for the scheduler to report that it is done.
        take(done);
    }

    private static List<Integer> batchSizes() throws Exception {
        List<Integer> sizes = new ArrayList<>();
        for (BackendStandIn.Request request : backend.requests("/logs")) {
            // One request per batch; its "events" length is the batch size.
            sizes.add(new JSONObject(request.text()).getJSONArray("events").length());
        }
        return sizes;
    }

    @Test
    public void configUpdatePostsTheDeviceInfoAndAppliesTheAnsweredConfig() throws Exception {
        // Values that differ from the start config, so applying the answer is visible: interval 77
        // and log level 3.
        String answer = config(",\"activityScanInterval\":77,\"logPolicy\":{\"logLevel\":3}");
        backend.answer("/config", 200, answer);
        // An update interval of 1 makes the update run right after init.
        PureHarness.start(config(",\"configUpdateIntervalSeconds\":1"));

        until(() -> PureConfigManager.getInstance().getConfig().getActivityScanInterval() == 77);
        JSONObject deviceInfo = new JSONObject(backend.requests("/config").get(0).text());
        assertEquals(app().getPackageName(), deviceInfo.getString("appId"));
        assertFalse(deviceInfo.has("adid"));
        assertEquals(PureManager.getInstance().getClientId(), backend.requests("/config").get(0).header("client_id"));
        // The answered body is stored as it came, and the next init reads it from there.
        assertEquals(answer, app().getSharedPreferences(PureManager.PREFS_NAME, Context.MODE_PRIVATE).getString("config", null));
        assertEquals(3, PureLogger.logPolicy.getLogLevel());

        // without device info the os version is unknown, and the config is still asked for
        BlockingQueue<HttpResponse> answered = new ArrayBlockingQueue<>(1);
        // Null device info still posts the config request, with os_version "Unknown".
        PureManager.getInstance().getEventApiClient().sendDeviceInfo(null, answered::add);
        assertTrue(take(answered).isSuccessful());
        assertTrue(backend.requests("/config").stream().anyMatch(r -> "Unknown".equals(r.header("os_version"))));
    }

    @Test
    public void withoutAClientIdNothingIsSentAndTheCallbackGetsNullOnce() throws Exception {
        backend.answer("/logs", 200, "{}");
        backend.answer("/live", 200, "{}");
        PureHarness.start(config(",\"liveEventEndpoint\":\"" + backend.url() + "live\""));
        EventApiClient client = PureManager.getInstance().getEventApiClient();
        StoredEvent event = new StoredEvent();
        event.setPayload("{}");
        // The client was taken before the reset; only the client id is gone.
        PureHarness.reset(); // as before init: no client id
        List<HttpResponse> answers = new CopyOnWriteArrayList<>();
        client.sendLogs(Collections.singletonList(event), answers::add);
        client.sendLiveEvent(new JSONObject(), answers::add);
        // No event marks that nothing was sent, so the test waits a fixed 500 ms and then checks
        // that each callback got null exactly once.
        Thread.sleep(500);
        assertEquals(Arrays.asList(null, null), answers);
        assertTrue(backend.requests("/logs").isEmpty() && backend.requests("/live").isEmpty());
    }

    @Test
    public void entriesAddedAsABatchAreStoredAndABatchThatFailsEndsItsTransaction() throws Exception {
        DatabaseHelper database = new DatabaseHelper(app());
        LogEntryStore logs = new LogEntryStore(database);
        InteractionStore interactions = new InteractionStore(database);
        logs.addEntries(Arrays.<Identifiable>asList(new LogEntry("UploadTest", Log.ERROR, "one"), new LogEntry("UploadTest", Log.ERROR, "two")));
        interactions.addEntries(Collections.<Identifiable>singletonList(new Interaction()));
        assertEquals(2, logs.getSize());
        assertEquals(1, interactions.getSize());

        // A null entry fails the whole batch: "three" is not kept either, and no transaction is
        // left open.
        logs.addEntries(Arrays.<Identifiable>asList(new LogEntry("UploadTest", Log.ERROR, "three"), null));
        assertFalse(database.getWritableDatabase().inTransaction());
        assertEquals(2, logs.getSize());
    }

    @Test
    public void killSwitchInTheAnsweredConfigStopsTheScans() throws Exception {
        backend.answer("/config", 200, config(",\"isKillSwitched\":true"));
        PureHarness.start(config(",\"configUpdateIntervalSeconds\":60"));
        PureInternal.enable(null);
        // Three fences are registered after enable; the kill switch leaves only the config-update
        // fence.
        until(() -> FenceClient.registeredKeys().size() == 3);

        BlockingQueue<Boolean> done = new ArrayBlockingQueue<>(1);
        // Run directly rather than waiting out the 60 s interval.
        SchedulerManager.getInstance().startScheduler(ConfigUpdateScheduler.class.getName(), done::add);
        take(done);
        assertTrue(PureConfigManager.getInstance().getConfig().getIsKillSwitched());
        assertEquals(Collections.singleton(ConfigUpdateScheduler.class.getName()), FenceClient.registeredKeys());
    }

    @Test
    public void batchUploadSendsStoredLogRowsThatThenLeaveTheTable() throws Exception {
        backend.answer("/logs", 200, "{}");
        // forceSend with minimums of 1 lets a single row go out on the first send.
        PureHarness.start(config(",\"sendPolicy\":{\"forceSend\":true,\"minEventsOnWifi\":1,\"minEventsOnCellular\":1,"
                + "\"timeBetweenSendingOnWifiSeconds\":1,\"timeBetweenSendingOnCellularSeconds\":1}"));
        PureLogger.error("UploadTest", "disk full", null);
        // Logged before enable, the row is stored at once.
        assertEquals(1, logRows());
        PureInternal.enable(null);

        until(() -> logRows() == 0);
        JSONArray events = new JSONObject(backend.requests("/logs").get(0).text()).getJSONArray("events");
        assertEquals("disk full", events.getJSONObject(0).getString("message"));
        assertNotNull(backend.requests("/logs").get(0).header("client_id"));
    }

    @Test
    public void serverErrorsAreRetriedAndKeepTheRowsWhileBadRequestDropsThem() throws Exception {
        PureHarness.start(config(",\"sendPolicy\":{\"retryLimit\":3,\"minEventsOnWifi\":1,\"minEventsOnCellular\":1}"));
        PureInternal.enable(null);
        PureLogger.error("UploadTest", "one", null);
        backend.answer("/logs", 500, "");
        send();
        // retryLimit 3 gives three requests in all for a 500, and the row is kept.
        assertEquals(3, backend.requests("/logs").size());
        assertEquals(1, logRows());

        backend.reset();
        backend.answer("/logs", 400, "");
        send();
        // A 400 is not retried, and the row is dropped.
        assertEquals(1, backend.requests("/logs").size());
        assertEquals(0, logRows());
    }

    @Test
    public void rowsGoOutInChunksOfTheMaximumBatchOnceTheMinimumIsStored() throws Exception {
        backend.answer("/logs", 200, "{}");
        // The counts show the wifi limits apply: two rows are below the minimum of 3, so nothing
        // is sent. Five rows at a maximum of 2 go out as 2, 2 and 1.
        PureHarness.start(config(",\"sendPolicy\":{\"minEventsOnWifi\":3,\"minEventsOnCellular\":3,"
                + "\"maxEventsOnWifi\":2,\"maxEventsOnCellular\":5}"));
        PureInternal.enable(null);
        PureLogger.error("UploadTest", "one", null);
        PureLogger.error("UploadTest", "two", null);
        send();
        assertEquals(0, backend.requests("/logs").size());

        PureLogger.error("UploadTest", "three", null);
        PureLogger.error("UploadTest", "four", null);
        PureLogger.error("UploadTest", "five", null);
        send();
        assertEquals(Arrays.asList(2, 2, 1), batchSizes());
        assertEquals(0, logRows());
    }

    @Test
    public void bodiesAreEncryptedWithTheConfigsPublicKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        backend.answer("/logs", 200, "{}");
        // The public key in its X.509 encoding, as Base64.
        PureHarness.start(config(",\"publicEncryptionKey\":\"" + Base64.getEncoder().encodeToString(keys.getPublic().getEncoded())
                + "\",\"sendPolicy\":{\"minEventsOnWifi\":1,\"minEventsOnCellular\":1}"));
        PureInternal.enable(null);
        PureLogger.error("UploadTest", "secret", null);
        send();

        BackendStandIn.Request request = backend.requests("/logs").get(0);
        // The body was gzipped and then AES-encrypted, and the AES key was sent RSA-encrypted in
        // the encrypted_secret header. The steps below undo this in reverse.
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        byte[] key = rsa.doFinal(Base64.getDecoder().decode(request.header("encrypted_secret")));
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        byte[] zipped = aes.doFinal(request.body);
        String text = new String(new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes(), StandardCharsets.UTF_8);
        assertEquals("secret", new JSONObject(text).getJSONArray("events").getJSONObject(0).getString("message"));
    }
}
