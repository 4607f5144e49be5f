package io.vallelin.persistence.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import io.vallelin.persistence.db.dao.BatchDao;
import io.vallelin.persistence.db.dao.BcnKnownDao;
import io.vallelin.persistence.db.dao.LocXDao;
import io.vallelin.persistence.db.dao.SignalDao;
import io.vallelin.persistence.db.entity.BatchEntity;
import io.vallelin.persistence.db.entity.BcnKnownEntity;
import io.vallelin.persistence.db.entity.LocXEntity;
import io.vallelin.persistence.db.entity.SignalEntity;

/**
 * The SDK's database: batches, known beacons, locations and tech signals. Room builds XDb_Impl by
 * name.
 */
@Database(
        entities = {BatchEntity.class, BcnKnownEntity.class, LocXEntity.class, SignalEntity.class},
        version = 1,
        exportSchema = false)
public abstract class XDb extends RoomDatabase {

    // Volatile so that any thread reading it sees the fully built database. It is only written
    // under the class lock in getInstance.
    private static volatile XDb instance;

    public abstract BatchDao batchDao();

    public abstract BcnKnownDao bcnKnownDao();

    public abstract LocXDao locXDao();

    public abstract SignalDao signalDao();

    /**
     * One database per process, opened on the application context.
     */
    public static synchronized XDb getInstance(Context context) {
        // The method is synchronized on XDb.class, so two threads cannot both see null and build
        // two databases.
        if (instance == null) {
            // The application context keeps the database from holding an Activity. "xdb" is the
            // file name, and renaming it opens a new, empty file.
            instance = Room.databaseBuilder(context.getApplicationContext(), XDb.class, "xdb").build();
        }
        return instance;
    }
}
