package io.vallelin.common.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class XVersionHelperTest {

    @Test
    public void savesAndReadsTheSdkVersion() {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing stored, the getter returns a default that ends in "-common".
        assertEquals("nothing saved yet", "0.5.7-common", XVersionHelper.getSDKVersionFromSharedPrefs(context));

        // Once a value is saved, the stored version comes back without that suffix.
        XVersionHelper.saveSDKVersionToSharedPrefs(context, true);
        assertEquals("0.5.7", XVersionHelper.getSDKVersionFromSharedPrefs(context));
    }
}
