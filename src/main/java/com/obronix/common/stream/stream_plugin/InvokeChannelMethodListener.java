/*
 * Callback contract that passes a channel method name together with its parameter map.
 */
package com.obronix.common.stream.stream_plugin;

import java.util.Map;

public interface InvokeChannelMethodListener {
    void onInvokeChannelMethod(String channelMethod, Map params);
}
