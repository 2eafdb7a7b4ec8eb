package com.example.aa.util;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * UTF8
 */
public class EncoderUtil {
  public static String encode(String chinese) {
    String encodeString = "";
    if (chinese == null) {
      chinese = encodeString;
    } else {
      try {
        chinese = URLEncoder.encode(chinese, "UTF-8");
      } catch (Exception e) {
      }
    }
    return chinese;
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
