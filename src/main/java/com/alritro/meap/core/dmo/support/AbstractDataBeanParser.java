package com.alritro.meap.core.dmo.support;

import com.alritro.meap.core.dmo.DMT;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.IDataBeanParser;
import com.alritro.meap.core.dmo.IEndpoint;
import com.alritro.meap.core.dmo.endpoint.BooleanEndpoint;
import com.alritro.meap.core.dmo.endpoint.DecimalEndpoint;
import com.alritro.meap.core.dmo.endpoint.FileEndpoint;
import com.alritro.meap.core.dmo.endpoint.IntegerEndpoint;
import com.alritro.meap.core.dmo.endpoint.LongEndpoint;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.dmo.endpoint.TimeEndpoint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 解析器基类：按 {@link DMT} 后缀（字段名以 "." + 后缀结尾）找到 Endpoint 类型
 */
public abstract class AbstractDataBeanParser implements IDataBeanParser {

	/**
	 * Keys include the leading dot, such as ".s". The registration order below is the order
	 * getSupoortEndpointEndWith returns.
	 */
	private static final Map<String, Class<? extends IEndpoint>> ENDPOINTS = new LinkedHashMap<String, Class<? extends IEndpoint>>();

	static {
		register(StringEndpoint.class);
		register(IntegerEndpoint.class);
		register(LongEndpoint.class);
		register(BooleanEndpoint.class);
		register(DecimalEndpoint.class);
		register(FileEndpoint.class);
		register(TimeEndpoint.class);
	}

	private static void register(Class<? extends IEndpoint> clazz) {
		// Every registered class must carry DMT, or this throws during class initialisation. A
		// repeated suffix replaces the earlier class.
		ENDPOINTS.put("." + clazz.getAnnotation(DMT.class).suffix(), clazz);
	}

	/** 报文字段名后缀，如 ".s" */
	public static String endWithOf(Class<? extends IEndpoint> clazz) {
		// This reads the annotation directly, so it also works for classes that are not
		// registered.
		return "." + clazz.getAnnotation(DMT.class).suffix();
	}

	protected List<String> getSupoortEndpointEndWith() {
		// Returns a copy, so callers cannot change the registry.
		return new ArrayList<String>(ENDPOINTS.keySet());
	}

	protected Class<? extends IEndpoint> getEndpointClassByEndWith(String endWith) {
		// Returns null for an unknown suffix. The argument must include the dot.
		return ENDPOINTS.get(endWith);
	}

	@Override
	public DataBean parse(String target) {
		return doParse(target);
	}

	protected abstract DataBean doParse(String target);
}
