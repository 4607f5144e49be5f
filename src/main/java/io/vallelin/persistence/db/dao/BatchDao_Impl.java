/*
 * Stores and reads location batch rows in the SQLite table `batch` through Room, implementing
 * BatchDao. The constructor builds three reusable statements over one shared RoomDatabase: an
 * insert-or-replace, a delete by id and a delete of every row. Each write method runs inside a
 * beginTransaction, setTransactionSuccessful, endTransaction block, so a failure partway through a
 * list leaves the table unchanged. Each read binds its arguments into a pooled RoomSQLiteQuery and
 * maps cursor columns by name into BatchEntity objects or counts. Its finally block closes the
 * cursor and releases the query. Every row-returning query orders by time, newest first.
 */
package io.vallelin.persistence.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.vallelin.persistence.db.entity.BatchEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * All write and read methods share the database handle and the three prepared statements below,
 * which are created once per instance and reused on every call.
 */
public class BatchDao_Impl implements BatchDao {
  /**
   * The database that every transaction, statement and query in this class runs against.
   */
  private final RoomDatabase __db;
  /**
   * Reused by insert and insertAll, so both write rows through the same SQL and binding.
   */
  private final EntityInsertionAdapter __insertionAdapterOfBatchEntity;
  /**
   * Reused by delete and deleteAll; it matches rows on id only.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBatchEntity;
  /**
   * Acquired and released around each deleteAllRowsInTable call rather than compiled anew each
   * time.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRowsInTable;
  public BatchDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBatchEntity = new EntityInsertionAdapter<BatchEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE overwrites a conflicting row instead of failing. nullif(?, 0) turns an
        // id of 0 into NULL; with an integer primary key, SQLite then assigns a fresh id. For
        // example, id 0 adds a new row, while id 7 replaces row 7.
        return "INSERT OR REPLACE INTO `batch`(`id`,`provider`,`time`,`elapsed_realtime_nanos`,`latitude`,`longitude`,`altitude`,`speed`,`bearing`,`accuracy`,`can_transmit`,`model`,`sdk_version`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BatchEntity value) {
        // Placeholder indexes follow the column list above, so index 1 is id and 13 is
        // sdk_version; adding a column means shifting every index after it.
        stmt.bindLong(1, value.getId());
        // Null strings are bound with bindNull rather than passed to bindString, and the same
        // pattern is used for model and sdk_version.
        if (value.provider == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.provider);
        }
        stmt.bindLong(3, value.time);
        stmt.bindLong(4, value.elapsed_realtime_nanos);
        stmt.bindDouble(5, value.latitude);
        stmt.bindDouble(6, value.longitude);
        stmt.bindDouble(7, value.altitude);
        stmt.bindDouble(8, value.speed);
        stmt.bindDouble(9, value.bearing);
        stmt.bindDouble(10, value.accuracy);
        final int _tmp;
        // The boolean is stored as 1 or 0. Reads map any nonzero value back to true.
        _tmp = value.can_transmit ? 1 : 0;
        stmt.bindLong(11, _tmp);
        if (value.model == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.model);
        }
        if (value.sdk_version == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.sdk_version);
        }
      }
    };
    // Only the id placeholder is bound, so every other field of the passed entity is ignored; an
    // id with no matching row deletes nothing.
    this.__deletionAdapterOfBatchEntity = new EntityDeletionOrUpdateAdapter<BatchEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `batch` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BatchEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAllRowsInTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause and no placeholders: every row in the table is removed.
        final String _query = "DELETE FROM batch";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<BatchEntity> batchEntities) {
    // The transaction makes the whole list one unit. If any row's insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back the rows already written.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBatchEntity.insert(batchEntities);
      __db.setTransactionSuccessful();
    } finally {
      // Running in finally ensures the transaction is closed even when the insert throws, so the
      // database is not left inside an open transaction.
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final BatchEntity batchEntity) {
    __db.beginTransaction();
    try {
      // A single insert uses the same transaction pattern as insertAll.
      __insertionAdapterOfBatchEntity.insert(batchEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final List<BatchEntity> batchEntities) {
    __db.beginTransaction();
    try {
      // handleMultiple binds each entity's id and runs the delete once per entity, all inside this
      // transaction.
      __deletionAdapterOfBatchEntity.handleMultiple(batchEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final BatchEntity batchEntity) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfBatchEntity.handle(batchEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllRowsInTable() {
    // The statement is acquired before the transaction begins and released only after it ends, in
    // finally, so it returns to the shared slot on success and on failure alike.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllRowsInTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllRowsInTable.release(_stmt);
    }
  }

  @Override
  public BatchEntity loadBatchAtTime(final long timestamp) {
    // Only rows whose time equals the timestamp qualify, and LIMIT 1 returns at most one of them.
    final String _sql = "SELECT * FROM batch WHERE time =? ORDER BY time DESC LIMIT 1";
    // Acquires a pooled query sized for one argument; it must be released, which the finally block
    // does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timestamp);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved by name once before any row is read. getColumnIndexOrThrow
      // throws IllegalArgumentException if a column is absent from the result.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfProvider = _cursor.getColumnIndexOrThrow("provider");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfElapsedRealtimeNanos = _cursor.getColumnIndexOrThrow("elapsed_realtime_nanos");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfAltitude = _cursor.getColumnIndexOrThrow("altitude");
      final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
      final int _cursorIndexOfBearing = _cursor.getColumnIndexOrThrow("bearing");
      final int _cursorIndexOfAccuracy = _cursor.getColumnIndexOrThrow("accuracy");
      final int _cursorIndexOfCanTransmit = _cursor.getColumnIndexOrThrow("can_transmit");
      final int _cursorIndexOfModel = _cursor.getColumnIndexOrThrow("model");
      final int _cursorIndexOfSdkVersion = _cursor.getColumnIndexOrThrow("sdk_version");
      final BatchEntity _result;
      // An empty result makes moveToFirst return false, so the method returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        _result = new BatchEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        _result.provider = _cursor.getString(_cursorIndexOfProvider);
        _result.time = _cursor.getLong(_cursorIndexOfTime);
        _result.elapsed_realtime_nanos = _cursor.getLong(_cursorIndexOfElapsedRealtimeNanos);
        _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
        // speed, bearing and accuracy are read as floats, while latitude, longitude and altitude
        // above are read as doubles.
        _result.speed = _cursor.getFloat(_cursorIndexOfSpeed);
        _result.bearing = _cursor.getFloat(_cursorIndexOfBearing);
        _result.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCanTransmit);
        // Any nonzero stored value becomes true, matching the 1 or 0 written by the insert
        // binding.
        _result.can_transmit = _tmp != 0;
        _result.model = _cursor.getString(_cursorIndexOfModel);
        _result.sdk_version = _cursor.getString(_cursorIndexOfSdkVersion);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, and both happen even if mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countBatches() {
    final String _sql = "SELECT COUNT(*) FROM batch";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) yields one row, even for an empty table, so the fallback of 0 covers only a
      // cursor with no rows.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BatchEntity> loadBatches(final long limit) {
    // Returns at most limit rows, newest first; with 12 rows and limit 5, the five with the latest
    // times come back. In SQLite, a negative limit removes the cap.
    final String _sql = "SELECT * FROM batch ORDER BY time DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfProvider = _cursor.getColumnIndexOrThrow("provider");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfElapsedRealtimeNanos = _cursor.getColumnIndexOrThrow("elapsed_realtime_nanos");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfAltitude = _cursor.getColumnIndexOrThrow("altitude");
      final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
      final int _cursorIndexOfBearing = _cursor.getColumnIndexOrThrow("bearing");
      final int _cursorIndexOfAccuracy = _cursor.getColumnIndexOrThrow("accuracy");
      final int _cursorIndexOfCanTransmit = _cursor.getColumnIndexOrThrow("can_transmit");
      final int _cursorIndexOfModel = _cursor.getColumnIndexOrThrow("model");
      final int _cursorIndexOfSdkVersion = _cursor.getColumnIndexOrThrow("sdk_version");
      // The list is presized to the cursor's row count.
      final List<BatchEntity> _result = new ArrayList<BatchEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row; no rows gives an
      // empty list, not null.
      while(_cursor.moveToNext()) {
        final BatchEntity _item;
        _item = new BatchEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _item.provider = _cursor.getString(_cursorIndexOfProvider);
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        _item.elapsed_realtime_nanos = _cursor.getLong(_cursorIndexOfElapsedRealtimeNanos);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
        _item.speed = _cursor.getFloat(_cursorIndexOfSpeed);
        _item.bearing = _cursor.getFloat(_cursorIndexOfBearing);
        _item.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCanTransmit);
        _item.can_transmit = _tmp != 0;
        _item.model = _cursor.getString(_cursorIndexOfModel);
        _item.sdk_version = _cursor.getString(_cursorIndexOfSdkVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countBatchesEarlierThan(final long timestamp) {
    // The comparison is strict, so a row whose time equals the timestamp is not counted.
    final String _sql = "SELECT COUNT(*) FROM batch WHERE time < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timestamp);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BatchEntity> loadBatchesEarlierThan(final long timestamp, final long limit) {
    // Example: with times 100, 200 and 300, a timestamp of 300 and a limit of 1, only the row at
    // 200 is returned, because 300 is excluded and results are ordered newest first.
    final String _sql = "SELECT * FROM batch WHERE time < ? ORDER BY time DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timestamp);
    _argIndex = 2;
    // Arguments are bound in placeholder order: the timestamp fills the first placeholder and the
    // limit the second.
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfProvider = _cursor.getColumnIndexOrThrow("provider");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfElapsedRealtimeNanos = _cursor.getColumnIndexOrThrow("elapsed_realtime_nanos");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfAltitude = _cursor.getColumnIndexOrThrow("altitude");
      final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
      final int _cursorIndexOfBearing = _cursor.getColumnIndexOrThrow("bearing");
      final int _cursorIndexOfAccuracy = _cursor.getColumnIndexOrThrow("accuracy");
      final int _cursorIndexOfCanTransmit = _cursor.getColumnIndexOrThrow("can_transmit");
      final int _cursorIndexOfModel = _cursor.getColumnIndexOrThrow("model");
      final int _cursorIndexOfSdkVersion = _cursor.getColumnIndexOrThrow("sdk_version");
      final List<BatchEntity> _result = new ArrayList<BatchEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BatchEntity _item;
        _item = new BatchEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _item.provider = _cursor.getString(_cursorIndexOfProvider);
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        _item.elapsed_realtime_nanos = _cursor.getLong(_cursorIndexOfElapsedRealtimeNanos);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
        _item.speed = _cursor.getFloat(_cursorIndexOfSpeed);
        _item.bearing = _cursor.getFloat(_cursorIndexOfBearing);
        _item.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCanTransmit);
        _item.can_transmit = _tmp != 0;
        _item.model = _cursor.getString(_cursorIndexOfModel);
        _item.sdk_version = _cursor.getString(_cursorIndexOfSdkVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countBatchesBetweenTimes(final long timeAgo, final long timeNow) {
    // Both bounds are exclusive. With timeAgo 100 and timeNow 300, a row at 200 counts but rows at
    // 100 or 300 do not; when timeAgo is at least timeNow, the count is 0.
    final String _sql = "SELECT COUNT(*) FROM batch WHERE time > ? AND time < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timeAgo);
    _argIndex = 2;
    _statement.bindLong(_argIndex, timeNow);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BatchEntity> loadBatchesBetweenTimes(final long timeAgo, final long timeNow,
      final long limit) {
    // Uses the same exclusive window as countBatchesBetweenTimes, then keeps the newest limit
    // rows; the three arguments are bound in the order the placeholders appear.
    final String _sql = "SELECT * FROM batch WHERE time > ? AND time < ? ORDER BY time DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timeAgo);
    _argIndex = 2;
    _statement.bindLong(_argIndex, timeNow);
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfProvider = _cursor.getColumnIndexOrThrow("provider");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfElapsedRealtimeNanos = _cursor.getColumnIndexOrThrow("elapsed_realtime_nanos");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfAltitude = _cursor.getColumnIndexOrThrow("altitude");
      final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
      final int _cursorIndexOfBearing = _cursor.getColumnIndexOrThrow("bearing");
      final int _cursorIndexOfAccuracy = _cursor.getColumnIndexOrThrow("accuracy");
      final int _cursorIndexOfCanTransmit = _cursor.getColumnIndexOrThrow("can_transmit");
      final int _cursorIndexOfModel = _cursor.getColumnIndexOrThrow("model");
      final int _cursorIndexOfSdkVersion = _cursor.getColumnIndexOrThrow("sdk_version");
      final List<BatchEntity> _result = new ArrayList<BatchEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BatchEntity _item;
        _item = new BatchEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _item.provider = _cursor.getString(_cursorIndexOfProvider);
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        _item.elapsed_realtime_nanos = _cursor.getLong(_cursorIndexOfElapsedRealtimeNanos);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.altitude = _cursor.getDouble(_cursorIndexOfAltitude);
        _item.speed = _cursor.getFloat(_cursorIndexOfSpeed);
        _item.bearing = _cursor.getFloat(_cursorIndexOfBearing);
        _item.accuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCanTransmit);
        _item.can_transmit = _tmp != 0;
        _item.model = _cursor.getString(_cursorIndexOfModel);
        _item.sdk_version = _cursor.getString(_cursorIndexOfSdkVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countDistinctTimes() {
    // Counts each time value once; rows at 100, 100 and 200 give 2. COUNT(DISTINCT ...) ignores
    // NULL times.
    final String _sql = "SELECT COUNT(DISTINCT(time)) FROM batch";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Long> loadDistinctTimes(final long limit) {
    // Returns up to limit distinct time values, newest first; unlike the count above, a NULL time
    // can appear here as one element.
    final String _sql = "SELECT DISTINCT(time) FROM batch ORDER BY time DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        // The element type is Long, so a NULL time is added as null instead of the value getLong
        // would give for it.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
