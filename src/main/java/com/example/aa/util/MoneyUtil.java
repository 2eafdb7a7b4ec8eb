/*
 * Converts between yuan and fen through BigDecimal and delegates comma-grouped fen text to
 * MoneyFormater.formatFen, optionally adding "元".
 */
package com.example.aa.util;

import java.math.BigDecimal;

/**
 * 
 * 金额转换工具 转换后的单位为分
 * 接收参数单位为元的使用yuanToFen方法返回long类型 接收参数单位为分的使用fenToYuan方法返回float类型
 * 
 */
public class MoneyUtil {

  /**
   * 元转换为分
   */
  public static long yuanToFenReturnLong(float yuan) {
	// Float.toString keeps the short decimal form: 0.29f becomes exactly 0.29 and so 29 fen, while
	// the raw float lies just below 0.29 and would truncate to 28.
	BigDecimal yuanDecimal = new BigDecimal(Float.toString(yuan));
	BigDecimal fenDecimal = yuanDecimal.multiply(new BigDecimal(100));
    // longValue drops any fraction, e.g. "1.005" yuan gives 100 fen.
    return fenDecimal.longValue();
  }

  /**
   * 元转换为分
   */
  public static long yuanToFenReturnLong(String yuanStr) {
	BigDecimal yuanDecimal = new BigDecimal(yuanStr);
    BigDecimal fenDecimal = yuanDecimal.multiply(new BigDecimal(100));
    return fenDecimal.longValue();
  }

  /**
   * 元转换为分
   */
  public static String yuanToFenReturnString(float yuan) {
	long fen = yuanToFenReturnLong(yuan);
    return String.valueOf(fen);
  }

  /**
   * 元转换为分
   */
  public static String yuanToFenReturnString(String yuanStr) {
	long fen = yuanToFenReturnLong(yuanStr);
    return String.valueOf(fen);
  }

  /**
   * 分转换为元
   */
  public static float fenToYuanReturnFloat(long fen) {
	BigDecimal fenDecimal = new BigDecimal(fen);
	// Dividing by 100 always terminates, so this divide does not throw; the float result can lose
	// precision for large amounts.
	BigDecimal yuanDecimal = fenDecimal.divide(new BigDecimal(100));
    return yuanDecimal.floatValue();
  }

  public static String fenToYuanReturnStringWithComma(long fen) {
	  return MoneyFormater.formatFen(fen);
  }

  /**
   * 格式化资金，千位分隔
   * 
   * @param fen 以分为单位的金额
   * @param symbol 是否追加"元"
   */
  public static String fenToYuanReturnStringWithComma(long fen, boolean symbol) {
    String formated = fenToYuanReturnStringWithComma(fen);
    if (symbol) {
      formated += "元";
    }
    return formated;
  }
}
