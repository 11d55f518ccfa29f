/*
 * Binds ForbidTalkResultEntity's type parameter to Extra, which holds one result string.
 */
package com.obronix.common.roomcomponent.api.entity;

public class MyForbidTalkResultEntity extends ForbidTalkResultEntity<MyForbidTalkResultEntity.Extra> {

    String uid;

    public static class Extra {
        String result;
    }
}
