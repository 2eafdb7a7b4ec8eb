/*
 * Plain bean with three strings; id can be set but has no getter, so only deviceid and name can be
 * read back.
 */
package com.telvevo.android.yuntv.model;

/**
 * 标签与电视机的关系（表 tvs_tags），name 为标签名。
 */
public class Relation {
    private String id;
    private String deviceid;
    private String name;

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
}
