package com.obronix.common.nvwa_im.json;

import java.util.HashMap;
import java.util.Map;

/**
 * The user info of a message as Dart passes it back ({uid, nick, portrait}) for the entity's
 * userInfo; null stays null.
 */
public class UserInfoParser {

    public static Object parse(Map userInfo) {
        if (userInfo == null) {
            return null;
        }
        Map<String, Object> parsed = new HashMap<>(userInfo);
        parsed.put("uid", LongConverter.toLong(userInfo.get("uid")));
        return parsed;
    }
}
