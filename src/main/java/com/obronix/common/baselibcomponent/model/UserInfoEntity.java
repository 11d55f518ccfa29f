package com.obronix.common.baselibcomponent.model;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * A user as a message carries it: id, nick name and portrait address.
 */
public class UserInfoEntity implements ProguardKeep {

    public long uid;

    public String nick;

    public String portrait;
}
