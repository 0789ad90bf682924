/*
 * Turns a user id into dash-separated hex numbers, one per character, each shifted by the
 * character's position.
 */
package com.garlavo.android.nfl.library.util;

public class QosUtils {

	private QosUtils() {
	}
	
	public static String encryptUserID(String originalUserID) {
		String encryptedUserID = "";
		if (originalUserID != null && originalUserID.length() > 0) {
			int strLegth = originalUserID.length();
			encryptedUserID += fromCharToHexString(originalUserID.charAt(0), 0);
			for (int i = 1; i < strLegth; i++) {
				encryptedUserID += "-"
						+ fromCharToHexString(originalUserID.charAt(i), i);
			}
		}

		return encryptedUserID;
	}

	private static String fromCharToHexString(char character, int indexOfCharacter) {
		int asciiOfC = (int) character;
		// Each code is the character minus 13, plus the index, plus the index mod 3. "AB" gives
		// 65-13 = 52 ("34") and 66-13+1+1 = 55 ("37"), so the result is "34-37". A null or empty
		// id gives an empty string.
		int transformedCode = asciiOfC - 13 + indexOfCharacter
				+ indexOfCharacter % 3;
		return Integer.toHexString(transformedCode);
	}
}
