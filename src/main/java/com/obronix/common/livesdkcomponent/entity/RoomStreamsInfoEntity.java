/*
 * Data holder for a room's stream state, with a private field and a getter and setter pair per
 * value and no checks or conversion between them. The type parameter is passed straight through to
 * BaseDataEntity.
 */
package com.obronix.common.livesdkcomponent.entity;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;

import java.util.List;

public class RoomStreamsInfoEntity<E> extends BaseDataEntity<E> {
    private String cover;
    /**
     * Int fields that are never set read as 0 and String fields as null, so an absent value looks
     * the same as an explicit 0 or null.
     */
    private int landscape;
    /**
     * Latitude, longitude and both times are stored as strings, so callers must parse them;
     * nothing here checks their format.
     */
    private String latitude;
    private String live_id;
    private String live_type;
    private String location;
    private String longitude;
    private int pub_stat;
    private String share_addr;
    private String start_time;
    private int status;
    private String stop_time;
    private String stream_addr;
    /**
     * Elements are typed only as Object, so readers must check or cast each one before use.
     */
    private List<Object> stream_infos;
    private String stream_link_addr;
    private String title;
    /**
     * A 32-bit int, so uid holds values up to 2147483647.
     */
    private int uid;

    public String getCover() {
        return cover;
    }

    public int getLandscape() {
        return landscape;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLive_id() {
        return live_id;
    }

    public String getLive_type() {
        return live_type;
    }

    public String getLocation() {
        return location;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getPub_stat() {
        return pub_stat;
    }

    public String getShare_addr() {
        return share_addr;
    }

    public String getStart_time() {
        return start_time;
    }

    public int getStatus() {
        return status;
    }

    public String getStop_time() {
        return stop_time;
    }

    public String getStream_addr() {
        return stream_addr;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it show in this
     * entity; setStream_infos likewise keeps the caller's list.
     */
    public List<Object> getStream_infos() {
        return stream_infos;
    }

    public String getStream_link_addr() {
        return stream_link_addr;
    }

    public String getTitle() {
        return title;
    }

    public int getUid() {
        return uid;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setLandscape(int landscape) {
        this.landscape = landscape;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLive_id(String live_id) {
        this.live_id = live_id;
    }

    public void setLive_type(String live_type) {
        this.live_type = live_type;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPub_stat(int pub_stat) {
        this.pub_stat = pub_stat;
    }

    public void setShare_addr(String share_addr) {
        this.share_addr = share_addr;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStop_time(String stop_time) {
        this.stop_time = stop_time;
    }

    public void setStream_addr(String stream_addr) {
        this.stream_addr = stream_addr;
    }

    public void setStream_infos(List<Object> stream_infos) {
        this.stream_infos = stream_infos;
    }

    public void setStream_link_addr(String stream_link_addr) {
        this.stream_link_addr = stream_link_addr;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
