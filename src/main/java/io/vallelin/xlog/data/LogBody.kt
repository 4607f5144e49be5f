package io.vallelin.xlog.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One logged line waiting in table `log` for the next batch; id 0 lets SQLite pick the row id.
 */
@Entity(tableName = "log")
data class LogBody(@PrimaryKey(autoGenerate = true) val id: Long,
                   val priority: Int,
                   val tag: String?,
                   val message: String,
                   val time: Long,
                   val install_id: String,
                   val stackTrace: String)
