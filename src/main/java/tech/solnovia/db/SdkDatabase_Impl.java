/*
 * Empty abstract class with no fields or methods to extend.
 */
package tech.solnovia.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SdkDatabase_Impl extends SdkDatabase {
  // Volatile so that a DAO built inside the synchronized block in cellDao is seen fully
  // constructed by threads taking the unlocked fast path; it stays null until the first call.
  private volatile CellDataDao _cellDataDao;

  private volatile LocationInfoDao _locationInfoDao;

  private volatile WifiDao _wifiDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built for schema version 1. RoomOpenHelper checks the first hash string
    // after the delegate against the value stored in room_master_table to decide whether an
    // existing file matches this schema.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // id is the only column without NOT NULL, and as INTEGER PRIMARY KEY AUTOINCREMENT it
        // receives a fresh, never reused value when a row is inserted with a null id; mcc and mnc
        // are the only other nullable columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cell` (`lac` INTEGER NOT NULL, `cid` INTEGER NOT NULL, `signalStrength` INTEGER NOT NULL, `cellType` TEXT NOT NULL, `lastSeen` INTEGER NOT NULL, `elapsedRealtimeMillis` INTEGER NOT NULL, `uptimeMillis` INTEGER NOT NULL, `mcc` TEXT, `mnc` TEXT, `rfcn` INTEGER NOT NULL, `psc` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `timestamp` INTEGER NOT NULL, `isSent` INTEGER NOT NULL)");
        // The six REAL columns are nullable, so a missing accuracy, bearing, altitude or speed is
        // stored as NULL rather than as zero.
        db.execSQL("CREATE TABLE IF NOT EXISTS `location_data` (`latitudeE6` INTEGER NOT NULL, `longitudeE6` INTEGER NOT NULL, `provider` TEXT NOT NULL, `accuracy` REAL, `bearing` REAL, `altitude` REAL, `altitudeAccuracy` REAL, `speed` REAL, `speedAccuracy` REAL, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `timestamp` INTEGER NOT NULL, `isSent` INTEGER NOT NULL)");
        // isHotSpot is a nullable INTEGER so it can hold three states: NULL, 0 or 1; isConnected
        // and isSent are NOT NULL and hold only 0 or 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS `wifi_data` (`ssid` TEXT NOT NULL, `bssid` TEXT NOT NULL, `level` INTEGER NOT NULL, `frequency` INTEGER NOT NULL, `lastSeen` INTEGER NOT NULL, `isConnected` INTEGER NOT NULL, `channelWidth` INTEGER NOT NULL, `centerFreq0` INTEGER NOT NULL, `centerFreq1` INTEGER NOT NULL, `capabilities` TEXT, `venueName` TEXT, `isHotSpot` INTEGER, `operatorFriendlyName` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `timestamp` INTEGER NOT NULL, `isSent` INTEGER NOT NULL)");
        // The master table holds one row with id 42; INSERT OR REPLACE keeps it at one row if
        // table creation runs again on a file that already has it.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ecec69236ec8da7e9d1c675a217f6c3f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Only the three entity tables are dropped here; room_master_table is kept. Each
        // registered callback is then told of the destructive migration, and mCallbacks may be
        // null when none were registered.
        db.execSQL("DROP TABLE IF EXISTS `cell`");
        db.execSQL("DROP TABLE IF EXISTS `location_data`");
        db.execSQL("DROP TABLE IF EXISTS `wifi_data`");
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        // Runs after createAllTables on a new file; callbacks are invoked in their list order.
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The handle is stored and the invalidation tracker set up before any callback runs, so a
        // callback's onOpen already sees a database that can track changes.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes FTS sync triggers before a migration runs; none of the three tables here is
        // created as an FTS table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      // Compares each expected table with the one read from the file and stops at the first
      // mismatch, so later tables are not checked; a failed result carries the expected and found
      // descriptions for the error message.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Capacity 14 matches the column count. Each Column gives the name, the SQLite type, a
        // not-null flag and a primary key position, which is 1 only for id. id has the not-null
        // flag false because its CREATE statement lacks NOT NULL, and the two must agree.
        final HashMap<String, TableInfo.Column> _columnsCell = new HashMap<String, TableInfo.Column>(14);
        _columnsCell.put("lac", new TableInfo.Column("lac", "INTEGER", true, 0, null, 1));
        _columnsCell.put("cid", new TableInfo.Column("cid", "INTEGER", true, 0, null, 1));
        _columnsCell.put("signalStrength", new TableInfo.Column("signalStrength", "INTEGER", true, 0, null, 1));
        _columnsCell.put("cellType", new TableInfo.Column("cellType", "TEXT", true, 0, null, 1));
        _columnsCell.put("lastSeen", new TableInfo.Column("lastSeen", "INTEGER", true, 0, null, 1));
        _columnsCell.put("elapsedRealtimeMillis", new TableInfo.Column("elapsedRealtimeMillis", "INTEGER", true, 0, null, 1));
        _columnsCell.put("uptimeMillis", new TableInfo.Column("uptimeMillis", "INTEGER", true, 0, null, 1));
        _columnsCell.put("mcc", new TableInfo.Column("mcc", "TEXT", false, 0, null, 1));
        _columnsCell.put("mnc", new TableInfo.Column("mnc", "TEXT", false, 0, null, 1));
        _columnsCell.put("rfcn", new TableInfo.Column("rfcn", "INTEGER", true, 0, null, 1));
        _columnsCell.put("psc", new TableInfo.Column("psc", "INTEGER", true, 0, null, 1));
        _columnsCell.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsCell.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsCell.put("isSent", new TableInfo.Column("isSent", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysCell = new HashSet(0);
        final HashSet _indicesCell = new HashSet(0);
        final TableInfo _infoCell = new TableInfo("cell", _columnsCell, _foreignKeysCell, _indicesCell);
        // Reads the table's actual columns from the open file; TableInfo.equals compares the
        // columns, foreign keys and indices, so any type, nullability or primary key difference
        // fails validation.
        final TableInfo _existingCell = TableInfo.read(db, "cell");
        if (!_infoCell.equals(_existingCell)) {
          return new RoomOpenHelper.ValidationResult(false, "cell(tech.solnovia.db.CellData).\n"
                  + " Expected:\n" + _infoCell + "\n"
                  + " Found:\n" + _existingCell);
        }
        // Same check for location_data; the six REAL columns are expected as nullable, matching
        // their CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsLocation = new HashMap<String, TableInfo.Column>(12);
        _columnsLocation.put("latitudeE6", new TableInfo.Column("latitudeE6", "INTEGER", true, 0, null, 1));
        _columnsLocation.put("longitudeE6", new TableInfo.Column("longitudeE6", "INTEGER", true, 0, null, 1));
        _columnsLocation.put("provider", new TableInfo.Column("provider", "TEXT", true, 0, null, 1));
        _columnsLocation.put("accuracy", new TableInfo.Column("accuracy", "REAL", false, 0, null, 1));
        _columnsLocation.put("bearing", new TableInfo.Column("bearing", "REAL", false, 0, null, 1));
        _columnsLocation.put("altitude", new TableInfo.Column("altitude", "REAL", false, 0, null, 1));
        _columnsLocation.put("altitudeAccuracy", new TableInfo.Column("altitudeAccuracy", "REAL", false, 0, null, 1));
        _columnsLocation.put("speed", new TableInfo.Column("speed", "REAL", false, 0, null, 1));
        _columnsLocation.put("speedAccuracy", new TableInfo.Column("speedAccuracy", "REAL", false, 0, null, 1));
        _columnsLocation.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsLocation.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsLocation.put("isSent", new TableInfo.Column("isSent", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysLocation = new HashSet(0);
        final HashSet _indicesLocation = new HashSet(0);
        final TableInfo _infoLocation = new TableInfo("location_data", _columnsLocation, _foreignKeysLocation, _indicesLocation);
        final TableInfo _existingLocation = TableInfo.read(db, "location_data");
        if (!_infoLocation.equals(_existingLocation)) {
          return new RoomOpenHelper.ValidationResult(false, "location_data(tech.solnovia.db.LocationInfo).\n"
                  + " Expected:\n" + _infoLocation + "\n"
                  + " Found:\n" + _existingLocation);
        }
        // Same check for wifi_data; isHotSpot is expected as a nullable INTEGER, matching the
        // CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsWifiPoint = new HashMap<String, TableInfo.Column>(16);
        _columnsWifiPoint.put("ssid", new TableInfo.Column("ssid", "TEXT", true, 0, null, 1));
        _columnsWifiPoint.put("bssid", new TableInfo.Column("bssid", "TEXT", true, 0, null, 1));
        _columnsWifiPoint.put("level", new TableInfo.Column("level", "INTEGER", true, 0, null, 1));
        _columnsWifiPoint.put("frequency", new TableInfo.Column("frequency", "INTEGER", true, 0, null, 1));
        _columnsWifiPoint.put("lastSeen", new TableInfo.Column("lastSeen", "INTEGER", true, 0, null, 1));
        _columnsWifiPoint.put("isConnected", new TableInfo.Column("isConnected", "INTEGER", true, 0, null, 1));
        _columnsWifiPoint.put("channelWidth", new TableInfo.Column("channelWidth", "INTEGER", true, 0, null, 1));
        _columnsWifiPoint.put("centerFreq0", new TableInfo.Column("centerFreq0", "INTEGER", true, 0, null, 1));
        _columnsWifiPoint.put("centerFreq1", new TableInfo.Column("centerFreq1", "INTEGER", true, 0, null, 1));
        _columnsWifiPoint.put("capabilities", new TableInfo.Column("capabilities", "TEXT", false, 0, null, 1));
        _columnsWifiPoint.put("venueName", new TableInfo.Column("venueName", "TEXT", false, 0, null, 1));
        _columnsWifiPoint.put("isHotSpot", new TableInfo.Column("isHotSpot", "INTEGER", false, 0, null, 1));
        _columnsWifiPoint.put("operatorFriendlyName", new TableInfo.Column("operatorFriendlyName", "TEXT", false, 0, null, 1));
        _columnsWifiPoint.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsWifiPoint.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsWifiPoint.put("isSent", new TableInfo.Column("isSent", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysWifiPoint = new HashSet(0);
        final HashSet _indicesWifiPoint = new HashSet(0);
        final TableInfo _infoWifiPoint = new TableInfo("wifi_data", _columnsWifiPoint, _foreignKeysWifiPoint, _indicesWifiPoint);
        final TableInfo _existingWifiPoint = TableInfo.read(db, "wifi_data");
        if (!_infoWifiPoint.equals(_existingWifiPoint)) {
          return new RoomOpenHelper.ValidationResult(false, "wifi_data(tech.solnovia.db.WifiAccessPoint).\n"
                  + " Expected:\n" + _infoWifiPoint + "\n"
                  + " Found:\n" + _existingWifiPoint);
        }
        // All three tables matched, so no message is needed.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ecec69236ec8da7e9d1c675a217f6c3f", "9a86767f4e67f27827cee04e09a46ae5");
    // The RoomOpenHelper becomes the SQLite callback, so creating, upgrading and opening the file
    // all go through the delegate above; the factory taken from the configuration builds the
    // actual helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // With no shadow tables and no views, the tracker observes exactly the three named tables;
    // these names must match the CREATE statements or writes to a table would go unnoticed.
    final HashMap _shadowTablesMap = new HashMap(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "cell","location_data","wifi_data");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the database was built to allow main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction: if one fails, setTransactionSuccessful is never
      // reached and endTransaction rolls back the others.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `cell`");
      _db.execSQL("DELETE FROM `location_data`");
      _db.execSQL("DELETE FROM `wifi_data`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, even on failure. The FULL checkpoint moves the
      // write-ahead log into the main file; VACUUM is skipped while a transaction is still open,
      // for example an outer one begun by the caller, because SQLite rejects VACUUM inside a
      // transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the type converter classes its implementation needs;
    // WifiDao_Impl's list is empty.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CellDataDao.class, CellDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LocationInfoDao.class, LocationInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WifiDao.class, WifiDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs(
     ) {
    // No auto-migration specs, since this database defines no auto-migrations.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // An empty list: moving to another schema version relies on migrations supplied elsewhere or
    // on the destructive path.
    return Arrays.asList();
  }

  @Override
  public CellDataDao cellDao() {
    // Double-checked locking. The unlocked read serves later calls, and the null check repeated
    // inside the lock makes two racing first callers build only one CellDataDao_Impl.
    if (_cellDataDao != null) {
      return _cellDataDao;
    } else {
      synchronized(this) {
        if(_cellDataDao == null) {
          _cellDataDao = new CellDataDao_Impl(this);
        }
        return _cellDataDao;
      }
    }
  }

  @Override
  public LocationInfoDao locationDao() {
    // Same lazy, locked construction as cellDao, using the same lock, so only one
    // LocationInfoDao_Impl is built per database.
    if (_locationInfoDao != null) {
      return _locationInfoDao;
    } else {
      synchronized(this) {
        if(_locationInfoDao == null) {
          _locationInfoDao = new LocationInfoDao_Impl(this);
        }
        return _locationInfoDao;
      }
    }
  }

  @Override
  public WifiDao wifiDao() {
    // Same lazy, locked construction as cellDao; only one WifiDao_Impl is built per database.
    if (_wifiDao != null) {
      return _wifiDao;
    } else {
      synchronized(this) {
        if(_wifiDao == null) {
          _wifiDao = new WifiDao_Impl(this);
        }
        return _wifiDao;
      }
    }
  }
}
