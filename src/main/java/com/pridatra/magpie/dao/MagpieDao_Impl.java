/*
 * Implements the event DAO on Room by pairing each method with a prepared SQL statement for
 * magpie_events. Insert, delete and update go through entity adapters built once in the
 * constructor. deleteByEventId reuses a shared statement that is acquired, bound and released on
 * each call. The three reads acquire a query, walk a cursor and map columns by name onto
 * MagpieEventData. Every write runs inside its own database transaction, and every read closes its
 * cursor and releases its query in a finally block.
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
public final class MagpieDao_Impl implements MagpieDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MagpieEventData> __insertionAdapterOfMagpieEventData;

  private final EntityDeletionOrUpdateAdapter<MagpieEventData> __deletionAdapterOfMagpieEventData;

  private final EntityDeletionOrUpdateAdapter<MagpieEventData> __updateAdapterOfMagpieEventData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByEventId;

  public MagpieDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMagpieEventData = new EntityInsertionAdapter<MagpieEventData>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new autoincrement key. An
        // id of 7 is inserted as 7, and OR ABORT fails the statement if row 7 already exists.
        return "INSERT OR ABORT INTO `magpie_events` (`id`,`event_id`,`event_data`,`event_local_time`,`event_server_time`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, MagpieEventData value) {
        stmt.bindLong(1, value.id);
        // The nullable text columns bind NULL explicitly, while both times are NOT NULL and are
        // always bound as longs.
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
    };
    this.__deletionAdapterOfMagpieEventData = new EntityDeletionOrUpdateAdapter<MagpieEventData>(__db) {
      @Override
      protected String createQuery() {
        // Rows are matched only on the id key; event_id and the other fields play no part, so
        // deleting by event id needs deleteByEventId.
        return "DELETE FROM `magpie_events` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, MagpieEventData value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfMagpieEventData = new EntityDeletionOrUpdateAdapter<MagpieEventData>(__db) {
      @Override
      protected String createQuery() {
        // The id appears twice: it is written back unchanged at position 1 and selects the row at
        // position 6, so an update never moves a row to a new key.
        return "UPDATE OR ABORT `magpie_events` SET `id` = ?,`event_id` = ?,`event_data` = ?,`event_local_time` = ?,`event_server_time` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, MagpieEventData value) {
        stmt.bindLong(1, value.id);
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
        stmt.bindLong(6, value.id);
      }
    };
    this.__preparedStmtOfDeleteByEventId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM magpie_events WHERE event_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final MagpieEventData... events) {
    __db.assertNotSuspendingTransaction();
    // All events share one transaction: if any insert aborts, endTransaction runs without
    // setTransactionSuccessful and the whole batch rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMagpieEventData.insert(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final MagpieEventData event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An id with no matching row deletes zero rows without error, and the transaction still
      // commits.
      __deletionAdapterOfMagpieEventData.handle(event);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final MagpieEventData event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // UPDATE OR ABORT rolls this transaction back if the write violates a constraint; an id with
      // no row changes nothing.
      __updateAdapterOfMagpieEventData.handle(event);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByEventId(final String eventId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before binding and released in the outer finally, so it is
    // returned even when the delete or the transaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByEventId.acquire();
    int _argIndex = 1;
    // A null eventId binds NULL, and because event_id = NULL is never true in SQL, no rows are
    // deleted, including rows whose event_id is NULL.
    if (eventId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, eventId);
    }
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
  public List<MagpieEventData> getAll() {
    final String _sql = "SELECT * From magpie_events";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Column indexes are looked up by name, so the mapping follows the table's column names rather
    // than their order; a missing column throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "event_data");
      final int _cursorIndexOfEventLocalTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_local_time");
      final int _cursorIndexOfEventServerTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_server_time");
      // The list is sized from the cursor's row count; an empty table yields an empty list, never
      // null.
      final List<MagpieEventData> _result = new ArrayList<MagpieEventData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MagpieEventData _item;
        _item = new MagpieEventData();
        final int _tmpId;
        // id is read with getInt, so the key is taken as a 32-bit value.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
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
        final long _tmpEvent_local_time;
        _tmpEvent_local_time = _cursor.getLong(_cursorIndexOfEventLocalTime);
        _item.event_local_time = _tmpEvent_local_time;
        final long _tmpEvent_server_time;
        _tmpEvent_server_time = _cursor.getLong(_cursorIndexOfEventServerTime);
        _item.event_server_time = _tmpEvent_server_time;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released whether the mapping succeeds or throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MagpieEventData getByEventId(final String eventId) {
    final String _sql = "SELECT * FROM magpie_events WHERE event_id = ?";
    // The query is acquired with one argument slot for the event id that is bound next.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in deleteByEventId, a null id matches no rows, so the method then returns null.
    if (eventId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, eventId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "event_data");
      final int _cursorIndexOfEventLocalTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_local_time");
      final int _cursorIndexOfEventServerTime = CursorUtil.getColumnIndexOrThrow(_cursor, "event_server_time");
      final MagpieEventData _result;
      // Only the first matching row is mapped. If several rows share the event id the rest are
      // ignored, and with no match the result is null.
      if(_cursor.moveToFirst()) {
        _result = new MagpieEventData();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.id = _tmpId;
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _result.event_id = null;
        } else {
          _result.event_id = _cursor.getString(_cursorIndexOfEventId);
        }
        if (_cursor.isNull(_cursorIndexOfData)) {
          _result.data = null;
        } else {
          _result.data = _cursor.getString(_cursorIndexOfData);
        }
        final long _tmpEvent_local_time;
        _tmpEvent_local_time = _cursor.getLong(_cursorIndexOfEventLocalTime);
        _result.event_local_time = _tmpEvent_local_time;
        final long _tmpEvent_server_time;
        _tmpEvent_server_time = _cursor.getLong(_cursorIndexOfEventServerTime);
        _result.event_server_time = _tmpEvent_server_time;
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
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM magpie_events";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) returns one row even on an empty table, giving 0; the else branch also yields 0
      // if no row comes back.
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp;
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because the DAO uses no type converters: its columns map to plain
  // strings and numbers.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
