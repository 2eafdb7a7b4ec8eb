/*
 * Narrows the paged list envelope to featured entries, adding no fields.
 */
package com.telvevo.android.yuntv.model;

public class HomeBanner extends ListModel<Featured> {
}
