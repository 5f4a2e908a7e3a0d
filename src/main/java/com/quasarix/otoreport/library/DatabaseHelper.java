package com.quasarix.otoreport.library;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/** The app's database: table user holds the signed-in member's row. */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;
    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, "otoreport.db", null, 1);
        this.context = context;
    }

    /** One helper for the application. */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (idmem TEXT, pengirim TEXT, kunci TEXT, level TEXT, saldo TEXT,"
                + " komisi TEXT, poin TEXT, nama TEXT, flashnews TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The member's row, column to value; empty where no member is signed in. */
    public HashMap getUserDetails() {
        HashMap<String, String> row = new HashMap<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM user LIMIT 1", null)) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
            }
        }
        return row;
    }

    /** Runs UPDATE table SET setClause WHERE where; the callers quote each value. */
    public void updateTable(String table, String setClause, String where) {
        getWritableDatabase().execSQL("UPDATE " + table + " SET " + setClause + " WHERE " + where);
    }
}
