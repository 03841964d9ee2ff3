/*
 * Gives the app typed operations over the two icon tables. Arguments are turned into ContentValues
 * for DBHelper, and cursors are turned back into IconsInfo or NewIconsInfo objects. Each insert
 * and each query that gets a cursor ends by closing the helper's shared connection, so the next
 * call opens it afresh. addNewIcons first looks up the iconid through DBHelper.find and inserts
 * only when nothing matches.
 */
package com.tellaza.quicktouch.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.tellaza.quicktouch.model.IconsInfo;
import com.tellaza.quicktouch.model.NewIconsInfo;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
    /**
     * The SQLiteDatabase this helper hands out is cached and shared, so closing it in one method
     * affects every later call until it is reopened.
     */
    private DBHelper dbHelper;

    public DBManager(Context context) {
        this.dbHelper = new DBHelper(context);
    }

    /**
     * 插入一条icon数据
     *
     * @return
     */
    public long addIcons(String iconname1, String iconname2, int type) {
        ContentValues cv = new ContentValues();
        //将要插入的数据装载到ContentValues中
        cv.put(DBHelper.FIELD_ICONNAME1, iconname1);
        cv.put(DBHelper.FIELD_ICONNAME2, iconname2);
        cv.put(DBHelper.FIELD_TYPE, type);

        // The id is captured before the close below, so the caller still gets the row id, or -1 on
        // failure.
        long id = dbHelper.insert(cv, DBHelper.TABLE_ICON);

        //关闭数据库
        dbHelper.getWritableDatabase().close();
        return id;
    }

    /**
     * 插入一条新icon数据，已存在相同iconid时返回0
     *
     * @param iconid
     * @return
     */
    public long addNewIcons(long iconid, String iconname, String iconpath, String iconurl, int icontype) {
        // Duplicate check by iconid: if iconid 42 is already stored, find returns that row and the
        // method returns 0 without writing. A fresh autoincrement insert yields an id of at least
        // 1, so 0 never collides with a real row id.
        NewIconsInfo newIconsInfo = dbHelper.find(DBHelper.TABLE_NEW_ICON, iconid);
        if (newIconsInfo != null)
            return 0;

        ContentValues cv = new ContentValues();
        //将要插入的数据装载到ContentValues中
        cv.put(DBHelper.FIELD_ICONID, iconid);
        cv.put(DBHelper.FIELD_ICONNAME, iconname);
        cv.put(DBHelper.FIELD_ICONPATH, iconpath);
        cv.put(DBHelper.FIELD_ICONURL, iconurl);
        cv.put(DBHelper.FIELD_ICONTYPE, icontype);

        long id = dbHelper.insert(cv, DBHelper.TABLE_NEW_ICON);

        //关闭数据库
        dbHelper.getWritableDatabase().close();
        return id;
    }


    /**
     * 查询所有Icons
     *
     * @return
     */
    public List<IconsInfo> queryIcons() {
        List<IconsInfo> iconsInfoList = null;
        // Cursor positions 0 to 3 are read as _id, iconname1, iconname2 and type, so icon_table
        // must keep that column order.
        Cursor cursor = dbHelper.select(DBHelper.TABLE_ICON);
        // A table with no rows gives an empty list; null is returned only when no cursor comes
        // back.
        if (cursor != null) {
            iconsInfoList = new ArrayList<IconsInfo>();

            while (cursor.moveToNext()) {
                IconsInfo iconsInfo = new IconsInfo();
                iconsInfo.setId(cursor.getInt(0));
                iconsInfo.setIconname1(cursor.getString(1));
                iconsInfo.setIconname2(cursor.getString(2));
                iconsInfo.setType(cursor.getInt(3));

                //把查到的数据添加到list集合
                iconsInfoList.add(iconsInfo);
            }

            //关闭
            cursor.close();
            // Closes the helper's cached connection after the cursor, so the next call reopens the
            // database.
            dbHelper.getReadableDatabase().close();
        }
        return iconsInfoList;
    }

    /**
     * 查询所有NewIcons
     *
     * @return
     */
    public List<NewIconsInfo> queryNewIcons() {
        List<NewIconsInfo> newIconsInfoList = null;
        Cursor cursor = dbHelper.select(DBHelper.TABLE_NEW_ICON);
        if (cursor != null) {
            newIconsInfoList = new ArrayList<NewIconsInfo>();

            while (cursor.moveToNext()) {
                // Positions 0 to 5 match the column order created in DBHelper.onCreate.
                NewIconsInfo iconsInfo = new NewIconsInfo();
                iconsInfo.setId(cursor.getInt(0));
                iconsInfo.setIconid(cursor.getLong(1));
                iconsInfo.setIconname(cursor.getString(2));
                iconsInfo.setIconpath(cursor.getString(3));
                iconsInfo.setIconurl(cursor.getString(4));
                iconsInfo.setIcontype(cursor.getInt(5));

                //把查到的数据添加到list集合
                newIconsInfoList.add(iconsInfo);
            }

            //关闭
            cursor.close();
            dbHelper.getReadableDatabase().close();
        }
        return newIconsInfoList;
    }

    /**
     * 删除NewIcon
     *
     * @param id
     */
    public void delNewIcon(int id) {
        // Deletes by the row's _id; DBHelper.delete closes the connection afterwards.
        dbHelper.delete(id, DBHelper.TABLE_NEW_ICON);
    }

    /**
     * 删除Icon
     *
     * @param id
     */
    public void delIcon(int id) {
        dbHelper.delete(id, DBHelper.TABLE_ICON);
    }

    /**
     * The id is compared with the iconid column, not _id, and null comes back when nothing
     * matches.
     */
    public NewIconsInfo queryIconById(int id) {
        return dbHelper.find(DBHelper.TABLE_NEW_ICON, id);
    }
}
