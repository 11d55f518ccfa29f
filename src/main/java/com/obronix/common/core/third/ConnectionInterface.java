package com.obronix.common.core.third;

import com.obronix.common.newconnection.api.NewConnectionService;

/**
 * The long connection as the room and link-mic code reach it: the same calls as
 * NewConnectionService, which its implementation also provides.
 */
public interface ConnectionInterface extends NewConnectionService {
}
