/*
 * Runs tasks on a thread pool whose queue hands waiting tasks out by integer priority, highest
 * first. Every submission becomes a PriorityTask, through newTaskFor for submit and through
 * execute for plain Runnables, because the queue's comparator casts each entry to PriorityTask.
 * Only Important subclasses can carry a priority; other Runnables and all Callables get 0. The
 * ordering matters only once the core threads are busy and tasks wait in the queue.
 */
package com.allefen.srv.util;

import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityExecutor extends ThreadPoolExecutor {

    public PriorityExecutor( int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit) {

        super(  corePoolSize,
                maximumPoolSize,
                keepAliveTime,
                unit,
                new PriorityBlockingQueue<Runnable>(11, new PriorityTaskComparator()) // initial capacity 11
        );
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        // getPriority is package-private, so only subclasses in this package can override it;
        // otherwise it stays 0.
        if (runnable instanceof Important) {
            return new PriorityTask<T>(((Important) runnable).getPriority(), runnable, value);
        }
        return new PriorityTask<T>(0, runnable, value);
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        return new PriorityTask<T>(0, callable);
    }

    // A plain Runnable is queued as a PriorityTask too, as the queue's comparator needs.
    @Override
    public void execute(Runnable command) {
        super.execute(command instanceof PriorityTask ? command : newTaskFor(command, null));
    }

    private static final class PriorityTask<T> extends FutureTask<T> implements Comparable<PriorityTask<T>> {
        private final int priority;

        public PriorityTask(int priority, Callable<T> callable) {
            super(callable);
            this.priority = priority;
        }

        public PriorityTask(int priority, Runnable runnable, T result) {
            super(runnable, result);
            this.priority = priority;
        }

        @Override
        public int compareTo(PriorityTask<T> other) {
            // A larger priority sorts first: with this at 5 and other at 2, diff is -3 and the
            // result is -1. Ties compare equal, and the queue keeps no arrival order among them.
            long diff = other.priority - priority;
            if (0L == diff) {
                return 0;
            } else if (0L > diff) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    public static abstract class Important implements Runnable {

        int getPriority() {
            return 0;
        }

        @Override
        abstract public void run();
    }

    private static class PriorityTaskComparator<T> implements Comparator<Runnable> {

        @Override
        public int compare(Runnable runnable, Runnable runnable2) {
            return ((PriorityTask) runnable).compareTo((PriorityTask) runnable2);
        }
    }
}
