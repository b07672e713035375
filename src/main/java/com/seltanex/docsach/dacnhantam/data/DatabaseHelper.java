/*
 * Defines the schema of the app_db SQLite database: a category table holding a title, an integer
 * type and an optional detail_id, and a detail table holding content and title. Both tables use an
 * autoincrement _id. On a version change, onUpgrade drops and recreates both tables, so every
 * stored row is discarded.
 */
package com.seltanex.docsach.dacnhantam.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // UNIQUE(_id) ON CONFLICT REPLACE makes an insert that reuses an existing _id replace that
        // row instead of failing; detail_id is the only nullable column.
        database.execSQL("CREATE TABLE " + DATABASE_CATEGORY_TABLE + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_CATEGORY_NAME + " TEXT NOT NULL, " + COLUMN_CATEGORY_TYPE + " INTEGER NOT NULL, " + COLUMN_CATEGORY_CHILD_ID + " INTEGER , UNIQUE ( _id ) ON CONFLICT REPLACE )");

        database.execSQL("CREATE TABLE " + DATABASE_DETAIL_TABLE + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_DETAIL_CONTENT + " TEXT NOT NULL, " + COLUMN_DETAIL_TITLE + " TEXT NOT NULL, UNIQUE ( _id ) ON CONFLICT REPLACE )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The literal names must stay equal to DATABASE_CATEGORY_TABLE and DATABASE_DETAIL_TABLE,
        // or the old tables survive and onCreate fails.
        database.execSQL("DROP TABLE IF EXISTS category_table");
        database.execSQL("DROP TABLE IF EXISTS detail_table");
        onCreate(database);
    }

    static final String DATABASE_DETAIL_TABLE = "detail_table";
    static final String DATABASE_CATEGORY_TABLE = "category_table";
    static final String DATABASE_NAME = "app_db";

    static final String COLUMN_DETAIL_TITLE = "title";
    static final String COLUMN_DETAIL_CONTENT = "content";

    static final String COLUMN_CATEGORY_NAME = "title";
    static final String COLUMN_CATEGORY_TYPE = "type";
    static final String COLUMN_CATEGORY_CHILD_ID = "detail_id";

    /**
     * Raising this number runs onUpgrade on existing installs, which wipes all category and detail
     * rows.
     */
    static final int DATABASE_VERSION = 2;
}
