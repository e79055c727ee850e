package com.ralrelia.keygen;

import com.ralrelia.keys.model.KeyInfo;

/**解析工厂类*/
public class CodeParserFactory {
	
	private static CodeParserFactory instance = new CodeParserFactory();
	
	private CodeParserFactory() {}

	public static CodeParserFactory getInstance() {
		return instance;
	}

	/**按序列号长度选择解析器并获取密钥信息*/
	public KeyInfo createParser(String seriCode) throws CodeFormatException {
		KeyInfo info = null;
		CodeParser parser = null;
		// Only lengths 9, 11 and 13 have parsers; any other length returns null rather than
		// throwing. A fresh parser per call keeps its KeyInfo from being shared between calls.
		switch (seriCode.length()) {
		case 9:
			parser = new Code9Parser();
			break;
		case 11:
			parser = new Code11Parser();
			break;
		case 13:
			parser = new Code13Parser();
			break;
		}
		if (null != parser) {
			info = parser.parse(seriCode);
		}
		return info;
	}
}
