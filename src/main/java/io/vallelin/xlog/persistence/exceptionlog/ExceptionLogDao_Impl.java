package io.vallelin.xlog.persistence.exceptionlog;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.vallelin.xlog.data.ExceptionLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Room access to the exception_log table, which is keyed by `error`. Each write runs in its own
 * transaction, and every read maps the full 15-column row.
 */
public final class ExceptionLogDao_Impl implements ExceptionLogDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ExceptionLog> __insertionAdapterOfExceptionLog;

  private final EntityDeletionOrUpdateAdapter<ExceptionLog> __deletionAdapterOfExceptionLog;

  /**
   * The adapters compile their statements lazily and reuse them for every insert or delete through
   * this DAO.
   */
  public ExceptionLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfExceptionLog = new EntityInsertionAdapter<ExceptionLog>(__db) {
      @Override
      public String createQuery() {
        // REPLACE on the `error` key: a repeat of a stored exception overwrites its row.
        return "INSERT OR REPLACE INTO `exception_log` (`error`,`fatal`,`uncaught`,`sdkVersion`,`model`,`manufacturer`,`lastTime`,`count`,`firstTime`,`className`,`lineNumber`,`appVersion`,`os`,`stackTrace`,`install_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExceptionLog value) {
        // Every text column is bound with bindString, which throws on null, so none of these
        // getters may return null.
        stmt.bindString(1, value.getError());
        // Booleans are stored as 1 or 0 and read back in __query as non-zero equals true.
        stmt.bindLong(2, value.getFatal() ? 1 : 0);
        stmt.bindLong(3, value.getUncaught() ? 1 : 0);
        stmt.bindString(4, value.getSdkVersion());
        stmt.bindString(5, value.getModel());
        stmt.bindString(6, value.getManufacturer());
        // Times are bound as longs, while count and lineNumber are read back with getInt.
        stmt.bindLong(7, value.getLastTime());
        stmt.bindLong(8, value.getCount());
        stmt.bindLong(9, value.getFirstTime());
        stmt.bindString(10, value.getClassName());
        stmt.bindLong(11, value.getLineNumber());
        stmt.bindString(12, value.getAppVersion());
        stmt.bindString(13, value.getOs());
        stmt.bindString(14, value.getStackTrace());
        stmt.bindString(15, value.getInstall_id());
      }
    };
    this.__deletionAdapterOfExceptionLog = new EntityDeletionOrUpdateAdapter<ExceptionLog>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on `error` only, so the other fields of the passed objects play no part
        // in the delete.
        return "DELETE FROM `exception_log` WHERE `error` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExceptionLog value) {
        stmt.bindString(1, value.getError());
      }
    };
  }

  @Override
  public void insert(final ExceptionLog exceptionLog) {
    // This is a blocking call, and Room's check rejects it from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // endTransaction in the finally block rolls back unless setTransactionSuccessful was reached,
    // so a failed insert leaves no row behind.
    __db.beginTransaction();
    try {
      __insertionAdapterOfExceptionLog.insert(exceptionLog);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteExceptionLogs(final List<ExceptionLog> rows) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // This runs one DELETE per row, all in this single transaction, so either every delete lands
      // or none does. An empty list commits nothing.
      __deletionAdapterOfExceptionLog.handleMultiple(rows);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ExceptionLog getExceptionLog(final String message) {
    // LIKE treats % and _ in the message as wildcards and matches ASCII letters without regard to
    // case. With no ORDER BY, which match comes back is unspecified.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM exception_log WHERE error LIKE ? LIMIT 1", 1);
    _statement.bindString(1, message);
    final List<ExceptionLog> _result = __query(_statement);
    // Returns null when no row matches.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<ExceptionLog> getExceptionLogs(final int limit, final boolean fatal,
      final boolean uncaught) {
    // With no ORDER BY, the rows returned are unspecified. In SQLite a negative LIMIT means no
    // bound, so a limit of -1 returns every matching row.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM exception_log WHERE fatal = ? AND uncaught = ? LIMIT ?", 3);
    _statement.bindLong(1, fatal ? 1 : 0);
    _statement.bindLong(2, uncaught ? 1 : 0);
    _statement.bindLong(3, limit);
    return __query(_statement);
  }

  /**
   * Shared row mapper. Each of the 15 columns must be present in the result, or
   * getColumnIndexOrThrow throws before any row is read.
   */
  private List<ExceptionLog> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
      final int _cursorIndexOfFatal = CursorUtil.getColumnIndexOrThrow(_cursor, "fatal");
      final int _cursorIndexOfUncaught = CursorUtil.getColumnIndexOrThrow(_cursor, "uncaught");
      final int _cursorIndexOfSdkVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkVersion");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
      final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
      final int _cursorIndexOfLastTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTime");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfFirstTime = CursorUtil.getColumnIndexOrThrow(_cursor, "firstTime");
      final int _cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "className");
      final int _cursorIndexOfLineNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "lineNumber");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
      final int _cursorIndexOfOs = CursorUtil.getColumnIndexOrThrow(_cursor, "os");
      final int _cursorIndexOfStackTrace = CursorUtil.getColumnIndexOrThrow(_cursor, "stackTrace");
      final int _cursorIndexOfInstallId = CursorUtil.getColumnIndexOrThrow(_cursor, "install_id");
      // The list is presized to the cursor's row count.
      final List<ExceptionLog> _result = new ArrayList<ExceptionLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(new ExceptionLog(_cursor.getString(_cursorIndexOfError),
            _cursor.getInt(_cursorIndexOfFatal) != 0, _cursor.getInt(_cursorIndexOfUncaught) != 0,
            _cursor.getString(_cursorIndexOfSdkVersion), _cursor.getString(_cursorIndexOfModel),
            _cursor.getString(_cursorIndexOfManufacturer), _cursor.getLong(_cursorIndexOfLastTime),
            _cursor.getInt(_cursorIndexOfCount), _cursor.getLong(_cursorIndexOfFirstTime),
            _cursor.getString(_cursorIndexOfClassName), _cursor.getInt(_cursorIndexOfLineNumber),
            _cursor.getString(_cursorIndexOfAppVersion), _cursor.getString(_cursorIndexOfOs),
            _cursor.getString(_cursorIndexOfStackTrace), _cursor.getString(_cursorIndexOfInstallId)));
      }
      return _result;
    } finally {
      // Both are closed even when mapping throws. After release the statement returns to Room's
      // shared pool and must not be used again.
      _cursor.close();
      _statement.release();
    }
  }
}
