/*
 * Connection data source that reports its message type as c.visitor.welcome to the connection
 * layer.
 */
package com.obronix.common.pubchats.datasource;

import com.obronix.common.newconnection.api.datasource.ConnectionDataSource;

public class VisitorWelcomeDataSource extends ConnectionDataSource {
    @Override
    public String getType() {
        return "c.visitor.welcome";
    }
}
