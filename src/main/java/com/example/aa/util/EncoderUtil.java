/*
 * URL-encodes and decodes text as UTF-8 form data, mapping null to an empty string and returning
 * the input unchanged if the codec throws.
 */
package com.example.aa.util;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * UTF8
 */
public class EncoderUtil {
  public static String encode(String text) {
    if (text == null) {
      text = "";
    } else {
      try {
        // Form encoding turns spaces into "+", e.g. "a b&c" becomes "a+b%26c".
        text = URLEncoder.encode(text, "UTF-8");
      } catch (Exception e) {
      }
    }
    return text;
  }

  public static String decode(String in) {
    if (in == null) {
      in = "";
    } else {
      try {
        in = URLDecoder.decode(in, "UTF-8");
      } catch (Exception e) {
      }
    }
    return in;
  }


}
