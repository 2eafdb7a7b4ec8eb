/*
 * Paged list response: @Key binds count, next, previous and results from the JSON keys of the same
 * names, with results typed as T.
 */
package com.example.aa.model;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.List;

/**
 * Pagination中使用List的model
 */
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
