/*
 * Plain bean for one list row: the tv's name, nick and deviceid, plus state, the checked flag,
 * which starts false until setState is called.
 */
package com.telvevo.android.yuntv.model;

/**
 * 可勾选的电视机列表项。
 */
public class SelectTv {
    private String name;
    private String nick;
    private String deviceid;
    private boolean state;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
