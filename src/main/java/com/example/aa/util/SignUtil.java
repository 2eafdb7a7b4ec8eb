/*
 * Builds an upper-case SMS request signature by passing a query-style string of the mobile number,
 * optional extra pairs and a key through MD5Util.md5. The key is produced on each call by running
 * the stored KEY through ThreeDes.strDec with three fixed key parts.
 */
package com.example.aa.util;

public class SignUtil {

    private static final String KEY = "E5A3E8F0BEF90B05ABC7824DB6B7CCBE931F521C5236CF7C6C17974FD6D54CEA";
    private static final String FIRST_KEY = "1";
    private static final String SECOND_KEY = "2";
    private static final String THIRD_KEY = "3";

    public static String genSmsSign(String mobile) {
        String key = KEY;
        StringBuilder builder = new StringBuilder();
        ThreeDes des = new ThreeDes();
        key = des.strDec(key, FIRST_KEY, SECOND_KEY, THIRD_KEY);
        builder.append("mobile=");
        builder.append(mobile);
        builder.append("&key=");
        builder.append(key);

        String sign = com.example.aa.framework.util.MD5Util.md5(builder.toString());
        sign = sign.toUpperCase();
        return sign;
    }

    /**
     * A null extra string falls back to the one-argument form; otherwise it is inserted unchanged,
     * so for mobile 123 and extras a=1 the signed text is mobile=123&a=1&key= followed by the key,
     * and callers must supply the pairs already ordered and joined.
     */
    public static String genSmsSign(String mobile, String typeKeyValueString) {
        if (typeKeyValueString == null) {
            return genSmsSign(mobile);
        } else {
            String key = KEY;
            StringBuilder builder = new StringBuilder();
            ThreeDes des = new ThreeDes();
            key = des.strDec(key, FIRST_KEY, SECOND_KEY, THIRD_KEY);
            builder.append("mobile=");
            builder.append(mobile);
            builder.append("&");

            builder.append(typeKeyValueString);
            builder.append("&key=");
            builder.append(key);

            String sign = com.example.aa.framework.util.MD5Util.md5(builder.toString());
            sign = sign.toUpperCase();
            return sign;

        }
    }

}
