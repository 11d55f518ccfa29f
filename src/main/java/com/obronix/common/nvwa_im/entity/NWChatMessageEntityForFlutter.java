package com.obronix.common.nvwa_im.entity;

import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;

/**
 * A message as the plugin hands it to Dart; its user info is the map Dart gave or the server sent.
 */
public class NWChatMessageEntityForFlutter extends NWChatMessageEntity<Object> {
}
