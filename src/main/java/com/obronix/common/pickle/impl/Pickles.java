/*
 * A single process-wide default instance reads and writes objects as UTF-8 Gson JSON at the file
 * path given as key. Reads check a ConcurrentHashMap cache first, write fills the cache, and clear
 * only empties it.
 */
package com.obronix.common.pickle.impl;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Object storage in JSON files, one a key (the key is the file's path), with the objects read or
 * written kept in memory.
 */
public class Pickles {

    private static final Pickles DEFAULT = new Pickles();

    private final Gson gson = new Gson();
    private final Map<String, Object> cache = new ConcurrentHashMap<>();

    public static Pickles getDefaultPickle() {
        return DEFAULT;
    }

    public Object read(String key, Class<?> itemType) throws IOException {
        Object cached = cache.get(key);
        // A cached value of another type is ignored and the file is read again, so reading one key
        // as two classes reads the file both times. An absent entry also fails isInstance.
        if (itemType.isInstance(cached)) {
            return cached;
        }
        File file = new File(key);
        // A missing file or a directory gives null rather than an exception.
        if (!file.isFile()) {
            return null;
        }
        Object value = gson.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), itemType);
        // ConcurrentHashMap rejects null values, and Gson parses an empty file to null, so this
        // check keeps put from throwing.
        if (value != null) {
            cache.put(key, value);
        }
        return value;
    }

    public void write(String key, Object value) throws IOException {
        File file = new File(key);
        File dir = file.getParentFile();
        // Creates missing parent folders and throws when mkdirs fails, so the write never starts
        // without its folder.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        Files.write(file.toPath(), gson.toJson(value).getBytes(StandardCharsets.UTF_8));
        cache.put(key, value);
    }

    /**
     * Only the copy in memory is dropped; the file stays, so the next read loads it from disk
     * again.
     */
    public void clear(String key) {
        cache.remove(key);
    }
}
