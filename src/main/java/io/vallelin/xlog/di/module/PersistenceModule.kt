package io.vallelin.xlog.di.module

import android.content.Context
import androidx.room.Room
import dagger.Module
import dagger.Provides
import io.vallelin.xlog.persistence.XLogDb
import io.vallelin.xlog.persistence.exceptionlog.ExceptionLogDao
import io.vallelin.xlog.persistence.log.LogDao
import javax.inject.Singleton

@Module
internal class PersistenceModule {

    /**
     * One instance per component on the file xlog.db. A second would open the same file
     * separately.
     */
    @Singleton
    @Provides
    fun provideXLogDb(context: Context): XLogDb =
            Room.databaseBuilder(context, XLogDb::class.java, "xlog.db").build()

    @Provides
    fun provideExceptionLogDao(xLogDb: XLogDb): ExceptionLogDao = xLogDb.exceptionLogDao()

    @Provides
    fun provideLogDao(xLogDb: XLogDb): LogDao = xLogDb.logDao()
}
