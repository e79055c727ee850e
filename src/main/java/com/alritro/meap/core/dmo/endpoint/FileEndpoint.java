package com.alritro.meap.core.dmo.endpoint;

import com.alritro.meap.core.dmo.DMT;
import com.alritro.meap.core.dmo.EndpointEnum;
import com.alritro.meap.core.dmo.IEndpoint;

/**
 * 文件型的 {@link IEndpoint}：文件名、类型和内容（报文中内容为 Base64）
 */
@DMT(suffix = FileEndpoint.END_WITH)
public final class FileEndpoint extends AbstractEndpoint {

	public static final String END_WITH = "f";
	/**
	 * These three names are the keys of the JSON object that DataBean writes for a file.
	 */
	public static final String FILE_NAME_ENDPOINT = "name";
	public static final String FILE_TYPE_ENDPOINT = "type";
	public static final String FILE_CONTENT_ENDPOINT = "content";

	private static final long serialVersionUID = 1L;
	private String name;
	private String type;
	private byte[] value;

	public static FileEndpoint get(String name, String type, byte[] content) {
		FileEndpoint endpoint = new FileEndpoint();
		endpoint.name = name;
		endpoint.type = type;
		endpoint.value = content;
		return endpoint;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	@Override
	public EndpointEnum getEndpointEnum() {
		return EndpointEnum.FILE;
	}

	@Override
	public byte[] getValue() {
		return value;
	}

	@Override
	public IEndpoint setByTarget(Object target) {
		// Only the content is replaced, and name and type are kept. A target that is not a byte[]
		// throws ClassCastException.
		value = (byte[]) target;
		return this;
	}
}
