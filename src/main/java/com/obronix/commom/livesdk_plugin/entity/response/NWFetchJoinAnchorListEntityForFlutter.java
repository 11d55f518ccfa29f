package com.obronix.commom.livesdk_plugin.entity.response;

import com.google.gson.JsonElement;
import com.obronix.common.linkmic.entity.anchor.NWFetchJoinAnchorListEntity;

/**
 * The current links as Dart receives them.
 */
public class NWFetchJoinAnchorListEntityForFlutter extends NWFetchJoinAnchorListEntity<Object, JsonElement> {
}
