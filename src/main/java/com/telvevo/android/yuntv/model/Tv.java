/*
 * Plain bean with seven string fields; every field except id has a getter and setter, and id can
 * only be set. Values are stored as given, with no parsing, so time, ver and status stay as text.
 */
package com.telvevo.android.yuntv.model;

/**
 * 一台电视机（表 tvs）。
 */
public class Tv {
    private String id;
    private String deviceid;
    private String name;
    private String time;
    private String ver;
    private String nick;
    /**
     * Kept as a string; no set of allowed values is defined here.
     */
    private String status;

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
