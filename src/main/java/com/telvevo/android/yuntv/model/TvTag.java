/*
 * One row of the tags table, with an id and a name; the id can only be set, while the name can be
 * both set and read.
 */
package com.telvevo.android.yuntv.model;

/**
 * 一个标签（表 tags）。
 */
public class TvTag {
    private String id;
    private String name;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
