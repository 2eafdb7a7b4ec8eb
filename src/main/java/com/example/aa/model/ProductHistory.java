/*
 * Model whose @Key fields without a value bind the JSON keys equal to their field names, with a
 * nested status pair and a paged order list.
 */
package com.example.aa.model;

import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * 日历与产品历史接口
 */
public class ProductHistory implements Serializable {

  private static final long serialVersionUID = 2374279116551450109L;

  @Key
  public String name;

  @Key
  public PairModel status;

  @Key
  public long period;

  @Key
  public long rate;

  @Key
  public ListModel<Empty> orders;
}
