package io.vallelin.locs.xdk.utils;

import android.content.Context;

import io.vallelin.xlog.XLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReflectionHelperTest {

    /**
     * The targets are static methods, so the calls are recorded in a static list.
     */
    private static final List<String> calls = new ArrayList<>();

    /**
     * A target is named as "class#method" and may take a Context or no argument.
     */
    public static void start(Context context) {
        calls.add("start " + (context != null));
    }

    public static void stop() {
        calls.add("stop");
    }

    public static void stopWith(Context context) {
        calls.add("stopWith " + (context != null));
    }

    @Test
    public void callsTheNamedStaticMethodAndLogsABadName() {
        Context context = RuntimeEnvironment.getApplication();
        String self = ReflectionHelperTest.class.getName();
        List<String> warnings = new ArrayList<>();
        XLog.Tree tree = new XLog.Tree() {
            @Override
            public void log(int priority, String tag, String message, Throwable throwable) {
                warnings.add(message);
            }
        };
        // The tree captures the warnings, and the finally block uproots it so later tests don't
        // keep logging into it.
        XLog.plant(tree);
        try {
            calls.clear();
            ReflectionHelper.INSTANCE.initialize(context, self + "#start");
            // With a null context, deactivate still calls a no-argument method.
            ReflectionHelper.INSTANCE.deactivate(null, self + "#stop");
            ReflectionHelper.INSTANCE.deactivate(context, self + "#stopWith");
            assertEquals(List.of("start true", "stop", "stopWith true"), calls);

            // A missing class or method is logged as a warning and not thrown, and nothing is
            // called.
            ReflectionHelper.INSTANCE.initialize(context, "io.vallelin.NoSuchClass#initialize");
            ReflectionHelper.INSTANCE.deactivate(context, self + "#noSuchMethod");
            assertEquals(3, calls.size());
            assertEquals(2, warnings.size());
            assertTrue(warnings.get(0), warnings.get(0).contains("ClassNotFoundException"));
            assertTrue(warnings.get(1), warnings.get(1).contains("NoSuchMethodException"));
        } finally {
            XLog.uproot(tree);
        }
    }
}
