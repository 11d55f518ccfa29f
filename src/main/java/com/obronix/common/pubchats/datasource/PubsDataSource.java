/*
 * Connection data source that reports its message type as cr.pubs to the connection layer.
 */
package com.obronix.common.pubchats.datasource;

import com.obronix.common.newconnection.api.datasource.ConnectionDataSource;

public class PubsDataSource extends ConnectionDataSource {
    @Override
    public String getType() {
        return "cr.pubs";
    }
}
