/*
 * Implements LightLogGroupDao on a Room database against the light_loggroup_dict table. The
 * constructor builds four reusable statements on the same database: an insert adapter, an update
 * adapter and two shared delete statements. Every write method runs its statement inside a
 * transaction that is marked successful only after the statement returns, so an exception rolls it
 * back. The read methods run a pooled query and copy each cursor row's five columns into a new
 * LightLogGroupDict. They then close the cursor and release the query in a finally block.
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
public final class LightLogGroupDao_Impl implements LightLogGroupDao {
    // Database shared by every method here; all transactions and queries go through it.
    private final RoomDatabase __db;

    // Builds and binds the INSERT OR REPLACE statement that both insert and insertAll run.
    private final EntityInsertionAdapter __insertionAdapterOfLightLogGroupDict;

    // Builds and binds the UPDATE statement that update runs, matching rows on the item's id.
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfLightLogGroupDict;

    // Reusable compiled delete-by-id statement; deleteItems acquires it and must release it after
    // each call.
    private final SharedSQLiteStatement __preparedStmtOfDeleteItems;

    // Reusable compiled statement that clears the whole table for deleteAll.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public LightLogGroupDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLightLogGroupDict = new EntityInsertionAdapter<LightLogGroupDict>(__db) {
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL, so an item whose id was never set is not
                // written under id 0. On a constraint conflict, REPLACE removes the clashing row
                // and writes this one in its place.
                return "INSERT OR REPLACE INTO `light_loggroup_dict`(`id`,`url`,`type`,`create_time`,`others`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            // Binds the columns in the statement's column order. A null String is bound as SQL
            // NULL because bindString rejects null, while id is a primitive and is always bound.
            public void bind(SupportSQLiteStatement stmt, LightLogGroupDict value) {
                stmt.bindLong(1, value.id);
                if (value.url == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.url);
                }
                if (value.type == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.type);
                }
                if (value.createTime == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.createTime);
                }
                if (value.others == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.others);
                }
            }
        };
        this.__updateAdapterOfLightLogGroupDict = new EntityDeletionOrUpdateAdapter<LightLogGroupDict>(__db) {
            public String createQuery() {
                // The item's id is bound both as the new id and as the WHERE key, so an update can
                // change every other column but never moves a row to another id. OR ABORT undoes
                // only this statement if a constraint fails.
                return "UPDATE OR ABORT `light_loggroup_dict` SET `id` = ?,`url` = ?,`type` = ?,`create_time` = ?,`others` = ? WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, LightLogGroupDict value) {
                stmt.bindLong(1, value.id);
                if (value.url == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.url);
                }
                if (value.type == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.type);
                }
                if (value.createTime == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.createTime);
                }
                if (value.others == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.others);
                }
                // Parameter 6 is the WHERE id: an item with id 7 rewrites only the row whose id is
                // 7, and nothing changes if that row does not exist.
                stmt.bindLong(6, value.id);
            }
        };
        // Deletes by id; when no row matches, nothing is deleted and the call reports 0.
        this.__preparedStmtOfDeleteItems = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                String _query = "Delete FROM light_loggroup_dict WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                String _query = "Delete FROM light_loggroup_dict";
                return _query;
            }
        };
    }

    // Returns the rowid of the written row, as reported by the insert statement.
    public long insert(LightLogGroupDict item) {
        this.__db.beginTransaction();
        try {
            long _result = this.__insertionAdapterOfLightLogGroupDict.insertAndReturnId(item);
            // Marking the transaction successful before returning is what commits it; if the
            // insert throws, this step is skipped and endTransaction rolls back.
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    public long[] insertAll(List<LightLogGroupDict> items) {
        this.__db.beginTransaction();
        try {
            // One transaction covers the whole list, so a failure partway rolls back every row
            // already inserted. The returned ids follow the list's order.
            long[] _result = this.__insertionAdapterOfLightLogGroupDict.insertAndReturnIdsArray(items);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    // Returns how many rows the update changed: 0 when no row has item.id.
    public int update(LightLogGroupDict item) {
        int _total = 0;
        this.__db.beginTransaction();
        try {
            // Adding to a zero total leaves the count of rows changed for the single handled item.
            _total += this.__updateAdapterOfLightLogGroupDict.handle(item);
            this.__db.setTransactionSuccessful();
            int _result = _total;
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    // Returns the number of rows removed, which is 0 when no row has that id.
    public int deleteItems(int id) {
        int _result = 0;
        // Acquiring hands out the shared compiled statement, which has to be given back after use;
        // the finally block does that.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteItems.acquire();
        this.__db.beginTransaction();
        try {
            _stmt.bindLong(1, id);
            _result += _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            // The transaction ends before the statement is released, so the statement is returned
            // only after its work is committed or rolled back.
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteItems.release(_stmt);
        }

    }

    // Removes every row and returns how many were removed; an empty table gives 0.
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

    // Returns every row, from highest id to lowest; an empty table gives an empty list, not null.
    public List<LightLogGroupDict> getAll() {
        final String _sql = "SELECT * FROM light_loggroup_dict order by id desc";
        // Takes no bind arguments. The pooled query must be released after the cursor is closed,
        // which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.__db.query(_statement);
        try {
            // Column positions are looked up once before the loop; getColumnIndexOrThrow throws if
            // the result lacks one of these columns.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            final int _cursorIndexOfOthers = _cursor.getColumnIndexOrThrow("others");
            // Sized to the row count so the list does not grow while it fills.
            final List<LightLogGroupDict> _result = new ArrayList<LightLogGroupDict>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LightLogGroupDict _item;
                _item = new LightLogGroupDict();
                // Each column is copied straight into its field; a NULL text column comes back as
                // a null String.
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.url = _cursor.getString(_cursorIndexOfUrl);
                _item.type = _cursor.getString(_cursorIndexOfType);
                _item.createTime = _cursor.getString(_cursorIndexOfCreateTime);
                _item.others = _cursor.getString(_cursorIndexOfOthers);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns the row whose id matches, or null when there is none; only the first matching row is
    // read.
    public LightLogGroupDict getItem(int id) {
        final String _sql = "SELECT * FROM light_loggroup_dict WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = this.__db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            final int _cursorIndexOfOthers = _cursor.getColumnIndexOrThrow("others");
            final LightLogGroupDict _result;
            if (_cursor.moveToFirst()) {
                _result = new LightLogGroupDict();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.url = _cursor.getString(_cursorIndexOfUrl);
                _result.type = _cursor.getString(_cursorIndexOfType);
                _result.createTime = _cursor.getString(_cursorIndexOfCreateTime);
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

    public LightLogGroupDict getLastItem() {
        // Sorting by id descending with limit 1 picks the highest id, for example 9 out of ids 3,
        // 7 and 9.
        final String _sql = "SELECT * FROM light_loggroup_dict order by id desc limit 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.__db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            final int _cursorIndexOfOthers = _cursor.getColumnIndexOrThrow("others");
            final LightLogGroupDict _result;
            if (_cursor.moveToFirst()) {
                _result = new LightLogGroupDict();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.url = _cursor.getString(_cursorIndexOfUrl);
                _result.type = _cursor.getString(_cursorIndexOfType);
                _result.createTime = _cursor.getString(_cursorIndexOfCreateTime);
                _result.others = _cursor.getString(_cursorIndexOfOthers);
            } else {
                // On an empty table the cursor has no first row, so the caller gets null.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
