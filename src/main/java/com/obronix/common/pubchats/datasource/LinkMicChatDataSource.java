/*
 * Connection data source that reports its message type as live.linkmic.chat to the connection
 * layer.
 */
package com.obronix.common.pubchats.datasource;

import com.obronix.common.newconnection.api.datasource.ConnectionDataSource;

public class LinkMicChatDataSource extends ConnectionDataSource {
    @Override
    public String getType() {
        return "live.linkmic.chat";
    }
}
