package com.allefen.srv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.LocationResult;
import com.allefen.prefs.SharedPrefs;
import com.allefen.srv.AppKeys;
import com.allefen.srv.cuebiq.CuebiqUtil;
import com.allefen.srv.events.SrvInsightEvent;
import com.allefen.srv.events.SrvInsightIds.ContextIds;
import com.allefen.srv.events.SrvInsightIds.EventIds;
import com.allefen.srv.events.SrvInsights;
import com.allefen.srv.util.LocationUtil;
import com.allefen.srv.util.Util;
import com.allefen.srv.util.model.LbsPoint;

import java.util.List;

/**
 * Receives fused location batches and a periodic request to report the largest distance moved
 * between stored points.
 */
public class FusedLocationReceiver extends BroadcastReceiver {
  
  private static final String LOG_TAG = FusedLocationReceiver.class.getName();
  public static final String ACTION_LOCATION_UPDATE = "com.allefen.receiver.FusedLocationReceiver.updated";
  public static final String ACTION_CALCULATE_DISTANCE = "com.allefen.receiver.FusedLocationReceiver.distance.calculated";
  
  public FusedLocationReceiver() {
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d(LOG_TAG, "###FusedLocation:" + intent.getAction() + " enabled:true");
    // Actions are compared case-insensitively, so a differently cased action string still matches.
    if (ACTION_LOCATION_UPDATE.equalsIgnoreCase(intent.getAction())) {
      LocationResult locationResult = LocationResult.extractResult(intent);

      if (locationResult != null) {
        List<Location> locations = locationResult.getLocations();
        Log.d(LOG_TAG, "###FusedLocation - postDistanceInsightEvent:" + (locations != null ? locations.size() : "null"));
        // The whole batch goes to the day's point list; only the last location is kept as the last position
        if (locations != null && !locations.isEmpty()) {
          LocationUtil.storeLocations(locations);
          String lastPos = null;
          // The previous position is kept as a "lat,lng" string; without one, no distance can be
          // measured and this batch only seeds it.
          LbsPoint storedLoc = LocationUtil.convertGpsStringToLbsPoint(SharedPrefs.get(AppKeys.CUEBIQ_USER_LAST_LOCATION));
          if (storedLoc != null) {
            LbsPoint curLoc;
            boolean hasMoved = false;
            // Find if user moved - multiple updates should result in a single
            // distance event
            for (Location location : locations) {
              // The timestamp is 0 because only the coordinates matter for the distance check.
              curLoc = new LbsPoint(location.getLatitude(), location.getLongitude(), 0L);
              // Every point in the batch is measured against the stored position, not against the
              // previous point in the batch.
              double distanceMoved = LocationUtil.getDistance(curLoc, storedLoc);
              Log.d(LOG_TAG, "###FusedLocation - last loc:" + storedLoc.getLatitude() + "," + storedLoc.getLongitude()
                  + "  cur loc:" + location.getLatitude() + "," + location.getLongitude() + " moving dist:" + distanceMoved);
              if (!hasMoved) {
                // Once any point is 10.0 or more away, the flag stays set, so a batch yields at
                // most one distance event.
                hasMoved = (distanceMoved >= 10.0);
              }
              // Overwritten each pass, so after the loop it holds the last location in the batch.
              lastPos = String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude());
            }
            // Save current location
            SharedPrefs.put(AppKeys.CUEBIQ_USER_LAST_LOCATION, lastPos);

            Log.d(LOG_TAG, "###FusedLocation - has moved:" + hasMoved + " last pos:" + lastPos);
            if (hasMoved) {
              // Post Distance CE
              LocationUtil.postDistanceInsightEvent(System.currentTimeMillis());
            }
            
          } else {
            // No stored location yet, just save current to calculate next time 
            // don't create any CE yet.
            for (Location location : locations) {
              // Only the last location survives; earlier ones are just logged.
              lastPos = String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude());
              Log.d(LOG_TAG, "###FusedLocation - update cur loc:" + lastPos);
            }
            SharedPrefs.put(AppKeys.CUEBIQ_USER_LAST_LOCATION, lastPos);            
          }
        }
      }
    } else if (ACTION_CALCULATE_DISTANCE.equalsIgnoreCase(intent.getAction())) {
      List<LbsPoint> pointList = LocationUtil.getStoredLocationList();
      double dist = LocationUtil.findMaxDistance(pointList);
      // The list is cleared whether or not a distance was found, so each report covers only points
      // since the last one.
      LocationUtil.clearStoredLocationList();

      // A negative result is not reported; a distance of exactly 0.0 still is.
      if (dist >= 0.0) {
        SrvInsights.send(new SrvInsightEvent(EventIds.CUEBIQ_MAX_MOVING_DISTANCE)
            .set("contextid", ContextIds.BACKGROUND)
            .set("max_moving_distance", dist));

        String userId = Util.getUniqueId();
        Log.d(LOG_TAG, "###FusedLocation - post max distance:" + dist);
        CuebiqUtil.sendCustomEvent(EventIds.CUEBIQ_MAX_MOVING_DISTANCE, userId, String.valueOf(dist), null, null);
        
      }
        
      // Schedule next alarm
      LocationUtil.setFindMaxDistanceAlarm(context, true, true);
    }
  }

}
