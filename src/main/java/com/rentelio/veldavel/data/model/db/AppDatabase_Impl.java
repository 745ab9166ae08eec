/*
 * Opens the app's SQLite database with three tables, devices, steps and records, and hands out
 * their DAOs. createOpenHelper wraps a delegate in a RoomOpenHelper, which creates, drops or
 * validates the tables when the file is first opened and stores the connection on open. That open
 * step also starts the invalidation tracker that watches the same three tables. Each DAO accessor
 * builds its implementation once and then returns it. clearAllTables empties every table in one
 * transaction, then checkpoints and vacuums the file.
 */
package com.rentelio.veldavel.data.model.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.rentelio.veldavel.data.model.dao.RecordDao;
import com.rentelio.veldavel.data.model.dao.RecordDao_Impl;
import com.rentelio.veldavel.data.model.dao.StepsDao;
import com.rentelio.veldavel.data.model.dao.StepsDao_Impl;
import com.rentelio.veldavel.data.model.dao.VeldaVelDeviceDao;
import com.rentelio.veldavel.data.model.dao.VeldaVelDeviceDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of AppDatabase at schema version 2, in the form Room generates.
 * Room.databaseBuilder finds it by name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field starts null and is set once, inside synchronized(this), by its accessor;
  // volatile lets the unlocked first read in that accessor see a fully built instance.
  private volatile VeldaVelDeviceDao _veldaVelDeviceDao;

  private volatile RecordDao _recordDao;

  private volatile StepsDao _stepsDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The delegate carries schema version 2, and RoomOpenHelper compares it with the file's
    // version to decide between creating, migrating or dropping. The two strings at the end are
    // the identity and legacy hashes, and both must equal the value written into room_master_table
    // below, or the open is rejected.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // customName is the only nullable column in devices; the validation below mirrors this
        // with notNull false.
        db.execSQL("CREATE TABLE IF NOT EXISTS `devices` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `alias` TEXT NOT NULL, `macAddress` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `lastConnectedTime` INTEGER NOT NULL, `direction` TEXT NOT NULL, `customName` TEXT, `status` TEXT NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `steps` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `data` TEXT NOT NULL, `name` TEXT NOT NULL, `macAddress` TEXT NOT NULL, `direction` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `isSelected` INTEGER NOT NULL)");
        // Every records column has a DEFAULT, and each must match the default string given for
        // that column in onValidateSchema, written as an SQL literal ("''" for deviceName, "0.0"
        // for left), or validation fails after a migration.
        db.execSQL("CREATE TABLE IF NOT EXISTS `records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, `deviceName` TEXT NOT NULL DEFAULT '', `leftMacAddress` TEXT NOT NULL DEFAULT '', `rightMacAddress` TEXT NOT NULL DEFAULT '', `left` REAL NOT NULL DEFAULT 0.0, `right` REAL NOT NULL DEFAULT 0.0, `milkUnit` INTEGER NOT NULL DEFAULT 0, `date` INTEGER NOT NULL DEFAULT 0, `endTime` INTEGER NOT NULL DEFAULT 0, `totalTime` INTEGER NOT NULL DEFAULT 0, `createTime` INTEGER NOT NULL DEFAULT 0)");
        // The index names and columns here must match the three TableInfo.Index entries built for
        // records in onValidateSchema.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_records_deviceName` ON `records` (`deviceName`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_records_date` ON `records` (`date`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_records_totalTime_endTime` ON `records` (`totalTime`, `endTime`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row in room_master_table however often this runs, and
        // the hash it stores is the one compared on every later open.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ed57dc52e0d795867488040be68d0cec')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Only the three entity tables are dropped; room_master_table stays and gets its row
        // rewritten when createAllTables runs again.
        db.execSQL("DROP TABLE IF EXISTS `devices`");
        db.execSQL("DROP TABLE IF EXISTS `steps`");
        db.execSQL("DROP TABLE IF EXISTS `records`");
        // mCallbacks is read into a local and may be null when no callbacks were registered with
        // the builder.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Runs once, after createAllTables, for a newly created file only.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The connection is stored and the tracker set up before any user callback runs, so a
        // callback's onOpen already sees a working database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Runs before migrations; no table in this schema is an FTS table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Checked after every migration: the tables must be what the entities describe.
        final HashMap<String, TableInfo.Column> _columnsDevices = new HashMap<String, TableInfo.Column>(9);
        // The arguments are the name, SQL type, not-null flag, position in the primary key (1 for
        // id, 0 for every other column), default value and origin.
        _columnsDevices.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("alias", new TableInfo.Column("alias", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("macAddress", new TableInfo.Column("macAddress", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("lastConnectedTime", new TableInfo.Column("lastConnectedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("direction", new TableInfo.Column("direction", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("customName", new TableInfo.Column("customName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevices.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Devices has no foreign keys or indices, so both sets are empty. TableInfo.read builds
        // the same description from the file itself.
        final TableInfo _infoDevices = new TableInfo("devices", _columnsDevices, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingDevices = TableInfo.read(db, "devices");
        // The first table that differs ends validation with its expected and found layouts; tables
        // after it are not checked.
        if (!_infoDevices.equals(_existingDevices)) {
          return new RoomOpenHelper.ValidationResult(false, "devices(com.rentelio.veldavel.data.model.VeldaVelDevice).\n"
                  + " Expected:\n" + _infoDevices + "\n"
                  + " Found:\n" + _existingDevices);
        }
        final HashMap<String, TableInfo.Column> _columnsSteps = new HashMap<String, TableInfo.Column>(9);
        _columnsSteps.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSteps.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSteps.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSteps.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSteps.put("macAddress", new TableInfo.Column("macAddress", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSteps.put("direction", new TableInfo.Column("direction", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSteps.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSteps.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSteps.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoSteps = new TableInfo("steps", _columnsSteps, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingSteps = TableInfo.read(db, "steps");
        if (!_infoSteps.equals(_existingSteps)) {
          return new RoomOpenHelper.ValidationResult(false, "steps(com.rentelio.veldavel.data.model.StepsData).\n"
                  + " Expected:\n" + _infoSteps + "\n"
                  + " Found:\n" + _existingSteps);
        }
        // Unlike devices and steps, every records column carries a default string, such as "0" for
        // the integers.
        final HashMap<String, TableInfo.Column> _columnsRecords = new HashMap<String, TableInfo.Column>(11);
        _columnsRecords.put("id", new TableInfo.Column("id", "INTEGER", true, 1, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRecords.put("deviceName", new TableInfo.Column("deviceName", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsRecords.put("leftMacAddress", new TableInfo.Column("leftMacAddress", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsRecords.put("rightMacAddress", new TableInfo.Column("rightMacAddress", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsRecords.put("left", new TableInfo.Column("left", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRecords.put("right", new TableInfo.Column("right", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRecords.put("milkUnit", new TableInfo.Column("milkUnit", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRecords.put("date", new TableInfo.Column("date", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRecords.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRecords.put("totalTime", new TableInfo.Column("totalTime", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRecords.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // Each index is non-unique and ascending. The composite index keeps totalTime before
        // endTime, matching the column order in CREATE INDEX.
        final HashSet<TableInfo.Index> _indicesRecords = new HashSet<TableInfo.Index>(3);
        _indicesRecords.add(new TableInfo.Index("index_records_deviceName", false, Arrays.asList("deviceName"), Arrays.asList("ASC")));
        _indicesRecords.add(new TableInfo.Index("index_records_date", false, Arrays.asList("date"), Arrays.asList("ASC")));
        _indicesRecords.add(new TableInfo.Index("index_records_totalTime_endTime", false, Arrays.asList("totalTime", "endTime"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoRecords = new TableInfo("records", _columnsRecords, new HashSet<TableInfo.ForeignKey>(0), _indicesRecords);
        final TableInfo _existingRecords = TableInfo.read(db, "records");
        if (!_infoRecords.equals(_existingRecords)) {
          return new RoomOpenHelper.ValidationResult(false, "records(com.rentelio.veldavel.data.model.SuckRecord).\n"
                  + " Expected:\n" + _infoRecords + "\n"
                  + " Found:\n" + _existingRecords);
        }
        // Reached only when devices, steps and records all match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ed57dc52e0d795867488040be68d0cec", "ed57dc52e0d795867488040be68d0cec");
    // The file name and the factory both come from the builder's configuration, and the callback
    // above runs when the helper first opens the database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // The schema has no FTS shadow tables and no views, so both maps are empty; the tracker
    // watches only these three table names.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "devices","steps","records");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes run in one transaction, so either every table is emptied or, if a delete
      // throws, none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `devices`");
      _db.execSQL("DELETE FROM `steps`");
      _db.execSQL("DELETE FROM `records`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction is in finally so a failed delete is rolled back. The checkpoint then
      // flushes the write-ahead log, and its cursor is closed unread.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so the vacuum is skipped when the caller holds
      // an outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports needing.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(VeldaVelDeviceDao.class, VeldaVelDeviceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RecordDao.class, RecordDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StepsDao.class, StepsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // The schema uses no auto-migration specs, and getAutoMigrations below returns an empty list
    // to match.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // The first null check runs without the lock. The second, under synchronized(this), makes two
  // threads that race here both receive the same VeldaVelDeviceDao_Impl.
  @Override
  public VeldaVelDeviceDao deviceDao() {
    if (_veldaVelDeviceDao != null) {
      return _veldaVelDeviceDao;
    } else {
      synchronized(this) {
        if(_veldaVelDeviceDao == null) {
          _veldaVelDeviceDao = new VeldaVelDeviceDao_Impl(this);
        }
        return _veldaVelDeviceDao;
      }
    }
  }

  // Same once-only creation as deviceDao, for RecordDao_Impl.
  @Override
  public RecordDao recordDao() {
    if (_recordDao != null) {
      return _recordDao;
    } else {
      synchronized(this) {
        if(_recordDao == null) {
          _recordDao = new RecordDao_Impl(this);
        }
        return _recordDao;
      }
    }
  }

  // Same once-only creation as deviceDao, for StepsDao_Impl.
  @Override
  public StepsDao stepsDao() {
    if (_stepsDao != null) {
      return _stepsDao;
    } else {
      synchronized(this) {
        if(_stepsDao == null) {
          _stepsDao = new StepsDao_Impl(this);
        }
        return _stepsDao;
      }
    }
  }
}
