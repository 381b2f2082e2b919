/*
 * Keeps a local SQLite database with one table of points, each row holding text latitude and
 * longitude, an optional missed flag and a section value. Callers share one helper through
 * getInstance. Android calls onCreate when the file is first opened and onUpgrade when
 * DATABASE_VERSION rises, and deleteTable empties a table's rows.
 */
package com.minetro.booking;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "MineTro.db";
    public static final String TABLE = "points_table";

    public static final String ID = "point_id";
    public static final String LAT = "lat";
    public static final String LONG = "long";
    public static final String IS_MISSED = "is_missed";
    public static final String SECTION = "section";
    //    My Data Base Instance
    public static DataBaseHelper dbHandler;

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Create instance once for whole application
     *
     * @param context
     */

    public static DataBaseHelper getInstance(Context context) {
        // To make Singleton instance of the class
        if (dbHandler == null) {
            // Only the first caller's context is kept; contexts passed on later calls are ignored.
            dbHandler = new DataBaseHelper(context);
        }
        return dbHandler;
    }

    /**
     * Create table
     *
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_CHAT_TABLE = "CREATE TABLE " + TABLE + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + LAT + " TEXT NOT NULL,"
                + LONG + " TEXT NOT NULL,"
                + IS_MISSED + " TEXT,"
                + SECTION + " DOUBLE NOT NULL"
                + ")";
        db.execSQL(CREATE_CHAT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION therefore discards every stored point before the table is
        // rebuilt.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }


    /**
     * Delete stored data in Particular Table
     *
     * @param tableName
     */

    public void deleteTable(String tableName) {
        // The name is joined straight into the SQL, so it must be an existing table such as TABLE;
        // rows are removed but the table itself stays.
        this.getWritableDatabase().execSQL("delete from " + tableName);
        this.getWritableDatabase().close();
    }


}
