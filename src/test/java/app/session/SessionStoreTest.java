/*
 * Exercises SessionStore against the Robolectric application context, where separate stores
 * created with the same first two strings see the same persisted data. The first test follows one
 * session's bundle through save, add and a nested update, then reads it back from a second store
 * through count and query before deleting it. The second test checks values stored per sub-device
 * and removing everything under one key.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** A session's bundles and values, kept on the device through the backend. */
@RunWith(RobolectricTestRunner.class)
public class SessionStoreTest {

    private static Bundle bundle(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }

    @Test
    public void bundleSavedLoadedUpdatedCountedDeleted() {
        Context app = RuntimeEnvironment.getApplication();
        // Creating with a bundle stores it as the session's state, which loadBundle then returns
        // instead of the default passed in.
        SessionStore store = SessionStore.create(app, "asha", "phone", "tab", bundle("from", "NDLS"));
        assertEquals("NDLS", store.loadBundle(new Bundle()).getString("from"));
        store.save(bundle("from", "CNB"));
        assertEquals("CNB", store.loadBundle(new Bundle()).getString("from"));
        // add and update both write into this same session: the later query finds pnr and the
        // nested train bundle on one entry.
        store.add(bundle("pnr", "2341567890"));
        store.update(store.getSessionId(), "train", bundle("number", "12302"));

        // A store created with a null bundle starts a new session, so loadBundle falls back to the
        // bundle it is given.
        SessionStore later = SessionStore.create(app, "asha", "phone", "tab", null);
        assertEquals("fresh session, nothing saved", "x", later.loadBundle(bundle("from", "x")).getString("from"));
        later.put("asha", "tablet", bundle("to", "HWH"));
        assertEquals(3, later.count("asha"));
        assertEquals(2, later.query("asha", "phone").size());
        assertEquals("12302", later.query("asha", "phone").get(1).getBundle("train").getString("number"));
        assertEquals("2341567890", later.query("asha", "phone").get(1).getString("pnr"));

        later.delete(store.getSessionId());
        assertEquals(1, later.count("asha"));
        assertEquals("HWH", later.query("asha", "tablet").get(0).getString("to"));
    }

    @Test
    public void valuesPerSubDeviceAndRemoval() {
        Context app = RuntimeEnvironment.getApplication();
        SessionStore tab = SessionStore.create(app, "ravi", "phone", "tab", null);
        SessionStore watch = SessionStore.create(app, "ravi", "phone", "watch", null);
        // Each value is kept under the sub-device name the store was created with, so the two
        // stores write separate entries for the same device.
        tab.putValue("ravi", "phone", 3);
        watch.putValue("ravi", "phone", "dark");
        watch.add(bundle("k", "v"));
        Map<String, Object> all = tab.fetchValues("ravi", "phone", false);
        assertEquals(2, all.size());
        assertEquals(3, all.get("tab"));
        // With true only the calling store's own entry comes back; the bundle added by watch does
        // not appear among the values.
        assertEquals(Map.of("watch", "dark"), watch.fetchValues("ravi", "phone", true));

        // remove clears both the values and the counted sessions for the whole key, across all
        // sub-devices.
        tab.remove("ravi");
        assertTrue(tab.fetchValues("ravi", "phone", false).isEmpty());
        assertEquals(0, tab.count("ravi"));
    }
}
