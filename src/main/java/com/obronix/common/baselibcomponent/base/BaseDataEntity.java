package com.obronix.common.baselibcomponent.base;

import com.obronix.common.baselibcomponent.util.ProguardKeep;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;

/**
 * Base of the JSON entities exchanged with the backend and the long connection. extra carries
 * whatever the caller attached; it travels with the entity unchanged.
 */
public class BaseDataEntity<E> implements ProguardKeep {

    public E extra;

    public String toJson() {
        return NwGson.get().toJson(this);
    }
}
