/*
 * Static checks for user input: comma-separated email lists, trimmed string length limits, and
 * card expiry month with two-digit year.
 */
package com.ixvaza.utils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class InputValidator {

	public static int codeOne = 1;
	public static int codeTwo = 2;
	public static int codeThree = 3;
	public static int codeFour = 4;
	public static int codeFive = 5;
	public static int codeSix = 6;
	public static int codeSeven = 7;

	public static boolean allEmailsValid(final String commaSeparatedEmails) {
		boolean valid = true;
		// Input with no commas yields one element, so an empty string is checked as a single email
		// and fails.
		String[] emailsArray = commaSeparatedEmails.split(",");
		List<String> emails = Arrays.asList(emailsArray);

		for (String email : emails) {
			if (!isValidEmail(email.trim())) {
				valid = false;
				break;
			}
		}

		return valid;
	}

	public static boolean hasMaxLength(String str, int maxLength) {
		// Surrounding whitespace is not counted toward the length.
		return str.trim().length() <= maxLength;
	}

	public static boolean hasMinLength(String str, int minLength) {
		return str.trim().length() >= minLength;
	}

	public static boolean isValidEmail(String email) {

		if (email.indexOf("@") != -1 && email.indexOf("@") >= 2) {

			String restOfEmail = email.substring(email.indexOf("@") + 1);

			if (restOfEmail.indexOf(".") >= 2) {

				String restOfEmailAfterDot = restOfEmail.substring(restOfEmail.indexOf(".") + 1);
				if (restOfEmailAfterDot.length() >= 2)
					return true;
				else
					return false;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	public static boolean isValidExpiry(int month, int year) {

		if (month > 12 || month < 1) {
			return false;
		}

		Calendar calendar = Calendar.getInstance();
		// Calendar months start at 0, so adding 1 makes January 1 to match the card month.
		int currentMonth = calendar.get(Calendar.MONTH) + 1;
		String currentYearStr = Integer.toString(calendar.get(Calendar.YEAR));
		// two-digit current year, compared against the card's YY
		int currentYear = Integer.parseInt(currentYearStr.substring(2, 4));
		if (currentYear > year) {
			return false;
		}
		// In the current year, expiry in the current month is still valid; only earlier months
		// fail.
		if (currentYear == year) {
			if (month < currentMonth) {
				return false;
			}
		}
		return true;

	}

}
