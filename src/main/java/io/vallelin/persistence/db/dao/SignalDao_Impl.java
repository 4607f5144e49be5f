package io.vallelin.persistence.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.vallelin.persistence.db.entity.SignalEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Has two time columns, loc_at and start_run_time. Reads and the age-based delete filter on
 * different ones, so check which column each method uses.
 */
public class SignalDao_Impl implements SignalDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSignalEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSignalEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSignalsOlderThan;

  public SignalDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSignalEntity = new EntityInsertionAdapter<SignalEntity>(__db) {
      @Override
      public String createQuery() {
        // As with locx, an id of 0 gets a new AUTOINCREMENT id, and any other id replaces the row
        // with that id.
        return "INSERT OR REPLACE INTO `signal`(`id`,`loc_at`,`start_run_time`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SignalEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.loc_at);
        stmt.bindLong(3, value.start_run_time);
      }
    };
    this.__deletionAdapterOfSignalEntity = new EntityDeletionOrUpdateAdapter<SignalEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `signal` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SignalEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteSignalsOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Age here is measured by start_run_time, not loc_at. A row with an old loc_at but a
        // recent start_run_time is kept.
        final String _query = "DELETE FROM signal WHERE start_run_time < ?";
        return _query;
      }
    };
  }

  @Override
  public List<SignalEntity> loadSignals(final int limit) {
    // Newest loc_at first. Rows that share a loc_at come back in no fixed order.
    final String _sql = "SELECT * FROM signal ORDER BY loc_at DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfLocAt = _cursor.getColumnIndexOrThrow("loc_at");
      final int _cursorIndexOfStartRunTime = _cursor.getColumnIndexOrThrow("start_run_time");
      final List<SignalEntity> _result = new ArrayList<SignalEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SignalEntity _item;
        _item = new SignalEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _item.loc_at = _cursor.getLong(_cursorIndexOfLocAt);
        _item.start_run_time = _cursor.getLong(_cursorIndexOfStartRunTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SignalEntity> loadSignalsAtTime(final long loc_at, final long limit) {
    // Every matched row has the same loc_at, so the ORDER BY does not sort them, and the limit
    // keeps any of them.
    final String _sql = "SELECT * FROM signal WHERE loc_at = ? ORDER BY loc_at DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, loc_at);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfLocAt = _cursor.getColumnIndexOrThrow("loc_at");
      final int _cursorIndexOfStartRunTime = _cursor.getColumnIndexOrThrow("start_run_time");
      final List<SignalEntity> _result = new ArrayList<SignalEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SignalEntity _item;
        _item = new SignalEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _item.loc_at = _cursor.getLong(_cursorIndexOfLocAt);
        _item.start_run_time = _cursor.getLong(_cursorIndexOfStartRunTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countSignalsAtTime(final long loc_at) {
    final String _sql = "SELECT COUNT(*) FROM signal WHERE loc_at = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, loc_at);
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
  public List<SignalEntity> loadSignalsAtRunTime(final long start_run_time) {
    // There is no LIMIT here, so every row with this start_run_time is loaded.
    final String _sql = "SELECT * FROM signal WHERE start_run_time = ? ORDER BY start_run_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, start_run_time);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfLocAt = _cursor.getColumnIndexOrThrow("loc_at");
      final int _cursorIndexOfStartRunTime = _cursor.getColumnIndexOrThrow("start_run_time");
      final List<SignalEntity> _result = new ArrayList<SignalEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SignalEntity _item;
        _item = new SignalEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _item.loc_at = _cursor.getLong(_cursorIndexOfLocAt);
        _item.start_run_time = _cursor.getLong(_cursorIndexOfStartRunTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countSignals() {
    final String _sql = "SELECT COUNT(*) FROM signal";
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
  public int countSignalsAtRunTime(final long start_run_time) {
    final String _sql = "SELECT COUNT(*) FROM signal WHERE start_run_time = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, start_run_time);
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
  public void insertAll(final List<SignalEntity> signalEntities) {
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction; if one insert throws, none of it is kept.
      __insertionAdapterOfSignalEntity.insert(signalEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final SignalEntity signalEntity) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfSignalEntity.insert(signalEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final List<SignalEntity> signalEntities) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfSignalEntity.handleMultiple(signalEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final SignalEntity signalEntity) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfSignalEntity.handle(signalEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SignalEntity> loadSignalsOlderThan(final long start_run_time, final long limit) {
    // There is no ORDER BY, so when more rows match than the limit, which ones return is up to
    // SQLite. For example, with 10 older rows and a limit of 3, any 3 of them may come back.
    final String _sql = "SELECT * FROM signal WHERE start_run_time < ? LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, start_run_time);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfLocAt = _cursor.getColumnIndexOrThrow("loc_at");
      final int _cursorIndexOfStartRunTime = _cursor.getColumnIndexOrThrow("start_run_time");
      final List<SignalEntity> _result = new ArrayList<SignalEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SignalEntity _item;
        _item = new SignalEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _item.loc_at = _cursor.getLong(_cursorIndexOfLocAt);
        _item.start_run_time = _cursor.getLong(_cursorIndexOfStartRunTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countDistinctStartRunTimes() {
    // Rows from the same start_run_time count once: values 5, 5 and 9 give 2.
    final String _sql = "SELECT COUNT(DISTINCT(start_run_time)) FROM signal ORDER BY start_run_time DESC";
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
  public List<Long> loadDistinctStartRunTimes(final long limit) {
    // Newest first, and the limit counts distinct values. The column is NOT NULL, so the null
    // branch below never adds a null.
    final String _sql = "SELECT DISTINCT(start_run_time) FROM signal ORDER BY start_run_time DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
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

  @Override
  public int countSignalsOlderThan(final long start_run_time) {
    final String _sql = "SELECT COUNT(*) FROM signal WHERE start_run_time < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, start_run_time);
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
  public int countDistinctLocAt() {
    // Rows with the same loc_at count once: values 5, 5 and 9 give 2.
    final String _sql = "SELECT COUNT(DISTINCT(loc_at)) FROM signal";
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
  public void deleteSignalsOlderThan(final long start_run_time) {
    // The bound is strict, so a row at exactly start_run_time is kept. Unlike the locx delete,
    // this returns no count.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSignalsOlderThan.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, start_run_time);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally so the shared statement can be used again even when the delete throws.
      __preparedStmtOfDeleteSignalsOlderThan.release(_stmt);
    }
  }

  @Override
  public List<Long> loadDistinctLocAt(final long limit) {
    // Newest loc_at first, and the limit counts distinct values, not rows.
    final String _sql = "SELECT DISTINCT(loc_at) FROM signal ORDER BY loc_at DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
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

  @Override
  public List<SignalEntity> loadSignalsAtStartRunTime(final long startRunTime, final long limit) {
    // Runs the same filter as loadSignalsAtRunTime plus a LIMIT. Equal rows have no order among
    // them, so which ones the limit keeps is not fixed.
    final String _sql = "SELECT * FROM signal WHERE start_run_time = ? ORDER BY start_run_time DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, startRunTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfLocAt = _cursor.getColumnIndexOrThrow("loc_at");
      final int _cursorIndexOfStartRunTime = _cursor.getColumnIndexOrThrow("start_run_time");
      final List<SignalEntity> _result = new ArrayList<SignalEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SignalEntity _item;
        _item = new SignalEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _item.loc_at = _cursor.getLong(_cursorIndexOfLocAt);
        _item.start_run_time = _cursor.getLong(_cursorIndexOfStartRunTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
