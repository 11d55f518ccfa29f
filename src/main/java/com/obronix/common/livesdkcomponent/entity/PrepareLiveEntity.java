/*
 * Holds the result of preparing a live: its id, publish and share addresses, and preview size. The
 * type parameter is passed straight through to BaseDataEntity.
 */
package com.obronix.common.livesdkcomponent.entity;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;

public class PrepareLiveEntity<E> extends BaseDataEntity<E> {
    private String live_id;
    private String publish_addr;
    private String share_addr;
    /**
     * The preview sizes are public, so code can read or write them directly as well as through the
     * accessors, which add no checks.
     */
    public int preview_w;
    public int preview_h;

    public String getLive_id() {
        return live_id;
    }

    public int getPreview_h() {
        return preview_h;
    }

    public int getPreview_w() {
        return preview_w;
    }

    public String getPublish_addr() {
        return publish_addr;
    }

    public String getShare_addr() {
        return share_addr;
    }

    public void setLive_id(String live_id) {
        this.live_id = live_id;
    }

    public void setPreview_h(int preview_h) {
        this.preview_h = preview_h;
    }

    public void setPreview_w(int preview_w) {
        this.preview_w = preview_w;
    }

    public void setPublish_addr(String publish_addr) {
        this.publish_addr = publish_addr;
    }

    public void setShare_addr(String share_addr) {
        this.share_addr = share_addr;
    }

}
