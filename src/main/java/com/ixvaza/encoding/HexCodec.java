package com.ixvaza.encoding;

/**
 * Utilidades para manipulación de Texto en HEX
 * 
 */

public abstract class HexCodec {

	/** digitos del hex ordenados */
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Transforma un array de bytes en una string en formato HEX.
	 * 
	 * @param src
	 *            el array de bytes
	 * @param offset
	 *            el primer byte del array a transformar
	 * @param len
	 *            la cantidad de bytes a transofrmar
	 * @return un string en formato HEX.
	 */
	public static final String toHexString(byte[] src, int offset, int len) {
		char[] res = new char[len * 3];
		for (int i = 0, j = 0; i < len; i++, j += 3) {
			int k = src[offset + i] >> 4 & 0x0F;
			res[j] = HEX_DIGITS[k];
			k = src[offset + i] & 0x0F;
			res[j + 1] = HEX_DIGITS[k];
			res[j + 2] = ' ';
		}
		return new String(res);
	}

	/**
	 * Transforma un array de bytes en una string en formato HEX.
	 * 
	 * @param src
	 *            el array de bytes
	 * @return un string en formato HEX.
	 */
	public static final String toHexString(byte[] src) {
		return toHexString(src, 0, src.length);
	}

	/**
	 * Transforma un array de chars en HEX en un array de bytes.
	 * 
	 * @param src
	 *            el array de char en HEX
	 * @param offset
	 *            offset
	 * @param len
	 *            la cantidad de bytes a traducir
	 * @return el array de bytes
	 */
	public static final byte[] fromHex(char[] src, int offset, int len) {
		if ((len & 0x01) != 0)
			throw new IllegalArgumentException("The argument 'len' can not be odd value");
		byte[] res = new byte[len / 2];
		for (int i = 0; i < len; i++) {
			int k = src[offset + i];
			if ('0' <= k && k <= '9')
				k -= '0';
			else if ('A' <= k && k <= 'F')
				k = k - 'A' + 10;
			else if ('a' <= k && k <= 'f')
				k = k - 'a' + 10;
			else
				throw new IllegalArgumentException("The argument 'src' can contains only HEX characters");

			if ((i & 0x01) != 0)
				res[i / 2] += k;
			else
				res[i / 2] = (byte) (k << 4);
		}
		return res;
	}

	/**
	 * Transforma un array de chars en HEX en un array de bytes.
	 * 
	 * @param src
	 *            el array de char en HEX
	 * @return el array de bytes
	 */
	public static final byte[] fromHex(char[] src) {
		return fromHex(src, 0, src.length);
	}

	/**
	 * Transforma un string en HEX en un array de bytes.
	 * 
	 * @param src
	 *            el string en HEX
	 * @return el array de bytes
	 */
	public static final byte[] fromHex(String src) {
		return fromHex(src.toCharArray());
	}

	/**
	 * Transforma un string en HEX en un array de bytes, Saltea un determinado
	 * caracter
	 * 
	 * @param src
	 *            el string en HEX
	 * @param caracterASaltear
	 *            caracter a saltear
	 * @return el array de bytes
	 */

	public static final byte[] fromHexSkipping(String src, char caracterASaltear) {
		char[] arreglo = src.toCharArray();
		int cantCaracteres = 0;
		for (char c : arreglo) {
			if (c != caracterASaltear) {
				arreglo[cantCaracteres] = c;
				cantCaracteres++;
			}

		}
		return fromHex(arreglo, 0, cantCaracteres);
	}

	public static String hexToText(String text) {
		StringBuilder output = new StringBuilder();
		for (int i = 0; i < text.length(); i += 2) {
			String str = text.substring(i, i + 2);
			output.append((char) Integer.parseInt(str, 16));
		}
		return output.toString();
	}

}
