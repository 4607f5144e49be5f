/*
 * Declares the Room queries over the locx table, whose rows are located in time by loc_at and
 * split by the all_tech_signals_sent flag. Multi-row reads sort newest loc_at first. Inserts
 * replace conflicting rows, and the @Delete methods match entities by primary key.
 */
package io.vallelin.persistence.db.dao;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import io.vallelin.persistence.db.entity.LocXEntity;

import java.util.List;
import java.util.Set;

@Dao
public interface LocXDao {

    @Query("SELECT * FROM locx ORDER BY loc_at DESC")
    List<LocXEntity> loadLocationsSync();

    @Query("SELECT * FROM locx ORDER BY loc_at DESC LIMIT 1")
    @Nullable LocXEntity loadMostRecentLocXEntity();

    /**
     * The flag is compared for equality, so passing false returns only rows not marked as sent,
     * newest first, up to limit.
     */
    @Query("SELECT * FROM locx WHERE all_tech_signals_sent = :all_tech_signals_sent ORDER BY loc_at DESC LIMIT :limit")
    List<LocXEntity> loadLocationsSyncLimit(int limit, boolean all_tech_signals_sent);

    @Query("SELECT * FROM locx WHERE loc_at = :loc_at ORDER BY loc_at DESC LIMIT 1")
    @Nullable LocXEntity loadLocXEntity(long loc_at);

    @Query("SELECT * FROM locx WHERE loc_at IN(:loc_atSet) ORDER BY loc_at DESC")
    List<LocXEntity> loadLocXEntities(Set<Long> loc_atSet);

    @Query("SELECT COUNT(*) FROM locx WHERE all_tech_signals_sent = :all_tech_signals_sent")
    int countRows(boolean all_tech_signals_sent);

    /**
     * Runs the same count as countRows.
     */
    @Query("SELECT COUNT(*) FROM locx WHERE all_tech_signals_sent = :all_tech_signals_sent")
    int locXCount(boolean all_tech_signals_sent);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<LocXEntity> locXEntities);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(LocXEntity locXEntity);

    @Delete
    void deleteAll(List<LocXEntity> locXEntities);

    @Delete
    void delete(LocXEntity locXEntity);

    @VisibleForTesting
    @Query("SELECT COUNT(*) FROM locx")
    int countAll();

    @Query("SELECT * FROM locx WHERE loc_at < :loc_at")
    List<LocXEntity> loadLocXEntitiesOlderThan(long loc_at);

    /**
     * Removes rows strictly older than loc_at and keeps a row with exactly that value; returns the
     * number of rows deleted.
     */
    @Query("DELETE FROM locx WHERE loc_at < :loc_at")
    int deleteLocXEntitiesOlderThan(long loc_at);

}
