package com.allefen.srv.cuebiq;

import android.Manifest;
import android.app.Application;

import com.allefen.prefs.SharedPrefs;
import com.allefen.srv.AppKeys;
import com.allefen.srv.SrvEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CuebiqUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theFeatureNeedsItsInitFlagAndTheLocationPermission() throws Exception {
        // In a non-GDPR country the feature is off until its init flag is set.
        SrvEvents.startIn(app, "us");
        assertFalse(CuebiqUtil.isFeatureEnabled());
        SharedPrefs.put(AppKeys.CUEBIQ_SDK_INIT, true);
        assertTrue(CuebiqUtil.isFeatureEnabled());
        // The feature being enabled is not enough to initialize; fine location permission is also
        // needed.
        assertFalse(CuebiqUtil.canInitializeSdk());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(CuebiqUtil.canInitializeSdk());
        CuebiqUtil.setFeatureEnabled(false);
        assertFalse(CuebiqUtil.isFeatureEnabled());
    }

    @Test
    public void initFollowsGdprConsent() throws Exception {
        // In a GDPR country, without consent, init leaves tracking off and reports the user
        // property as false.
        SrvEvents events = SrvEvents.startIn(app, "it");
        CuebiqUtil.initCuebiqSdk(app, null);
        assertFalse(CuebiqUtil.isTrackingEnabled());
        assertEquals("false", events.userProperties.get("is_cuebiq_service_enabled"));

        // Once consent is stored, an init from SETTINGS enables tracking with gdpr_consent
        // coverage.
        SharedPrefs.put(AppKeys.PRIVACY_CONSENT, true);
        CuebiqUtil.initCuebiqSdk(app, com.allefen.srv.ServiceSDK.InitSource.SETTINGS);
        assertTrue(CuebiqUtil.isTrackingEnabled());
        assertEquals("gdpr_consent", CuebiqUtil.getSdkStatus().getCoverage());

        // Restarting in a non-GDPR country enables tracking without consent.
        SrvEvents.startIn(app, "us");
        CuebiqUtil.initCuebiqSdk(app, null);
        assertTrue(CuebiqUtil.isTrackingEnabled());
        assertFalse(CuebiqUtil.getSdkStatus().getCoverage().equals("not_initialized"));
    }

    @Test
    public void collectionCustomEventsAndStatus() throws Exception {
        SrvEvents events = SrvEvents.startIn(app, "us");
        CuebiqUtil.initCuebiqSdk(app, null);
        CuebiqUtil.setSdkCollectionEnabled(false);
        assertFalse(CuebiqUtil.isTrackingEnabled());
        assertTrue(CuebiqUtil.getSdkStatus().isSdkOptOut());
        CuebiqUtil.setSdkCollectionEnabled(true);
        assertEquals("true", events.userProperties.get("is_cuebiq_service_enabled"));
        SDKInfo status = CuebiqUtil.getSdkStatus();
        assertFalse(status.isSdkOptOut());
        assertEquals("US", status.getCountryCode());

        // A custom event adds exactly one to the data-point count.
        CuebiqUtil.sendCustomEvent("907", "user", "12.5", null, null);
        assertEquals(status.getDpCount() + 1, CuebiqUtil.getSdkStatus().getDpCount());

        // in test mode only the stored state changes
        SharedPrefs.put(AppKeys.TEST_MODE, true);
        // Cleared so the check below shows that no user property is written in test mode.
        events.userProperties.clear();
        CuebiqUtil.setSdkCollectionEnabled(false);
        assertFalse(CuebiqUtil.isTrackingEnabled());
        assertFalse(CuebiqUtil.getSdkStatus().isSdkOptOut());
        assertNull(events.userProperties.get("is_cuebiq_service_enabled"));
    }
}
