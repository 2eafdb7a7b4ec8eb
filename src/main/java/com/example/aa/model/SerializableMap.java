/*
 * Holds one map for Java serialization; writing it succeeds only when the map and every value in
 * it are serializable.
 */
package com.example.aa.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 用于在Bundle中传递Map
 */
public class SerializableMap implements Serializable {
  private static final long serialVersionUID = 1L;

  private Map<String, Object> map;

  public Map<String, Object> getMap() {
    return map;
  }

  public void setMap(Map<String, Object> map) {
    this.map = map;
  }
}
