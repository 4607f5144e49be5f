package com.allefen.srv.util;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PriorityExecutorTest {

    @Test
    public void queuedCallablesAndRunnablesRunWithTheImportantOneFirst() throws Exception {
        // The first task holds the only worker on the latch, so the three tasks below wait in the
        // queue, and their order there is what this test checks.
        PriorityExecutor executor = new PriorityExecutor(1, 1, 1, TimeUnit.SECONDS);
        CountDownLatch release = new CountDownLatch(1);
        List<String> ran = new CopyOnWriteArrayList<>();
        executor.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
        });
        Future<String> callable = executor.submit(() -> ran.add("callable") ? "done" : null);
        executor.execute(() -> ran.add("runnable"));
        executor.execute(new PriorityExecutor.Important() {
            @Override
            int getPriority() {
                return 5;
            }

            @Override
            public void run() {
                ran.add("important");
            }
        });
        // Released only once all three are queued, so the task with priority 5 has to overtake the
        // two queued before it.
        release.countDown();
        assertEquals("done", callable.get(5, TimeUnit.SECONDS));
        executor.shutdown();
        // Waiting for termination makes sure all three tasks ran, since the callable's result
        // alone covers only one of them.
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        assertEquals(3, ran.size());
        assertEquals("important", ran.get(0));
    }
}
