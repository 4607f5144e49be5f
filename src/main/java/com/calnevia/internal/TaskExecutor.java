package com.calnevia.internal;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Responsible for executing tasks on a separate thread
 */
public class TaskExecutor {

	private static volatile ExecutorService executor;
	private static volatile ScheduledExecutorService scheduledExecutor;
	private static final String TAG = TaskExecutor.class.getCanonicalName();
	private static final AtomicLong threadCounter = new AtomicLong(0);
	private static final ConcurrentHashMap<String,Future> longTasks = new ConcurrentHashMap<>();
	private static final ConcurrentHashMap<String,ScheduledFuture<?>> repeatingTasks = new ConcurrentHashMap<>();
	private static volatile ExecutorService longRunningExecutor;
	private static volatile RejectionPolicy rejectionPolicy = new RejectionPolicy();
	
	/*
	 * Lazily creates the executor for quick tasks
	 */
	private static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            // One core thread, growing to at most four; extra threads idle for more than five
            // seconds are reclaimed.
            executor = new ThreadPoolExecutor(
            		1, 4,
            		5L, TimeUnit.SECONDS,
		            new LinkedBlockingQueue<Runnable>(),
                    threadFactory,
		            rejectionPolicy);
        }
        return executor;
    }
	
	private static synchronized ExecutorService getLongRunningExecutor() {
        // Separate from the quick pool, so quick tasks do not queue behind long ones. Up to four
        // long tasks run side by side (with an unbounded queue a pool never grows past its core
        // size); idle threads live ten seconds.
        if (longRunningExecutor == null) {
        	longRunningExecutor = new ThreadPoolExecutor(
            		4, 4,
            		10L, TimeUnit.SECONDS,
		            new LinkedBlockingQueue<Runnable>(),
                    threadFactory,
		            rejectionPolicy );
        	((ThreadPoolExecutor) longRunningExecutor).allowCoreThreadTimeOut(true);
        }

        return longRunningExecutor;
    }
	
	/*
	 * Lazily creates the executor for scheduled tasks
	 */
	private static synchronized ScheduledExecutorService getScheduledExecutor() {
		if (scheduledExecutor == null) {
			// Two fixed threads are shared by every repeating task, every delayed task and every
			// timeout task.
			scheduledExecutor = Executors.newScheduledThreadPool(2, threadFactory);
		}

		return scheduledExecutor;
	}
    
    /**
     * Every pool thread gets a numbered name and the SDK's uncaught exception handler.
     */
    static final ThreadFactory threadFactory = new ThreadFactory() {
        public Thread newThread(final Runnable runnable) {
        	// The counter only grows, so thread names are never reused, even across pools.
        	final Thread thread = new Thread(runnable, "PureSDK #" + threadCounter.incrementAndGet());
            thread.setUncaughtExceptionHandler(new PureExceptionHandler());
            return thread;
        }
    };

    /*
     * Runs the given task as a long running task under a random id, with the given callback
     */
    public static void execute(final Runnable runnable, final TaskCallback callback) {
		executeLongTask(UUID.randomUUID().toString(), runnable, callback);
    }

    /*
     * Runs the given task as a long running task under a random id
     */
    public static void execute(final Runnable runnable) {
		executeLongTask(UUID.randomUUID().toString(), runnable, null);
    }
    
    public static void executeLongTask(final String taskId, final Runnable runnable) {
    	executeLongTask(taskId, runnable, null);
    }
    
    /**
     * Runs a long running task with given taskId with an optional callback
     * if an existing taskId is already running, it will be cancelled
     * @param taskId id under which the task is stored
     * @param runnable task to run
     * @param callback optional callback invoked when the task ends
     */
    public static void executeLongTask(final String taskId, final Runnable runnable, final TaskCallback callback) {
		// Any task already stored under this id is cancelled before the new one is submitted, so
		// each id keeps at most one live task.
		cancelLongTask(taskId);
		
		// Exceptions thrown by the runnable are caught and logged here, so the future never holds
		// a failure.
		final Future future = getLongRunningExecutor().submit(new Runnable() {
			@Override
			public void run() {
				try {
					// Counts every stored entry, and finished tasks are never removed, so this is
					// not a count of running threads.
					PureLogger.debug(TAG, "Acquired threads: " + Integer.toString(longTasks.size()));
					runnable.run();
				} catch (Exception e) {
					PureLogger.error("ProxException", "An unhandled exception occured in PureSDK", e);
				} finally {
					if (callback != null) {
						// Runs after a cancel interrupt too, always passing true whether the task
						// completed or threw.
						callback.onComplete(true);
					}
				}
			}
		});

		// The future is stored after submit, so a very short task may already be done when its
		// entry is written.
		longTasks.put(taskId,future);
    }
    /*
     * Runs a task once on the quick executor without storing it
     */
    public static void executeQuick(final Runnable runnable) {
		executeQuick(runnable, null);
    }
	
	/**
	 * Run a runnable with a callback without storing the thread
	 * @param runnable task to run
	 * @param callback optional callback invoked when the task ends
	 */
	public static void executeQuick(final Runnable runnable, final TaskCallback callback) {
        // The future is not kept, so the task cannot be cancelled by id.
        getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    PureLogger.error("ProxException", "An unhandled exception occured in PureSDK", e);
                } finally {
                    if (callback != null) {
                        // Always passes true, even when the runnable threw.
                        callback.onComplete(true);
                    }
                }
            }
        });
	}

	/**
	 * Schedule a runnable to run at a consistent interval with an optional callback and timeout
	 * @param taskId id under which the task is stored
	 * @param runnable task to run
	 * @param initialDelay delay before the first run in milliseconds
	 * @param delay delay between runs in milliseconds
	 * @param timeout time in milliseconds after which the task is cancelled
	 * @param callback optional callback invoked after the task is cancelled
	 */
	public static void scheduleRepeating(final String taskId, final Runnable runnable, final long initialDelay, final long delay, final long timeout, final TaskCallback callback) {
		// Repeating and delayed tasks share one map, so ids must be distinct across both kinds.
		cancelRepeatingTask(taskId);

		// With a fixed delay, the next run starts delay milliseconds after the last run ends, so
		// runs never overlap.
		final ScheduledFuture<?> future = getScheduledExecutor().scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				try {
					runnable.run();
				} catch (Exception e) {
					// A thrown exception is caught so the schedule keeps going; an uncaught one
					// would stop all later runs.
					PureLogger.error("ProxException", "An unhandled exception occured in PureSDK", e);
				}
			}
		}, initialDelay, delay, TimeUnit.MILLISECONDS);

		repeatingTasks.put(taskId,future);
		
		// This timeout task is not stored, so cancelRepeatingTask stops the runs but not this
		// task; the callback still fires at timeout.
		getScheduledExecutor().schedule(new Runnable() {
			@Override
			public void run() {
                try {
                    // The first cancel lets a run in progress finish; after one second the second
                    // cancel interrupts it if it is still running.
                    future.cancel(false);
                    try {
                        // Blocks one of the two scheduler threads for a second.
                        Thread.sleep(1000);
                    } catch(InterruptedException ie) {
                        PureLogger.warnWithCause(TAG, "Interupted exception", ie);
                    } finally {
                        try {
                            future.cancel(true);
                        } catch (Exception e) {
                            PureLogger.warnWithCause(TAG, "Schedule cancel Eception", e);
                        }
                    }

                } catch (Exception e) {
                    PureLogger.error("ProxException", "An unhandled exception occured in PureSDK", e);
                } finally {
                    if (callback != null) {
                        callback.onComplete(true);
                    }
                }
			}
		}, timeout, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Schedule a runnable to run once after a delay with an optional callback
	 * @param taskId id under which the task is stored
	 * @param runnable task to run
	 * @param delay delay before the run in milliseconds
	 * @param callback optional callback invoked when the task ends
	 */
	public static void scheduleDelayed(final String taskId, final Runnable runnable, final long delay, final TaskCallback callback) {
		// Uses the same map as repeating tasks, so a delayed task replaces a repeating task with
		// the same id.
		cancelRepeatingTask(taskId);

		final ScheduledFuture<?> future = getScheduledExecutor().schedule(new Runnable() {
			@Override
			public void run() {
				try {
					runnable.run();
				} catch (Exception e) {
					PureLogger.error("ProxException", "An unhandled exception occured in PureSDK", e);
				} finally {
					if (callback != null) {
						callback.onComplete(true);
					}
				}
			}
		}, delay, TimeUnit.MILLISECONDS);

		repeatingTasks.put(taskId,future);
	}
	
	/**
	 * Cancels all stored scheduled tasks
	 */
	public static void cancelAllRepeatingTasks() {
		// Entries are cancelled but not removed, so the map keeps every id ever used.
		for (String taskId : repeatingTasks.keySet()) {
			try {
				repeatingTasks.get(taskId).cancel(true);
			} catch(Exception e) {
				PureLogger.warn(TAG, "Error during cancelAllRepeatingTasks:" + taskId);
			}
		}
	}
	
	/**
	 * Cancels all stored long running tasks
	 */
	public static void cancelAllLongTasks() {
		for (String taskId : longTasks.keySet()) {
			try {
				// Cancelling a finished or already cancelled future has no effect.
				longTasks.get(taskId).cancel(true);
			} catch(Exception e) {
				PureLogger.warn(TAG, "Error during cancelAllLongTasks:" + taskId);
			}
		}
	}
	
	/**
	 * Cancels the stored scheduled task with the given id, interrupting it if running
	 * @param taskId id of the task
	 */
	public static void cancelRepeatingTask(final String taskId) {
		if (taskId == null) {
			return;
		}
		// Nothing is removed from the map, despite the log text.
		if (repeatingTasks.containsKey(taskId)) {
			try {
				repeatingTasks.get(taskId).cancel(true);
			} catch(Exception e) {
				PureLogger.warnWithCause(TAG, "Exception cancelling repeating schedule: " + taskId, e);
			}
			PureLogger.debug(TAG, "Removed task " + taskId);
		}
	}
	
	/**
	 * Cancels the stored long running task with the given id, interrupting it if running
	 * @param taskId id of the task
	 */
	public static void cancelLongTask(String taskId) {
		if (taskId == null) {
			return;
		}
		
		// The entry stays in the map after cancel; a later call with the same id cancels the
		// already cancelled future again.
		if (longTasks.containsKey(taskId)) {
			try {
				longTasks.get(taskId).cancel(true);
			} catch(Exception e) {
				PureLogger.warn(TAG, "Exception cancelling long running task: " + taskId);
			}
			PureLogger.debug(TAG, "Removed long running task " + taskId);
		}
	}

	/** Does nothing; calling it only loads this class. */
	public static void init() {}
}
