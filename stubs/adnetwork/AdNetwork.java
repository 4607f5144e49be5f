/*
 * Stand-in for the interstitial ad network behind DfpInterstitialAdController (an ad service that
 * can't be had here). A placement fills when its caller set it to, otherwise it reports no fill;
 * answers come on the main thread, as the network's do. A filled ad shows once and reports its
 * impression. Requests and shown placements are recorded.
 */
package adnetwork;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AdNetwork {
    private static final Set<String> filling = new HashSet<>();
    private static final List<String> requested = new ArrayList<>();
    private static final List<String> shown = new ArrayList<>();

    /** Receives the answer to a load. */
    public interface LoadListener {
        void onLoaded(Ad ad);
        void onNoFill();
    }

    /** One loaded ad. */
    public static final class Ad {
        private final String placementId;
        private boolean used;

        private Ad(String placementId) {
            this.placementId = placementId;
        }

        /** Shows the ad full screen and reports its impression; an ad shows only once. */
        public boolean show(Runnable onImpression) {
            synchronized (AdNetwork.class) {
                if (used) return false;
                used = true;
                shown.add(placementId);
            }
            onImpression.run();
            return true;
        }
    }

    private AdNetwork() {
    }

    /** Whether loads of this placement fill from now on. */
    public static synchronized void fill(String placementId, boolean fills) {
        if (fills) filling.add(placementId); else filling.remove(placementId);
    }

    public static void load(String placementId, LoadListener listener) {
        boolean fills;
        synchronized (AdNetwork.class) {
            requested.add(placementId);
            fills = filling.contains(placementId);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fills) listener.onLoaded(new Ad(placementId)); else listener.onNoFill();
        });
    }

    public static synchronized List<String> requested() {
        return new ArrayList<>(requested);
    }

    public static synchronized List<String> shown() {
        return new ArrayList<>(shown);
    }

    /** Forgets the fills set and what was recorded. */
    public static synchronized void reset() {
        filling.clear();
        requested.clear();
        shown.clear();
    }
}
