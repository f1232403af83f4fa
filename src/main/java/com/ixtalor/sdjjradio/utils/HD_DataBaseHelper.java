/*
 * Wraps the local SQLite table of the user's uploaded works in the hd_works database. Callers must
 * call open() before any query or write, because only open() sets the db field these methods use.
 * Rows are added with insert(), and their upload status is changed by workId. Rows are removed by
 * _id, and getActivityCount() lists one row per activity.
 */
package com.ixtalor.sdjjradio.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//用户本地作品（拍客上传）表 hd
public class HD_DataBaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "hd_works.db";
	private static final String TABLE = "hd";
	private SQLiteDatabase db;

	public HD_DataBaseHelper(Context context) {
		// Schema version 1; onUpgrade is empty, so raising this number leaves an existing table as
		// it is.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The "class" column stores insert()'s kind argument. The activity name, image and time
		// columns are not filled by insert().
		db.execSQL("create table " + TABLE + " (_id integer primary key autoincrement, uuid text, description text, releaseTime text, activityId text, filePath text, phonenumber text, class integer, workId text, hdStatus text, localPath text, smallImage blob, activityName text, activityImg text, activityBeginTime text, activityEndTime text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public HD_DataBaseHelper open() {
		// Stores the writable handle that every later method relies on.
		db = getWritableDatabase();
		return this;
	}

	public Cursor getAll() {
		return db.query(TABLE, null, null, null, null, null, null);
	}

	//每个活动一行
	public Cursor getActivityCount() {
		// SQLite picks the non-grouped columns from one row of each group, so activity details
		// come from any one work of that activity.
		return db.rawQuery("select activityId, activityName, activityImg, activityBeginTime, activityEndTime from " + TABLE + " group by activityId", null);
	}

	public long insert(String uuid, String description, String releaseTime, String activityId, String filePath, String phonenumber, int kind, String workId, String hdStatus, String localPath, byte[] smallImage) {
		ContentValues values = new ContentValues();
		values.put("uuid", uuid);
		values.put("description", description);
		values.put("releaseTime", releaseTime);
		values.put("activityId", activityId);
		values.put("filePath", filePath);
		values.put("phonenumber", phonenumber);
		values.put("class", kind);
		values.put("workId", workId);
		values.put("hdStatus", hdStatus);
		values.put("localPath", localPath);
		values.put("smallImage", smallImage);
		// Returns the new row id, or -1 if the insert fails.
		return db.insert(TABLE, null, values);
	}

	public void update(String workId, String hdStatus) {
		ContentValues values = new ContentValues();
		values.put("hdStatus", hdStatus);
		// Changes the status of every row with that workId.
		db.update(TABLE, values, "workId = ?", new String[] { workId });
	}

	public void delete(long id) {
		db.delete(TABLE, "_id = ?", new String[] { String.valueOf(id) });
	}

	public void updateTable(String sql, Object[] args) {
		// A null args array runs the statement with no bound values.
		if (args == null) db.execSQL(sql);
		else db.execSQL(sql, args);
	}
}
