/*
 * Holds four string values (detail_time, domain, keyname and server) on top of BaseModel. Each has
 * a plain getter and setter with no validation, so any of them may be null.
 */
package com.obronix.common.streamcomponent.track.model;

import com.obronix.common.network.api.BaseModel;

public class PlayerOpenInfoModelStream extends BaseModel {
    private String detail_time;
    private String domain;
    private String keyname;
    private String server;

    public String getDetail_time() {
        return detail_time;
    }

    public String getDomain() {
        return domain;
    }

    public String getKeyname() {
        return keyname;
    }

    public String getServer() {
        return server;
    }

    public void setDetail_time(String detail_time) {
        this.detail_time = detail_time;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setKeyname(String keyname) {
        this.keyname = keyname;
    }

    public void setServer(String server) {
        this.server = server;
    }
}
