/*
 * Checks only the check-digit arithmetic of a bare 10- or 13-character ISBN. Any other length,
 * including a string with hyphens, returns false.
 */
package com.renvarel.piaoshu.bookdrift.custom;

/**
 * 校验ISBN码（10位或13位）的校验位
 */
public class CheckBarCode {

	/**
	 * ISBN-13：各位数字依次乘1、3交替求和，能被10整除为有效；
	 * ISBN-10：各位数字依次乘10到1求和（末位可为X，即10），能被11整除为有效。
	 */
	public boolean checkISBN(String isbn) {
		if (isbn.length() == 13) {
			int sum = 0;
			for (int i = 0; i < 13; i++) {
				char c = isbn.charAt(i);
				if (c < '0' || c > '9') {
					return false;
				}
				sum += (c - '0') * (i % 2 == 0 ? 1 : 3);
			}
			// Example: 9780306406157 sums to 100, so it is valid.
			return sum % 10 == 0;
		} else if (isbn.length() == 10) {
			int sum = 0;
			for (int i = 0; i < 10; i++) {
				char c = isbn.charAt(i);
				int digit;
				if (c >= '0' && c <= '9') {
					digit = c - '0';
				} else if (i == 9 && (c == 'X' || c == 'x')) {
					digit = 10;
				} else {
					return false;
				}
				sum += digit * (10 - i);
			}
			// Example: 0306406152 sums to 132 = 12 × 11, so it is valid.
			return sum % 11 == 0;
		}
		return false;
	}
}
