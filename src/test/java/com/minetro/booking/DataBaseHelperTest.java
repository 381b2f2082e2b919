/*
 * Robolectric tests of the route-point table behind DataBaseHelper's shared instance. Rows are
 * inserted straight through SQLiteDatabase with the helper's column names and counted with a
 * select on points_table. The tests check the helper's deleteTable and that the table refuses a
 * row without a latitude.
 */
package com.minetro.booking;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The route-point table that keeps a ride's breadcrumbs.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

    private DataBaseHelper helper;

    @Before
    public void setUp() {
        helper = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pointsAreDeletedWithTheTable() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.insert(DataBaseHelper.TABLE, null, point("11.56", "104.92", 2));
        db.insert(DataBaseHelper.TABLE, null, point("11.55", "104.91", 1));
        assertEquals(2, count());

        // count() still selects from points_table afterwards, which would throw if the table were
        // left dropped, so the table must be usable again and empty.
        helper.deleteTable(DataBaseHelper.TABLE);
        assertEquals(0, count());
    }

    @Test
    public void aPointWithoutItsLatitudeIsRefused() {
        ContentValues missingLat = point("11.55", "104.91", 1);
        missingLat.remove(DataBaseHelper.LAT);
        // SQLiteDatabase.insert reports a failed insert as -1 instead of throwing, so the refusal
        // is read from the return value.
        assertEquals(-1, helper.getWritableDatabase().insert(DataBaseHelper.TABLE, null, missingLat));
        assertEquals(0, count());
    }

    private int count() {
        Cursor cursor = helper.getReadableDatabase().rawQuery("select * from points_table", null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static ContentValues point(String lat, String lng, double section) {
        ContentValues values = new ContentValues();
        values.put(DataBaseHelper.LAT, lat);
        values.put(DataBaseHelper.LONG, lng);
        values.put(DataBaseHelper.SECTION, section);
        return values;
    }
}
