/*
 * Wraps one SQLite database file for the icon data. The open helper creates and versions the
 * schema. Small select, find, insert and delete helpers run against whatever table name the caller
 * passes. DBManager builds ContentValues, calls these methods and closes the connection itself,
 * except after delete, which closes it here.
 */
package com.tellaza.quicktouch.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tellaza.quicktouch.model.NewIconsInfo;

/**
 * 图标数据库的助手类
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes the framework call onUpgrade on existing installs, and that
     * discards every new_icon_table row.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "quick_db";

    // 表1
    public static final String TABLE_ICON = "icon_table";
    public static final String FIELD_id = "_id";
    public static final String FIELD_ICONNAME1 = "iconname1";
    public static final String FIELD_ICONNAME2 = "iconname2";
    public static final String FIELD_TYPE = "type";

    // 表2
    public static final String TABLE_NEW_ICON = "new_icon_table";
    public static final String FIELD_ICONID = "iconid";
    public static final String FIELD_ICONNAME = "iconname";
    public static final String FIELD_ICONPATH = "iconpath";
    public static final String FIELD_ICONURL = "iconurl";
    public static final String FIELD_ICONTYPE = "icontype";

    // 表3
    public static final String TABLE_GESTURE = "gesture_table";


    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here (_id, iconid, iconname, iconpath, iconurl, icontype) is what find
        // and DBManager read by position, so reordering these columns breaks both.
        String sql = "CREATE TABLE " + TABLE_NEW_ICON + " (" + FIELD_id + " INTEGER primary key " +
                "autoincrement, " + " " + FIELD_ICONID + " INTEGER, " + " " + FIELD_ICONNAME + " text, " + " " + FIELD_ICONPATH + " text, " +
                " " + FIELD_ICONURL + " text, " + " " + FIELD_ICONTYPE + " INTEGER)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table and rebuilds it, so stored new-icon rows are lost whatever
        // oldVersion is.
        String sql = "DROP TABLE IF EXISTS " + TABLE_NEW_ICON;
        db.execSQL(sql);
        // 创建
        onCreate(db);
    }


    /**
     * 查询
     *
     * @param tablename
     * @return
     */
    public Cursor select(String tablename) {
        SQLiteDatabase db = getReadableDatabase();
        // Returns every row with all columns in table order; the cursor comes back open and the
        // caller must close it.
        Cursor cursor = db.query(tablename, null, null, null, null, null, null);
        return cursor;
    }

    /**
     * 根据iconid查询
     */
    public NewIconsInfo find(String tablename, long iconid) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(tablename, null, DBHelper.FIELD_ICONID + "=?", new String[]{String
                .valueOf(iconid)}, null, null, null);
        try {
            // Only the first matching row is used, and indexes 0 to 5 follow the column order set
            // in onCreate.
            if (cursor.moveToNext()) {
                return new NewIconsInfo(cursor.getInt(0), cursor.getLong(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getInt(5));
            }
            return null;
        } finally {
            // The finally closes the cursor on both the found and the not-found path; the database
            // itself stays open.
            cursor.close();
        }
    }

    /**
     * 插入
     *
     * @param cv
     * @return
     */
    public long insert(ContentValues cv, String tablename) {
        SQLiteDatabase db = getWritableDatabase();
        // Yields the new row id, or -1 if SQLite reports an error; the connection is left open for
        // the caller to close.
        long row = db.insert(tablename, null, cv);
        return row;
    }

    /**
     * 删除
     */
    public void delete(int id, String tablename) {
        SQLiteDatabase db = getWritableDatabase();
        // Rows are matched on the autoincrement _id, not on iconid.
        String whereClause = DBHelper.FIELD_id + " = ?";
        String[] whereArgs = {Integer.toString(id)};
        db.delete(tablename, whereClause, whereArgs);
        // After this close, the next getWritableDatabase or getReadableDatabase call reopens the
        // database.
        db.close();
    }
}
