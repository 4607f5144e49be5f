/*
 * Room DAO for exception_log. It inserts rows, replacing any row with the same key, looks a row up
 * by error text or by fatal and uncaught flags, and deletes rows passed back in.
 */
package io.vallelin.xlog.persistence.exceptionlog

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query
import io.vallelin.xlog.data.ExceptionLog

@Dao
internal interface ExceptionLogDao {

    @Insert(onConflict = REPLACE)
    fun insert(exceptionLog: ExceptionLog)

    /**
     * LIKE treats % and _ in :message as wildcards. It returns the first match, or null when
     * nothing matches.
     */
    @Query("SELECT * FROM exception_log " +
            "WHERE error LIKE :message " +
            "LIMIT 1")
    fun getExceptionLog(message: String): ExceptionLog?

    @Query("SELECT * FROM exception_log " +
            "WHERE fatal = :fatal " +
            "AND uncaught = :uncaught " +
            "LIMIT :limit")
    /**
     * With no ORDER BY, SQLite decides which matching rows fill the limit.
     */
    fun getExceptionLogs(limit: Int, fatal: Boolean, uncaught: Boolean): List<ExceptionLog>

    @Delete
    fun deleteExceptionLogs(rows: List<ExceptionLog>)

}
