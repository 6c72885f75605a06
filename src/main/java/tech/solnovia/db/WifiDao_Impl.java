/*
 * Implements WifiDao against the wifi_data table. Each public method takes a Continuation and
 * hands a Callable to CoroutinesRoom.execute, which runs the database work off the caller's thread
 * and resumes the coroutine with the result. The constructor prepares one insertion adapter and
 * two reusable delete statements; each is taken from its pool and returned after every call. Every
 * write runs inside an explicit transaction, so it either fully applies or rolls back. Rows carry
 * an isSent flag: getNotSent reads rows still at 0, markSent sets chosen ids to 1, and deleteSent
 * or deleteOlderThan remove rows.
 */
package tech.solnovia.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WifiDao_Impl implements WifiDao {
  // The database passed in by SdkDatabase_Impl; all statements and transactions in this DAO go
  // through it.
  private final RoomDatabase __db;

  // Holds the INSERT statement compiled once and reused for each entity in insertAll.
  private final EntityInsertionAdapter<WifiAccessPoint> __insertionAdapterOfWifiAccessPoint;

  // A reusable statement: each use calls acquire and must later call release, or the next acquire
  // compiles a new statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteSent;

  // Reusable like the deleteSent statement, but it has one placeholder that must be rebound on
  // each use.
  private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

  public WifiDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWifiAccessPoint = new EntityInsertionAdapter<WifiAccessPoint>(__db) {
      @Override
      public String createQuery() {
        // The sixteen placeholders follow the column order, and bind fills indexes 1 to 16 in that
        // same order. OR REPLACE means a row whose id already exists overwrites the stored row.
        return "INSERT OR REPLACE INTO `wifi_data` (`ssid`,`bssid`,`level`,`frequency`,`lastSeen`,`isConnected`,`channelWidth`,`centerFreq0`,`centerFreq1`,`capabilities`,`venueName`,`isHotSpot`,`operatorFriendlyName`,`id`,`timestamp`,`isSent`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, WifiAccessPoint entity) {
        // ssid and bssid are NOT NULL columns with no default, so a null here makes SQLite reject
        // the row even under OR REPLACE, and the transaction in insertAll then rolls back.
        if (entity.getSsid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getSsid());
        }
        if (entity.getBssid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getBssid());
        }
        statement.bindLong(3, entity.getLevel());
        statement.bindLong(4, entity.getFrequency());
        statement.bindLong(5, entity.getLastSeen());
        final int _tmp;
        // Booleans are stored as integers: true becomes 1 and false becomes 0.
        _tmp = entity.isConnected() ? 1 : 0;
        statement.bindLong(6, _tmp);
        statement.bindLong(7, entity.getChannelWidth());
        statement.bindLong(8, entity.getCenterFreq0());
        statement.bindLong(9, entity.getCenterFreq1());
        if (entity.getCapabilities() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getCapabilities());
        }
        if (entity.getVenueName() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getVenueName());
        }
        // The nullable Boolean keeps three states: null is bound as NULL, true as 1 and false as
        // 0, matching the nullable isHotSpot column.
        final Integer _tmp_1;
        if (entity.isHotSpot() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = entity.isHotSpot() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, _tmp_1);
        }
        if (entity.getOperatorFriendlyName() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getOperatorFriendlyName());
        }
        // A null id lets AUTOINCREMENT assign a new one; a non-null id targets that row, which OR
        // REPLACE overwrites if it exists.
        if (entity.getId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getId());
        }
        statement.bindLong(15, entity.getTimestamp());
        final int _tmp_2;
        _tmp_2 = entity.isSent() ? 1 : 0;
        statement.bindLong(16, _tmp_2);
      }
    };
    this.__preparedStmtOfDeleteSent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM wifi_data WHERE isSent = 1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM wifi_data WHERE timestamp < ?";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final Collection<WifiAccessPoint> items,
      final Continuation<? super Unit> $completion) {
    // The true flag runs the work as a write. The explicit transaction makes the whole collection
    // atomic: if any row fails, endTransaction runs without success and rolls back the rows
    // already inserted. An empty collection inserts nothing and commits.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfWifiAccessPoint.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getNotSent(final Continuation<? super List<WifiAccessPoint>> $completion) {
    // The statement comes from a pool with zero arguments; results are ordered newest first by
    // timestamp, so the row with timestamp 2000 comes before the one with 1500.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM wifi_data WHERE isSent = 0 ORDER BY timestamp DESC", 0);
    // The signal lets cancelling the coroutine cancel the running query; false marks this as a
    // read that needs no transaction.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<WifiAccessPoint>>() {
      @Override
      public List<WifiAccessPoint> call() throws Exception {
        // The false argument returns the database cursor directly instead of a copy, so it must be
        // closed in the finally block below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up once before the loop; a missing column throws rather than
          // reading a wrong one.
          final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
          final int _cursorIndexOfBssid = CursorUtil.getColumnIndexOrThrow(_cursor, "bssid");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
          final int _cursorIndexOfLastSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSeen");
          final int _cursorIndexOfIsConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "isConnected");
          final int _cursorIndexOfChannelWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "channelWidth");
          final int _cursorIndexOfCenterFreq0 = CursorUtil.getColumnIndexOrThrow(_cursor, "centerFreq0");
          final int _cursorIndexOfCenterFreq1 = CursorUtil.getColumnIndexOrThrow(_cursor, "centerFreq1");
          final int _cursorIndexOfCapabilities = CursorUtil.getColumnIndexOrThrow(_cursor, "capabilities");
          final int _cursorIndexOfVenueName = CursorUtil.getColumnIndexOrThrow(_cursor, "venueName");
          final int _cursorIndexOfIsHotSpot = CursorUtil.getColumnIndexOrThrow(_cursor, "isHotSpot");
          final int _cursorIndexOfOperatorFriendlyName = CursorUtil.getColumnIndexOrThrow(_cursor, "operatorFriendlyName");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfIsSent = CursorUtil.getColumnIndexOrThrow(_cursor, "isSent");
          // The list is sized from the row count; when no rows are unsent it stays empty rather
          // than null.
          final List<WifiAccessPoint> _result = new ArrayList<WifiAccessPoint>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final WifiAccessPoint _item;
            final String _tmpSsid;
            if (_cursor.isNull(_cursorIndexOfSsid)) {
              _tmpSsid = null;
            } else {
              _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
            }
            final String _tmpBssid;
            if (_cursor.isNull(_cursorIndexOfBssid)) {
              _tmpBssid = null;
            } else {
              _tmpBssid = _cursor.getString(_cursorIndexOfBssid);
            }
            final int _tmpLevel;
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
            final int _tmpFrequency;
            _tmpFrequency = _cursor.getInt(_cursorIndexOfFrequency);
            final long _tmpLastSeen;
            _tmpLastSeen = _cursor.getLong(_cursorIndexOfLastSeen);
            final boolean _tmpIsConnected;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsConnected);
            // Any nonzero value reads as true, so a stored 1 gives true and 0 gives false.
            _tmpIsConnected = _tmp != 0;
            final int _tmpChannelWidth;
            _tmpChannelWidth = _cursor.getInt(_cursorIndexOfChannelWidth);
            final int _tmpCenterFreq0;
            _tmpCenterFreq0 = _cursor.getInt(_cursorIndexOfCenterFreq0);
            final int _tmpCenterFreq1;
            _tmpCenterFreq1 = _cursor.getInt(_cursorIndexOfCenterFreq1);
            final String _tmpCapabilities;
            if (_cursor.isNull(_cursorIndexOfCapabilities)) {
              _tmpCapabilities = null;
            } else {
              _tmpCapabilities = _cursor.getString(_cursorIndexOfCapabilities);
            }
            final String _tmpVenueName;
            if (_cursor.isNull(_cursorIndexOfVenueName)) {
              _tmpVenueName = null;
            } else {
              _tmpVenueName = _cursor.getString(_cursorIndexOfVenueName);
            }
            final Boolean _tmpIsHotSpot;
            final Integer _tmp_1;
            // A NULL column stays null, 0 becomes false and any other value true, mirroring how
            // bind writes the nullable Boolean.
            if (_cursor.isNull(_cursorIndexOfIsHotSpot)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsHotSpot);
            }
            if (_tmp_1 == null) {
              _tmpIsHotSpot = null;
            } else {
              _tmpIsHotSpot = _tmp_1 != 0;
            }
            final String _tmpOperatorFriendlyName;
            if (_cursor.isNull(_cursorIndexOfOperatorFriendlyName)) {
              _tmpOperatorFriendlyName = null;
            } else {
              _tmpOperatorFriendlyName = _cursor.getString(_cursorIndexOfOperatorFriendlyName);
            }
            // The constructor takes the thirteen data columns only; id, timestamp and isSent are
            // set afterwards through setters.
            _item = new WifiAccessPoint(_tmpSsid,_tmpBssid,_tmpLevel,_tmpFrequency,_tmpLastSeen,_tmpIsConnected,_tmpChannelWidth,_tmpCenterFreq0,_tmpCenterFreq1,_tmpCapabilities,_tmpVenueName,_tmpIsHotSpot,_tmpOperatorFriendlyName);
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _item.setTimestamp(_tmpTimestamp);
            final boolean _tmpIsSent;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsSent);
            _tmpIsSent = _tmp_2 != 0;
            _item.setSent(_tmpIsSent);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the statement happen even when reading throws; after
          // release the pooled query must not be used again.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteSent(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired before the transaction and released after it ends, so the pooled statement is
        // returned even when the delete fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSent.acquire();
        __db.beginTransaction();
        try {
          // Removes every row whose isSent is 1, whatever its age.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteSent.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object markSent(final List<Long> ids, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The SQL is built on each call because the number of placeholders follows the list size:
        // ids [4, 9, 12] give "UPDATE wifi_data SET isSent = 1 WHERE id in (?,?,?)".
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE wifi_data SET isSent = 1 WHERE id in (");
        StringUtil.appendPlaceholders(_stringBuilder, ids.size());
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Ids are bound from index 1 in list order. A null element is bound as NULL, and NULL
        // never equals a stored id in an IN comparison, so it updates no row; duplicate ids update
        // the same row once.
        for (Long _item : ids) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          // Rows whose id is not in the table are ignored; rows already marked stay at 1.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteOlderThan(final long timestamp, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The cutoff is bound before the transaction starts. The comparison is strict: with 1000
        // passed, a row with timestamp 999 is deleted and one with 1000 is kept.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOlderThan.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, timestamp);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteOlderThan.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns an empty list because no column here needs a type converter; SdkDatabase_Impl reads it
  // in getRequiredTypeConverters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
