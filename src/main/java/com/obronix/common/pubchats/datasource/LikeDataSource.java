/*
 * Connection data source that reports its message type as cr.lk to the connection layer.
 */
package com.obronix.common.pubchats.datasource;

import com.obronix.common.newconnection.api.datasource.ConnectionDataSource;

public class LikeDataSource extends ConnectionDataSource {
    @Override
    public String getType() {
        return "cr.lk";
    }
}
