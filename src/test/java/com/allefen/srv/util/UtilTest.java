package com.allefen.srv.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import com.allefen.srv.SrvEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theLocationConsentDialogAsksForThePermissionUntilGranted() throws Exception {
        SrvEvents events = SrvEvents.start(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();

        // No location permission is granted yet, so the consent dialog shows; its positive button
        // should lead to the system request, not to an answer.
        Util.showLocationPermissionConsentDialog(activity, 100, null, answers::add);
        SrvEvents.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SrvEvents.settle();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // While the system request is pending, the callback gets nothing.
        assertTrue(answers.isEmpty());
        // The second event with this id names the system permission dialog as its screen.
        assertEquals("system_permission_dialog", events.withId("1061").get(1).getParams().get("screen"));

        // With coarse location granted, the same call answers true on the positive click, so one
        // granted location permission is enough.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Util.showLocationPermissionConsentDialog(activity, 100, "Allow?", answers::add);
        SrvEvents.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SrvEvents.settle();
        assertEquals(Arrays.asList(true), answers);
    }
}
