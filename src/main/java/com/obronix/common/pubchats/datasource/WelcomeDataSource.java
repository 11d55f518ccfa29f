/*
 * Connection data source that reports its message type as c.welcome to the connection layer.
 */
package com.obronix.common.pubchats.datasource;

import com.obronix.common.newconnection.api.datasource.ConnectionDataSource;

public class WelcomeDataSource extends ConnectionDataSource {
    @Override
    public String getType() {
        return "c.welcome";
    }
}
