package io.vallelin.persistence.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A location row, table {@code locx}: its time and whether all its tech signals were sent.
 */
@Entity(tableName = "locx")
public class LocXEntity {

    /**
     * Under autoGenerate, a row inserted with id 0 gets its id from SQLite.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    public long loc_at;
    public boolean all_tech_signals_sent;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
