/*
 * Pages cards through the library list type and adds a second page of featured entries under
 * "featured".
 */
package com.telvevo.android.yuntv.model;

import com.google.api.client.util.Key;

public class HomeListModel extends com.example.aa.model.ListModel<Card> {

    private static final long serialVersionUID = 6117627780364855549L;

    @Key("featured")
    public com.example.aa.model.ListModel<Featured> featureds;
}
