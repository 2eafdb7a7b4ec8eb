/*
 * A user read from or written to JSON through the @Key fields id and nickname.
 */
package com.example.aa.model;

import com.example.aa.framework.util.JsonUtils;
import com.google.api.client.util.Key;

import java.io.IOException;

public class User {
  @Key("id")
  public long id;

  @Key("nickname")
  public String nickname;

  public String getJsonString() {
    try {
      return JsonUtils.JSON_FACTORY.toString(this);
    } catch (IOException e) {
      // A serialization error gives an empty string, not null.
      return "";
    }
  }
}
