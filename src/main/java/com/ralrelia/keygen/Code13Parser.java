package com.ralrelia.keygen;

/**13位序列号解析*/
public class Code13Parser extends CodeParser {

	@Override
	int getCodeLength() {
		return 13;
	}

	@Override
	String buildMacAddress(int type, String seriCode) {
		StringBuilder builder = new StringBuilder();
		// After the type digit come twelve hex characters, paired into six octets, e.g.
		// "0A1B2C3D4E5F6" gives "A1:B2:C3:D4:E5:F6".
		String mac = seriCode.substring(1);
		for (int i = 0; i < mac.length(); i += 2) {
			builder.append(mac.substring(i, i + 2)).append(":");
		}
		builder.deleteCharAt(builder.length() - 1);
		return builder.toString().toUpperCase();
	}

	@Override
	String buildCode(String mac, String password) {
		// Same 26-digit layout as Code11Parser.buildCode.
		String pair = mac.substring(0, 2);
		String m1 = hexToPaddedDecimal(pair, 3);
		pair = mac.substring(3, 8).replace(":", "");
		String m2 = hexToPaddedDecimal(pair, 5);
		password = "0" + password;
		String header = "001" + m1 + m2 + password + "0";
		pair = mac.substring(mac.length() - 8, mac.length() - 6);
		header = header + hexToPaddedDecimal(pair, 3);
		pair = mac.substring(mac.length() - 5);
		pair = pair.replace(":", "");
		header = header + hexToPaddedDecimal(pair, 5);
		return header;
	}
}
