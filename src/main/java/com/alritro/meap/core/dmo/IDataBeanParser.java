package com.alritro.meap.core.dmo;

/**
 * 把报文文本解析为 {@link DataBean}
 */
public interface IDataBeanParser {

	/**
	 * target is the whole message text. The result is its root bean.
	 */
	DataBean parse(String target);
}
