/*
 * Encrypts and decrypts byte arrays with Triple DES in ECB mode with PKCS5 padding, using one
 * built-in 24-byte key. Each call to encrypt or decrypt builds a fresh Cipher, turns KEY into hex
 * with bytesToHex and back with hexToBytes, wraps the result in a SecretKeySpec and runs doFinal
 * once. Every failure is printed and reported as a null return instead of being thrown.
 */
package com.bixolon.printer.utility;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class Encryptor
{
	private static final String ALGORITHM = "DESede";
	private static final String TRANSFORMATION = ALGORITHM + "/ECB/PKCS5Padding";
	/**
	 * 24 bytes, the key length DESede accepts for three independent DES keys.
	 */
	private static final byte[] KEY = { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_', 'K', 'E', 'Y', '_', '2', '4', '_', 'B', 'Y', 'T', 'E', 'S' };

	/**
	 * Parses hex digits two per byte, high nibble first, skipping whitespace; for example "0A 1f"
	 * yields {0x0A, 0x1F}. A trailing odd digit is dropped, since only d/2 complete bytes are
	 * copied out. Any non-hex, non-whitespace character throws RuntimeException.
	 */
	private static byte[] hexToBytes(String str)
	{
		char[] chars = str.toCharArray();
		// chars.length/2 is always enough room because skipped whitespace can only lower the digit
		// count.
		byte[] buffer = new byte[chars.length / 2];

		int d = 0, bits, stored = 0;
		for (char c : chars)
		{
			if (Character.isWhitespace(c) == false)
			{
				bits = Character.digit(c, 16);
				if (bits == -1)
				{
					throw new RuntimeException("invalid digit");
				}
				// An odd d means this is the second digit of a pair, so it joins the high nibble
				// kept in stored.
				if ((d & 0x01) != 0)
				{
					buffer[d / 2] = (byte)(stored << 4 | bits);
					stored = 0;
				}
				else
				{
					stored = (byte)bits;
				}
				d++;
			}
		}
		byte[] result = new byte[d / 2];
		System.arraycopy(buffer, 0, result, 0, result.length);
		return result;
	}

	/**
	 * Writes two uppercase hex digits per byte; a negative byte prints as its unsigned value, so
	 * -1 gives "FF".
	 */
	public static String bytesToHex(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++)
		{
			sb.append(String.format("%02X", bytes[i]));
		}
		return sb.toString();
	}

	public static byte[] encrypt(byte[] bytes)
	{
		// Retrieve a DESede Cipher for Encryption purpose
		Cipher desCipher;
		try
		{
			desCipher = Cipher.getInstance(TRANSFORMATION);
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			return null;
		}
		catch (NoSuchPaddingException e)
		{
			e.printStackTrace();
			return null;
		}

		// Create a raw key from a byte sequence
		SecretKeySpec desKeySpec;
		// The hex round trip gives back the same 24 bytes as KEY.
		String hex = bytesToHex(KEY);
		byte[] keyBytes;
		try
		{
			keyBytes = hexToBytes(hex);
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			return null;
		}
		desKeySpec = new SecretKeySpec(keyBytes, ALGORITHM);

		try
		{
			desCipher.init(Cipher.ENCRYPT_MODE, desKeySpec);
		}
		catch (InvalidKeyException e)
		{
			e.printStackTrace();
			return null;
		}

		byte[] text = null;

		try
		{
			// If doFinal throws, text stays null and null is returned.
			text = desCipher.doFinal(bytes);
		}
		catch (IllegalBlockSizeException e)
		{
			e.printStackTrace();
		}
		catch (BadPaddingException e)
		{
			e.printStackTrace();
		}

		return text;
	}

	public static byte[] decrypt(byte[] bytes)
	{
		// Retrieve a DESede Cipher for Decryption purpose
		Cipher desCipher;
		try
		{
			desCipher = Cipher.getInstance(TRANSFORMATION);
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			return null;
		}
		catch (NoSuchPaddingException e)
		{
			e.printStackTrace();
			return null;
		}

		// Create a raw key from a byte sequence
		SecretKeySpec desKeySpec;
		String hex = bytesToHex(KEY);
		byte[] keyBytes;
		try
		{
			keyBytes = hexToBytes(hex);
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			return null;
		}
		desKeySpec = new SecretKeySpec(keyBytes, ALGORITHM);

		try
		{
			desCipher.init(Cipher.DECRYPT_MODE, desKeySpec);
		}
		catch (InvalidKeyException e)
		{
			e.printStackTrace();
			return null;
		}

		byte[] text = null;

		try
		{
			// Input whose length is not a multiple of 8 raises IllegalBlockSizeException, and bad
			// padding after decryption raises BadPaddingException; both leave the result null.
			text = desCipher.doFinal(bytes);
		}
		catch (IllegalBlockSizeException e)
		{
			e.printStackTrace();
		}
		catch (BadPaddingException e)
		{
			e.printStackTrace();
		}

		return text;
	}
}
