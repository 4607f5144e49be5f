/*
 * Room DAO for the log table. Count and paging return RxJava Singles, while insert, update and
 * delete run on the calling thread.
 */
package io.vallelin.xlog.persistence.log

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy.IGNORE
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query
import androidx.room.Update
import io.vallelin.xlog.data.LogBody
import io.reactivex.Single

@Dao
internal interface LogDao {

    /**
     * IGNORE skips a log whose key already exists, so the stored row stays unchanged.
     */
    @Insert(onConflict = IGNORE)
    fun insertLog(log: LogBody)

    @Query("SELECT COUNT(*) FROM log")
    fun getLogsCount(): Single<Long>

    /**
     * With no ORDER BY, the rows returned are not guaranteed to be the oldest.
     */
    @Query("SELECT * FROM log LIMIT :limit")
    fun getLogs(limit: Int): Single<List<LogBody>>

    @Update(onConflict = REPLACE)
    fun updateLog(log: LogBody)

    @Delete
    fun deleteLogs(rows: List<LogBody>)

}
