package io.vallelin.persistence.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A tech signal row, table {@code signal}: the location time it belongs to and the start time of
 * the run that collected it.
 */
@Entity(tableName = "signal")
public class SignalEntity {

    /**
     * The id stays 0 until Room inserts the row and SQLite picks one.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    public long loc_at;
    public long start_run_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
