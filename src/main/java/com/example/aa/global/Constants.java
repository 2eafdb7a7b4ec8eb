/*
 * Holds the fixed server addresses and app-wide constants; the plus API base URL is composed once
 * at class load from the domain and the version path.
 */
package com.example.aa.global;

public class Constants {
  private static final String domain = "service.example";
  private static final String apiVersion = "/api/v1";
  private static final String plusApiUrlRelease = "http://plus." + domain + apiVersion;

  /**
   * 获取 plus 地址
   */
  public static String getPlusUrl() {
    return plusApiUrlRelease;
  }

  /**
   * 上传文件的url
   */
  public static String getUploadFileUrl(String key) {
    // The key is appended as given, e.g. "a/b.jpg" yields ".../a/b.jpg" on the media host.
    return "http://media.plus." + domain +"/" + key;
  }

  public static final String SIGN_KEY_FILE_MD5_VALUE = "a82b57e15d68628620ceb160c78134c5";

  public static final int PAGE_SIZE = 10;

}
