/*
 * Implements LightRuntimeDao over a Room database, reading and writing the light_runtime_dict
 * table. Each row there carries a group_id, the integer cpu and pss values and the floating-point
 * fps value. The constructor prepares one insert adapter, one update adapter and two shared delete
 * statements against the same database. Every write runs inside a transaction that commits only
 * when setTransactionSuccessful is reached, so an exception rolls it back. Reads bind their
 * argument to a pooled query, map each cursor row onto a new LightRuntimeDict, and close the
 * cursor and release the query in finally blocks; the group-based read, count and delete all
 * filter on group_id.
 */
package com.wellebex.storage;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LightRuntimeDao_Impl implements LightRuntimeDao {
    // Database behind every statement and transaction in this class.
    private final RoomDatabase __db;

    // Writes one or many LightRuntimeDict rows with INSERT OR REPLACE; used by insert and
    // insertAll.
    private final EntityInsertionAdapter __insertionAdapterOfLightRuntimeDict;

    // Rewrites a row found by its id; used by update.
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfLightRuntimeDict;

    // Shared compiled statement that deletes every row of one group; deleteItems acquires and
    // releases it.
    private final SharedSQLiteStatement __preparedStmtOfDeleteItems;

    // Shared compiled statement that empties the table; deleteAll acquires and releases it.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public LightRuntimeDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLightRuntimeDict = new EntityInsertionAdapter<LightRuntimeDict>(__db) {
            public String createQuery() {
                // An id of 0 passes through nullif as NULL, so an unsaved item is not stored under
                // id 0. A row that conflicts on a constraint is replaced by this one.
                return "INSERT OR REPLACE INTO `light_runtime_dict`(`id`,`group_id`,`cpu`,`pss`,`fps`,`create_time`,`others`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            // Binds seven parameters in column order. The String fields are checked for null
            // because bindString rejects null. cpu and pss are widened to long and fps is bound as
            // a double, so those three are never NULL.
            public void bind(SupportSQLiteStatement stmt, LightRuntimeDict value) {
                stmt.bindLong(1, value.id);
                if (value.groupId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.groupId);
                }
                stmt.bindLong(3, value.cpu);
                stmt.bindLong(4, value.pss);
                stmt.bindDouble(5, value.fps);
                if (value.create_time == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.create_time);
                }
                if (value.others == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.others);
                }
            }
        };
        this.__updateAdapterOfLightRuntimeDict = new EntityDeletionOrUpdateAdapter<LightRuntimeDict>(__db) {
            public String createQuery() {
                // id appears in both SET and WHERE with the same value, so the row keeps its id.
                // OR ABORT rolls back only this statement if a constraint fails.
                return "UPDATE OR ABORT `light_runtime_dict` SET `id` = ?,`group_id` = ?,`cpu` = ?,`pss` = ?,`fps` = ?,`create_time` = ?,`others` = ? WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, LightRuntimeDict value) {
                stmt.bindLong(1, value.id);
                if (value.groupId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.groupId);
                }
                stmt.bindLong(3, value.cpu);
                stmt.bindLong(4, value.pss);
                stmt.bindDouble(5, value.fps);
                if (value.create_time == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.create_time);
                }
                if (value.others == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.others);
                }
                // The eighth parameter is the WHERE key: an item with id 12 updates only row 12,
                // and updates nothing when that row is absent.
                stmt.bindLong(8, value.id);
            }
        };
        this.__preparedStmtOfDeleteItems = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                // Filters on group_id, so one call can remove many rows.
                String _query = "Delete FROM light_runtime_dict WHERE group_id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                String _query = "Delete FROM light_runtime_dict";
                return _query;
            }
        };
    }

    // Returns the rowid of the written row; if the insert throws, the transaction is rolled back
    // in finally.
    public long insert(LightRuntimeDict item) {
        this.__db.beginTransaction();
        try {
            long _result = this.__insertionAdapterOfLightRuntimeDict.insertAndReturnId(item);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    public long[] insertAll(List<LightRuntimeDict> items) {
        this.__db.beginTransaction();
        try {
            // All items are inserted within one transaction, so either every row is kept or, on an
            // exception, none are. The ids are returned in list order.
            long[] _result = this.__insertionAdapterOfLightRuntimeDict.insertAndReturnIdsArray(items);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    // Returns the number of rows changed, which is 0 when no row has item.id.
    public int update(LightRuntimeDict item) {
        int _total = 0;
        this.__db.beginTransaction();
        try {
            _total += this.__updateAdapterOfLightRuntimeDict.handle(item);
            this.__db.setTransactionSuccessful();
            int _result = _total;
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    // Removes every row in the given group and returns how many were removed.
    public int deleteItems(String groupId) {
        int _result = 0;
        // The shared statement is acquired outside the transaction and handed back in finally,
        // after endTransaction, so the next call can reuse it.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteItems.acquire();
        this.__db.beginTransaction();
        try {
            // A null group id binds NULL, and since group_id = NULL is never true in SQL, no row
            // is deleted and 0 is returned.
            if (groupId == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, groupId);
            }
            _result += _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteItems.release(_stmt);
        }

    }

    // Empties the table and returns the number of rows deleted, which is 0 when it was already
    // empty.
    public int deleteAll() {
        int _result = 0;
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            _result += _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(_stmt);
        }

    }

    // Returns all rows. With no ORDER BY the order is whatever SQLite yields, unlike getLastItem,
    // which sorts by id.
    public List<LightRuntimeDict> getAll() {
        final String _sql = "SELECT * FROM light_runtime_dict";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.__db.query(_statement);
        try {
            // Column indexes are resolved once, before iterating; a missing column makes
            // getColumnIndexOrThrow throw.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
            final int _cursorIndexOfCpu = _cursor.getColumnIndexOrThrow("cpu");
            final int _cursorIndexOfPss = _cursor.getColumnIndexOrThrow("pss");
            final int _cursorIndexOfFps = _cursor.getColumnIndexOrThrow("fps");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            final int _cursorIndexOfOthers = _cursor.getColumnIndexOrThrow("others");
            // Pre-sized to the cursor's row count; an empty table yields an empty list rather than
            // null.
            final List<LightRuntimeDict> _result = new ArrayList<LightRuntimeDict>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LightRuntimeDict _item;
                _item = new LightRuntimeDict();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.groupId = _cursor.getString(_cursorIndexOfGroupId);
                _item.cpu = _cursor.getInt(_cursorIndexOfCpu);
                _item.pss = _cursor.getInt(_cursorIndexOfPss);
                // fps is read back as a double and cpu and pss as ints, mirroring how they were
                // bound.
                _item.fps = _cursor.getDouble(_cursorIndexOfFps);
                _item.create_time = _cursor.getString(_cursorIndexOfCreateTime);
                _item.others = _cursor.getString(_cursorIndexOfOthers);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns every row of one group, in no set order; a null group id matches nothing and yields
    // an empty list.
    public List<LightRuntimeDict> getAllByGroupId(String groupId) {
        final String _sql = "SELECT * FROM light_runtime_dict WHERE group_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Binding NULL here keeps the parameter count at one even when no group id is given.
        if (groupId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, groupId);
        }
        final Cursor _cursor = this.__db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
            final int _cursorIndexOfCpu = _cursor.getColumnIndexOrThrow("cpu");
            final int _cursorIndexOfPss = _cursor.getColumnIndexOrThrow("pss");
            final int _cursorIndexOfFps = _cursor.getColumnIndexOrThrow("fps");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            final int _cursorIndexOfOthers = _cursor.getColumnIndexOrThrow("others");
            final List<LightRuntimeDict> _result = new ArrayList<LightRuntimeDict>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LightRuntimeDict _item;
                _item = new LightRuntimeDict();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.groupId = _cursor.getString(_cursorIndexOfGroupId);
                _item.cpu = _cursor.getInt(_cursorIndexOfCpu);
                _item.pss = _cursor.getInt(_cursorIndexOfPss);
                _item.fps = _cursor.getDouble(_cursorIndexOfFps);
                _item.create_time = _cursor.getString(_cursorIndexOfCreateTime);
                _item.others = _cursor.getString(_cursorIndexOfOthers);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Counts the rows of one group, for example 3 when three rows share that group_id; a null
    // group id counts 0.
    public long getLength(String groupId) {
        final String _sql = "SELECT count(*) FROM light_runtime_dict WHERE group_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (groupId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, groupId);
        }
        final Cursor _cursor = this.__db.query(_statement);
        try {
            final long _result;
            // count(*) returns one row even when nothing matches, carrying 0; the else branch
            // covers a cursor with no row at all.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Looks up a row by an id passed as a String. Returns null when no row matches or the id is
    // null, and reads only the first row.
    public LightRuntimeDict getItem(String id) {
        final String _sql = "SELECT * FROM light_runtime_dict WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        final Cursor _cursor = this.__db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
            final int _cursorIndexOfCpu = _cursor.getColumnIndexOrThrow("cpu");
            final int _cursorIndexOfPss = _cursor.getColumnIndexOrThrow("pss");
            final int _cursorIndexOfFps = _cursor.getColumnIndexOrThrow("fps");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            final int _cursorIndexOfOthers = _cursor.getColumnIndexOrThrow("others");
            final LightRuntimeDict _result;
            // moveToFirst is false when nothing matched, which turns into a null result.
            if (_cursor.moveToFirst()) {
                _result = new LightRuntimeDict();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.groupId = _cursor.getString(_cursorIndexOfGroupId);
                _result.cpu = _cursor.getInt(_cursorIndexOfCpu);
                _result.pss = _cursor.getInt(_cursorIndexOfPss);
                _result.fps = _cursor.getDouble(_cursorIndexOfFps);
                _result.create_time = _cursor.getString(_cursorIndexOfCreateTime);
                _result.others = _cursor.getString(_cursorIndexOfOthers);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor closes before the pooled query is released, inside finally, so both
            // happen even if a read throws.
            _cursor.close();
            _statement.release();
        }
    }

    // Returns the row with the highest id, or null on an empty table.
    public LightRuntimeDict getLastItem() {
        // Sorting by id descending and keeping one row picks the largest id, for example 40 among
        // 5, 17 and 40.
        final String _sql = "SELECT * FROM light_runtime_dict order by id desc limit 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.__db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
            final int _cursorIndexOfCpu = _cursor.getColumnIndexOrThrow("cpu");
            final int _cursorIndexOfPss = _cursor.getColumnIndexOrThrow("pss");
            final int _cursorIndexOfFps = _cursor.getColumnIndexOrThrow("fps");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            final int _cursorIndexOfOthers = _cursor.getColumnIndexOrThrow("others");
            final LightRuntimeDict _result;
            if (_cursor.moveToFirst()) {
                _result = new LightRuntimeDict();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.groupId = _cursor.getString(_cursorIndexOfGroupId);
                _result.cpu = _cursor.getInt(_cursorIndexOfCpu);
                _result.pss = _cursor.getInt(_cursorIndexOfPss);
                _result.fps = _cursor.getDouble(_cursorIndexOfFps);
                _result.create_time = _cursor.getString(_cursorIndexOfCreateTime);
                _result.others = _cursor.getString(_cursorIndexOfOthers);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
