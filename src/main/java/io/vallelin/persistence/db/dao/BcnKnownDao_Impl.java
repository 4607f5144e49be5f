/*
 * Implements BcnKnownDao against the Room database passed to the constructor, mapping
 * BcnKnownEntity objects to rows of the bcn_known table and back. Writes use three statements
 * built once in the constructor: an insert-or-replace adapter, a delete-by-id adapter and a shared
 * delete-everything statement. Each write call runs in its own transaction. Reads acquire a pooled
 * RoomSQLiteQuery, bind arguments by position and copy cursor rows into new entities, then close
 * the cursor and release the query in finally. The two boolean fields are stored as 1 or 0 and
 * read back as true for any non-zero value.
 */
package io.vallelin.persistence.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.vallelin.persistence.db.entity.BcnKnownEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method runs on the calling thread and works only through __db; the adapters and the shared
 * statement are reused across calls instead of being rebuilt.
 */
public class BcnKnownDao_Impl implements BcnKnownDao {
  private final RoomDatabase __db;

  /**
   * Used by both insert and insertAll; the entity's six columns map to placeholders 1 to 6 in the
   * order of the column list.
   */
  private final EntityInsertionAdapter __insertionAdapterOfBcnKnownEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBcnKnownEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRowsFromTable;

  public BcnKnownDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBcnKnownEntity = new EntityInsertionAdapter<BcnKnownEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) writes an id of 0 as NULL, so an entity that was never given an id is
        // inserted without one. OR REPLACE deletes any row that clashes on a unique or primary key
        // and stores the new one in its place, so inserting id 7 a second time overwrites row 7.
        return "INSERT OR REPLACE INTO `bcn_known`(`id`,`uuid`,`major`,`minor`,`isLocal`,`hasThree`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BcnKnownEntity value) {
        stmt.bindLong(1, value.getId());
        // Each nullable string column is bound as SQL NULL when its field is null.
        if (value.uuid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.uuid);
        }
        if (value.major == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.major);
        }
        if (value.minor == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.minor);
        }
        // Booleans are stored as integers, true as 1 and false as 0; the readers below turn them
        // back with != 0.
        final int _tmp;
        _tmp = value.isLocal ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.hasThree ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
      }
    };
    // Deletes match on id alone, so only getId() of each entity matters; an entity whose id has no
    // row deletes nothing.
    this.__deletionAdapterOfBcnKnownEntity = new EntityDeletionOrUpdateAdapter<BcnKnownEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `bcn_known` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BcnKnownEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // The compiled statement is reused: deleteAllRowsFromTable acquires it for each call and
    // releases it afterwards.
    this.__preparedStmtOfDeleteAllRowsFromTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM bcn_known";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<BcnKnownEntity> bcnKnownList) {
    // The whole list is written in one transaction. If any row throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back every row of the call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBcnKnownEntity.insert(bcnKnownList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(BcnKnownEntity bcnKnownEntity) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfBcnKnownEntity.insert(bcnKnownEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(List<BcnKnownEntity> bcnKnownList) {
    // All deletions of the list commit together, or none do if one throws.
    __db.beginTransaction();
    try {
      __deletionAdapterOfBcnKnownEntity.handleMultiple(bcnKnownList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(BcnKnownEntity bcnKnownEntity) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfBcnKnownEntity.handle(bcnKnownEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllRowsFromTable() {
    // The statement is acquired before the transaction and released in finally only after
    // endTransaction, so it is handed back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllRowsFromTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllRowsFromTable.release(_stmt);
    }
  }

  @Override
  public BcnKnownEntity loadMatchingKnownBcnHasThree(final String uuid, final String major,
      final String minor) {
    // The bare hasThree term matches only rows whose stored value is non-zero, that is true. A
    // null argument is bound as NULL, and a comparison with NULL is never true, so no row matches.
    final String _sql = "SELECT * FROM bcn_known WHERE uuid = ? AND major = ? AND minor = ? AND hasThree";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    _argIndex = 2;
    if (major == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, major);
    }
    _argIndex = 3;
    if (minor == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, minor);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow raises an exception if SELECT * stops returning one of these
      // columns.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfMajor = _cursor.getColumnIndexOrThrow("major");
      final int _cursorIndexOfMinor = _cursor.getColumnIndexOrThrow("minor");
      final int _cursorIndexOfIsLocal = _cursor.getColumnIndexOrThrow("isLocal");
      final int _cursorIndexOfHasThree = _cursor.getColumnIndexOrThrow("hasThree");
      final BcnKnownEntity _result;
      // Only the first row is read. With no ORDER BY, the row chosen among several matches is not
      // defined, and no match returns null.
      if(_cursor.moveToFirst()) {
        _result = new BcnKnownEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        _result.uuid = _cursor.getString(_cursorIndexOfUuid);
        _result.major = _cursor.getString(_cursorIndexOfMajor);
        _result.minor = _cursor.getString(_cursorIndexOfMinor);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLocal);
        _result.isLocal = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHasThree);
        _result.hasThree = _tmp_1 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to its pool even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countBcnKnown() {
    final String _sql = "SELECT COUNT(*) FROM bcn_known";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) always yields one row, so the 0 branch only covers a cursor that unexpectedly has
      // none.
      if (_cursor.moveToFirst()) {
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
  public List<BcnKnownEntity> loadBcnKnown(long limit) {
    // SQLite treats a negative LIMIT as no limit, so -1 returns every row and 0 returns an empty
    // list. Without ORDER BY, which rows fill a smaller limit is not defined.
    final String _sql = "SELECT * FROM bcn_known LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfMajor = _cursor.getColumnIndexOrThrow("major");
      final int _cursorIndexOfMinor = _cursor.getColumnIndexOrThrow("minor");
      final int _cursorIndexOfIsLocal = _cursor.getColumnIndexOrThrow("isLocal");
      final int _cursorIndexOfHasThree = _cursor.getColumnIndexOrThrow("hasThree");
      // The list is presized to the cursor's row count, which the LIMIT already caps.
      final List<BcnKnownEntity> _result = new ArrayList<BcnKnownEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BcnKnownEntity _item;
        _item = new BcnKnownEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _item.uuid = _cursor.getString(_cursorIndexOfUuid);
        _item.major = _cursor.getString(_cursorIndexOfMajor);
        _item.minor = _cursor.getString(_cursorIndexOfMinor);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLocal);
        _item.isLocal = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHasThree);
        _item.hasThree = _tmp_1 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countBcnKnownMatching(final String uuid, final String major, final String minor) {
    // Null arguments never compare equal, so countBcnKnownMatching(null, "1", "2") returns 0 even
    // if rows with a null uuid exist.
    final String _sql = "SELECT COUNT(*) FROM bcn_known WHERE uuid = ? AND major = ? AND minor = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    _argIndex = 2;
    if (major == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, major);
    }
    _argIndex = 3;
    if (minor == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, minor);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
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
  public List<BcnKnownEntity> loadBcnKnownMatching(final String uuid, final String major,
      final String minor, long limit) {
    // Matches the same rows as countBcnKnownMatching, with the limit bound as placeholder 4; rows
    // come back in no defined order.
    final String _sql = "SELECT * FROM bcn_known WHERE uuid = ? AND major = ? AND minor = ? LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    _argIndex = 2;
    if (major == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, major);
    }
    _argIndex = 3;
    if (minor == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, minor);
    }
    _argIndex = 4;
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfMajor = _cursor.getColumnIndexOrThrow("major");
      final int _cursorIndexOfMinor = _cursor.getColumnIndexOrThrow("minor");
      final int _cursorIndexOfIsLocal = _cursor.getColumnIndexOrThrow("isLocal");
      final int _cursorIndexOfHasThree = _cursor.getColumnIndexOrThrow("hasThree");
      final List<BcnKnownEntity> _result = new ArrayList<BcnKnownEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BcnKnownEntity _item;
        _item = new BcnKnownEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _item.uuid = _cursor.getString(_cursorIndexOfUuid);
        _item.major = _cursor.getString(_cursorIndexOfMajor);
        _item.minor = _cursor.getString(_cursorIndexOfMinor);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLocal);
        _item.isLocal = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHasThree);
        _item.hasThree = _tmp_1 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
