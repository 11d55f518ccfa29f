package com.obronix.common.user.api;

/**
 * One account bound to the user: the platform ("phone", "weixin", "qq") and its id there.
 */
public class BindInfo {
    public String plat;
    public String unionid;
}
