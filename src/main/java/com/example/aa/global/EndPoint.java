/*
 * Builds endpoint URLs by appending paths and query strings to Constants.getPlusUrl().
 */
package com.example.aa.global;

import com.example.aa.util.EncoderUtil;

public class EndPoint {

  public static String getPushAliYun()
  {
    return Constants.getPlusUrl() + "/tv/push_message/";
  }

  public static String getUpdateVersion(String type) {
    // type is appended as is, so a value containing & or spaces changes the query.
    return Constants.getPlusUrl() + "/tv/update/?type=" + type;
  }

  public static String getUploadImage(String fileName) {
    // The file name is URL-encoded first, and null becomes an empty parameter.
    return Constants.getPlusUrl() + "/upload_params/oss/?filename=" + EncoderUtil.encode(fileName);
  }

  public static String getHomeBanner() {
    return Constants.getPlusUrl() + "/tv/home/?type=0";
  }

}
