package com.alritro.meap.core.dmo;

import com.alritro.meap.core.common.utils.CharsetUtil;
import com.alritro.meap.core.dmo.endpoint.FileEndpoint;
import com.alritro.meap.core.dmo.support.AbstractDataBeanParser;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;

/**
 * 报文数据模型：一个有名字的节点，含带类型的值（Endpoint）和子节点。
 * 路径用 "." 分隔，如 "UserAccount.tenantId"：前面各段是子节点名（取第一个同名子节点），最后一段是值或子节点名。
 * JSON 形式：{"名字":[{"值名.后缀":值, "子节点名":[{...}], "子节点名":[{...}]}]}，同名子节点依次重复出现。
 */
public class DataBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String elementName;
	/**
	 * Insertion order is kept, and it is the order the values are written to JSON.
	 */
	private final Map<String, List<IEndpoint>> endpoints = new LinkedHashMap<String, List<IEndpoint>>();
	/**
	 * Order is kept, and duplicate names are allowed.
	 */
	private final List<DataBean> childs = new ArrayList<DataBean>();

	public DataBean() {
	}

	public DataBean(String elementName) {
		this.elementName = elementName;
	}

	public static DataBean get(String elementName) {
		return new DataBean(elementName);
	}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	/** 放入一个值；同名再放时追加（数组） */
	public DataBean putEndpoint(String name, IEndpoint endpoint) {
		// Lists created here are never empty, which writeJson relies on when it reads list.get(0).
		List<IEndpoint> list = endpoints.get(name);
		if (list == null) {
			list = new ArrayList<IEndpoint>();
			endpoints.put(name, list);
		}
		list.add(endpoint);
		return this;
	}

	public DataBean addChildElementBean(DataBean child) {
		childs.add(child);
		return this;
	}

	public Map<String, List<IEndpoint>> getEndpoints() {
		return endpoints;
	}

	public List<DataBean> getChildElementBeans() {
		return childs;
	}

	/** 按路径取值，找不到返回 null */
	public IEndpoint getEndpoint(String path) {
		// Splits at the last dot. "a.b.x" looks up value x in child b of child a.
		int dot = path.lastIndexOf('.');
		DataBean owner = dot < 0 ? this : getDataBean(path.substring(0, dot));
		if (owner == null) {
			return null;
		}
		List<IEndpoint> list = owner.endpoints.get(path.substring(dot + 1));
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public Object getEndpointValue(String path) {
		IEndpoint endpoint = getEndpoint(path);
		return endpoint == null ? null : endpoint.getValue();
	}

	/** 按路径取同名值列表（数组），找不到返回空列表 */
	public List<?> getListEndpointValue(String path) {
		int dot = path.lastIndexOf('.');
		// When any earlier step of the path is missing, this returns an empty list, not null.
		DataBean owner = dot < 0 ? this : getDataBean(path.substring(0, dot));
		List<Object> values = new ArrayList<Object>();
		List<IEndpoint> list = owner == null ? null : owner.endpoints.get(path.substring(dot + 1));
		if (list != null) {
			for (IEndpoint endpoint : list) {
				values.add(endpoint.getValue());
			}
		}
		return values;
	}

	/** 按路径取第一个子节点，找不到返回 null */
	public DataBean getDataBean(String path) {
		DataBean bean = this;
		// Path segments name children of this bean, never this bean itself. At each level the
		// first child with that name is taken.
		for (String name : path.split("\\.")) {
			DataBean found = null;
			for (DataBean child : bean.childs) {
				if (name.equals(child.elementName)) {
					found = child;
					break;
				}
			}
			if (found == null) {
				return null;
			}
			bean = found;
		}
		return bean;
	}

	/** 按路径取同名子节点列表（可为空）；路径前段的节点不存在时返回 null */
	public List<DataBean> getListDataBean(String path) {
		int dot = path.lastIndexOf('.');
		// An empty list means the parent exists but has no such children. null means the parent is
		// missing.
		DataBean owner = dot < 0 ? this : getDataBean(path.substring(0, dot));
		if (owner == null) {
			return null;
		}
		String name = path.substring(dot + 1);
		List<DataBean> list = new ArrayList<DataBean>();
		for (DataBean child : owner.childs) {
			if (name.equals(child.elementName)) {
				list.add(child);
			}
		}
		return list;
	}

	public String toJson() {
		try {
			StringWriter writer = new StringWriter();
			JsonGenerator generator = new JsonFactory().createJsonGenerator(writer);
			// Wraps the output as {"name":[{...}]}.
			generator.writeStartObject();
			writeJson(generator);
			generator.writeEndObject();
			generator.close();
			return writer.toString();
		} catch (IOException e) {
			// A StringWriter does no real I/O, so this is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	/** 写出 "名字":[{...}] */
	public void writeJson(JsonGenerator generator) throws IOException {
		generator.writeArrayFieldStart(elementName);
		generator.writeStartObject();
		for (Map.Entry<String, List<IEndpoint>> entry : endpoints.entrySet()) {
			List<IEndpoint> list = entry.getValue();
			// The suffix comes from the first value's class, so all values under one name are
			// assumed to share a type.
			generator.writeFieldName(entry.getKey() + AbstractDataBeanParser.endWithOf(list.get(0).getClass()));
			// A single value is written bare. Two or more are written as an array, for example
			// "tag.s":["x","y"].
			if (list.size() > 1) {
				generator.writeStartArray();
			}
			for (IEndpoint endpoint : list) {
				writeValue(generator, endpoint);
			}
			if (list.size() > 1) {
				generator.writeEndArray();
			}
		}
		// Children follow all values. Repeated names become repeated fields.
		for (DataBean child : childs) {
			child.writeJson(generator);
		}
		generator.writeEndObject();
		generator.writeEndArray();
	}

	private static void writeValue(JsonGenerator generator, IEndpoint endpoint) throws IOException {
		Object value = endpoint.getValue();
		if (value == null) {
			generator.writeNull();
		} else if (endpoint instanceof FileEndpoint) {
			FileEndpoint file = (FileEndpoint) endpoint;
			generator.writeStartObject();
			generator.writeStringField(FileEndpoint.FILE_NAME_ENDPOINT, file.getName());
			generator.writeStringField(FileEndpoint.FILE_TYPE_ENDPOINT, file.getType());
			generator.writeStringField(FileEndpoint.FILE_CONTENT_ENDPOINT, CharsetUtil.convertEncodeBase64(file.getValue()));
			generator.writeEndObject();
		} else if (value instanceof Boolean) {
			// Booleans go out as "1" or "0". BooleanEndpoint.setByTarget reads these back.
			generator.writeString(((Boolean) value).booleanValue() ? "1" : "0");
		} else {
			// Numbers are written as quoted strings through toString.
			generator.writeString(endpoint.toString());
		}
	}

	@Override
	public String toString() {
		return toJson();
	}
}
