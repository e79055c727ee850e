/*
 * Turns a key string into a KeyRecord, choosing the decoder by character set. Alphanumeric keys
 * are DES-decoded into a TimedKeyRecord, and all others go through CipherDecoder into a
 * LlingKeyRecord. Both paths read JSON fields through JsonHelper and resolve the SN with
 * CodeParserFactory. parseKey rethrows checked failures as LlingException.
 */
package com.ralrelia.keygen;

import com.talvelio.api.lling.exception.LlingException;
import com.talvelio.api.lling.utils.JsonHelper;
import com.talvelio.api.lling.utils.KeyValidator;
import com.talvelio.api.lling.utils.Logger2;
import com.ralrelia.cipher.CipherDecoder;
import com.ralrelia.cipher.CipherException;
import com.ralrelia.keys.model.KeyInfo;
import com.ralrelia.keys.model.KeyRecord;
import com.ralrelia.keys.model.LlingKeyRecord;
import com.ralrelia.keys.model.TimedKeyRecord;
import com.smart.ssm.util.DesJniDeviceUtil;

import java.util.regex.Pattern;

import org.json.JSONException;

/**密钥解析类*/
public class KeyParser {

	private static KeyParser instance = new KeyParser();
	private JsonHelper cryptoUtil = null;

	private KeyParser() {
		cryptoUtil = JsonHelper.getInstance();
	}

	public static KeyParser getInstance() {
		return instance;
	}
	
	/**是否是字母数字密钥*/
	private boolean isAlphanumeric(String string) {
		// The class as written admits digits, letters and '|'. The * also lets an empty string
		// match, so an empty key takes the DES path.
		Pattern pattern = Pattern.compile("^([0-9|a-z|A-Z]*)$");
		return pattern.matcher(string).matches();
	}

	/**解析DES加密的字母数字密钥*/
	private KeyRecord parseCodeKey(String code) throws CodeFormatException, JSONException {
		String decodeStr = DesJniDeviceUtil.decode(code);
		Logger2.log("decodeStr length:" + decodeStr.length());
		// 去掉最后一个逗号及其后的内容
		int commaIndex = decodeStr.lastIndexOf(",");
		if (commaIndex < 0) {
			throw new LlingException("密钥格式错误!");
		}
		decodeStr = decodeStr.substring(0, commaIndex);
		Logger2.log("key length:" + code.length());
		if (!JsonHelper.isValidFormat(decodeStr)) {
			Logger2.log("decodeStr length:" + decodeStr.length());
			throw new LlingException("密钥格式错误!");
		}
		String sn = cryptoUtil.getString(decodeStr, "SN");
		// MD is scaled by 1000, e.g. 1600000000 becomes 1,600,000,000,000.
		long md = 1000L * cryptoUtil.getLong(decodeStr, "MD");
		int ed = cryptoUtil.getInt(decodeStr, "ED");
		KeyInfo info = CodeParserFactory.getInstance().createParser(sn);
		// An unknown SN gives null rather than an exception.
		if (info == null) {
			return null;
		}
		return new TimedKeyRecord(code, info, md, ed);
	}
	
	/**解析字符偏移编码的密钥*/
	private KeyRecord parseWifiKey(String code) throws CipherException, CodeFormatException, JSONException {
		String decryptKey = CipherDecoder.decode(code);
		if (!KeyValidator.isValid(decryptKey)) {
			throw new LlingException("密钥格式错误!");
		}
		String sn = cryptoUtil.getString(decryptKey, "SN");
		String password = cryptoUtil.getString(decryptKey, "wifiPassword");
		// A non-numeric effecDate throws NumberFormatException, which parseKey does not catch.
		long effectiveDate = Long.parseLong(cryptoUtil.getString(decryptKey, "effecDate"));
		String regCode = cryptoUtil.getString(decryptKey, "regcode");
		// Unlike parseCodeKey, the parser result is passed on even when it is null.
		return new LlingKeyRecord(CodeParserFactory.getInstance().createParser(sn), code, password, effectiveDate, regCode);
	}
	
	/**解析密钥*/
	public KeyRecord parseKey(String key) {
		try {
			return isAlphanumeric(key) ? parseCodeKey(key) : parseWifiKey(key);
		} catch (CodeFormatException e) {
			e.printStackTrace();
			throw new LlingException("密钥解析错误!");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new LlingException("密钥解析错误!");
		} catch (CipherException e) {
			e.printStackTrace();
			throw new LlingException("密钥解析错误!");
		}
	}
}
