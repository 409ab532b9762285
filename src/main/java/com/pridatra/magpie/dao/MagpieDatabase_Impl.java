/*
 * Implements the Room database for magpie_events and magpie_err_events. createOpenHelper wires a
 * delegate that creates, drops, opens and validates the schema at version 2. The invalidation
 * tracker watches both tables, and clearAllTables empties them. The two DAO getters build each DAO
 * once and share it through volatile fields. The table definitions in createAllTables, the
 * migration in MagpieDaoHelper and the expected layout in onValidateSchema must stay identical, or
 * opening the database reports a mismatch.
 */
package com.pridatra.magpie.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MagpieDatabase_Impl extends MagpieDatabase {
  // Created lazily by magpieDao; the field is volatile so that a DAO published under the lock is
  // seen fully by threads that skip the lock.
  private volatile MagpieDao _magpieDao;

  private volatile MagpieErrorDao _magpieErrorDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 2 matches the @Database version. The first hash string passed at the
    // end of this call is the same value that createAllTables stores in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `magpie_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_id` TEXT, `event_data` TEXT, `event_local_time` INTEGER NOT NULL, `event_server_time` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `magpie_err_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_id` TEXT, `event_data` TEXT, `event_local_time` INTEGER NOT NULL, `event_server_time` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // OR REPLACE keeps a single master row, overwriting any earlier hash instead of failing on
        // the fixed key.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '58a8aca117c7fcc8c94604bd8cda0341')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops both tables, then tells each registered callback through onDestructiveMigration
        // that data was lost; a null callback list skips the notification.
        _db.execSQL("DROP TABLE IF EXISTS `magpie_events`");
        _db.execSQL("DROP TABLE IF EXISTS `magpie_err_events`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and the invalidation tracker is set up before the user onOpen
        // callbacks run.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers before migrating; neither table here is an FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsMagpieEvents = new HashMap<String, TableInfo.Column>(5);
        // The arguments are name, SQL type, NOT NULL flag, primary key position, default and
        // origin. id is the only key column, at position 1, and only event_id and event_data may
        // be NULL.
        _columnsMagpieEvents.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMagpieEvents.put("event_id", new TableInfo.Column("event_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMagpieEvents.put("event_data", new TableInfo.Column("event_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMagpieEvents.put("event_local_time", new TableInfo.Column("event_local_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMagpieEvents.put("event_server_time", new TableInfo.Column("event_server_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMagpieEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMagpieEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMagpieEvents = new TableInfo("magpie_events", _columnsMagpieEvents, _foreignKeysMagpieEvents, _indicesMagpieEvents);
        // Reads the table's actual layout from the open database so it can be compared with the
        // expected one.
        final TableInfo _existingMagpieEvents = TableInfo.read(_db, "magpie_events");
        // At the first table that differs, validation fails with a message listing both the
        // expected and the found layouts; a mismatch here means the error table is not checked.
        if (! _infoMagpieEvents.equals(_existingMagpieEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "magpie_events(com.pridatra.magpie.dao.MagpieEventData).\n"
                  + " Expected:\n" + _infoMagpieEvents + "\n"
                  + " Found:\n" + _existingMagpieEvents);
        }
        final HashMap<String, TableInfo.Column> _columnsMagpieErrEvents = new HashMap<String, TableInfo.Column>(5);
        _columnsMagpieErrEvents.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMagpieErrEvents.put("event_id", new TableInfo.Column("event_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMagpieErrEvents.put("event_data", new TableInfo.Column("event_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMagpieErrEvents.put("event_local_time", new TableInfo.Column("event_local_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMagpieErrEvents.put("event_server_time", new TableInfo.Column("event_server_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMagpieErrEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMagpieErrEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMagpieErrEvents = new TableInfo("magpie_err_events", _columnsMagpieErrEvents, _foreignKeysMagpieErrEvents, _indicesMagpieErrEvents);
        final TableInfo _existingMagpieErrEvents = TableInfo.read(_db, "magpie_err_events");
        if (! _infoMagpieErrEvents.equals(_existingMagpieErrEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "magpie_err_events(com.pridatra.magpie.dao.MagpieErrorData).\n"
                  + " Expected:\n" + _infoMagpieErrEvents + "\n"
                  + " Found:\n" + _existingMagpieErrEvents);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "58a8aca117c7fcc8c94604bd8cda0341", "3f3aff61163967eefebe5696ff7f8fad");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configured factory decides which SQLite open helper backs the database; only its name
    // and callback are set here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Both tables are observed; no FTS shadow tables or views are mapped.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "magpie_events","magpie_err_events");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread before any table is touched.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either table is emptied only if the other is too.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `magpie_events`");
      _db.execSQL("DELETE FROM `magpie_err_events`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction, a full WAL checkpoint writes pending changes into the main file.
      // VACUUM then runs only when no outer transaction is still open, since SQLite cannot vacuum
      // inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO maps to the converter list from its implementation; for MagpieDao that list is
    // empty.
    _typeConvertersMap.put(MagpieDao.class, MagpieDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MagpieErrorDao.class, MagpieErrorDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // The set is empty: no auto-migration specs or auto-migrations are declared, so schema changes
    // need a manual Migration.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public MagpieDao magpieDao() {
    // Double-checked locking: the unlocked read serves the common case, and the second null check
    // under the lock keeps two threads from each building a DAO.
    if (_magpieDao != null) {
      return _magpieDao;
    } else {
      synchronized(this) {
        if(_magpieDao == null) {
          _magpieDao = new MagpieDao_Impl(this);
        }
        return _magpieDao;
      }
    }
  }

  @Override
  public MagpieErrorDao magpieErrorDao() {
    // Uses the same lazy, single-instance pattern as magpieDao, here for the error DAO.
    if (_magpieErrorDao != null) {
      return _magpieErrorDao;
    } else {
      synchronized(this) {
        if(_magpieErrorDao == null) {
          _magpieErrorDao = new MagpieErrorDao_Impl(this);
        }
        return _magpieErrorDao;
      }
    }
  }
}
