/*
 * Each instance method hands its arguments to the SessionBackend given at construction and returns
 * that backend's result unchanged. The static open and create factories do not call the
 * constructor themselves. They obtain a backend, either from getInstance or as a new one from
 * create, and return whatever that backend's getStore gives back.
 */
package app.session;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.backend.SessionBackend;

import java.util.List;
import java.util.Map;

/**
 * Thin wrapper that hands every call on to a {@link SessionBackend}.
 */
public class SessionStore {
    /**
     * Set once in the constructor; every call goes through this one backend.
     */
    private final SessionBackend backend;

    public SessionStore(SessionBackend backend) {
        this.backend = backend;
    }

    public static SessionStore open(Context context) {
        return SessionBackend.getInstance(context).getStore();
    }

    public static SessionStore create(Context context, String userId, String deviceId, String subDeviceId,
            Bundle extras) {
        // All five arguments go to the backend's create unchanged, and the store comes from the
        // new backend.
        return SessionBackend.create(context, userId, deviceId, subDeviceId, extras).getStore();
    }

    public long getTimestamp() {
        return backend.getTimestamp();
    }

    public List<Bundle> query(String userId,
            String deviceId) {
        return backend.query(userId, deviceId);
    }

    public Map<String, Object> fetchValues(String userId, String deviceId,
            boolean ownSubDeviceOnly) {
        return backend.fetchValues(userId, deviceId, ownSubDeviceOnly);
    }

    public void register(Activity activity, String userId, String deviceId) {
        backend.register(activity, userId, deviceId);
    }

    public void save(Bundle data) {
        // save and loadBundle both call handleBundle and differ only in the flag: false here and
        // true in loadBundle. Only loadBundle returns the result.
        backend.handleBundle(data, false);
    }

    public void remove(String userId) {
        backend.remove(userId);
    }

    public void put(String userId, String deviceId, Bundle data) {
        backend.put(userId, deviceId, data);
    }

    public void putValue(String userId, String deviceId, Object data) {
        backend.putValue(userId, deviceId, data);
    }

    public Bundle loadBundle(Bundle data) {
        return backend.handleBundle(data, true);
    }

    public String getSessionId() {
        return backend.getSessionId();
    }

    public void delete(String sessionId) {
        backend.delete(sessionId);
    }

    public void update(String sessionId, String key, Bundle data) {
        backend.update(sessionId, key, data);
    }

    public int count(String userId) {
        return backend.count(userId);
    }

    public String getSource() {
        return backend.getSource();
    }

    public void add(Bundle data) {
        backend.add(data);
    }

    public String getStorageDir() {
        return backend.getStorageDir();
    }

    public String getFileName() {
        return backend.getFileName();
    }

    public String getDatabaseName() {
        return backend.getDatabaseName();
    }

}
