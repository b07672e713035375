/*
 * Stores and reads the rows of two SQLite tables through a DatabaseHelper: category entries, and
 * detail rows that each hold a title and content. Each method opens its own database handle, does
 * one insert, delete or query, and closes it before returning, so no connection is held between
 * calls. Category rows of type 1 also store the entry's detail id in a nullable column. Lookups by
 * row id return empty strings when no row matches, and clearAll empties both tables.
 */
package com.seltanex.docsach.dacnhantam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seltanex.docsach.dacnhantam.model.DataEntry;

import java.util.ArrayList;

public class ContentDao {
    private static final String TAG = "ContentDao";
    private DatabaseHelper helper;

    public ContentDao(Context context) {
        this.helper = new DatabaseHelper(context);
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails, for example on a null title,
     * since the name column is NOT NULL.
     */
    public long insertCategory(DataEntry entry) {
        SQLiteDatabase database = this.helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_CATEGORY_NAME, entry.getTitle());
        values.put(DatabaseHelper.COLUMN_CATEGORY_TYPE, entry.getType());
        // Only type 1 entries write detail_id; every other type leaves that column NULL, which
        // getAllCategories relies on when it reads the column back only for type 1.
        if (entry.getType() == 1) {
            values.put(DatabaseHelper.COLUMN_CATEGORY_CHILD_ID, entry.getDetailId());
        }

        long rowId = database.insert(DatabaseHelper.DATABASE_CATEGORY_TABLE, null, values);
        database.close();

        return rowId;
    }

    /**
     * Both columns are NOT NULL, so a null title or content gives -1.
     */
    public long insertDetail(String title, String content) {
        SQLiteDatabase database = this.helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_DETAIL_CONTENT, content);
        values.put(DatabaseHelper.COLUMN_DETAIL_TITLE, title);

        // The returned _id is the rowId that loadDetail and getDetailTitle later look up.
        long rowId = database.insert(DatabaseHelper.DATABASE_DETAIL_TABLE, null, values);
        database.close();

        return rowId;
    }

    /**
     * Deletes every row but keeps both tables; because _id is AUTOINCREMENT, ids issued after
     * clearing continue past the old ones instead of restarting at 1.
     */
    public void clearAll() {
        SQLiteDatabase database = this.helper.getWritableDatabase();

        database.execSQL("DELETE FROM category_table");
        database.execSQL("DELETE FROM detail_table");

        database.close();
    }

    public String[] loadDetail(long rowId) {
        // Stays as two empty strings when no row has this id, so callers never receive null from a
        // missing row.
        String[] detail = new String[]{"", ""};

        SQLiteDatabase database = this.helper.getReadableDatabase();

        // The projection order fixes the result layout: index 0 is content and index 1 is title.
        Cursor cursor = database.query(DatabaseHelper.DATABASE_DETAIL_TABLE, new String[]{DatabaseHelper.COLUMN_DETAIL_CONTENT, DatabaseHelper.COLUMN_DETAIL_TITLE}, "_id = ?", new String[]{String.valueOf(rowId)}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            detail[0] = cursor.getString(0);
            detail[1] = cursor.getString(1);
        }
        if (cursor != null) {
            cursor.close();
        }
        database.close();

        return detail;
    }

    /**
     * Returns an empty string when no detail row has this id.
     */
    public String getDetailTitle(long rowId) {
        String title = "";

        SQLiteDatabase database = this.helper.getReadableDatabase();

        Cursor cursor = database.query(DatabaseHelper.DATABASE_DETAIL_TABLE, new String[]{DatabaseHelper.COLUMN_DETAIL_TITLE}, "_id = ?", new String[]{String.valueOf(rowId)}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            title = cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        database.close();

        return title;
    }

    /**
     * Builds one DataEntry per category row; with no ORDER BY, the list follows whatever order
     * SQLite returns the rows in.
     */
    public ArrayList<DataEntry> getAllCategories() {
        SQLiteDatabase database = this.helper.getReadableDatabase();

        Cursor cursor = database.query(DatabaseHelper.DATABASE_CATEGORY_TABLE, new String[]{DatabaseHelper.COLUMN_CATEGORY_NAME, DatabaseHelper.COLUMN_CATEGORY_TYPE, DatabaseHelper.COLUMN_CATEGORY_CHILD_ID}, null, null, null, null, null);

        ArrayList<DataEntry> categories = new ArrayList<>();
        if (cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                String title = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_CATEGORY_NAME));
                int type = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_CATEGORY_TYPE));

                DataEntry entry;
                // Type 1 rows use the three-argument constructor with detail_id; any other type
                // uses the two-argument one and never reads that column.
                if (type == 1) {
                    long id = cursor.getLong(cursor.getColumnIndex(DatabaseHelper.COLUMN_CATEGORY_CHILD_ID));
                    entry = new DataEntry(title, type, id);
                } else {
                    entry = new DataEntry(title, type);
                }
                categories.add(entry);

                cursor.moveToNext();
            }
        }
        cursor.close();
        database.close();

        return categories;
    }
}
