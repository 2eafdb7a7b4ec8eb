/*
 * IOException subtype that carries only a message, so code that handles IOException also catches
 * it.
 */
package com.example.aa.framework.util;

import java.io.IOException;

public class TokenExpireException extends IOException {
  private static final long serialVersionUID = -8295705074458672294L;

  public TokenExpireException(String detailMessage) {
    super(detailMessage);
  }
}
