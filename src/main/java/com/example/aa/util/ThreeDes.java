package com.example.aa.util;

/**
 * Stand-in: the 3DES decoder that SignUtil.genSmsSign uses on its hidden key is not rebuilt. It
 * decodes nothing and always throws, so genSmsSign cannot produce a sign.
 */
public class ThreeDes {

	public String strDec(String data, String firstKey, String secondKey, String thirdKey) {
		throw new UnsupportedOperationException("ThreeDes.strDec is not available");
	}
}
