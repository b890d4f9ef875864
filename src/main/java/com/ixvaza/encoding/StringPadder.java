/*
 * Left-pads a string with a chosen character up to a minimum length. For example, ("7", 3, '0')
 * gives "007", and longer input is returned unchanged.
 */
package com.ixvaza.encoding;

public class StringPadder {

	public static final String padLeft(String s, int maxCharsLenght, char padCharacter){
		StringBuffer strBuff = new StringBuffer(s);
		while(strBuff.length() < maxCharsLenght){
			strBuff.insert(0,padCharacter);
		}
		return strBuff.toString();
	}
}
