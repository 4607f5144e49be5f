/*
 * Declares Room queries over the signal table, whose rows carry two timestamps, loc_at and
 * start_run_time. These queries load, count or delete rows for one value of either timestamp, list
 * distinct values newest first, or select rows older than a given start_run_time. Inserts replace
 * conflicting rows, and the @Delete methods match entities by primary key.
 */
package io.vallelin.persistence.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import io.vallelin.persistence.db.entity.SignalEntity;

import java.util.List;

@Dao
public interface SignalDao {

    @Query("SELECT * FROM signal ORDER BY loc_at DESC LIMIT :limit")
    List<SignalEntity> loadSignals(int limit);

    @Query("SELECT * FROM signal WHERE loc_at = :loc_at ORDER BY loc_at DESC LIMIT :limit")
    List<SignalEntity> loadSignalsAtTime(long loc_at, long limit);

    @Query("SELECT COUNT(*) FROM signal WHERE loc_at = :loc_at")
    int countSignalsAtTime(long loc_at);

    @Query("SELECT * FROM signal WHERE start_run_time = :start_run_time ORDER BY start_run_time DESC")
    List<SignalEntity> loadSignalsAtRunTime(long start_run_time);

    @Query("SELECT COUNT(*) FROM signal")
    int countSignals();

    @Query("SELECT COUNT(*) FROM signal WHERE start_run_time = :start_run_time")
    int countSignalsAtRunTime(long start_run_time);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<SignalEntity> signalEntities);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SignalEntity signalEntity);

    @Delete
    void deleteAll(List<SignalEntity> signalEntities);

    @Delete
    void delete(SignalEntity signalEntity);

    /**
     * Returns at most limit rows whose start_run_time is strictly earlier; with no ORDER BY, which
     * of them are picked when more exist is not defined.
     */
    @Query("SELECT * FROM signal WHERE start_run_time < :start_run_time LIMIT :limit")
    List<SignalEntity> loadSignalsOlderThan(long start_run_time, long limit);

    @Query("SELECT COUNT(DISTINCT(start_run_time)) FROM signal ORDER BY start_run_time DESC")
    int countDistinctStartRunTimes();

    /**
     * Newest first, so from run times 10, 20, 30 and 40 a limit of 2 yields 40 then 30.
     */
    @Query("SELECT DISTINCT(start_run_time) FROM signal ORDER BY start_run_time DESC LIMIT :limit")
    List<Long> loadDistinctStartRunTimes(long limit);

    @Query("SELECT COUNT(*) FROM signal WHERE start_run_time < :start_run_time")
    int countSignalsOlderThan(long start_run_time);

    @Query("SELECT COUNT(DISTINCT(loc_at)) FROM signal")
    int countDistinctLocAt();

    /**
     * Removes every row whose run started before start_run_time and keeps rows equal to it; the
     * caller gets no count of removed rows.
     */
    @Query("DELETE FROM signal WHERE start_run_time < :start_run_time")
    void deleteSignalsOlderThan(long start_run_time);

    @Query("SELECT DISTINCT(loc_at) FROM signal ORDER BY loc_at DESC LIMIT :limit")
    List<Long> loadDistinctLocAt(long limit);

    @Query("SELECT * FROM signal WHERE start_run_time = :startRunTime ORDER BY start_run_time DESC LIMIT :limit")
    List<SignalEntity> loadSignalsAtStartRunTime(long startRunTime, long limit);

}
