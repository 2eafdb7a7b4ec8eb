package com.example.aa.util;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * UTF8
 */
public class EncoderUtil {
  public static String encode(String text) {
    String encodeString = "";
    if (text == null) {
      text = encodeString;
    } else {
      try {
        text = URLEncoder.encode(text, "UTF-8");
      } catch (Exception e) {
      }
    }
    return text;
  }

  public static String decode(String in) {
    String decodeString = "";
    if (in == null) {
      in = decodeString;
    } else {
      try {
        in = URLDecoder.decode(in, "UTF-8");
      } catch (Exception e) {
      }
    }
    return in;
  }


}
