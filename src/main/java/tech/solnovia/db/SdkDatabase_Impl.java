package tech.solnovia.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import b0.g_2;
import b0.h_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SdkDatabase_Impl extends SdkDatabase {
  private volatile CellDataDao _cellDataDao;

  private volatile LocationInfoDao _locationInfoDao;

  private volatile WifiDao _wifiDao;

  @Override
  protected h_2 createOpenHelper(DatabaseConfiguration configuration) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(g_2 db) {
        db.w("CREATE TABLE IF NOT EXISTS `cell` (`lac` INTEGER NOT NULL, `cid` INTEGER NOT NULL, `signalStrength` INTEGER NOT NULL, `cellType` TEXT NOT NULL, `lastSeen` INTEGER NOT NULL, `elapsedRealtimeMillis` INTEGER NOT NULL, `uptimeMillis` INTEGER NOT NULL, `mcc` TEXT, `mnc` TEXT, `rfcn` INTEGER NOT NULL, `psc` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `timestamp` INTEGER NOT NULL, `isSent` INTEGER NOT NULL)");
        db.w("CREATE TABLE IF NOT EXISTS `location` (`latitudeE6` INTEGER NOT NULL, `longitudeE6` INTEGER NOT NULL, `provider` TEXT NOT NULL, `accuracy` REAL, `bearing` REAL, `altitude` REAL, `altitudeAccuracy` REAL, `speed` REAL, `speedAccuracy` REAL, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `timestamp` INTEGER NOT NULL, `isSent` INTEGER NOT NULL)");
        db.w("CREATE TABLE IF NOT EXISTS `wifi_point` (`ssid` TEXT NOT NULL, `bssid` TEXT NOT NULL, `level` INTEGER NOT NULL, `frequency` INTEGER NOT NULL, `lastSeen` INTEGER NOT NULL, `isConnected` INTEGER NOT NULL, `channelWidth` INTEGER NOT NULL, `centerFreq0` INTEGER NOT NULL, `centerFreq1` INTEGER NOT NULL, `capabilities` TEXT, `venueName` TEXT, `isHotSpot` INTEGER, `operatorFriendlyName` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `timestamp` INTEGER NOT NULL, `isSent` INTEGER NOT NULL)");
        db.w("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.w("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ecec69236ec8da7e9d1c675a217f6c3f')");
      }

      @Override
      public void dropAllTables(g_2 db) {
        db.w("DROP TABLE IF EXISTS `cell`");
        db.w("DROP TABLE IF EXISTS `location`");
        db.w("DROP TABLE IF EXISTS `wifi_point`");
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).b(db);
          }
        }
      }

      @Override
      protected void onCreate(g_2 db) {
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).a(db);
          }
        }
      }

      @Override
      public void onOpen(g_2 db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).c(db);
          }
        }
      }

      @Override
      public void onPreMigrate(g_2 db) {
        Z.c_2.b(db);
      }

      @Override
      public void onPostMigrate(g_2 db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(g_2 db) {
        final HashMap<String, Z.g_2.a_2> _columnsCell = new HashMap<String, Z.g_2.a_2>(14);
        _columnsCell.put("lac", new Z.g_2.a_2("lac", "INTEGER", true, 0, null, 1));
        _columnsCell.put("cid", new Z.g_2.a_2("cid", "INTEGER", true, 0, null, 1));
        _columnsCell.put("signalStrength", new Z.g_2.a_2("signalStrength", "INTEGER", true, 0, null, 1));
        _columnsCell.put("cellType", new Z.g_2.a_2("cellType", "TEXT", true, 0, null, 1));
        _columnsCell.put("lastSeen", new Z.g_2.a_2("lastSeen", "INTEGER", true, 0, null, 1));
        _columnsCell.put("elapsedRealtimeMillis", new Z.g_2.a_2("elapsedRealtimeMillis", "INTEGER", true, 0, null, 1));
        _columnsCell.put("uptimeMillis", new Z.g_2.a_2("uptimeMillis", "INTEGER", true, 0, null, 1));
        _columnsCell.put("mcc", new Z.g_2.a_2("mcc", "TEXT", false, 0, null, 1));
        _columnsCell.put("mnc", new Z.g_2.a_2("mnc", "TEXT", false, 0, null, 1));
        _columnsCell.put("rfcn", new Z.g_2.a_2("rfcn", "INTEGER", true, 0, null, 1));
        _columnsCell.put("psc", new Z.g_2.a_2("psc", "INTEGER", true, 0, null, 1));
        _columnsCell.put("id", new Z.g_2.a_2("id", "INTEGER", false, 1, null, 1));
        _columnsCell.put("timestamp", new Z.g_2.a_2("timestamp", "INTEGER", true, 0, null, 1));
        _columnsCell.put("isSent", new Z.g_2.a_2("isSent", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysCell = new HashSet(0);
        final HashSet _indicesCell = new HashSet(0);
        final Z.g_2 _infoCell = new Z.g_2("cell", _columnsCell, _foreignKeysCell, _indicesCell);
        final Z.g_2 _existingCell = Z.g_2.a(db, "cell");
        if (!_infoCell.equals(_existingCell)) {
          return new RoomOpenHelper.ValidationResult(false, "cell(tech.solnovia.db.CellData).\n"
                  + " Expected:\n" + _infoCell + "\n"
                  + " Found:\n" + _existingCell);
        }
        final HashMap<String, Z.g_2.a_2> _columnsLocation = new HashMap<String, Z.g_2.a_2>(12);
        _columnsLocation.put("latitudeE6", new Z.g_2.a_2("latitudeE6", "INTEGER", true, 0, null, 1));
        _columnsLocation.put("longitudeE6", new Z.g_2.a_2("longitudeE6", "INTEGER", true, 0, null, 1));
        _columnsLocation.put("provider", new Z.g_2.a_2("provider", "TEXT", true, 0, null, 1));
        _columnsLocation.put("accuracy", new Z.g_2.a_2("accuracy", "REAL", false, 0, null, 1));
        _columnsLocation.put("bearing", new Z.g_2.a_2("bearing", "REAL", false, 0, null, 1));
        _columnsLocation.put("altitude", new Z.g_2.a_2("altitude", "REAL", false, 0, null, 1));
        _columnsLocation.put("altitudeAccuracy", new Z.g_2.a_2("altitudeAccuracy", "REAL", false, 0, null, 1));
        _columnsLocation.put("speed", new Z.g_2.a_2("speed", "REAL", false, 0, null, 1));
        _columnsLocation.put("speedAccuracy", new Z.g_2.a_2("speedAccuracy", "REAL", false, 0, null, 1));
        _columnsLocation.put("id", new Z.g_2.a_2("id", "INTEGER", false, 1, null, 1));
        _columnsLocation.put("timestamp", new Z.g_2.a_2("timestamp", "INTEGER", true, 0, null, 1));
        _columnsLocation.put("isSent", new Z.g_2.a_2("isSent", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysLocation = new HashSet(0);
        final HashSet _indicesLocation = new HashSet(0);
        final Z.g_2 _infoLocation = new Z.g_2("location", _columnsLocation, _foreignKeysLocation, _indicesLocation);
        final Z.g_2 _existingLocation = Z.g_2.a(db, "location");
        if (!_infoLocation.equals(_existingLocation)) {
          return new RoomOpenHelper.ValidationResult(false, "location(tech.solnovia.db.LocationInfo).\n"
                  + " Expected:\n" + _infoLocation + "\n"
                  + " Found:\n" + _existingLocation);
        }
        final HashMap<String, Z.g_2.a_2> _columnsWifiPoint = new HashMap<String, Z.g_2.a_2>(16);
        _columnsWifiPoint.put("ssid", new Z.g_2.a_2("ssid", "TEXT", true, 0, null, 1));
        _columnsWifiPoint.put("bssid", new Z.g_2.a_2("bssid", "TEXT", true, 0, null, 1));
        _columnsWifiPoint.put("level", new Z.g_2.a_2("level", "INTEGER", true, 0, null, 1));
        _columnsWifiPoint.put("frequency", new Z.g_2.a_2("frequency", "INTEGER", true, 0, null, 1));
        _columnsWifiPoint.put("lastSeen", new Z.g_2.a_2("lastSeen", "INTEGER", true, 0, null, 1));
        _columnsWifiPoint.put("isConnected", new Z.g_2.a_2("isConnected", "INTEGER", true, 0, null, 1));
        _columnsWifiPoint.put("channelWidth", new Z.g_2.a_2("channelWidth", "INTEGER", true, 0, null, 1));
        _columnsWifiPoint.put("centerFreq0", new Z.g_2.a_2("centerFreq0", "INTEGER", true, 0, null, 1));
        _columnsWifiPoint.put("centerFreq1", new Z.g_2.a_2("centerFreq1", "INTEGER", true, 0, null, 1));
        _columnsWifiPoint.put("capabilities", new Z.g_2.a_2("capabilities", "TEXT", false, 0, null, 1));
        _columnsWifiPoint.put("venueName", new Z.g_2.a_2("venueName", "TEXT", false, 0, null, 1));
        _columnsWifiPoint.put("isHotSpot", new Z.g_2.a_2("isHotSpot", "INTEGER", false, 0, null, 1));
        _columnsWifiPoint.put("operatorFriendlyName", new Z.g_2.a_2("operatorFriendlyName", "TEXT", false, 0, null, 1));
        _columnsWifiPoint.put("id", new Z.g_2.a_2("id", "INTEGER", false, 1, null, 1));
        _columnsWifiPoint.put("timestamp", new Z.g_2.a_2("timestamp", "INTEGER", true, 0, null, 1));
        _columnsWifiPoint.put("isSent", new Z.g_2.a_2("isSent", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysWifiPoint = new HashSet(0);
        final HashSet _indicesWifiPoint = new HashSet(0);
        final Z.g_2 _infoWifiPoint = new Z.g_2("wifi_point", _columnsWifiPoint, _foreignKeysWifiPoint, _indicesWifiPoint);
        final Z.g_2 _existingWifiPoint = Z.g_2.a(db, "wifi_point");
        if (!_infoWifiPoint.equals(_existingWifiPoint)) {
          return new RoomOpenHelper.ValidationResult(false, "wifi_point(tech.solnovia.db.WifiAccessPoint).\n"
                  + " Expected:\n" + _infoWifiPoint + "\n"
                  + " Found:\n" + _existingWifiPoint);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ecec69236ec8da7e9d1c675a217f6c3f", "9a86767f4e67f27827cee04e09a46ae5");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(configuration.b).c(configuration.c).b(_openCallback).a();
    final h_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap _shadowTablesMap = new HashMap(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "cell","location","wifi_point");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final g_2 _db = super.getOpenHelper().A0();
    try {
      super.beginTransaction();
      _db.w("DELETE FROM `cell`");
      _db.w("DELETE FROM `location`");
      _db.w("DELETE FROM `wifi_point`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.D0("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.c0()) {
        _db.w("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CellDataDao.class, CellDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LocationInfoDao.class, LocationInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WifiDao.class, WifiDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<Object>> getRequiredAutoMigrationSpecs(
     ) {
    return new HashSet<Class<Object>>();
  }

  @Override
  public List<Y.a_2> getAutoMigrations(
      @NonNull final Map<Class<Object>, Object> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public CellDataDao cellDao() {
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
