/*
 * Implements HabitDao on a RoomDatabase by binding HabitRecordBean fields to SQLite statements and
 * mapping cursor rows back into beans. The constructor builds one insert adapter, one delete
 * adapter and two shared statements, all bound to the same database. Every write runs between
 * beginTransaction, setTransactionSuccessful and endTransaction, so a batch commits as a whole or
 * rolls back. The records field goes through RecordConverter in both directions and is stored as a
 * string column. The synchronous reads close their cursor and release the pooled query before
 * returning, while the Rx reads keep the query until their callable is finalized.
 */
package com.melsavio.grow.data;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.melsavio.grow.data.bean.HabitRecordBean;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class HabitDao_Impl implements HabitDao {
    /**
     * Owns every statement built here and supplies the transactions and cursor queries used by
     * each method.
     */
    private final RoomDatabase __db;

    /**
     * Writes a whole bean as one row; insert and insertList share it.
     */
    private final EntityInsertionAdapter __insertionAdapterOfHabitRecordBean;

    /**
     * Converts the records field to the string kept in the records column and back; one instance
     * serves every read and write here.
     */
    private final RecordConverter __recordConverter = new RecordConverter();

    /**
     * Matches rows by id only, so the other fields of the beans passed to delete are ignored.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfHabitRecordBean;

    /**
     * Pooled statement that is acquired and released around each deleteAll call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Pooled statement for updateTargetId; its single placeholder is rebound on every call.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateTargetId;

    public HabitDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfHabitRecordBean = new EntityInsertionAdapter<HabitRecordBean>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE removes a conflicting row and writes the new one in its place
                // instead of raising a constraint error. The order of the nine column names fixes
                // the bind indexes used in bind.
                return "INSERT OR REPLACE INTO `habit`(`id`,`targetId`,`startTime`,`endTime`,`title`,`describe`,`icon`,`records`,`period`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HabitRecordBean value) {
                // Indexes 1 to 9 follow the column list in createQuery; changing the order on only
                // one side would store values in the wrong columns.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.targetId);
                stmt.bindLong(3, value.startTime);
                stmt.bindLong(4, value.endTime);
                // A null string is bound through bindNull, so the column holds NULL and getString
                // returns null for it on read.
                if (value.title == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.title);
                }
                if (value.describe == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.describe);
                }
                if (value.icon == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.icon);
                }
                // The converter's output is bound like the other strings, so a null result is
                // stored as NULL.
                final String _tmp = __recordConverter.storeRecordToString(value.records);
                if (_tmp == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, _tmp);
                }
                // period is stored as an integer and read back with getInt.
                stmt.bindLong(9, value.period);
            }
        };
        this.__deletionAdapterOfHabitRecordBean = new EntityDeletionOrUpdateAdapter<HabitRecordBean>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `habit` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HabitRecordBean value) {
                // The single placeholder takes the bean's id.
                stmt.bindLong(1, value.id);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // No WHERE clause, so the statement clears the whole table.
                final String _query = "delete  from habit";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateTargetId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every row receives the bound targetId.
                final String _query = "update habit set targetId =? ";
                return _query;
            }
        };
    }

    @Override
    public void insert(HabitRecordBean... records) {
        // All records are written in one transaction. If the adapter throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every row of the
        // batch.
        __db.beginTransaction();
        try {
            __insertionAdapterOfHabitRecordBean.insert(records);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertList(List<HabitRecordBean> list) {
        __db.beginTransaction();
        try {
            // Same path as insert, for a List instead of varargs.
            __insertionAdapterOfHabitRecordBean.insert(list);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int delete(HabitRecordBean... records) {
        // Sums the rows the adapter reports as deleted. A bean whose id matches no row adds
        // nothing, so deleting three beans when one is already gone returns 2.
        int _total = 0;
        __db.beginTransaction();
        try {
            _total += __deletionAdapterOfHabitRecordBean.handleMultiple(records);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
        return _total;
    }

    @Override
    public int deleteList(List<HabitRecordBean> list) {
        int _total = 0;
        __db.beginTransaction();
        try {
            // The count comes from the same adapter and follows the same rule as delete.
            _total += __deletionAdapterOfHabitRecordBean.handleMultiple(list);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
        return _total;
    }

    @Override
    public int deleteAll() {
        // The statement is taken from the pool before the transaction opens and handed back in
        // finally after it ends, so it returns to the pool even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Number of rows removed; 0 for an empty table.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void updateTargetId(int targetId) {
        // Acquired and released in the same order as deleteAll, with the release in finally.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTargetId.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            // The targetId is rebound on each call because the pooled statement may still hold the
            // value from an earlier call.
            _stmt.bindLong(_argIndex, targetId);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateTargetId.release(_stmt);
        }
    }

    @Override
    public Flowable<List<HabitRecordBean>> getTargetAllData(int targetId) {
        // The same targetId fills both placeholders. The id>0 and id<0 conditions leave out rows
        // whose id is 0.
        final String _sql = "SELECT * FROM habit where targetId=? AND id>0 UNION ALL SELECT * FROM habit where targetId=? AND id<0";
        // Two argument slots from Room's query pool. This query is not released after a run
        // because the Flowable reruns it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, targetId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, targetId);
        // Watches the habit table and runs the callable again after each change, emitting a new
        // list each time.
        return RxRoom.createFlowable(__db, new String[]{"habit"}, new Callable<List<HabitRecordBean>>() {
            @Override
            public List<HabitRecordBean> call() throws Exception {
                final Cursor _cursor = __db.query(_statement);
                try {
                    // Column indexes are looked up once per run rather than once per row.
                    // getColumnIndexOrThrow throws if the result lacks a column.
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfTargetId = _cursor.getColumnIndexOrThrow("targetId");
                    final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
                    final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    final int _cursorIndexOfDescribe = _cursor.getColumnIndexOrThrow("describe");
                    final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
                    final int _cursorIndexOfRecords = _cursor.getColumnIndexOrThrow("records");
                    final int _cursorIndexOfPeriod = _cursor.getColumnIndexOrThrow("period");
                    // Sized from the cursor's row count to avoid regrowing the list; an empty
                    // result gives an empty list.
                    final List<HabitRecordBean> _result = new ArrayList<HabitRecordBean>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final HabitRecordBean _item;
                        _item = new HabitRecordBean();
                        _item.id = _cursor.getInt(_cursorIndexOfId);
                        _item.targetId = _cursor.getInt(_cursorIndexOfTargetId);
                        _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                        _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
                        _item.title = _cursor.getString(_cursorIndexOfTitle);
                        _item.describe = _cursor.getString(_cursorIndexOfDescribe);
                        _item.icon = _cursor.getString(_cursorIndexOfIcon);
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfRecords);
                        // The stored string is turned back into the records field by the same
                        // converter that wrote it.
                        _item.records = __recordConverter.getRecordFromString(_tmp);
                        _item.period = _cursor.getInt(_cursorIndexOfPeriod);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the query to the pool only when this callable is finalized, since each
                // table change needs the bound statement again.
                _statement.release();
            }
        });
    }

    @Override
    public Single<List<HabitRecordBean>> getTargetAllDataSingle(int targetId) {
        // Each half is sorted by startTime inside its own subquery, aliased a and b, and UNION ALL
        // joins the two halves without removing duplicates.
        final String _sql = "SELECT * FROM (SELECT * FROM habit where targetId=? AND id>0 order by startTime asc)a  UNION ALL SELECT * FROM ( SELECT * FROM habit where targetId=? AND id<0 order by startTime asc)b";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, targetId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, targetId);
        // Runs the query once per subscription and, unlike getTargetAllData, does not watch the
        // table for changes.
        return Single.fromCallable(new Callable<List<HabitRecordBean>>() {
            @Override
            public List<HabitRecordBean> call() throws Exception {
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfTargetId = _cursor.getColumnIndexOrThrow("targetId");
                    final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
                    final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    final int _cursorIndexOfDescribe = _cursor.getColumnIndexOrThrow("describe");
                    final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
                    final int _cursorIndexOfRecords = _cursor.getColumnIndexOrThrow("records");
                    final int _cursorIndexOfPeriod = _cursor.getColumnIndexOrThrow("period");
                    // The mapping matches getTargetAllData column for column.
                    final List<HabitRecordBean> _result = new ArrayList<HabitRecordBean>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final HabitRecordBean _item;
                        _item = new HabitRecordBean();
                        _item.id = _cursor.getInt(_cursorIndexOfId);
                        _item.targetId = _cursor.getInt(_cursorIndexOfTargetId);
                        _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                        _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
                        _item.title = _cursor.getString(_cursorIndexOfTitle);
                        _item.describe = _cursor.getString(_cursorIndexOfDescribe);
                        _item.icon = _cursor.getString(_cursorIndexOfIcon);
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfRecords);
                        _item.records = __recordConverter.getRecordFromString(_tmp);
                        _item.period = _cursor.getInt(_cursorIndexOfPeriod);
                        _result.add(_item);
                    }
                    if (_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Same pooled-query release as in getTargetAllData.
                _statement.release();
            }
        });
    }

    @Override
    public List<HabitRecordBean> getHabits(int targetId) {
        // Runs on the calling thread and returns the target's rows sorted by startTime; an empty
        // list, not null, when no row matches.
        final String _sql = "SELECT * FROM habit where targetId=? order by startTime asc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, targetId);
        // The cursor is opened before the try block, so if the query itself throws, the finally
        // block never runs.
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfTargetId = _cursor.getColumnIndexOrThrow("targetId");
            final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
            final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfDescribe = _cursor.getColumnIndexOrThrow("describe");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfRecords = _cursor.getColumnIndexOrThrow("records");
            final int _cursorIndexOfPeriod = _cursor.getColumnIndexOrThrow("period");
            final List<HabitRecordBean> _result = new ArrayList<HabitRecordBean>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final HabitRecordBean _item;
                _item = new HabitRecordBean();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.targetId = _cursor.getInt(_cursorIndexOfTargetId);
                _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _item.describe = _cursor.getString(_cursorIndexOfDescribe);
                _item.icon = _cursor.getString(_cursorIndexOfIcon);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfRecords);
                // The records column is decoded the same way as in the Rx reads.
                _item.records = __recordConverter.getRecordFromString(_tmp);
                _item.period = _cursor.getInt(_cursorIndexOfPeriod);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // The statement goes back to the pool only after its cursor is closed.
            _statement.release();
        }
    }

    @Override
    public HabitRecordBean getHabitById(int targetId, int habitId) {
        // Both targetId and id must match, so a habit stored under another target is not found.
        final String _sql = "SELECT * FROM habit where targetId =? AND id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, targetId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, habitId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfTargetId = _cursor.getColumnIndexOrThrow("targetId");
            final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
            final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfDescribe = _cursor.getColumnIndexOrThrow("describe");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfRecords = _cursor.getColumnIndexOrThrow("records");
            final int _cursorIndexOfPeriod = _cursor.getColumnIndexOrThrow("period");
            final HabitRecordBean _result;
            // Only the first row is mapped; any further matching rows are ignored.
            if (_cursor.moveToFirst()) {
                _result = new HabitRecordBean();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.targetId = _cursor.getInt(_cursorIndexOfTargetId);
                _result.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                _result.endTime = _cursor.getLong(_cursorIndexOfEndTime);
                _result.title = _cursor.getString(_cursorIndexOfTitle);
                _result.describe = _cursor.getString(_cursorIndexOfDescribe);
                _result.icon = _cursor.getString(_cursorIndexOfIcon);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfRecords);
                _result.records = __recordConverter.getRecordFromString(_tmp);
                _result.period = _cursor.getInt(_cursorIndexOfPeriod);
            } else {
                // Returns null rather than throwing when no row has this targetId and id pair, so
                // callers must check for null.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // Same close-then-release order as getHabits.
            _statement.release();
        }
    }
}
