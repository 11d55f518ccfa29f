package com.quavatro.ingkee.atom;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The common query parameters ("atom") sent with every backend request. A getter returns "" for a
 * value never set or cleared. Values change only through {@link AtomManager.Editor#apply()}.
 */
public class AtomModel {

    static final String LC = "lc";
    static final String CC = "cc";
    static final String CV = "cv";
    static final String DEVI = "devi";
    static final String VV = "vv";
    static final String LOG_ID = "logid";
    static final String CPU = "cpu";
    static final String RAM = "ram";
    static final String NDID = "ndid";
    static final String SOURCE_INFO = "source_info";
    static final String PROTO = "proto";
    static final String UID = "uid";
    static final String SID = "sid";
    static final String SMID = "smid";
    static final String OAID = "oaid";
    static final String HARDWARE = "hardware";

    /** Parameter names, in the order of the map and the query string. */
    static final String[] KEYS = {UID, SID, LC, CC, CV, DEVI, VV, LOG_ID, CPU, RAM, NDID, SOURCE_INFO, PROTO,
            SMID, OAID, HARDWARE};

    /** Name -> value; "" marks a value cleared, an absent name a value never set. */
    private final Map<String, String> values = new HashMap<>();

    AtomModel() {
    }

    public String getLc() {
        return get(LC);
    }

    public String getCc() {
        return get(CC);
    }

    public String getCv() {
        return get(CV);
    }

    public String getDevi() {
        return get(DEVI);
    }

    public String getLogId() {
        return get(LOG_ID);
    }

    public String getNdid() {
        return get(NDID);
    }

    public String getSourceInfo() {
        return get(SOURCE_INFO);
    }

    public String getUid() {
        return get(UID);
    }

    public String getSid() {
        return get(SID);
    }

    /** The ShuMei device id. */
    public String getSmid() {
        return get(SMID);
    }

    /** No setter in this app sets it, so it stays "". */
    public String getOaid() {
        return get(OAID);
    }

    /** A new, modifiable map of the non-empty values, in {@link #KEYS} order. */
    public synchronized Map<String, String> getAtomMap() {
        Map<String, String> map = new LinkedHashMap<>();
        for (String key : KEYS) {
            String value = values.get(key);
            if (value != null && !value.isEmpty()) {
                map.put(key, value);
            }
        }
        return map;
    }

    /** The non-empty values as a URL query without "?", values URL-encoded: "uid=1&lc=abc". */
    public String getAtomString() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : getAtomMap().entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(entry.getKey()).append('=').append(encode(entry.getValue()));
        }
        return query.toString();
    }

    /** The non-empty values, for the long connection. */
    public AtomParams getParams() {
        return new AtomParams(getAtomMap());
    }

    synchronized String get(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    /** Sets each value ("" clears). */
    synchronized void putAll(Map<String, String> changes) {
        values.putAll(changes);
    }

    /** Sets the values whose names were never set here; returns every value now held. */
    synchronized Map<String, String> putMissing(Map<String, String> stored) {
        for (Map.Entry<String, String> entry : stored.entrySet()) {
            if (!values.containsKey(entry.getKey())) {
                values.put(entry.getKey(), entry.getValue());
            }
        }
        return new HashMap<>(values);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
