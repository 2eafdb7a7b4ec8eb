/*
 * Holds the update-check response; each bare @Key maps a field to the JSON key with the same name.
 */
package com.telvevo.android.yuntv.model;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class Update implements Serializable {

    private static final long serialVersionUID = -4425829042903242611L;
    /**
     * current version code
     */
    @Key
    public long version;
    /**
     * 类型
     */
    @Key
    public String type;
    /**
     * 强制更新标记
     */
    @Key
    public long force;
    /**
     * 下载路径
     */
    @Key
    public String url;

}
