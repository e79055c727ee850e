package com.ralrelia.cipher;

/**解码类*/
public class CipherDecoder {

	public static String decode(String input) throws CipherException {
		String decode = decodeInternal(input);
		return decode;
	}
	
	/**解码：末位十六进制数为密钥长度，其前为密钥，余下为按字符减去密钥的密文*/
	private static String decodeInternal(String input) throws CipherException {
		StringBuilder result = new StringBuilder();
		try {
			// The last character is one hex digit, so the key is 0 to 15 chars. E.g. "ce112":
			// length 2, key "11", text "ce", each char minus '1' gives "24".
			int keyLength = Integer.parseInt(input.substring(input.length() - 1), 16);
			// This slice also holds the length digit, but i % keyLength never reaches it.
			String key = input.substring(input.length() - keyLength - 1);
			String text = input.substring(0, input.length() - keyLength - 1);
			for (int i = 0; i < text.length(); i++) {
				int v = text.charAt(i) - key.charAt(i % keyLength);
				result.append((char) v);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as input too short, a non-hex last digit or length 0 with text
			// left, becomes CipherException.
			throw new CipherException();
		}
		return result.toString();
	}

}
