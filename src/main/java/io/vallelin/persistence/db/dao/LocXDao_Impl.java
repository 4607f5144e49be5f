package io.vallelin.persistence.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.vallelin.persistence.db.entity.LocXEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Stores the boolean column as 1 or 0 and reads any non-zero value back as true.
 */
public class LocXDao_Impl implements LocXDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfLocXEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLocXEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteLocXEntitiesOlderThan;

  public LocXDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocXEntity = new EntityInsertionAdapter<LocXEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT id.
        // For example, an entity with id 0 gets a new row, while one with id 5 replaces row 5.
        return "INSERT OR REPLACE INTO `locx`(`id`,`loc_at`,`all_tech_signals_sent`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocXEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.loc_at);
        final int _tmp;
        _tmp = value.all_tech_signals_sent ? 1 : 0;
        stmt.bindLong(3, _tmp);
      }
    };
    this.__deletionAdapterOfLocXEntity = new EntityDeletionOrUpdateAdapter<LocXEntity>(__db) {
      @Override
      public String createQuery() {
        // Deletes match on id only. AUTOINCREMENT ids start at 1, so an entity with id 0 removes
        // nothing.
        return "DELETE FROM `locx` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocXEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // This statement is compiled once and reused; each acquire must be paired with a release so it
    // stays shared.
    this.__preparedStmtOfDeleteLocXEntitiesOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM locx WHERE loc_at < ?";
        return _query;
      }
    };
  }

  @Override
  public List<LocXEntity> loadLocationsSync() {
    // Loads the whole table into memory, newest loc_at first.
    final String _sql = "SELECT * FROM locx ORDER BY loc_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfLocAt = _cursor.getColumnIndexOrThrow("loc_at");
      final int _cursorIndexOfAllTechSignalsSent = _cursor.getColumnIndexOrThrow("all_tech_signals_sent");
      final List<LocXEntity> _result = new ArrayList<LocXEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocXEntity _item;
        _item = new LocXEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _item.loc_at = _cursor.getLong(_cursorIndexOfLocAt);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAllTechSignalsSent);
        _item.all_tech_signals_sent = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LocXEntity loadMostRecentLocXEntity() {
    final String _sql = "SELECT * FROM locx ORDER BY loc_at DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfLocAt = _cursor.getColumnIndexOrThrow("loc_at");
      final int _cursorIndexOfAllTechSignalsSent = _cursor.getColumnIndexOrThrow("all_tech_signals_sent");
      final LocXEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new LocXEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        _result.loc_at = _cursor.getLong(_cursorIndexOfLocAt);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAllTechSignalsSent);
        _result.all_tech_signals_sent = _tmp != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LocXEntity> loadLocationsSyncLimit(final int limit, final boolean all_tech_signals_sent) {
    final String _sql = "SELECT * FROM locx WHERE all_tech_signals_sent = ? ORDER BY loc_at DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final int _tmpAllTechSignalsSent = all_tech_signals_sent ? 1 : 0;
    _statement.bindLong(_argIndex, _tmpAllTechSignalsSent);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfLocAt = _cursor.getColumnIndexOrThrow("loc_at");
      final int _cursorIndexOfAllTechSignalsSent = _cursor.getColumnIndexOrThrow("all_tech_signals_sent");
      final List<LocXEntity> _result = new ArrayList<LocXEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocXEntity _item;
        _item = new LocXEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _item.loc_at = _cursor.getLong(_cursorIndexOfLocAt);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAllTechSignalsSent);
        _item.all_tech_signals_sent = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LocXEntity loadLocXEntity(final long loc_at) {
    // Returns null when no row has exactly this loc_at. When several do, the ORDER BY on that same
    // column does not decide which one comes back.
    final String _sql = "SELECT * FROM locx WHERE loc_at = ? ORDER BY loc_at DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, loc_at);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfLocAt = _cursor.getColumnIndexOrThrow("loc_at");
      final int _cursorIndexOfAllTechSignalsSent = _cursor.getColumnIndexOrThrow("all_tech_signals_sent");
      final LocXEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new LocXEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        _result.loc_at = _cursor.getLong(_cursorIndexOfLocAt);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAllTechSignalsSent);
        _result.all_tech_signals_sent = _tmp != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LocXEntity> loadLocXEntities(final Set<Long> loc_atSet) {
    // One ? is added per element, so a set of 3 gives IN(?,?,?). An empty set matches nothing.
    // Each element uses one bound parameter, so the set must stay within SQLite's parameter limit.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM locx WHERE loc_at IN(");
    final int _inputSize = loc_atSet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY loc_at DESC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : loc_atSet) {
      // A null element binds NULL, and IN never matches NULL.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfLocAt = _cursor.getColumnIndexOrThrow("loc_at");
      final int _cursorIndexOfAllTechSignalsSent = _cursor.getColumnIndexOrThrow("all_tech_signals_sent");
      final List<LocXEntity> _result = new ArrayList<LocXEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocXEntity _item;
        _item = new LocXEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _item.loc_at = _cursor.getLong(_cursorIndexOfLocAt);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAllTechSignalsSent);
        _item.all_tech_signals_sent = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countRows(final boolean all_tech_signals_sent) {
    final String _sql = "SELECT COUNT(*) FROM locx WHERE all_tech_signals_sent = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmpAllTechSignalsSent = all_tech_signals_sent ? 1 : 0;
    _statement.bindLong(_argIndex, _tmpAllTechSignalsSent);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) always yields one row; the 0 covers a cursor that has none.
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
  public int locXCount(final boolean all_tech_signals_sent) {
    final String _sql = "SELECT COUNT(*) FROM locx WHERE all_tech_signals_sent = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmpAllTechSignalsSent = all_tech_signals_sent ? 1 : 0;
    _statement.bindLong(_argIndex, _tmpAllTechSignalsSent);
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
  public void insertAll(final List<LocXEntity> locXEntities) {
    // The whole list is written in one transaction, so if one insert throws, none of the list is
    // kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocXEntity.insert(locXEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final LocXEntity locXEntity) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocXEntity.insert(locXEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final List<LocXEntity> locXEntities) {
    __db.beginTransaction();
    try {
      // Ids that are not in the table are skipped without error.
      __deletionAdapterOfLocXEntity.handleMultiple(locXEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final LocXEntity locXEntity) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfLocXEntity.handle(locXEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int countAll() {
    final String _sql = "SELECT COUNT(*) FROM locx";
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
  public List<LocXEntity> loadLocXEntitiesOlderThan(final long loc_at) {
    // The bound is strict, so a row at exactly loc_at is not returned. There is no ORDER BY, so
    // rows come back in whatever order SQLite gives.
    final String _sql = "SELECT * FROM locx WHERE loc_at < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, loc_at);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfLocAt = _cursor.getColumnIndexOrThrow("loc_at");
      final int _cursorIndexOfAllTechSignalsSent = _cursor.getColumnIndexOrThrow("all_tech_signals_sent");
      final List<LocXEntity> _result = new ArrayList<LocXEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocXEntity _item;
        _item = new LocXEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _item.loc_at = _cursor.getLong(_cursorIndexOfLocAt);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAllTechSignalsSent);
        _item.all_tech_signals_sent = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int deleteLocXEntitiesOlderThan(final long loc_at) {
    // Uses the same strict bound as loadLocXEntitiesOlderThan and returns the number of rows
    // deleted.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLocXEntitiesOlderThan.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, loc_at);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released in finally so the shared statement can be used again even when the delete throws.
      __preparedStmtOfDeleteLocXEntitiesOlderThan.release(_stmt);
    }
  }
}
