package com.telvevo.android.yuntv.model;

import com.example.aa.model.User;
import com.google.api.client.util.Key;

/**
 * JSON model for one pushed item; the type field decides which of url, stream or player is
 * meaningful.
 */
public final class Card {
    /**
     被推送对象ID
     */
    @Key("id")
    public long id;

    /**
     图文标题
     */
    @Key("caption")
    public String caption;

    /**
     简介
     */
    @Key("tips")
    public String tips;

    /**
     封面图
     */
    @Key("images")
    public ListModel<Image> images;

    /**
     视频、直播对应的第三方id
     */
    @Key("object_id")
    public long objectId;

    /**
     多个类型：
     text -- 文字
     banner -- 图片
     video -- 视频
     web -- 网页
     live -- 直播
     music -- 音乐
     desktop
     */
    @Key("type")
    public String type;

    /**
     该标签内包含的资料的URL
     */
    @Key("url")
    public String url;

    /**
     * Kept as a single raw string, not a list.
     */
    @Key("tags")
    public String tags;

    /**
     直播流，如直播类型，则为流地址
     */
    @Key("stream")
    public String stream;

    /**
     直播视频的播放器地址
     */
    @Key("player")
    public String player;

    /**
     addTime
     */
    @Key("created_time")
    public String createdTime;

    /**
     updateTime
     */
    @Key("updated_time")
    public String updatedTime;

    /**
     是否活动
     */
    @Key("is_active")
    public boolean isActive;

    @Key("site")
    public String site;

    /**
     评论数
     */
    @Key("comment_count")
    public long commentCount;

    /**
     点赞数
     */
    @Key("like_count")
    public long likeCount;

    /**
     转发数
     */
    @Key("repost_count")
    public long repostCount;

    /**
     推送用户 User
     */
    @Key("user")
    public User user;

    @Override
    public String toString() {
        // Placeholder text only; no field of the card appears in the returned string.
        return "todo";
    }
}
