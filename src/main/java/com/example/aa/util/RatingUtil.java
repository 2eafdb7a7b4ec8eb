/*
 * Maps numeric risk scores to labels: a user profile score matches only the exact values 0, 20, 40
 * or 60, and a product score falls into R1 to R5 by range; any unmatched input gives an empty
 * string.
 */
package com.example.aa.util;

public class RatingUtil {
	public static String riskLevelToTextForProfile(int userRiskLevel) {
		String ret = "";
		// 保守型60#稳健型40#积极型20#激进型0
		switch (userRiskLevel) {
		case 0:
			ret = "激进型";
			break;
		case 20:
			ret = "积极型";
			break;
		case 40:
			ret = "稳健型";
			break;
		case 60:
			ret = "保守型";
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Higher scores give lower R numbers, so 85 gives R1 and 25 gives R4, while negatives and
	 * values above 100 return an empty string.
	 */
	public static String riskLevelToTextForProduct(int productRiskLevel) {
		String ret = "";
		// R5 0-19
		if (productRiskLevel >= 0 && productRiskLevel <= 19) {
			ret = "R5";
		}
		// R4 20-39
		if (productRiskLevel >= 20 && productRiskLevel <= 39) {
			ret = "R4";
		}
		// R3 40-59
		if (productRiskLevel >= 40 && productRiskLevel <= 59) {
			ret = "R3";
		}
		// R2 60-79
		if (productRiskLevel >= 60 && productRiskLevel <= 79) {
			ret = "R2";
		}
		// R1 80-100
		if (productRiskLevel >= 80 && productRiskLevel <= 100) {
			ret = "R1";
		}
		return ret;
	}
}
