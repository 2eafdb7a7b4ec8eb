/*
 * Formats money as text. Yuan amounts go through a locale NumberFormat with exactly two decimals;
 * fen amounts are sliced as strings and grouped by hand, always with commas.
 */
package com.example.aa.util;

import java.text.NumberFormat;
import java.util.Locale;

public class MoneyFormater {

  /**
   * 以两位小数格式化以元为单位的金额
   */
  public static String formatYuan(float yuan) {
    return formatYuan(yuan, Locale.getDefault());
  }

  public static String formatYuan(float yuan, Locale locale) {
    // Grouping and decimal symbols follow the locale, e.g. 1234.5f under Locale.US gives
    // "1,234.50".
    NumberFormat nf = NumberFormat.getNumberInstance(locale);
    nf.setMaximumFractionDigits(2);
    nf.setMinimumFractionDigits(2);
    return nf.format(yuan);
  }

  /**
   * 参数的单位为分转换后以元为单位，并且进行千位分隔。
   */
  public static String formatFen(long fen) {
    String finalValue = null;
    // Negative amounts recurse on the magnitude and get a "-" prefix, e.g. -5 gives "-0.05".
    if (fen < 0) {
      finalValue = "-" + formatFen(-fen);
    } else if (fen == 0) {
      finalValue = "0.00";
    } else if (fen < 10) {
      finalValue = "0.0" + fen;
    } else if (fen < 100) {
      finalValue = "0." + fen;
    } else {
      // E.g. 123456 splits into "1234" and "56" and ends as "1,234.56".
      String digits = String.valueOf(fen);
      String yuanPart = digits.substring(0, digits.length() - 2);
      String fenPart = digits.substring(digits.length() - 2);
      yuanPart = displayWithComma(yuanPart);
      finalValue = yuanPart + "." + fenPart;
    }
    return finalValue;
  }

  /**
   * 千位分隔
   */
  private static String displayWithComma(String digits) {
    digits = new StringBuffer(digits).reverse().toString();
    String result = "";
    int groupSize = 3;
    int i = 0, j = 1;
    int commaCount = 0;
    // The reversed "4321" has length 4, so one comma: "432," plus "1", reversed to "1,234"; a
    // length divisible by 3 needs one comma fewer.
    if (digits.length() % groupSize == 0)
      commaCount = digits.length() / groupSize - 1;
    else
      commaCount = digits.length() / groupSize;

    for (i = 0; i < commaCount; i++) {
      result += digits.substring(i * groupSize, j * groupSize) + ",";
      j++;
    }
    for (i = commaCount; i < commaCount + 1; i++) {
      result += digits.substring(i * groupSize, digits.length()); // 不足3位的最后一部分字符
    }
    result = new StringBuffer(result).reverse().toString();
    return result;
  }
}
