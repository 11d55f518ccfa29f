package com.quavatro.ingkee.atom;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide holder of the atom (the common request parameters). Values are changed through an
 * {@link Editor} and kept in the SharedPreferences of the Application given to init, so they
 * survive a restart. Edits applied before init stay in memory and are stored by init.
 */
public class AtomManager {

    private static final String PREFERENCES_NAME = "ingkee_atom";

    private static final AtomManager instance = new AtomManager();

    private final AtomModel atomModel = new AtomModel();

    private SharedPreferences preferences;

    private AtomManager() {
    }

    public static AtomManager getInstance() {
        return instance;
    }

    /**
     * Loads the stored values. A value already set in this process wins over the stored one, and
     * every value held is then stored. A null application does nothing.
     */
    public synchronized void init(Application application) {
        if (application == null) {
            return;
        }
        preferences = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Map<String, String> stored = new HashMap<>();
        for (String key : AtomModel.KEYS) {
            String value = preferences.getString(key, null);
            if (value != null) {
                stored.put(key, value);
            }
        }
        store(atomModel.putMissing(stored));
    }

    public Editor edit() {
        return new Editor(this);
    }

    public AtomModel getAtomModel() {
        return atomModel;
    }

    private synchronized void apply(Map<String, String> changes) {
        atomModel.putAll(changes);
        store(changes);
    }

    private void store(Map<String, String> changes) {
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, String> entry : changes.entrySet()) {
            if (entry.getValue().isEmpty()) {
                editor.remove(entry.getKey());
            } else {
                editor.putString(entry.getKey(), entry.getValue());
            }
        }
        editor.apply();
    }

    /**
     * Collects changes; nothing is seen until {@link #apply()}. A null or empty value clears that
     * parameter.
     */
    public static class Editor {

        private final AtomManager manager;

        private final Map<String, String> changes = new LinkedHashMap<>();

        private Editor(AtomManager manager) {
            this.manager = manager;
        }

        public Editor setLc(String lc) {
            return put(AtomModel.LC, lc);
        }

        public Editor setCc(String cc) {
            return put(AtomModel.CC, cc);
        }

        public Editor setCv(String cv) {
            return put(AtomModel.CV, cv);
        }

        public Editor setDevi(String devi) {
            return put(AtomModel.DEVI, devi);
        }

        public Editor setVv(String vv) {
            return put(AtomModel.VV, vv);
        }

        public Editor setLogId(String logId) {
            return put(AtomModel.LOG_ID, logId);
        }

        public Editor setCpu(String cpu) {
            return put(AtomModel.CPU, cpu);
        }

        public Editor setRam(String ram) {
            return put(AtomModel.RAM, ram);
        }

        public Editor setNdid(String ndid) {
            return put(AtomModel.NDID, ndid);
        }

        public Editor setSourceInfo(String sourceInfo) {
            return put(AtomModel.SOURCE_INFO, sourceInfo);
        }

        public Editor setProto(String proto) {
            return put(AtomModel.PROTO, proto);
        }

        public Editor setUidSid(String uid, String sid) {
            put(AtomModel.UID, uid);
            return put(AtomModel.SID, sid);
        }

        /** The ShuMei device id, read back by {@link AtomModel#getSmid()}. */
        public Editor setDeviceId(String deviceId) {
            return put(AtomModel.SMID, deviceId);
        }

        /** The device name, spaces already replaced by underscores. */
        public Editor setHardware(String hardware) {
            return put(AtomModel.HARDWARE, hardware);
        }

        /** Applies the changes to the model and stores them. */
        public void apply() {
            manager.apply(new LinkedHashMap<>(changes));
        }

        private Editor put(String key, String value) {
            changes.put(key, value == null ? "" : value);
            return this;
        }
    }
}
