package com.obronix.common.user;

import com.obronix.common.baselibcomponent.utils.gson.NwGson;

import java.util.LinkedHashMap;

/**
 * A user's profile: every member the backend keeps for it (nick, portrait, ...), by name.
 */
public class NvwaUserProfile extends LinkedHashMap<String, Object> {

    public String toJson() {
        return NwGson.get().toJson(this);
    }
}
