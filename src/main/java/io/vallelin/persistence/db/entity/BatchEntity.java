package io.vallelin.persistence.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One location fix of a batch, table {@code batch}; the columns are the ones BatchDao_Impl reads
 * and writes.
 */
@Entity(tableName = "batch")
public class BatchEntity {

    /**
     * autoGenerate makes SQLite assign the id when it is left at 0. The field is private, so Room
     * reaches it through getId and setId.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    public String provider;
    public long time;
    public long elapsed_realtime_nanos;
    public double latitude;
    public double longitude;
    public double altitude;
    public float speed;
    public float bearing;
    public float accuracy;
    public boolean can_transmit;
    public String model;
    public String sdk_version;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
