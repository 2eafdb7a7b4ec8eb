/*
 * Validates 11-digit mobile numbers and masks their middle digits for display.
 */
package com.example.aa.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 电话号码工具。
 */
public class PhoneNumberUtil {

  /**
   * matches() must cover the whole input, so only strings of exactly 11 digits starting with 1
   * pass.
   */
  private static final String REGEX_PHONE_NUMBER = "1\\d{10}";

  /**
   * 判断电话号码是否有效。
   * 
   * @param phoneNumber
   * @return true-有效；false-无效。
   */
  public static boolean isValid(String phoneNumber) {
    Pattern p = Pattern.compile(REGEX_PHONE_NUMBER);
    Matcher matcher = p.matcher(phoneNumber);
    return matcher.matches();
  }
  
  public static String getProtectedMobile(String mobile) {
    if ( TextUtils.isEmpty( mobile ) || mobile.length() < 11 ) {
      return "";
    }
    StringBuilder builder = new StringBuilder();
    // Keeps characters 0-2 and 7-10, e.g. "13812345678" becomes "138****5678"; anything past the
    // eleventh character is dropped.
    builder.append( mobile.subSequence( 0, 3 ) ).append( "****" ).append( mobile.subSequence( 7, 11 ) );
    return builder.toString();

  }
}
