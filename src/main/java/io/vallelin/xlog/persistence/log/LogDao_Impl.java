package io.vallelin.xlog.persistence.log;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import io.vallelin.xlog.data.LogBody;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room access to the `log` table, keyed by the numeric id.
 */
public final class LogDao_Impl implements LogDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LogBody> __insertionAdapterOfLogBody;

  private final EntityDeletionOrUpdateAdapter<LogBody> __deletionAdapterOfLogBody;

  private final EntityDeletionOrUpdateAdapter<LogBody> __updateAdapterOfLogBody;

  public LogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLogBody = new EntityInsertionAdapter<LogBody>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a new entry is inserted without an id of 0. OR
        // IGNORE drops a row that breaks a constraint, such as an existing id, without an
        // exception.
        return "INSERT OR IGNORE INTO `log` (`id`,`priority`,`tag`,`message`,`time`,`install_id`,`stackTrace`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogBody value) {
        __bind(stmt, value);
      }
    };
    this.__deletionAdapterOfLogBody = new EntityDeletionOrUpdateAdapter<LogBody>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `log` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogBody value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfLogBody = new EntityDeletionOrUpdateAdapter<LogBody>(__db) {
      @Override
      public String createQuery() {
        // `id` is set to the same value it is matched on, so it never changes. OR REPLACE would
        // delete any other row that a new key collided with.
        return "UPDATE OR REPLACE `log` SET `id` = ?,`priority` = ?,`tag` = ?,`message` = ?,`time` = ?,`install_id` = ?,`stackTrace` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogBody value) {
        // Parameters 1 to 7 come from __bind, and parameter 8 is the WHERE id.
        __bind(stmt, value);
        stmt.bindLong(8, value.getId());
      }
    };
  }

  /**
   * Used by both the insert and the update, so the column order of both statements must stay id,
   * priority, tag, message, time, install_id, stackTrace.
   */
  private static void __bind(SupportSQLiteStatement stmt, LogBody value) {
    stmt.bindLong(1, value.getId());
    stmt.bindLong(2, value.getPriority());
    // Tag is the only column here that may be null. The other strings go through bindString, which
    // throws on null.
    if (value.getTag() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getTag());
    }
    stmt.bindString(4, value.getMessage());
    stmt.bindLong(5, value.getTime());
    stmt.bindString(6, value.getInstall_id());
    stmt.bindString(7, value.getStackTrace());
  }

  @Override
  public void insertLog(final LogBody log) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLogBody.insert(log);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteLogs(final List<LogBody> rows) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfLogBody.handleMultiple(rows);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateLog(final LogBody log) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An id that matches no row updates nothing and raises no error.
      __updateAdapterOfLogBody.handle(log);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The query runs when the Single is subscribed, on the subscribing thread.
   */
  @Override
  public Single<Long> getLogsCount() {
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // The statement is acquired inside call(), so each subscription runs a fresh query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM log", 0);
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // COUNT(*) always yields one row, so the 0L branch is only a fallback.
          return _cursor.moveToFirst() ? _cursor.getLong(0) : 0L;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    });
  }

  @Override
  public Single<List<LogBody>> getLogs(final int limit) {
    return Single.fromCallable(new Callable<List<LogBody>>() {
      @Override
      public List<LogBody> call() throws Exception {
        // limit is captured at the getLogs call but bound only when the Single is subscribed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM log LIMIT ?", 1);
        _statement.bindLong(1, limit);
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfInstallId = CursorUtil.getColumnIndexOrThrow(_cursor, "install_id");
          final int _cursorIndexOfStackTrace = CursorUtil.getColumnIndexOrThrow(_cursor, "stackTrace");
          final List<LogBody> _result = new ArrayList<LogBody>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            // A NULL tag comes back through getString, matching the null that __bind allows on
            // write.
            _result.add(new LogBody(_cursor.getLong(_cursorIndexOfId), _cursor.getInt(_cursorIndexOfPriority),
                _cursor.getString(_cursorIndexOfTag), _cursor.getString(_cursorIndexOfMessage),
                _cursor.getLong(_cursorIndexOfTime), _cursor.getString(_cursorIndexOfInstallId),
                _cursor.getString(_cursorIndexOfStackTrace)));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    });
  }
}
