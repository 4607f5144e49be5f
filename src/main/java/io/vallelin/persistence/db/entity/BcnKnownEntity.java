package io.vallelin.persistence.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A known beacon, table {@code bcn_known}: its uuid, major and minor, and the flags BcnKnownDao
 * filters on.
 */
@Entity(tableName = "bcn_known")
public class BcnKnownEntity {

    /**
     * An id left at 0 on insert is taken as unset, so SQLite assigns the next row id.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    public String uuid;
    public String major;
    public String minor;
    public boolean isLocal;
    public boolean hasThree;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
