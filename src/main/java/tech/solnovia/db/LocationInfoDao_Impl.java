package tech.solnovia.db;

import android.database.Cursor;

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

public final class LocationInfoDao_Impl implements LocationInfoDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfLocationInfo;
    private final SharedSQLiteStatement __preparedStmtOfDeleteSent;
    private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

    public LocationInfoDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLocationInfo = new EntityInsertionAdapter(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `location_data` (`latitudeE6`,`longitudeE6`,`provider`,`accuracy`,`bearing`,`altitude`,`altitudeAccuracy`,`speed`,`speedAccuracy`,`id`,`timestamp`,`isSent`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement statement, LocationInfo entity) {
                statement.bindLong(1, entity.getLatitudeE6());
                statement.bindLong(2, entity.getLongitudeE6());
                if (entity.getProvider() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getProvider());
                }
                if (entity.getAccuracy() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindDouble(4, entity.getAccuracy().floatValue());
                }
                if (entity.getBearing() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindDouble(5, entity.getBearing().floatValue());
                }
                if (entity.getAltitude() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindDouble(6, entity.getAltitude().doubleValue());
                }
                if (entity.getAltitudeAccuracy() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindDouble(7, entity.getAltitudeAccuracy().floatValue());
                }
                if (entity.getSpeed() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindDouble(8, entity.getSpeed().floatValue());
                }
                if (entity.getSpeedAccuracy() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindDouble(9, entity.getSpeedAccuracy().floatValue());
                }
                if (entity.getId() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, entity.getId().longValue());
                }
                statement.bindLong(11, entity.getTimestamp());
                statement.bindLong(12, entity.isSent() ? 1 : 0);
            }

            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement statement, Object entity) {
                bind(statement, (LocationInfo) entity);
            }
        };
        this.__preparedStmtOfDeleteSent = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM location_data WHERE isSent = 1";
            }
        };
        this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM location_data WHERE timestamp < ?";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object insertAll(final Collection<LocationInfo> items, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                LocationInfoDao_Impl.this.__db.beginTransaction();
                try {
                    LocationInfoDao_Impl.this.__insertionAdapterOfLocationInfo.insert(items);
                    LocationInfoDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    LocationInfoDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object getNotSent(Continuation<? super List<LocationInfo>> continuation) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM location_data WHERE isSent = 0 ORDER BY timestamp DESC", 0);
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<List<LocationInfo>>() {
            @Override
            public List<LocationInfo> call() {
                Cursor cursor = DBUtil.query(LocationInfoDao_Impl.this.__db, query, false, null);
                try {
                    int latitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "latitudeE6");
                    int longitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "longitudeE6");
                    int providerIndex = CursorUtil.getColumnIndexOrThrow(cursor, "provider");
                    int accuracyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accuracy");
                    int bearingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bearing");
                    int altitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "altitude");
                    int altitudeAccuracyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "altitudeAccuracy");
                    int speedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "speed");
                    int speedAccuracyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "speedAccuracy");
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    int isSentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isSent");
                    ArrayList list = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        LocationInfo locationInfo = new LocationInfo(cursor.getInt(latitudeIndex), cursor.getInt(longitudeIndex), cursor.isNull(providerIndex) ? null : cursor.getString(providerIndex), cursor.getLong(timestampIndex), cursor.isNull(accuracyIndex) ? null : Float.valueOf(cursor.getFloat(accuracyIndex)), cursor.isNull(bearingIndex) ? null : Float.valueOf(cursor.getFloat(bearingIndex)), cursor.isNull(altitudeIndex) ? null : Double.valueOf(cursor.getDouble(altitudeIndex)), cursor.isNull(altitudeAccuracyIndex) ? null : Float.valueOf(cursor.getFloat(altitudeAccuracyIndex)), cursor.isNull(speedIndex) ? null : Float.valueOf(cursor.getFloat(speedIndex)), cursor.isNull(speedAccuracyIndex) ? null : Float.valueOf(cursor.getFloat(speedAccuracyIndex)));
                        locationInfo.setId(cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex)));
                        locationInfo.setSent(cursor.getInt(isSentIndex) != 0);
                        list.add(locationInfo);
                    }
                    return list;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteSent(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                SupportSQLiteStatement statement = LocationInfoDao_Impl.this.__preparedStmtOfDeleteSent.acquire();
                LocationInfoDao_Impl.this.__db.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    LocationInfoDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    LocationInfoDao_Impl.this.__db.endTransaction();
                    LocationInfoDao_Impl.this.__preparedStmtOfDeleteSent.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteOlderThan(final long timestamp, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                SupportSQLiteStatement statement = LocationInfoDao_Impl.this.__preparedStmtOfDeleteOlderThan.acquire();
                statement.bindLong(1, timestamp);
                LocationInfoDao_Impl.this.__db.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    LocationInfoDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    LocationInfoDao_Impl.this.__db.endTransaction();
                    LocationInfoDao_Impl.this.__preparedStmtOfDeleteOlderThan.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object markSent(final List<Long> ids, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                StringBuilder builder = StringUtil.newStringBuilder();
                builder.append("UPDATE location_data SET isSent = 1 WHERE id in (");
                StringUtil.appendPlaceholders(builder, ids.size());
                builder.append(")");
                SupportSQLiteStatement statement = LocationInfoDao_Impl.this.__db.compileStatement(builder.toString());
                int i = 1;
                for (Long l : ids) {
                    if (l == null) {
                        statement.bindNull(i);
                    } else {
                        statement.bindLong(i, l.longValue());
                    }
                    i++;
                }
                LocationInfoDao_Impl.this.__db.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    LocationInfoDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    LocationInfoDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }
}
