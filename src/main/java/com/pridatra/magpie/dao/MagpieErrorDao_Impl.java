/*
 * Stores and reads error events in the Room table magpie_err_events. Writes run one at a time in
 * their own transaction: insert adds a row, delete and deleteAll remove rows by primary key, and
 * deleteByEventId removes every row with a given event_id. Each write commits only once
 * setTransactionSuccessful has run, so an exception rolls it back. The adapters and the shared
 * statement are built once in the constructor and reused by every call. getAll maps each row onto
 * a new MagpieErrorData by column name.
 */
package com.pridatra.magpie.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MagpieErrorDao_Impl implements MagpieErrorDao {
  private final RoomDatabase __db;

  // Binds the five entity fields to the five placeholders of its INSERT, in column order.
  private final EntityInsertionAdapter<MagpieErrorData> __insertionAdapterOfMagpieErrorData;

  private final EntityDeletionOrUpdateAdapter<MagpieErrorData> __deletionAdapterOfMagpieErrorData;

  // One compiled DELETE reused across calls, so each acquire must be matched by a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByEventId;

  public MagpieErrorDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMagpieErrorData = new EntityInsertionAdapter<MagpieErrorData>(__db) {
      @Override
      protected void bind(final SupportSQLiteStatement stmt, final MagpieErrorData value) {
        stmt.bindLong(1, value.id);
        // Null strings are bound as SQL NULL, because bindString does not take null.
        if (value.event_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.event_id);
        }
        if (value.data == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.data);
        }
        stmt.bindLong(4, value.event_local_time);
        stmt.bindLong(5, value.event_server_time);
      }

      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next rowid; a new entity
        // with the default id 0 gets a fresh key. A nonzero id is stored as given, and INSERT OR
        // ABORT fails the insert if that key already exists.
        return "INSERT OR ABORT INTO `magpie_err_events` (`id`,`event_id`,`event_data`,`event_local_time`,`event_server_time`) VALUES (nullif(?, 0),?,?,?,?)";
      }
    };
    this.__deletionAdapterOfMagpieErrorData = new EntityDeletionOrUpdateAdapter<MagpieErrorData>(__db) {
      @Override
      protected void bind(final SupportSQLiteStatement stmt, final MagpieErrorData value) {
        // Only the primary key is bound, so the DELETE matches on id alone; the insert path never
        // stores id 0, so an entity still holding 0 matches no stored row.
        stmt.bindLong(1, value.id);
      }

      @Override
      protected String createQuery() {
        return "DELETE FROM `magpie_err_events` WHERE `id` = ?";
      }
    };
    this.__preparedStmtOfDeleteByEventId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // In SQL, `event_id = NULL` is never true, so a null eventId deletes nothing.
        final String _query = "DELETE FROM magpie_err_events WHERE event_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final MagpieErrorData event) {
    // Room's check against running this blocking call inside a coroutine-suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMagpieErrorData.insert(event);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final MagpieErrorData data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfMagpieErrorData.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final List<MagpieErrorData> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes each entity in turn inside this one transaction; an empty list runs no DELETE and
      // commits nothing.
      __deletionAdapterOfMagpieErrorData.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByEventId(final String eventId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByEventId.acquire();
    if (eventId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, eventId);
    }
    // The outer finally returns the statement to the shared slot even if the transaction cannot
    // begin.
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByEventId.release(_stmt);
    }
  }

  @Override
  public List<MagpieErrorData> getAll() {
    final String _sql = "SELECT * From magpie_err_events";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // No cancellation signal is passed, so the query cannot be cancelled once it starts.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name and throw if a column is absent.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "event_data");
      final int _cursorIndexOfEventLocalTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_local_time");
      final int _cursorIndexOfEventServerTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_server_time");
      // The list is sized to the row count, so it never grows while rows are added.
      final List<MagpieErrorData> _result = new ArrayList<MagpieErrorData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MagpieErrorData _item;
        _item = new MagpieErrorData();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _item.event_id = null;
        } else {
          _item.event_id = _cursor.getString(_cursorIndexOfEventId);
        }
        if (_cursor.isNull(_cursorIndexOfData)) {
          _item.data = null;
        } else {
          _item.data = _cursor.getString(_cursorIndexOfData);
        }
        _item.event_local_time = _cursor.getLong(_cursorIndexOfEventLocalTime);
        _item.event_server_time = _cursor.getLong(_cursorIndexOfEventServerTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to Room's pool, on success and on
      // failure alike.
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed, since every column maps to an int, a long or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
