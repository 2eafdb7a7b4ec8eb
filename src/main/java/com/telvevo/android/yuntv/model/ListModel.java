/*
 * Generic page envelope parsed from JSON: a count, next and previous strings, and this page's
 * items in results.
 */
package com.telvevo.android.yuntv.model;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.List;

public class ListModel<T> implements Serializable {

    private static final long serialVersionUID = 7268591939585377342L;
    @Key("count")
    public long count;
    @Key("next")
    public String next;
    @Key("previous")
    public String previous;
    @Key("results")
    public List<T> results;

}
