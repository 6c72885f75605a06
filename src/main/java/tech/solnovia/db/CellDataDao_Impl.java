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

public final class CellDataDao_Impl implements CellDataDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfCellData;
    private final SharedSQLiteStatement __preparedStmtOfDeleteSent;
    private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

    public CellDataDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCellData = new EntityInsertionAdapter(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `cell` (`lac`,`cid`,`signalStrength`,`cellType`,`lastSeen`,`elapsedRealtimeMillis`,`uptimeMillis`,`mcc`,`mnc`,`rfcn`,`psc`,`id`,`timestamp`,`isSent`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement statement, CellData entity) {
                statement.bindLong(1, entity.getLac());
                statement.bindLong(2, entity.getCid());
                statement.bindLong(3, entity.getSignalStrength());
                if (entity.getCellType() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getCellType());
                }
                statement.bindLong(5, entity.getLastSeen());
                statement.bindLong(6, entity.getElapsedRealtimeMillis());
                statement.bindLong(7, entity.getUptimeMillis());
                if (entity.getMcc() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getMcc());
                }
                if (entity.getMnc() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getMnc());
                }
                statement.bindLong(10, entity.getRfcn());
                statement.bindLong(11, entity.getPsc());
                if (entity.getId() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindLong(12, entity.getId().longValue());
                }
                statement.bindLong(13, entity.getTimestamp());
                statement.bindLong(14, entity.isSent() ? 1 : 0);
            }

            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement statement, Object entity) {
                bind(statement, (CellData) entity);
            }
        };
        this.__preparedStmtOfDeleteSent = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM cell WHERE isSent = 1";
            }
        };
        this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM cell WHERE timestamp < ?";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object insertAll(final Collection<CellData> items, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                CellDataDao_Impl.this.__db.beginTransaction();
                try {
                    CellDataDao_Impl.this.__insertionAdapterOfCellData.insert(items);
                    CellDataDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    CellDataDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object getNotSent(Continuation<? super List<CellData>> continuation) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM cell WHERE isSent = 0 ORDER BY timestamp DESC", 0);
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<List<CellData>>() {
            @Override
            public List<CellData> call() {
                Cursor cursor = DBUtil.query(CellDataDao_Impl.this.__db, query, false, null);
                try {
                    int lacIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lac");
                    int cidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cid");
                    int signalStrengthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "signalStrength");
                    int cellTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cellType");
                    int lastSeenIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastSeen");
                    int elapsedRealtimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "elapsedRealtimeMillis");
                    int uptimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uptimeMillis");
                    int mccIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mcc");
                    int mncIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mnc");
                    int rfcnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rfcn");
                    int pscIndex = CursorUtil.getColumnIndexOrThrow(cursor, "psc");
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    int isSentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isSent");
                    ArrayList list = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        CellData cellData = new CellData(cursor.getInt(lacIndex), cursor.getInt(cidIndex), cursor.getInt(signalStrengthIndex), cursor.isNull(cellTypeIndex) ? null : cursor.getString(cellTypeIndex), cursor.getLong(lastSeenIndex), cursor.getLong(elapsedRealtimeIndex), cursor.getLong(uptimeIndex), cursor.isNull(mccIndex) ? null : cursor.getString(mccIndex), cursor.isNull(mncIndex) ? null : cursor.getString(mncIndex), cursor.getInt(rfcnIndex), cursor.getInt(pscIndex));
                        cellData.setId(cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex)));
                        cellData.setTimestamp(cursor.getLong(timestampIndex));
                        cellData.setSent(cursor.getInt(isSentIndex) != 0);
                        list.add(cellData);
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
    public Object markSent(final List<Long> ids, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                StringBuilder builder = StringUtil.newStringBuilder();
                builder.append("UPDATE cell SET isSent = 1 WHERE id in (");
                StringUtil.appendPlaceholders(builder, ids.size());
                builder.append(")");
                SupportSQLiteStatement statement = CellDataDao_Impl.this.__db.compileStatement(builder.toString());
                int i = 1;
                for (Long l : ids) {
                    if (l == null) {
                        statement.bindNull(i);
                    } else {
                        statement.bindLong(i, l.longValue());
                    }
                    i++;
                }
                CellDataDao_Impl.this.__db.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    CellDataDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    CellDataDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteSent(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                SupportSQLiteStatement statement = CellDataDao_Impl.this.__preparedStmtOfDeleteSent.acquire();
                CellDataDao_Impl.this.__db.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    CellDataDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    CellDataDao_Impl.this.__db.endTransaction();
                    CellDataDao_Impl.this.__preparedStmtOfDeleteSent.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteOlderThan(final long timestamp, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                SupportSQLiteStatement statement = CellDataDao_Impl.this.__preparedStmtOfDeleteOlderThan.acquire();
                statement.bindLong(1, timestamp);
                CellDataDao_Impl.this.__db.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    CellDataDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    CellDataDao_Impl.this.__db.endTransaction();
                    CellDataDao_Impl.this.__preparedStmtOfDeleteOlderThan.release(statement);
                }
            }
        }, continuation);
    }
}
