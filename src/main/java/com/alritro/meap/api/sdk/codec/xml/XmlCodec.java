package com.alritro.meap.api.sdk.codec.xml;

import com.alritro.meap.api.sdk.IResponse;
import com.alritro.meap.api.sdk.codec.ICodec;
import com.alritro.meap.api.sdk.codec.json.JsonCodec;
import com.alritro.meap.api.sdk.excpt.ApiException;
import com.google.gson.JsonObject;

import java.io.StringReader;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * XML 响应：根元素的各子元素文本按元素名映射到响应类的字段
 */
public class XmlCodec<T extends IResponse> implements ICodec<T> {

	private final JsonCodec<T> json;

	public XmlCodec(Class<T> clazz) {
		this.json = new JsonCodec<T>(clazz);
	}

	@Override
	@SuppressWarnings("unchecked")
	public T decode(String body) throws ApiException {
		if (body == null || body.trim().length() == 0) {
			return json.decode(null);
		}
		try {
			SAXReader reader = new SAXReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Element root = reader.read(new StringReader(body)).getRootElement();
			JsonObject object = new JsonObject();
			for (Element child : root.elements()) {
				object.addProperty(child.getName(), child.getTextTrim());
			}
			return json.decode(object.toString());
		} catch (DocumentException e) {
			throw new ApiException(e);
		} catch (org.xml.sax.SAXException e) {
			throw new ApiException(e);
		}
	}
}
