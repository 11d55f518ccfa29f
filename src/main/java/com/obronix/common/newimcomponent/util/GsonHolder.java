/*
 * Hands out the shared Gson from NwGson.get() and keeps nothing of its own.
 */
package com.obronix.common.newimcomponent.util;

import com.google.gson.Gson;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;

@Deprecated
public class GsonHolder {
    /**
     * 直接替换为{@link NwGson}
     */
    public static Gson getGson() {
        return NwGson.get();
    }
}
