/*
 * Holds one image's uri and is serializable, like the lists that carry it.
 */
package com.telvevo.android.yuntv.model;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class Image implements Serializable{

    private static final long serialVersionUID = -2324475779473086390L;
    @Key("uri")
    public String uri;

}
