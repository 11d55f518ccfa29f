package com.obronix.common.pickle.api;

/**
 * Keeps objects in files: the key is the file's path.
 */
public interface PickleService {

    void serialize(String key, Object value);

    Object deserialize(String key, Class<?> itemType);

    void clear(String key);
}
