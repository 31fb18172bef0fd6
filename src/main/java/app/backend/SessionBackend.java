package app.backend;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.Settings;

import app.session.SessionStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One session of a user on a device. Its bundles are kept in a SQLite database on the device, one
 * row per bundle with the session, user and device it belongs to; single values are kept per user,
 * device and sub-device in a preferences file.
 */
public class SessionBackend {

    private static final String DATABASE = "sessions.db";
    private static final String VALUES = "session_values";
    private static SessionBackend instance;

    private final Context context;
    private final SQLiteOpenHelper helper;
    private final SharedPreferences values;
    private final SessionStore store;
    /**
     * A new random id per instance, so handleBundle only finds rows this instance wrote. Rows from
     * earlier instances stay visible to query, count and remove.
     */
    private final String sessionId = UUID.randomUUID().toString();
    private final long timestamp = System.currentTimeMillis();
    private final String subDeviceId;
    private String userId, deviceId, source;

    /**
     * Null ids are stored as "", so a null id and an empty id name the same user, device or
     * sub-device in rows and value keys.
     */
    private SessionBackend(Context context, String userId, String deviceId, String subDeviceId) {
        this.context = context.getApplicationContext();
        this.userId = text(userId);
        this.deviceId = text(deviceId);
        this.subDeviceId = text(subDeviceId);
        this.source = this.context.getPackageName();
        // Version 1 with an empty onUpgrade: raising the version keeps the existing bundles table
        // as it is.
        helper = new SQLiteOpenHelper(this.context, DATABASE, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE bundles (_id INTEGER PRIMARY KEY, session TEXT, user TEXT, device TEXT, data BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        values = this.context.getSharedPreferences(VALUES, Context.MODE_PRIVATE);
        // Built last, after every field is set, because SessionStore receives this backend while
        // the constructor is still running.
        store = new SessionStore(this);
    }

    /** The device's own session: no user yet, the device's id, no sub-device. */
    public static synchronized SessionBackend getInstance(Context context) {
        // Built once per process; later calls ignore their context. Without an ANDROID_ID the
        // device id becomes "".
        if (instance == null) {
            instance = create(context, "", Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID), "", null);
        }
        return instance;
    }

    /** A new session for these ids; the extras, when given, are saved as its bundle. */
    public static SessionBackend create(Context context, String userId, String deviceId, String subDeviceId,
            Bundle extras) {
        SessionBackend backend = new SessionBackend(context, userId, deviceId, subDeviceId);
        // The session is new and has no row yet, so this save always inserts.
        if (extras != null) {
            backend.handleBundle(extras, false);
        }
        return backend;
    }

    public SessionStore getStore() {
        return store;
    }

    /** When this session started, in milliseconds. */
    public long getTimestamp() {
        return timestamp;
    }

    /** Every bundle of the user on the device, from every session, oldest first. */
    public List<Bundle> query(String userId, String deviceId) {
        List<Bundle> bundles = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT data FROM bundles WHERE user = ? AND device = ? ORDER BY _id",
                new String[]{text(userId), text(deviceId)});
        while (cursor.moveToNext()) {
            bundles.add(unmarshall(cursor.getBlob(0)));
        }
        cursor.close();
        return bundles;
    }

    /**
     * The values put for the user on the device, by sub-device id: every sub-device's, or with
     * ownSubDeviceOnly true only this session's sub-device's.
     */
    public Map<String, Object> fetchValues(String userId, String deviceId, boolean ownSubDeviceOnly) {
        // The prefix is "user/device/". For example, a key "u1/d1/s2" with prefix "u1/d1/" yields
        // sub-device "s2". A session with no sub-device matches the key "u1/d1/".
        String prefix = key(userId, deviceId, "");
        Map<String, Object> found = new HashMap<>();
        for (Map.Entry<String, ?> entry : values.getAll().entrySet()) {
            String sub = entry.getKey().startsWith(prefix) ? entry.getKey().substring(prefix.length()) : null;
            if (sub != null && (!ownSubDeviceOnly || sub.equals(subDeviceId))) {
                found.put(sub, entry.getValue());
            }
        }
        return found;
    }

    /** The session now belongs to this user and device, and the activity is its source. */
    public void register(Activity activity, String userId, String deviceId) {
        // Existing rows keep their old user and device. A later load will not find them, and a
        // later save inserts a new row under the new ids.
        this.userId = text(userId);
        this.deviceId = text(deviceId);
        source = activity.getComponentName().getClassName();
    }

    /**
     * Loading returns the bundle saved for this session's user and device, or data when none is
     * saved; saving makes data that bundle and returns it.
     */
    public Bundle handleBundle(Bundle data, boolean load) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] where = {sessionId, userId, deviceId};
        // Only the oldest row of this session for the current user and device is read or
        // rewritten. Further rows added with add() are left alone.
        Cursor cursor = db.rawQuery("SELECT _id, data FROM bundles WHERE session = ? AND user = ? AND device = ? ORDER BY _id LIMIT 1", where);
        Long id = cursor.moveToFirst() ? cursor.getLong(0) : null;
        Bundle saved = id == null ? null : unmarshall(cursor.getBlob(1));
        cursor.close();
        if (load) {
            // Loading never writes to the database.
            return saved == null ? data : saved;
        }
        if (id == null) {
            put(userId, deviceId, data);
        } else {
            ContentValues row = new ContentValues();
            row.put("data", marshall(data));
            db.update("bundles", row, "_id = ?", new String[]{String.valueOf(id)});
        }
        return data;
    }

    /** Forgets everything of the user: bundles and values. */
    public void remove(String userId) {
        // Bundles go from every session and device of the user. Values go by key prefix below.
        helper.getWritableDatabase().delete("bundles", "user = ?", new String[]{text(userId)});
        SharedPreferences.Editor editor = values.edit();
        for (String key : values.getAll().keySet()) {
            // The trailing "/" keeps user "u1" from also removing keys of "u10", such as
            // "u10/d/s".
            if (key.startsWith(text(userId) + "/")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /** Adds a bundle for the user on the device to this session. */
    public void put(String userId, String deviceId, Bundle data) {
        ContentValues row = new ContentValues();
        row.put("session", sessionId);
        row.put("user", text(userId));
        row.put("device", text(deviceId));
        row.put("data", marshall(data));
        helper.getWritableDatabase().insert("bundles", null, row);
    }

    /** Sets the value of the user on the device for this session's sub-device. */
    public void putValue(String userId, String deviceId, Object data) {
        // One key per user, device and sub-device, so a new value replaces the old one whatever
        // its type.
        String key = key(userId, deviceId, subDeviceId);
        SharedPreferences.Editor editor = values.edit();
        if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else {
            // Any other type, including Double, is stored as its String.valueOf text. Null is
            // stored as "null".
            editor.putString(key, String.valueOf(data));
        }
        editor.apply();
    }

    public String getSessionId() {
        return sessionId;
    }

    /** Deletes every bundle of the session. */
    public void delete(String sessionId) {
        helper.getWritableDatabase().delete("bundles", "session = ?", new String[]{sessionId});
    }

    /** Puts data under key in every bundle of the session. */
    public void update(String sessionId, String key, Bundle data) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT _id, data FROM bundles WHERE session = ?", new String[]{sessionId});
        while (cursor.moveToNext()) {
            Bundle bundle = unmarshall(cursor.getBlob(1));
            // putBundle replaces any value already under key in that row.
            bundle.putBundle(key, data);
            ContentValues row = new ContentValues();
            row.put("data", marshall(bundle));
            db.update("bundles", row, "_id = ?", new String[]{String.valueOf(cursor.getLong(0))});
        }
        cursor.close();
    }

    /** How many bundles the user has, over every session and device. */
    public int count(String userId) {
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM bundles WHERE user = ?",
                new String[]{text(userId)});
        // COUNT(*) always returns exactly one row, so moveToFirst succeeds even with no bundles.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /** The activity that registered the session, or the app's package. */
    public String getSource() {
        return source;
    }

    /** Adds a bundle for this session's user and device. */
    public void add(Bundle data) {
        put(userId, deviceId, data);
    }

    /** The directory of the values file. */
    public String getStorageDir() {
        // The platform keeps the files of getSharedPreferences in shared_prefs under the app's
        // data directory.
        return new File(context.getApplicationInfo().dataDir, "shared_prefs").getPath();
    }

    /** The values file, in getStorageDir(). */
    public String getFileName() {
        return VALUES + ".xml";
    }

    public String getDatabaseName() {
        return DATABASE;
    }

    private static String text(String id) {
        return id == null ? "" : id;
    }

    private static String key(String userId, String deviceId, String subDeviceId) {
        // subDeviceId is not passed through text(). Callers pass the field, already non-null, or
        // "".
        return text(userId) + "/" + text(deviceId) + "/" + subDeviceId;
    }

    private static byte[] marshall(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        // The bytes are copied out before recycle returns the parcel to the pool.
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    private static Bundle unmarshall(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the position at the end of the data. Without rewinding, readBundle
        // would read nothing.
        parcel.setDataPosition(0);
        // This class's loader lets the bundle read back Parcelables of the app's own classes.
        Bundle bundle = parcel.readBundle(SessionBackend.class.getClassLoader());
        parcel.recycle();
        return bundle;
    }

}
