package io.vallelin.persistence.db.dao;

import androidx.annotation.Nullable;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import io.vallelin.persistence.db.entity.BcnKnownEntity;

import java.util.List;

/**
 * DAO interface for queries to {@link BcnKnownEntity} database table.
 *
 * @see BcnKnownEntity
 */
@Dao
public interface BcnKnownDao {

    /**
     * Inserts a {@link BcnKnownEntity} into the database.
     *
     * @param bcnKnownEntity the {@link BcnKnownEntity}
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(BcnKnownEntity bcnKnownEntity);

    /**
     * Inserts a list of {@link BcnKnownEntity} into the database.
     *
     * @param bcnKnownList the list of {@link BcnKnownEntity}
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<BcnKnownEntity> bcnKnownList);

    /**
     * Deletes a single {@link BcnKnownEntity} from the database.
     *
     * @param bcnKnownEntity the entity to be deleted
     */
    @Delete
    void delete(BcnKnownEntity bcnKnownEntity);

    /**
     * Deletes a list of {@link BcnKnownEntity} from the database.
     *
     * @param bcnKnownList the list of entities to be deleted
     */
    @Delete
    void deleteAll(List<BcnKnownEntity> bcnKnownList);

    /**
     * Deletes ALL {@link BcnKnownEntity} from the database.
     */
    @Query("DELETE FROM bcn_known")
    void deleteAllRowsFromTable();

    /**
     * Returns a match if a given bcn can be found in {@link BcnKnownEntity}
     *
     * @param uuid the bcn uuid
     * @param major the bcn major
     * @param minor the bcn minor
     *
     * @return a matching {@link BcnKnownEntity}; null if not found.
     */
    @Nullable
    @Query("SELECT * FROM bcn_known WHERE " +
            "uuid = :uuid AND major = :major " +
            "AND minor = :minor AND hasThree")
    BcnKnownEntity loadMatchingKnownBcnHasThree(String uuid, String major, String minor);

    /**
     * Returns a list of {@link BcnKnownEntity}
     *
     * @param limit the max number of records
     *
     * @return list of {@link BcnKnownEntity} or empty list if no bcns can be found
     */
    @Query("SELECT * FROM bcn_known LIMIT :limit")
    List<BcnKnownEntity> loadBcnKnown(long limit);

    /**
     * Returns a list of matching {@link BcnKnownEntity}
     *
     * @param uuid the bcn uuid
     * @param major the bcn major
     * @param minor the bcn minor
     * @param limit the max number of records
     *
     * @return list of {@link BcnKnownEntity} or empty list if no matching bcns can be found
     */
    @Query("SELECT * FROM bcn_known WHERE uuid = :uuid AND major = :major AND minor = :minor LIMIT :limit")
    List<BcnKnownEntity> loadBcnKnownMatching(String uuid, String major, String minor, long limit);

    /**
     * Returns the number of {@link BcnKnownEntity} in database
     *
     * @return a count of number of total {@link BcnKnownEntity}'s
     */
    @Query("SELECT COUNT(*) FROM bcn_known")
    int countBcnKnown();

    /**
     * Returns the number of {@link BcnKnownEntity} in database matching a given uuid, major, minor
     *
     * @return a count of number of {@link BcnKnownEntity}'s matching the given uuid, major, minor
     */
    @Query("SELECT COUNT(*) FROM bcn_known " +
            "WHERE uuid = :uuid AND major = :major AND minor = :minor")
    int countBcnKnownMatching(String uuid, String major, String minor);

}
