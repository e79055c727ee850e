package com.alritro.meap.core.dmo;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.dom4j.Element;

/**
 * 自定义 Endpoint：自行从 JSON / XML 中读取值
 */
public interface ICustomEndpoint extends IEndpoint {

	/**
	 * Returns an IEndpoint so that calls can be chained, like setByTarget.
	 */
	IEndpoint setByJson(JsonParser parser) throws IOException;

	IEndpoint setByXml(Element element);
}
