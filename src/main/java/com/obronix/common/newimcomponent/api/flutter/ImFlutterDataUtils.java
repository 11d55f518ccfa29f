package com.obronix.common.newimcomponent.api.flutter;

import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Fills the Dart side's map of a Flutter content: from a message's JSON, or from what a local
 * text or image message holds.
 */
public class ImFlutterDataUtils {

    /**
     * For a wrapper: its map is the content object of the message's (content) or conversation's
     * (last_msg_content) JSON; a content stored by this side already holds the map under its key.
     */
    public static void handleFlutterContent(String json, BaseMessageContent content) {
        if (!(content instanceof NwFlutterContentWrapper)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(json);
            JSONObject object = root.optJSONObject("content");
            if (object == null) {
                object = root.optJSONObject("last_msg_content");
            }
            if (object == null) {
                return;
            }
            JSONObject stored = object.optJSONObject("real_data_content_only_for_flutter");
            ((NwFlutterContentWrapper) content).realDataContent =
                    NwGson.get().fromJson((stored != null ? stored : object).toString(), Map.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void wrapFlutterTextContent(NwFlutterContentWrapper wrapper, String text) {
        Map<String, Object> map = new HashMap<>();
        map.put("content", text);
        wrapper.realDataContent = map;
    }

    public static void wrapFlutterImageContent(NwFlutterContentWrapper wrapper, String path, int width, int height) {
        Map<String, Object> map = new HashMap<>();
        map.put("content", path);
        map.put("width", width);
        map.put("height", height);
        wrapper.realDataContent = map;
    }
}
