/*
 * Builds and reads a local SQLite database of stations and trains. On the first open, onCreate
 * creates both tables and fills them from two tab-separated asset files, skipping blank lines and
 * lines starting with "#"; later opens reuse the stored tables. Callers run createDatabase, then
 * openDatabase to set the shared handle that the query methods use, and closeDatabase when they
 * are done.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's station and train database, built on first use from the assets stations.tsv and
 * trains.tsv. The train cursors' column 4 reads "TRAIN NAME - NUMBER".
 */
public class StationDatabase extends SQLiteOpenHelper {
    private final Context context;
    /**
     * Set only by openDatabase; getAllRows, getStations and getStation read through it, so it must
     * be open when they are called.
     */
    private SQLiteDatabase database;

    public StationDatabase(Context context) {
        super(context, "stations.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE stations (_id INTEGER PRIMARY KEY, code TEXT, name TEXT, latitude TEXT, longitude TEXT)");
        db.execSQL("CREATE TABLE trains (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, type TEXT, label TEXT)");
        // Each line needs at least four fields, else indexing throws; the helper runs onCreate in
        // a transaction, so a failure leaves no tables and the next open tries again.
        for (String[] station : readAsset("stations.tsv")) {
            ContentValues row = new ContentValues();
            row.put("code", station[0]);
            row.put("name", station[1]);
            row.put("latitude", station[2]);
            row.put("longitude", station[3]);
            db.insert("stations", null, row);
        }
        for (String[] train : readAsset("trains.tsv")) {
            ContentValues row = new ContentValues();
            row.put("number", train[0]);
            row.put("name", train[1]);
            row.put("type", train[2]);
            // The label is name, dash, number: name RAJDHANI EXP with number 12301 gives "RAJDHANI
            // EXP - 12301". After _id, number, name and type it is column 4.
            row.put("label", train[1] + " - " + train[0]);
            db.insert("trains", null, row);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private ArrayList<String[]> readAsset(String name) {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        // The bytes are decoded as UTF-8 whatever the platform default is.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(name), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // split with no limit drops trailing empty fields, so a line ending in tabs yields
                // fewer columns.
                if (!line.isEmpty() && !line.startsWith("#")) {
                    rows.add(line.split("\t"));
                }
            }
        } catch (IOException e) {
            // A missing or unreadable asset becomes an unchecked exception, which escapes onCreate
            // and leaves the database uncreated.
            throw new IllegalStateException("Missing asset " + name, e);
        }
        return rows;
    }

    /** Builds the database from the assets when it doesn't exist yet. */
    public void createDatabase() {
        // Opening for writing is what triggers onCreate on first use; the returned handle is
        // dropped, since openDatabase fetches its own.
        getWritableDatabase();
    }

    public void openDatabase() {
        database = getReadableDatabase();
    }

    public void closeDatabase() {
        // After this, database refers to a closed connection until openDatabase runs again.
        close();
    }

    /** Every train, on its first row; column 4 is "TRAIN NAME - NUMBER". */
    public Cursor getAllRows() {
        // The cursor is left on its first row, so callers read that row before moving on; on an
        // empty table moveToFirst returns false, and nothing checks it. Callers must close the
        // cursor.
        Cursor cursor = database.rawQuery("SELECT * FROM trains ORDER BY _id", null);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * fetchAll, queryStations and getAllStations each return this same trains cursor.
     */
    public Cursor fetchAll() {
        return getAllRows();
    }

    public Cursor queryStations() {
        return getAllRows();
    }

    public Cursor getAllStations() {
        return getAllRows();
    }

    /** Every station as a map of name, code, latitude and longitude. */
    public ArrayList<HashMap<String, String>> getStations() {
        ArrayList<HashMap<String, String>> stations = new ArrayList<HashMap<String, String>>();
        Cursor cursor = database.rawQuery("SELECT name, code, latitude, longitude FROM stations ORDER BY _id", null);
        while (cursor.moveToNext()) {
            HashMap<String, String> station = new HashMap<String, String>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // Keys are the selected column names, so each map holds name, code, latitude and
                // longitude as strings.
                station.put(cursor.getColumnName(i), cursor.getString(i));
            }
            stations.add(station);
        }
        cursor.close();
        return stations;
    }

    /** The station's code and name; an unknown code stands for its own name. */
    public ArrayList<String> getStation(String code) {
        ArrayList<String> station = new ArrayList<String>();
        station.add(code);
        Cursor cursor = database.rawQuery("SELECT name FROM stations WHERE code = ?", new String[]{code});
        // Gives code then name; an unknown code "XYZ" gives "XYZ" twice. If several rows share a
        // code, only one name is taken.
        station.add(cursor.moveToFirst() ? cursor.getString(0) : code);
        cursor.close();
        return station;
    }
}
