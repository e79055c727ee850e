package com.alritro.meap.core.dmo;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 简单的 URL：协议、主机、端口、路径和查询参数（参数值保持原样，不做解码）
 */
public final class URL implements Serializable {

	private static final long serialVersionUID = 1L;

	private String protocol;
	private String host;
	private int port;
	private String path;
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	private URL() {
	}

	public static URL valueOf(String url) {
		if (url == null || url.trim().length() == 0) {
			throw new IllegalArgumentException("url == null");
		}
		URL result = new URL();
		String rest = url.trim();
		// The query is cut off first, so "://", "/" or ":" inside it cannot affect the host part.
		int q = rest.indexOf('?');
		if (q >= 0) {
			for (String pair : rest.substring(q + 1).split("&")) {
				if (pair.length() == 0) {
					continue;
				}
				int eq = pair.indexOf('=');
				if (eq < 0) {
					// A key without "=" maps to itself, so "a&b=2" gives a=a and b=2. A repeated
					// key keeps its last value.
					result.parameters.put(pair, pair);
				} else {
					result.parameters.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
			rest = rest.substring(0, q);
		}
		int p = rest.indexOf("://");
		if (p >= 0) {
			result.protocol = rest.substring(0, p);
			rest = rest.substring(p + 3);
		} else {
			result.protocol = "";
		}
		int slash = rest.indexOf('/');
		if (slash >= 0) {
			// The path is stored without its leading "/". It stays null when there is no "/".
			result.path = rest.substring(slash + 1);
			rest = rest.substring(0, slash);
		}
		int colon = rest.lastIndexOf(':');
		if (colon >= 0) {
			// Non-numeric text throws NumberFormatException. Without a colon the port stays 0.
			result.port = Integer.parseInt(rest.substring(colon + 1));
			rest = rest.substring(0, colon);
		}
		result.host = rest;
		return result;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getPath() {
		return path;
	}

	public String getParameter(String key) {
		return parameters.get(key);
	}

	public String getParameter(String key, String defaultValue) {
		String value = parameters.get(key);
		// An empty value also falls back to defaultValue.
		return value == null || value.length() == 0 ? defaultValue : value;
	}

	public String toFullString() {
		StringBuilder builder = new StringBuilder();
		if (protocol.length() > 0) {
			builder.append(protocol).append("://");
		}
		builder.append(host);
		if (port > 0) {
			builder.append(':').append(port);
		}
		if (path != null) {
			builder.append('/').append(path);
		}
		String sep = "?";
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			builder.append(sep).append(entry.getKey()).append('=').append(entry.getValue());
			sep = "&";
		}
		return builder.toString();
	}

	@Override
	public String toString() {
		return toFullString();
	}

	public Map<String, String> toMap() {
		// Returns a copy, so changes to it do not affect this URL.
		return new LinkedHashMap<String, String>(parameters);
	}
}
