/*
 * Plain bean with five string fields, each with a getter and setter; nothing is checked or
 * converted.
 */
package com.telvevo.android.yuntv.model;

/**
 * 一条投放记录（表 casts）。
 */
public class Cast {
    private String id;
    private String type;
    private String title;
    private String message;
    /**
     * Stored as text with no parsing to a date, so its format is whatever the caller stored.
     */
    private String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
