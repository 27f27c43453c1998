/*
 * Creates the SQLite file "link.db" with two plain tables whose columns have no key or uniqueness
 * constraint, so nothing at this level stops the same id being stored twice. A schema change means
 * raising DB_VERSION; the next open then runs onUpgrade.
 */
package com.jalmevio.tt.link.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database "link.db" that DBManager uses: table user (uID, uName, uIcon) for chat
 * partners and table groups (id, name, icon) for group chats.
 */
public class MySqliteHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "link.db";
    private static final int DB_VERSION = 1;

    public MySqliteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS user (uID INTEGER, uName TEXT, uIcon TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS groups (id INTEGER, name TEXT, icon TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading keeps no rows: both tables are dropped and recreated empty by calling
        // onCreate, so any cached users and groups are lost on a version bump.
        db.execSQL("DROP TABLE IF EXISTS user");
        db.execSQL("DROP TABLE IF EXISTS groups");
        onCreate(db);
    }
}
