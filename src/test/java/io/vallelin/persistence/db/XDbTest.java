package io.vallelin.persistence.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;

import io.vallelin.persistence.db.dao.BatchDao;
import io.vallelin.persistence.db.dao.BcnKnownDao;
import io.vallelin.persistence.db.dao.LocXDao;
import io.vallelin.persistence.db.dao.SignalDao;
import io.vallelin.persistence.db.entity.BatchEntity;
import io.vallelin.persistence.db.entity.BcnKnownEntity;
import io.vallelin.persistence.db.entity.LocXEntity;
import io.vallelin.persistence.db.entity.SignalEntity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XDbTest {
    private XDb db;

    @Before
    public void open() {
        // Tests run on the main thread, and Room refuses that unless it is allowed.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), XDb.class).allowMainThreadQueries().build();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void batchRowsAreStoredQueriedAndDeleted() {
        BatchDao dao = db.batchDao();
        dao.insertAll(Arrays.asList(batch(100, "gps"), batch(150, "network"), batch(200, "fused")));
        // Two rows at time 150 give 4 rows but 3 distinct times.
        dao.insert(batch(150, "gps"));

        assertEquals(4, dao.countBatches());
        assertEquals(3, dao.countDistinctTimes());
        // Distinct times come newest first, capped by the limit: 200, then 150.
        assertEquals(Arrays.asList(200L, 150L), dao.loadDistinctTimes(2));
        BatchEntity at200 = dao.loadBatchAtTime(200);
        assertEquals("fused", at200.provider);
        assertEquals(1.5, at200.latitude, 0);
        assertTrue(at200.can_transmit);
        // A time with no row gives null.
        assertNull(dao.loadBatchAtTime(300));
        dao.delete(at200);
        // "Earlier than 150" is strict, so only the row at 100 goes. The two rows at 150 remain.
        dao.deleteAll(dao.loadBatchesEarlierThan(150, 10));
        assertEquals(2, dao.countBatches());
        dao.deleteAllRowsInTable();
        assertEquals(0, dao.countBatches());
    }

    @Test
    public void batchTimeWindowsLeaveOutTheirEnds() {
        BatchDao dao = db.batchDao();
        dao.insertAll(Arrays.asList(batch(100, "a"), batch(150, "b"), batch(180, "c"), batch(200, "d")));

        // Both ends are excluded: of 100 to 200, only 150 and 180 count.
        assertEquals(2, dao.countBatchesBetweenTimes(100, 200));
        assertEquals(Arrays.asList(180L, 150L), times(dao.loadBatchesBetweenTimes(100, 200, 2)));
        // Again strict: 180 is left out, leaving 100 and 150.
        assertEquals(2, dao.countBatchesEarlierThan(180));
        // Newest first, so a limit of 1 keeps 150.
        assertEquals(Arrays.asList(150L), times(dao.loadBatchesEarlierThan(180, 1)));
        // A limit of -1 means no limit in SQLite, so all four rows come back, newest first.
        assertEquals(Arrays.asList(200L, 180L, 150L, 100L), times(dao.loadBatches(-1)));
    }

    @Test
    public void knownBeaconsMatchOnAllThreeIdsAndHasThree() {
        BcnKnownDao dao = db.bcnKnownDao();
        dao.insertAll(Arrays.asList(known("u1", "1", "2", true), known("u1", "1", "3", false)));
        dao.insert(known("u2", "1", "2", true));

        assertEquals(3, dao.countBcnKnown());
        assertEquals("u1", dao.loadMatchingKnownBcnHasThree("u1", "1", "2").uuid);
        // The row u1/1/3 matches on its ids but has hasThree false. This lookup gives null, while
        // the plain match count still finds it.
        assertNull(dao.loadMatchingKnownBcnHasThree("u1", "1", "3"));
        assertEquals(1, dao.countBcnKnownMatching("u1", "1", "3"));
        assertEquals(2, dao.loadBcnKnown(2).size());
        BcnKnownEntity match = dao.loadBcnKnownMatching("u2", "1", "2", 10).get(0);
        dao.delete(match);
        assertEquals(0, dao.countBcnKnownMatching("u2", "1", "2"));
        // One row from loadBcnKnown(1) is deleted, taking the count from 2 to 1.
        dao.deleteAll(dao.loadBcnKnown(1));
        assertEquals(1, dao.countBcnKnown());
        dao.deleteAllRowsFromTable();
        assertEquals(0, dao.countBcnKnown());
    }

    @Test
    public void locationsAreQueriedByTimeSetAndSentFlag() {
        LocXDao dao = db.locXDao();
        dao.insertAll(Arrays.asList(locX(100, false), locX(200, true), locX(300, false)));
        dao.insert(locX(400, false));

        assertEquals(4, dao.countAll());
        assertEquals(3, dao.countRows(false));
        assertEquals(1, dao.locXCount(true));
        assertEquals(400, dao.loadMostRecentLocXEntity().loc_at);
        assertEquals(4, dao.loadLocationsSync().size());
        // Only unsent rows are taken, newest first and capped at 2: 400 and 300. The sent row at
        // 200 is skipped.
        assertEquals(Arrays.asList(400L, 300L), locTimes(dao.loadLocationsSyncLimit(2, false)));
        // The time 500 has no row and is simply absent from the result.
        assertEquals(Arrays.asList(300L, 100L), locTimes(dao.loadLocXEntities(new HashSet<>(Arrays.asList(100L, 300L, 500L)))));
        LocXEntity at200 = dao.loadLocXEntity(200);
        assertTrue(at200.all_tech_signals_sent);
        dao.delete(at200);
        assertNull(dao.loadLocXEntity(200));
        // "Older than" is strict: only 100 is before 300. The row at 200 is already deleted.
        assertEquals(Arrays.asList(100L), locTimes(dao.loadLocXEntitiesOlderThan(300)));
        // The call returns how many rows it deleted.
        assertEquals(1, dao.deleteLocXEntitiesOlderThan(300));
        dao.deleteAll(dao.loadLocationsSync());
        assertEquals(0, dao.countAll());
    }

    @Test
    public void signalsAreGroupedByLocationAndRunTime() {
        SignalDao dao = db.signalDao();
        // Identical signals are both kept, so nothing here is unique on loc_at and start_run_time.
        dao.insertAll(Arrays.asList(signal(100, 10), signal(100, 10), signal(200, 20)));
        dao.insert(signal(300, 30));

        assertEquals(4, dao.countSignals());
        assertEquals(2, dao.countSignalsAtTime(100));
        assertEquals(1, dao.loadSignalsAtTime(100, 1).size());
        assertEquals(2, dao.countSignalsAtRunTime(10));
        assertEquals(2, dao.loadSignalsAtRunTime(10).size());
        assertEquals(1, dao.loadSignalsAtStartRunTime(10, 1).size());
        assertEquals(300, dao.loadSignals(1).get(0).loc_at);
        assertEquals(3, dao.countDistinctStartRunTimes());
        assertEquals(3, dao.countDistinctLocAt());
        assertEquals(Arrays.asList(30L, 20L), dao.loadDistinctStartRunTimes(2));
        assertEquals(Arrays.asList(300L, 200L), dao.loadDistinctLocAt(2));
        // The run time is compared strictly: the two rows at 10 are counted and the row at 20 is
        // not.
        assertEquals(2, dao.countSignalsOlderThan(20));
        assertEquals(2, dao.loadSignalsOlderThan(20, 5).size());
        dao.deleteSignalsOlderThan(20);
        assertEquals(2, dao.countSignals());
        dao.delete(dao.loadSignals(1).get(0));
        dao.deleteAll(dao.loadSignals(5));
        assertEquals(0, dao.countSignals());
    }

    private static BatchEntity batch(long time, String provider) {
        BatchEntity batch = new BatchEntity();
        batch.time = time;
        batch.provider = provider;
        // Every batch gets the same latitude and transmit flag, so the asserts on any one row
        // hold.
        batch.latitude = 1.5;
        batch.can_transmit = true;
        return batch;
    }

    private static BcnKnownEntity known(String uuid, String major, String minor, boolean hasThree) {
        BcnKnownEntity known = new BcnKnownEntity();
        known.uuid = uuid;
        known.major = major;
        known.minor = minor;
        known.hasThree = hasThree;
        return known;
    }

    private static LocXEntity locX(long locAt, boolean sent) {
        LocXEntity locX = new LocXEntity();
        locX.loc_at = locAt;
        locX.all_tech_signals_sent = sent;
        return locX;
    }

    private static SignalEntity signal(long locAt, long startRunTime) {
        SignalEntity signal = new SignalEntity();
        signal.loc_at = locAt;
        signal.start_run_time = startRunTime;
        return signal;
    }

    private static List<Long> times(List<BatchEntity> batches) {
        return Arrays.asList(batches.stream().map(b -> b.time).toArray(Long[]::new));
    }

    private static List<Long> locTimes(List<LocXEntity> rows) {
        return Arrays.asList(rows.stream().map(l -> l.loc_at).toArray(Long[]::new));
    }
}
