/*
 * Declares the Room database that holds exception records and log bodies. It hands out one DAO per
 * table, and Room generates the implementations.
 */
package io.vallelin.xlog.persistence

import androidx.room.Database
import androidx.room.RoomDatabase
import io.vallelin.xlog.data.ExceptionLog
import io.vallelin.xlog.data.LogBody
import io.vallelin.xlog.persistence.exceptionlog.ExceptionLogDao
import io.vallelin.xlog.persistence.log.LogDao

/**
 * Room requires the version to be raised when an entity's columns change; exportSchema false means
 * no schema file is written.
 */
@Database(
        entities = [ExceptionLog::class,
                    LogBody::class],
        version = 8,
        exportSchema = false)

internal abstract class XLogDb : RoomDatabase() {

    abstract fun exceptionLogDao(): ExceptionLogDao

    abstract fun logDao(): LogDao
}
