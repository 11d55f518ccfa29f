/*
 * Data source for cr.pub messages that can also send outgoing public chat entities; sending goes
 * through RoomService under type c.ch, not the cr.pub type it reports.
 */
package com.obronix.common.pubchats.datasource;

import com.obronix.common.newconnection.api.datasource.ConnectionDataSource;
import com.obronix.common.pubchats.api.entity.PublicMessageEntity;
import com.obronix.common.roomcomponent.api.RoomService;

public class PublicChatDataSource extends ConnectionDataSource {
    @Override
    public String getType() {
        return "cr.pub";
    }

    public void sendMessage(PublicMessageEntity message) {
        RoomService roomService = com.wellara.core.framework.CoreFramework.getInstance().getService(RoomService.class);
        roomService.sendConnectionMessage("c.ch", message,null);
    }
}
