package com.allefen.srv.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.allefen.srv.SrvEvents;
import com.allefen.srv.cuebiq.CuebiqUtil;
import com.allefen.srv.events.SrvInsightEvent;
import com.allefen.srv.util.model.LbsPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import shadows.ShadowLocationServices;
import shadows.ShadowSettingsApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLocationServices.class, ShadowSettingsApi.class})
public class LocationUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // The fix is stamped with the current time, so it reads as a fresh location.
    private static Location at(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    // 23:59:00.000 UTC of today plus daysAhead days; for example, 1 gives 23:59 tomorrow.
    private static long utc2359(int daysAhead) {
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        date.set(Calendar.HOUR_OF_DAY, 23);
        date.set(Calendar.MINUTE, 59);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        date.add(Calendar.DATE, daysAhead);
        return date.getTimeInMillis();
    }

    @Test
    public void movesSend907OnceADayAndTheNightlyAlarmReportsTheDaysMaxDistance() throws Exception {
        SrvEvents events = SrvEvents.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CuebiqUtil.initCuebiqSdk(app, null);
        // The data-point count before the alarm, to check that the nightly report adds exactly
        // one.
        int cuebiqEvents = CuebiqUtil.getSdkStatus().getDpCount();

        LocationUtil.monitorDeviceLocation(app, true);
        assertEquals(1, ShadowLocationServices.requestedUpdates().size());
        // A single fix is only stored; no 907 is sent yet.
        ShadowLocationServices.deliver(app, at(40.0, -74.0));
        SrvEvents.settle();
        assertTrue(events.withId("907").isEmpty());
        // At latitude 40, 0.001° of longitude is about 111,189 × 0.766 × 0.001 ≈ 85 m. This move
        // from the first fix sends the day's 907.
        ShadowLocationServices.deliver(app, at(40.0, -74.0001), at(40.0, -74.001));
        SrvEvents.settle();
        assertEquals(1, events.withId("907").size());
        // A further move on the same day sends no second 907, but it is still stored.
        ShadowLocationServices.deliver(app, at(40.0, -74.002));
        SrvEvents.settle();
        assertEquals(1, events.withId("907").size());
        // All four fixes are kept for the nightly maximum.
        assertEquals(4, LocationUtil.getStoredLocationList().size());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm is set for 23:59 UTC today.
        LocationUtil.setFindMaxDistanceAlarm(app, true, false);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(utc2359(0), alarm.getTriggerAtMs());
        // Firing the alarm reports the largest distance between stored fixes (first and last here,
        // 0.002° ≈ 170 m), clears the list and sets the next alarm one day later.
        alarm.operation.send();
        SrvEvents.settle();
        SrvInsightEvent report = events.withId("907").get(1);
        assertEquals(LocationUtil.getDistance(new LbsPoint(40.0, -74.0, 0), new LbsPoint(40.0, -74.002, 0)),
                (Double) report.getParams().get("max_moving_distance"), 0.001);
        assertEquals(cuebiqEvents + 1, CuebiqUtil.getSdkStatus().getDpCount());
        assertTrue(LocationUtil.getStoredLocationList().isEmpty());
        assertEquals(utc2359(1), alarms.getNextScheduledAlarm().getTriggerAtMs());

        LocationUtil.monitorDeviceLocation(app, false);
        // Turning monitoring off removes the update request.
        assertTrue(ShadowLocationServices.requestedUpdates().isEmpty());
    }

    @Test
    public void distanceRules() {
        // equal points are 0 apart, even where rounding puts the cosine above 1
        assertEquals(0.0, LocationUtil.getDistance(new LbsPoint(32.21, 10, 0), new LbsPoint(32.21, 10, 0)), 0.0);
        // One degree of longitude on the equator comes to 111,189 m, within 1 m.
        assertEquals(111189, LocationUtil.getDistance(new LbsPoint(0, 0, 0), new LbsPoint(0, 1, 0)), 1);
        // A single point has a maximum distance of 0.
        assertEquals(0.0, LocationUtil.findMaxDistance(new ArrayList<>(Arrays.asList(new LbsPoint(1, 1, 0)))), 0.0);
        // the farthest pair of a square with points inside and on its edges is a diagonal
        List<LbsPoint> points = new ArrayList<>(Arrays.asList(new LbsPoint(0, 0, 0), new LbsPoint(0.5, 0.5, 0),
                new LbsPoint(1, 0, 0), new LbsPoint(0, 1, 0), new LbsPoint(0.5, 1, 0), new LbsPoint(1, 1, 0), new LbsPoint(0.2, 0.7, 0)));
        assertEquals(LocationUtil.getDistance(new LbsPoint(0, 0, 0), new LbsPoint(1, 1, 0)), LocationUtil.findMaxDistance(points), 0.001);

        // One hour before 23:59 UTC today.
        long day = utc2359(0) - 3_600_000L;
        // A last post time of 0, meaning never posted, always allows a post.
        assertTrue(LocationUtil.canPostDistanceInsightEvent(0, day));
        // Thirty minutes later on the same day is refused. Two hours later, which is past 23:59,
        // is allowed. A last post later than the current time is refused.
        assertFalse(LocationUtil.canPostDistanceInsightEvent(day, day + 1_800_000L));
        assertTrue(LocationUtil.canPostDistanceInsightEvent(day, day + 7_200_000L));
        assertFalse(LocationUtil.canPostDistanceInsightEvent(day + 7_200_000L, day));

        // Parses "latitude,longitude". A single part or non-numeric parts give null.
        assertEquals(-74.5, LocationUtil.convertGpsStringToLbsPoint("40.1,-74.5").getLongitude(), 0.0);
        assertNull(LocationUtil.convertGpsStringToLbsPoint("40.1"));
        assertNull(LocationUtil.convertGpsStringToLbsPoint("north,west"));
    }

    @Test
    public void requestLocationServiceAnswersThroughItsCallback() throws Exception {
        SrvEvents events = SrvEvents.start(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        List<Boolean> answers = new ArrayList<>();

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS on, the callback gets true after settling.
        LocationUtil.requestLocationService(activity, 100, answers::add);
        SrvEvents.settle();
        assertEquals(Arrays.asList(true), answers);

        // with location off the system's settings dialog is opened and the answer goes to the activity
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        LocationUtil.requestLocationService(activity, 100, answers::add);
        SrvEvents.settle();
        // The callback receives no second answer.
        assertEquals(1, answers.size());
        assertEquals(LocationUtil.REQUEST_CHECK_SETTINGS, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // Opening the settings dialog sends a 1061 naming the location_service_dialog screen.
        assertEquals("location_service_dialog", events.withId("1061").get(0).getParams().get("screen"));
    }
}
