/*
 * Masks personal text for display: names keep at most two original characters, ID numbers keep
 * their last four characters, and phone numbers keep their first three and last four.
 */
package com.example.aa.util;

import android.text.TextUtils;

public class TextHelperUtil {
	public static String formatName(String name) {
		if (TextUtils.isEmpty(name)) {
			return "";
		} else {
			// For example AB gives *B, ABC gives *BC, a single character gives ** and any longer
			// name gives its first character plus three asterisks.
			if (name.length() <= 1) {
				return "**";
			} else if (name.length() == 2) {
				return "*" + name.charAt(1);
			} else if (name.length() == 3) {
				return "*" + name.charAt(1) + name.charAt(2);
			} else {
				if(name.length() >= 4) {
					return name.substring(0, 1) + "***";
				}
				return name.substring(0, 1) + "***".substring(0, name.length() - 1);
			}
		}
	}
	
	public static String formatIdcard(String idcard) {
		if (TextUtils.isEmpty(idcard)) {
			return "";
		} else {
			// IDs shorter than 16 characters get a fixed mask of 18 asterisks; a 16-character ID
			// becomes 12 asterisks plus its last four characters.
			if (idcard.length() < 16) {
				return "******************";
			} else {
				return "**************".substring(0, idcard.length() - 4) + idcard.substring(idcard.length() - 4, idcard.length());
			}
		}
	}
	
	public static String formatPhonenumber(String phonenumber) {
		if (TextUtils.isEmpty(phonenumber)) {
			return "***********";
		} else {
			if (phonenumber.length() < 11) {
				return "***********";
			} else {
				return phonenumber.substring(0, 3) + "****" + phonenumber.substring(phonenumber.length() - 4, phonenumber.length());
			}
		}
	}
}
