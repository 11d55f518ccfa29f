package com.obronix.common.newimcomponent.api.flutter;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

import java.util.Map;

/**
 * The content of a message of a Flutter content type: the content object as Dart gave or will
 * read it, beside the text (content) the native side uses.
 */
public class NwFlutterContentWrapper extends BaseMessageContent {
    @SerializedName("real_data_content_only_for_flutter")
    public Map realDataContent;
}
