/*
 * Rounds an int to its leading maxNumOfDigits digits to the nearest value, not upward. For
 * example, 12567 with 2 digits gives log10 4, a powerDifference of 3, and 12.567 rounds to 13,
 * giving 13000.
 */
package com.meldelix.mobileville.util;

public class RoundingUtil
{
	public static int significantDigitsRoundUp(int originalInt, int maxNumOfDigits) {
		if (maxNumOfDigits > 0 && (int) Math.log10(originalInt) + 1 > maxNumOfDigits) {
			boolean wasNegative = false;
			int origvalue = originalInt;
			if (origvalue < 0) {
				origvalue *= -1;
				wasNegative = true;
			}
			
			int powerDifference = 0;
			if (origvalue > 10)
				powerDifference = (int) Math.log10(origvalue) - maxNumOfDigits + 1;
			int roundByAmount = (int) Math.pow(10, powerDifference);
			int newValue = (int) Math.round((double) origvalue / roundByAmount);
			newValue *= roundByAmount;
			originalInt = newValue;
			if (wasNegative)
				originalInt *= -1;
		}
		return originalInt;
	}
}
