package io.vallelin.xlog;

import android.app.Application;
import android.util.Log;

import io.vallelin.xlog.data.LogRepository;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import standin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class XLoggerTest {

    private final BackendStandIn standIn = BackendStandIn.on(18083);
    private final List<Throwable> passedOn = new ArrayList<>();
    private Application app;

    /**
     * Each test plays a fresh process: the crash handler, the logger and the planted trees are
     * process-wide statics ("the first call's arguments win").
     */
    public static void freshProcess(Thread.UncaughtExceptionHandler previous) throws Exception {
        // These reflective names must match the private statics. A rename fails here at run time,
        // not at compile time.
        Field handler = XLogExceptionHandler.class.getDeclaredField("INSTANCE");
        handler.setAccessible(true);
        handler.set(null, null);
        Field logger = XLogger.class.getDeclaredField("instance");
        logger.setAccessible(true);
        logger.set(null, null);
        Field trees = XLog.class.getDeclaredField("trees");
        trees.setAccessible(true);
        ((List<?>) trees.get(null)).clear();
        // Runs after the statics are cleared. The logger's handler, installed at init, passes on
        // to this one, which is how passedOn fills.
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 s in all.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Room refuses queries on the main thread. */
    public static <T> T offMain(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    @AfterClass
    public static void stopStandIn() {
        BackendStandIn.on(18083).stop();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        freshProcess((thread, e) -> passedOn.add(e));
        standIn.reset();
        // A single prefix answers every xlog path with 200 unless a test changes it.
        standIn.answer("/xlog/", 200, "");
    }

    private XLogger.Builder builder() {
        // The flush interval is in seconds (see flushRules), so an hour never passes within a test
        // and only batch minimums cause posts.
        return new XLogger.Builder().setApplication(app).setExceptionApiKey("key").setFlushInterval(3600);
    }

    private static void crash(Throwable e) throws InterruptedException {
        // The throw happens on a fresh thread so the default handler sees it. join() waits until
        // that handler has run.
        Thread thread = new Thread(() -> { throw sneaky(e); });
        thread.start();
        thread.join();
    }

    private static RuntimeException sneaky(Throwable e) {
        return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
    }

    private String posted(String path) throws Exception {
        StringBuilder text = new StringBuilder();
        for (BackendStandIn.Request request : standIn.requests(path)) text.append(request.text());
        return text.toString();
    }

    @Test
    public void uncaughtCrashIsStoredCountedPostedGzippedAndDeleted() throws Exception {
        XLogger logger = builder().setBatchMinimum(2).build();
        logger.init();
        LogRepository repository = logger.getLogRepository();
        IllegalStateException first = new IllegalStateException("first");

        // The same exception twice becomes one row with count 2. The minimum of 2 counts rows, not
        // crashes, so nothing is posted yet.
        crash(first);
        crash(first);
        await(() -> count(repository, first) == 2);
        assertTrue(standIn.requests("/xlog/prod/android-exceptions").isEmpty());

        crash(new IllegalArgumentException("second"));
        await(() -> !standIn.requests("/xlog/prod/android-exceptions").isEmpty());
        BackendStandIn.Request request = standIn.requests("/xlog/prod/android-exceptions").get(0);
        assertEquals("gzip", request.header("Content-Encoding"));
        String text = request.text();
        // The escaped quotes show each row travels as a JSON string inside the body.
        assertTrue(text, text.contains("first") && text.contains("second") && text.contains("\\\"count\\\":2"));
        await(() -> count(repository, first) == 0);

        IllegalStateException foreign = new IllegalStateException("foreign");
        foreign.setStackTrace(new StackTraceElement[] {new StackTraceElement("com.example.App", "run", "App.java", 1)});
        // A trace whose only frame is com.example.App is not stored; it is only passed on. The
        // crashes before it were not passed on.
        crash(foreign);
        assertEquals(1, passedOn.size());
        assertEquals(foreign, passedOn.get(0));
        assertNull(offMain(() -> repository.getException(foreign)));

        // on the main thread, whose loop a crash ends, it is stored and passed on too
        IllegalStateException onMain = new IllegalStateException("on-main");
        // Called directly on the test's own thread, which plays the main thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), onMain);
        assertEquals(onMain, passedOn.get(1));
        await(() -> count(repository, onMain) == 1);
    }

    private static int count(LogRepository repository, Throwable e) {
        try {
            io.vallelin.xlog.data.ExceptionLog row = offMain(() -> repository.getException(e));
            // A missing row counts as 0.
            return row == null ? 0 : row.getCount();
        } catch (Exception failed) {
            throw new AssertionError(failed);
        }
    }

    @Test
    public void logLinesGoToLogcatAndFromTheLevelUpAreBatchedPostedAndDeleted() throws Exception {
        builder().setLogcatEnabled(true).setRemoteLogEnabled(true).setLogLevel(Log.WARN)
                .setLogBatchMinimum(2).build().init();

        XLog.i("below-level");
        XLog.w("warn-one");
        // Logcat gets every line, even below the remote level.
        assertTrue(ShadowLog.getLogsForTag("XLog").stream().anyMatch(l -> l.msg.equals("below-level")));
        // Gives a post that should not happen time to show up.
        Thread.sleep(300);
        assertTrue(standIn.requests("/xlog/prod/android-api").isEmpty());

        XLog.e("Tag", "error-two");
        await(() -> standIn.requests("/xlog/prod/android-api").size() == 1);
        String batch = posted("/xlog/prod/android-api");
        assertTrue(batch, batch.contains("warn-one") && batch.contains("error-two") && !batch.contains("below-level"));

        XLog.w("warn-three");
        XLog.w("warn-four");
        await(() -> standIn.requests("/xlog/prod/android-api").size() == 2);
        String second = standIn.requests("/xlog/prod/android-api").get(1).text();
        // Posted rows are deleted, so warn-one does not go out again.
        assertTrue(second, second.contains("warn-three") && !second.contains("warn-one"));
    }

    @Test
    public void aBatchTheServerRefusesStaysStoredAndGoesOutWithTheNextSuccessfulFlush() throws Exception {
        builder().setRemoteLogEnabled(true).setLogBatchMinimum(2).build().init();
        standIn.answer("/xlog/", 500, "");
        XLog.w("three");
        XLog.w("four");
        await(() -> !standIn.requests("/xlog/prod/android-api").isEmpty());
        Thread.sleep(300);
        // A refused batch may be retried more than once, so the count is read rather than fixed.
        int refused = standIn.requests("/xlog/prod/android-api").size();

        standIn.answer("/xlog/", 200, "");
        XLog.w("five");
        XLog.w("six");
        await(() -> standIn.requests("/xlog/prod/android-api").size() > refused);
        String next = standIn.requests("/xlog/prod/android-api").get(refused).text();
        // The stored three and four go out together with the new lines.
        assertTrue(next, next.contains("three") && next.contains("four") && next.contains("five"));
    }

    @Test
    public void logsWrittenWhileABatchIsInFlightGoOutOnce() throws Exception {
        builder().setRemoteLogEnabled(true).setLogBatchMinimum(1).build().init();
        // The ";" ends each line so that "line-1;" does not also match "line-10;" to "line-19;".
        // Each line must go out exactly once: none lost and none doubled while a post is in
        // flight.
        for (int i = 0; i < 20; i++) XLog.w("line-" + i + ";");
        await(() -> occurrences("line-19;") > 0);
        Thread.sleep(300);
        for (int i = 0; i < 20; i++) assertEquals("line-" + i, 1, occurrences("line-" + i + ";"));
    }

    private int occurrences(String line) {
        try {
            // The -1 keeps trailing empty parts, so a match at the very end is still counted.
            return posted("/xlog/prod/android-api").split(line, -1).length - 1;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void reinitializeAppliesTheNewSettings() throws Exception {
        XLogger logger = builder().build();
        logger.init();
        // Remote logging is off here, so this line is never stored for later.
        XLog.w("while-off");

        logger.reinitialize(builder().setRemoteLogEnabled(true).setLogBatchMinimum(1));
        XLog.w("after-reinitialize");
        await(() -> !standIn.requests("/xlog/prod/android-api").isEmpty());
        String text = posted("/xlog/prod/android-api");
        assertTrue(text, text.contains("after-reinitialize") && !text.contains("while-off"));
    }

    @Test
    public void flushRules() {
        XLogger logger = builder().build();
        logger.init();
        LogRepository repository = logger.getLogRepository();
        long now = System.currentTimeMillis();

        // A stamp of 0 never flushes, even with 50 rows against a minimum of 1.
        assertFalse("no flush before the first stamp", repository.isTimeToFlush(0L, 50, 1, 10));
        assertTrue("batch minimum reached", repository.isTimeToFlush(now, 2, 2, 3600));
        assertFalse("below the minimum, inside the interval", repository.isTimeToFlush(now, 1, 2, 3600));
        // A stamp 61 s old passes an interval of 60: the stamps are in milliseconds, the interval
        // in seconds.
        assertTrue("interval passed", repository.isTimeToFlush(now - 61_000, 1, 2, 60));

        // The key is "key:last_saved" followed by both flags in call order.
        assertEquals("key:last_savedfalsetrue", repository.getKeyLastTimeSaved(false, true));
        assertEquals("key:last_savedtruefalse", repository.getKeyLastTimeSaved(true, false));
    }
}
