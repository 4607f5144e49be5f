/*
 * Stand-in for the Awareness fence client (see Awareness): keeps the fences, and fires a time
 * fence's PendingIntent with the FenceState extras when the fence starts.
 */
package com.google.android.gms.awareness;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.awareness.fence.AwarenessFence;
import com.google.android.gms.awareness.fence.FenceState;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class FenceClient {
    /** The fences the service keeps for this device, by key. */
    private static final Map<String, TimerTask> FENCES = new ConcurrentHashMap<>();
    private static final Timer TIMER = new Timer("AwarenessFences", true);

    private final Context context;

    FenceClient(Context context) {
        this.context = context;
    }

    /** The keys of the fences kept now. */
    public static Set<String> registeredKeys() {
        return new HashSet<>(FENCES.keySet());
    }

    public Task<Void> updateFences(FenceUpdateRequest request) {
        // one update at a time, as the service applies them: two threads that arm one key at once
        // would otherwise leave a fence nothing can remove, or schedule a task already cancelled
        synchronized (FenceClient.class) {
            for (String key : request.getRemovals()) {
                remove(key);
            }
            for (FenceUpdateRequest.Addition addition : request.getAdditions()) {
                add(addition.key, addition.fence, addition.pendingIntent);
            }
        }
        return Tasks.forResult(null);
    }

    static synchronized void remove(String key) {
        TimerTask task = FENCES.remove(key);
        if (task != null) task.cancel();
    }

    private void add(final String key, AwarenessFence fence, final PendingIntent pendingIntent) {
        remove(key);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Sends a single TRUE at the start; the end time is never watched, whereas the
                // library's service also reports the change back to FALSE.
                Intent states = new Intent();
                states.putExtra(FenceState.EXTRA_FENCE_KEY, key);
                states.putExtra(FenceState.EXTRA_CURRENT_STATE, FenceState.TRUE);
                states.putExtra(FenceState.EXTRA_PREVIOUS_STATE, FenceState.FALSE);
                try {
                    pendingIntent.send(context, 0, states);
                } catch (PendingIntent.CanceledException ignored) {
                    remove(key);
                }
            }
        };
        FENCES.put(key, task);
        // only a time fence has a start; a location fence stays armed, as no location moves here
        if (fence.getStartMillis() != null) {
            TIMER.schedule(task, Math.max(0L, fence.getStartMillis() - System.currentTimeMillis()));
        }
    }
}
