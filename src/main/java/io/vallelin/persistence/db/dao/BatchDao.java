package io.vallelin.persistence.db.dao;

import androidx.annotation.Nullable;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import io.vallelin.persistence.db.entity.BatchEntity;

import java.util.List;

@Dao
public interface BatchDao {

    /**
     * With REPLACE, a row whose id already exists is deleted and written again instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<BatchEntity> batchEntities);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(BatchEntity batchEntity);

    @Delete
    void deleteAll(List<BatchEntity> batchEntities);

    @Delete
    void delete(BatchEntity batchEntity);

    @Query("DELETE FROM batch")
    void deleteAllRowsInTable();

    /**
     * Returns null when no batch has exactly this time. If several batches share it, only one is
     * returned.
     */
    @Nullable
    @Query("SELECT * FROM batch WHERE time =:timestamp ORDER BY time DESC LIMIT 1")
    BatchEntity loadBatchAtTime(long timestamp);

    @Query("SELECT COUNT(*) FROM batch")
    int countBatches();

    @Query("SELECT * FROM batch ORDER BY time DESC LIMIT :limit")
    List<BatchEntity> loadBatches(long limit);

    @Query("SELECT COUNT(*) FROM batch WHERE time < :timestamp")
    int countBatchesEarlierThan(long timestamp);

    @Query("SELECT * FROM batch WHERE time < :timestamp ORDER BY time DESC LIMIT :limit")
    List<BatchEntity> loadBatchesEarlierThan(long timestamp, long limit);

    /**
     * Both bounds are exclusive, so a batch at exactly timeAgo or timeNow is not counted. The load
     * below uses the same bounds.
     */
    @Query("SELECT COUNT(*) FROM batch WHERE time > :timeAgo AND time < :timeNow")
    int countBatchesBetweenTimes(long timeAgo, long timeNow);

    @Query("SELECT * FROM batch WHERE time > :timeAgo AND time < :timeNow ORDER BY time DESC LIMIT :limit")
    List<BatchEntity> loadBatchesBetweenTimes(long timeAgo, long timeNow, long limit);

    @Query("SELECT COUNT(DISTINCT(time)) FROM batch")
    int countDistinctTimes();

    /**
     * Newest first; the limit counts distinct times, not rows.
     */
    @Query("SELECT DISTINCT(time) FROM batch ORDER BY time DESC LIMIT :limit")
    List<Long> loadDistinctTimes(long limit);
}
