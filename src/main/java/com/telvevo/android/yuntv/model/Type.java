/*
 * Lists the card type strings and maps each to its Chinese display label. getLabelByType tests the
 * constants in turn with equals called on the constant, so a null argument is accepted and, like
 * any unknown value, gets the empty label.
 */
package com.telvevo.android.yuntv.model;

public class Type {
    public static String TYPE_TEXT = "text";
    public static String TYPE_BANNER = "banner";
    public static String TYPE_VIDEO = "video";
    public static String TYPE_WEB = "web";
    public static String TYPE_LIVE = "live";
    public static String TYPE_MUSIC = "music";
    public static String TYPE_DESKTOP = "desktop";

    /**
     * getLabelByType
     *
     * @param type
     * @return
     */
    public static String getLabelByType(String type) {
        if (TYPE_TEXT.equals(type)) {
            return "文字";
        } else if (TYPE_BANNER.equals(type)) {
            return "图片";
        } else if (TYPE_VIDEO.equals(type)) {
            return "视频";
        } else if (TYPE_WEB.equals(type)) {
            return "网页";
        } else if (TYPE_LIVE.equals(type)) {
            return "直播";
        } else if (TYPE_MUSIC.equals(type)) {
            return "音乐";
        } else {
            // "desktop" has a constant but no branch, so it also ends here with an empty label.
            return "";
        }
    }

}
