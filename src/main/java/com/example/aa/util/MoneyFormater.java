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
    if (fen < 0) {
      finalValue = "-" + formatFen(-fen);
    } else if (fen == 0) {
      finalValue = "0.00";
    } else if (fen < 10) {
      finalValue = "0.0" + fen;
    } else if (fen < 100) {
      finalValue = "0." + fen;
    } else {
      String tempStr = String.valueOf(fen);
      String pointPart = tempStr.substring(0, tempStr.length() - 2);
      String preDisplay = tempStr.substring(tempStr.length() - 2);
      pointPart = displayWithComma(pointPart);
      finalValue = pointPart + "." + preDisplay;
    }
    return finalValue;
  }

  /**
   * 千位分隔
   */
  private static String displayWithComma(String tempStr) {
    tempStr = new StringBuffer(tempStr).reverse().toString();
    String str2 = "";
    int dealLen = 3;
    int i = 0, j = 1;
    int preTime = 0;
    if (tempStr.length() % dealLen == 0)
      preTime = tempStr.length() / dealLen - 1;
    else
      preTime = tempStr.length() / dealLen;

    for (i = 0; i < preTime; i++) {
      str2 += tempStr.substring(i * dealLen, j * dealLen) + ",";
      j++;
    }
    for (i = preTime; i < preTime + 1; i++) {
      str2 += tempStr.substring(i * dealLen, tempStr.length()); // 不足3位的最后一部分字符
    }
    str2 = new StringBuffer(str2).reverse().toString();
    return str2;
  }
}
