package com.obronix.commom.livesdk_plugin.entity.response;

import com.google.gson.JsonElement;
import com.obronix.common.linkmic.entity.anchor.NWJoinAnchorEntity;

/**
 * The seat taken as Dart receives it.
 */
public class NWJoinAnchorEntityForFlutter extends NWJoinAnchorEntity<Object, JsonElement> {
}
