/*
 * Hashes text or bytes with MD5 and returns the 32-character lower-case hex string.
 */
package com.example.aa.framework.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

  /**
   * MD5 of the UTF-8 bytes of the text, as lower-case hex.
   */
  public static String md5(String text) {
    return md5(text.getBytes(Charset.forName("UTF-8")));
  }

  public static String md5(byte[] bytes) {
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
      StringBuilder builder = new StringBuilder();
      // b & 0xff turns the signed byte into 0..255, so 0xAB prints "ab" and not a negative number;
      // %02x pads 0x05 to "05".
      for (byte b : digest) {
        builder.append(String.format("%02x", b & 0xff));
      }
      return builder.toString();
    } catch (NoSuchAlgorithmException e) {
      // Java platforms are required to provide MD5, so this is not expected; it is rethrown
      // unchecked.
      throw new IllegalStateException(e);
    }
  }
}
