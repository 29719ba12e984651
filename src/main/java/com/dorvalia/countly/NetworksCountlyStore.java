/*
 * Keeps queued Countly events in the SQLite database Networks, in a table named countly_v1_ plus
 * the app key. The constructors open the database and create that table at once. insert adds a
 * row, select returns the oldest rows while collapsing consecutive type 1 rows of the same
 * session, and delete removes rows by a comma-separated id list.
 */
package com.dorvalia.countly;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Countly服务，用来持久化数据的SQlite 管理类
 */
public class NetworksCountlyStore extends SQLiteOpenHelper {
	
	private static final String TAG = "NetworksCountlyStore";

	// 数据库名称
	private static final String DATABASE_NAME = "Networks";

	// 定义了表名
	private String TABLE_NAME = "countly_v1_";

	// 数据库版本
	private static final int DATABASE_VERSION = 2;

	/**
	 * Without an appKey the table is the bare countly_v1_ name.
	 */
	public NetworksCountlyStore(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		SQLiteDatabase db = this.getWritableDatabase();
		// SQLiteOpenHelper calls onCreate only for a new database file, so it is called here to
		// create this key's table; IF NOT EXISTS makes repeats harmless.
		onCreate(db);
	}
	
	public NetworksCountlyStore(Context context,String appKey) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// The suffix is added before getWritableDatabase because onCreate or onUpgrade may run
		// inside that call and need the final name.
		TABLE_NAME += appKey;
		SQLiteDatabase db = this.getWritableDatabase();
		onCreate(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		// Column order fixes the cursor indices used in select: 0 id, 1 event, 2 count, 3 time, 4
		// type, 5 session, 6 countly_type.
		sql.append("CREATE TABLE IF NOT EXISTS ")
				.append(TABLE_NAME)
				.append("( id INTEGER primary key autoincrement, ")
				.append(" event VARCHAR(2000) NOT NULL, count INTEGER, time INTEGER, type INTEGER, session VARCHAR(200), countly_type INTEGER)");

		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only this instance's table is dropped on upgrade; its queued rows are lost.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
	
	public long insert(StoreEntity eve){
		NetworksCountly.DebugLog(TAG, eve.getEvent());
		SQLiteDatabase db = this.getWritableDatabase();
		return db.insert(TABLE_NAME, null, eve.getContentValues());
	}
	
	public List<StoreEntity> select(Integer count){
		if(count == null){
			count = 10;
		}
		
		SQLiteDatabase db = this.getReadableDatabase();
		// Oldest rows first, limited to count.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "id ASC", String.valueOf(count));
		List<StoreEntity> list = new ArrayList<>();
		
		String previousMergeSession = "";
		
		StoreEntity s;
		if(cursor.moveToFirst()){
			for (int i = 0; i < cursor.getCount(); i++) {
				s = new StoreEntity();
				s.setId(cursor.getLong(0));
				s.setEvent(cursor.getString(1));
				s.setCount(cursor.getInt(2));
				s.setTime(cursor.getLong(3));
				s.setCountlyType(cursor.getInt(6));
				
				String session = cursor.getString(5);// 本次Session
				// For a type 1 row, the session of row id+1 is looked up. If it matches, this row
				// is deleted and not returned; otherwise it is returned. For example, rows 5 and 6
				// of session a give a deleted row 5. If row id+1 is absent, the comparison is
				// against the empty string.
				if (1 == cursor.getInt(4)) {
					previousMergeSession = "";
					Cursor nCursor = db.query(TABLE_NAME, new String[]{"session"}, "id=? ", new String[]{(s.getId().longValue()+1)+""}, null, null, null, null);
					while (nCursor.moveToNext()) {
						// 下一条记录的SESSION信息
						previousMergeSession = nCursor.getString(0);
					}
					// 判断本次SESSION，与下一条SESSION，是否一致。不一致，需要提交，一致则删除本条。
					if (!session.equals(previousMergeSession)) {
						list.add(s);
					} else {
						delete(s.getId() + "");
					}
					nCursor.close();
				} else {
					list.add(s);
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * whereIn is concatenated directly into an IN clause; a null or empty value deletes nothing
	 * and returns 0.
	 */
	public int delete(String whereIn) {
		if (whereIn == null || whereIn.length() == 0)
			return 0;
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete(TABLE_NAME, "id IN (" + whereIn + ")", null);
	}
}
