/*
 * Implements PickleService by passing each call unchanged to the matching static PickleStorage
 * method, so failed reads come back as null and empty keys are ignored there.
 */
package com.obronix.common.pickle.impl;

import com.obronix.common.pickle.api.PickleService;

public class PickleServiceImpl implements PickleService {
    @Override
    public void clear(String key) {
        PickleStorage.deletePickle(key);
    }

    @Override
    public Object deserialize(String key, Class<?> itemType) {
        return PickleStorage.readPickle(key, itemType);
    }

    @Override
    public void serialize(String key, Object value) {
        PickleStorage.writePickle(key, value);
    }
}
