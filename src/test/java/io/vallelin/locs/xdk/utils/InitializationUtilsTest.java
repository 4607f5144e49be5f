package io.vallelin.locs.xdk.utils;

import android.content.Context;

import io.vallelin.common.utils.XLoggerHelperTest;
import io.vallelin.common.work.WorkFrequencyEnforcer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InitializationUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void initRunsOncePerItsSpacingAfterSaveTimeOfRun() {
        WorkFrequencyEnforcer init = InitializationUtils.provideInitFrequencyEnforcer(context);
        assertTrue("never ran", init.shouldRun());
        // Recording a run at the current time puts the next check inside the spacing.
        init.saveTimeOfRun(true, System.currentTimeMillis());
        assertFalse(init.shouldRun());
        // Init and deactivation keep separate run times, so recording an init does not block
        // deactivation.
        assertTrue("deactivation keeps its own time", InitializationUtils.provideDeactivationFrequencyEnforcer(context).shouldRun());
    }

    @Test
    public void spacingEdgesFollowTheStoredConfig() {
        XLoggerHelperTest.storeMainConfig(context, "{\"android\":{\"minutesBetweenSDKInit\":30}}");
        WorkFrequencyEnforcer init = InitializationUtils.provideInitFrequencyEnforcer(context);
        long spacing = TimeUnit.MINUTES.toMillis(30);

        // A run 5 seconds short of 30 minutes (1,800,000 ms) ago still blocks, and a run exactly
        // 30 minutes ago allows, so the bound is inclusive.
        init.saveTimeOfRun(true, System.currentTimeMillis() - spacing + 5_000);
        assertFalse("just inside the spacing", init.shouldRun());
        init.saveTimeOfRun(true, System.currentTimeMillis() - spacing);
        assertTrue("the spacing reached", init.shouldRun());

        WorkFrequencyEnforcer deactivate = InitializationUtils.provideDeactivationFrequencyEnforcer(context);
        // A run 55 s ago blocks and 60 s ago allows, so deactivation is spaced one minute whatever
        // minutesBetweenSDKInit says.
        deactivate.saveTimeOfRun(true, System.currentTimeMillis() - 55_000);
        assertFalse("deactivation is spaced one minute", deactivate.shouldRun());
        deactivate.saveTimeOfRun(true, System.currentTimeMillis() - 60_000);
        assertTrue(deactivate.shouldRun());
    }
}
