/*
 * Fixed list of IM push type strings, covering new messages and group create, dismiss, quit,
 * kick-out and join events.
 */
package com.obronix.common.nvwa_im;

public class ImPushTypes {
    public static final String[] PUSH_MSG_TYPES = {
            "im.n.new_msg",
            "im.n.create_group",
            "im.n.dismiss_group",
            "im.n.quit_group",
            "im.n.kickout_group",
            "im.n.join_group"
    };
}
