/*
 * Converts a number of at least 1 to Roman numerals by greedy subtraction over paired value and
 * letter tables; the constructor rejects zero and negatives.
 */
package com.welvivio.util.number;

/**
 * A positive whole number written in Roman numerals.
 */
public class RomanNumeral {
	private static final int[] VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
	private static final String[] LETTERS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

	private final int num;

	public RomanNumeral(int num) {
		if (num < 1) throw new NumberFormatException("No Roman numeral for " + num);
		this.num = num;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		int n = num;
		for (int i = 0; i < VALUES.length; i++) {
			// Each value is subtracted as often as it fits: 1994 gives M (994 left), CM (94), XC
			// (4), IV, so MCMXCIV. There is no upper limit, so 4000 becomes MMMM.
			for (; n >= VALUES[i]; n -= VALUES[i]) sb.append(LETTERS[i]);
		}
		return sb.toString();
	}
}
