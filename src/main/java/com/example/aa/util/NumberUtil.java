/*
 * Formats fen as ungrouped yuan text, a rate in hundredths as float text, and a truncated
 * percentage capped at 100.
 */
package com.example.aa.util;

public class NumberUtil {

  public static String formatMoney( long fen ) {
    String money = "0.00";

    if ( fen < 0 ) {
      return "-" + formatMoney( -fen );
    }
    if ( fen != 0 ) {
      // E.g. 507 gives "5.07" and 12345 gives "123.45".
      long yuan = fen / 100;
      long fenPart = fen % 100;

      if ( fenPart < 10 ) {
        money = yuan + ".0" + fenPart;
      }
      else {
        money = yuan + "." + fenPart;
      }
    }

    return money;
  }
  
  public static String formatRate( long rate ) {
    // E.g. 850 gives "8.5" and 800 gives "8.0".
    return rate / 100f + "";
  }

  public static String formatPercentage( long current, long total ) {
    // Integer division truncates, so 1 of 3 gives "33%"; a zero total gives "0%".
    long percentage = total == 0 ? 0 : current * 100 / total;

    if ( percentage > 100 ) {
      percentage = 100;
    }

    return percentage + "%";
  }

 
}
