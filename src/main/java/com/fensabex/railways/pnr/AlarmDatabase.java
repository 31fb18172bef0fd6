/*
 * Keeps station alarms in a SQLite table, one row per alarm with five text columns: id, station
 * name, radius, latitude and longitude. saveAlarm inserts a row, deleteAlarm removes rows by id,
 * and getAlarms reads every row back as a list of five strings in column order. Each method opens
 * the database itself and closes it before returning on its normal path.
 */
package com.fensabex.railways.pnr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.json.JSONException;

@SuppressWarnings({"unused", "TryFinallyCanBeTryWithResources"})
public class AlarmDatabase extends SQLiteOpenHelper {

    public AlarmDatabase(Context context) {
        // Database file "AlarmDB" at version 1. Raising the version runs onUpgrade, which drops
        // the table and so discards every stored alarm.
        super(context, "AlarmDB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is text, so radius and coordinates are stored as strings. With no key or
        // unique constraint, a repeated id gives a second row.
        db.execSQL("create table IF NOT EXISTS alarm_records (uuid text, station_name text, "
                + "radius text, station_lat text, station_long text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS alarm_records");
        onCreate(db);
    }

    public boolean saveAlarm(String requestId, String stationName, String radiusKms, String stationLatitude, String stationLongitude) throws JSONException {
        boolean res;
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("uuid", requestId);
            values.put("station_name", stationName);
            values.put("radius", radiusKms);
            values.put("station_lat", stationLatitude);
            values.put("station_long", stationLongitude);

            db.insert("alarm_records", null, values);
            db.close();

            // The result is true whenever no exception escapes the block above. On an exception
            // the message is printed and false is returned.
            res = true;
        } catch (Exception e) {
            System.out.println("Exception::: " + e.getMessage());
            res = false;
        }

        return res;
    }

    public boolean deleteAlarm(String requestId) {
        // The database is opened outside the try, so an error while opening propagates to the
        // caller instead of returning false.
        SQLiteDatabase db = getWritableDatabase();

        boolean res;
        try {
            // Removes every row with this uuid. Matching nothing still counts as success.
            db.delete("alarm_records", "uuid = ?", new String[]{requestId});
            db.close();

            res = true;
        } catch (Exception e) {
            res = false;
        }
        return res;
    }

    public ArrayList<ArrayList<String>> getAlarms() {
        ArrayList<ArrayList<String>> alarms = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("select * from alarm_records", null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            ArrayList<String> alarm = new ArrayList<>();
            alarm.add(cursor.getString(cursor.getColumnIndex("uuid")));
            alarm.add(cursor.getString(cursor.getColumnIndex("station_name")));
            alarm.add(cursor.getString(cursor.getColumnIndex("radius")));
            alarm.add(cursor.getString(cursor.getColumnIndex("station_lat")));
            alarm.add(cursor.getString(cursor.getColumnIndex("station_long")));

            alarms.add(alarm);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return alarms;
    }

}
