/*
 * Holds one featured entry from JSON: a uri and its images.
 */
package com.telvevo.android.yuntv.model;

import com.google.api.client.util.Key;

public class Featured{
    @Key("uri")
    public String uri;

    @Key("images")
    public ListModel<Image> images;
}
