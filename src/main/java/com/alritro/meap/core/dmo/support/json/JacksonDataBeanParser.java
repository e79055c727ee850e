/*
 * Turns a JSON string into a DataBean tree by walking Jackson's streaming tokens. parseJson
 * expects an object whose field names the root DataBean and whose value is an array, and it passes
 * each field name inside that array to recursionJsonToken. A name ending in a supported suffix
 * becomes an endpoint stored under the name minus that suffix, with getEndpoint converting the
 * token text. Any other name becomes a child DataBean whose value must be an array and is parsed
 * by recursion.
 */
package com.alritro.meap.core.dmo.support.json;

import com.alritro.meap.core.common.utils.CharsetUtil;
import com.alritro.meap.core.common.utils.DateUtil;
import com.alritro.meap.core.common.utils.StringUtil;
import com.alritro.meap.core.common.utils.ValidateUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.ICustomEndpoint;
import com.alritro.meap.core.dmo.IEndpoint;
import com.alritro.meap.core.dmo.endpoint.BooleanEndpoint;
import com.alritro.meap.core.dmo.endpoint.DecimalEndpoint;
import com.alritro.meap.core.dmo.endpoint.FileEndpoint;
import com.alritro.meap.core.dmo.endpoint.IntegerEndpoint;
import com.alritro.meap.core.dmo.endpoint.LongEndpoint;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.dmo.endpoint.TimeEndpoint;
import com.alritro.meap.core.dmo.support.AbstractDataBeanParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * 类描述：基于Jackson实现JSON格式转换DataBean的类.
 * 
 */
public final class JacksonDataBeanParser extends AbstractDataBeanParser {

    @Override
    protected DataBean doParse(String target) {
        try {
            return parseJson(target);
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure reaches the caller as an unchecked RuntimeException; errors raised
            // inside parseJson's loop arrive already wrapped once, so their cause chain is two
            // deep.
            throw new RuntimeException(e);
        }
    }

    private DataBean parseJson(String jsonStr) throws JsonParseException, IOException {
        DataBean rootDataBean = null;
        JsonFactory factory = new JsonFactory();
        JsonParser parser = factory.createJsonParser(jsonStr);
        JsonDataBean parentJsonBean = null;
        try {
            // The first token is the opening brace, which matches neither check and is skipped;
            // nested objects are consumed deeper down, so this loop stops at the root object's
            // closing brace.
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                if (parser.getCurrentToken() == null) {
                    throw new RuntimeException(" json parse error!!!");
                }
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    // Each top-level field name replaces rootDataBean, so with several such fields
                    // only the last one is returned.
                    rootDataBean = new DataBean(parser.getCurrentName());
                    parentJsonBean = JsonDataBean.get(rootDataBean.getElementName(), rootDataBean);
                    // Array elements' start-of-object and end-of-object tokens are passed over,
                    // because only field names are acted on, and the loop ends at the array's
                    // closing bracket.
                    while (parser.nextToken() != JsonToken.END_ARRAY) {
                        if (parser.getCurrentToken() == null) {
                            throw new RuntimeException(" json parse error!!!");
                        }
                        if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                            recursionJsonToken(parser, parentJsonBean);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            parser.close();
        }
        return rootDataBean;
    }

    private static class JsonDataBean {

        /**
         * Dotted path of this DataBean, built from its parent's path; the root's path is just its
         * element name.
         */
        String elementPath;

        DataBean dataBean;

        private static JsonDataBean get(String elementPath, DataBean dataBean) {
            JsonDataBean bean = new JsonDataBean();
            bean.elementPath = elementPath;
            bean.dataBean = dataBean;
            return bean;
        }
    }

    /**
     * 方法描述：递归解析JSON节点并放入DataBean中
     * 
     * @param parser
     *            解析器
     * @param parentDataBean
     *            父数据
     * @throws Exception
     *             异常
     */
    private void recursionJsonToken(JsonParser parser, JsonDataBean parentDataBean) throws Exception {
        String elementName = parser.getCurrentName();
        boolean isEndpoint = false;
        for (String endWith : getSupoortEndpointEndWith()) {
            // The first matching suffix wins and ends the search, so the order from
            // getSupoortEndpointEndWith decides a name that ends in two suffixes.
            if (elementName.endsWith(endWith)) {
                // 获取对应的Endpoint类型
                Class<? extends IEndpoint> endpoinetClass = getEndpointClassByEndWith(endWith);
                // With no class for the suffix nothing is stored, and the value tokens are left to
                // the caller's loop, which acts only on field names.
                if (null != endpoinetClass) {
                    if (parser.nextToken() == JsonToken.START_ARRAY) {
                        while (parser.nextToken() != JsonToken.END_ARRAY) {
                            // 将Endpoint赋值放入DataBean中
                            IEndpoint endpoint = getEndpoint(endpoinetClass, parser);
                            // The key drops the suffix: createdt with suffix t gives created.
                            // putEndpoint is called once per array element with that same key.
                            parentDataBean.dataBean.putEndpoint(elementName.substring(0,
                                    elementName.lastIndexOf(endWith)), endpoint);
                        }
                    } else {
                        // 将Endpoint赋值放入DataBean中
                        IEndpoint endpoint = getEndpoint(endpoinetClass, parser);
                        parentDataBean.dataBean.putEndpoint(elementName.substring(0,
                                elementName.lastIndexOf(endWith)), endpoint);
                    }
                }
                isEndpoint = true;
                break;
            }
        }
        if (!isEndpoint) {
            // 递归调用
            DataBean newDataBean = new DataBean(elementName);
            parentDataBean.dataBean.addChildElementBean(newDataBean);
            JsonDataBean jsonBean = JsonDataBean.get(newDataBean.getElementName(), newDataBean);
            // 获取路径
            jsonBean.elementPath = StringUtil.join(parentDataBean.elementPath, ".", elementName);
			JsonToken curentToken = parser.nextToken();
			// A non-endpoint field must hold an array; an object or scalar value is rejected.
			if (curentToken == JsonToken.START_ARRAY) {
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
						recursionJsonToken(parser, jsonBean);
					}
				}

			} else {
				throw new RuntimeException(" json parse error!!!");
			}
        }
    }

    /**
     * 方法描述： 返回对应的Endpoint类型
     * 
     * @param clazz
     * @param parser
     * @return
     * @throws IllegalAccessException
     * @throws JsonParseException
     * @throws IOException
     */
    private IEndpoint getEndpoint(Class<? extends IEndpoint> clazz, JsonParser parser) throws IllegalAccessException, JsonParseException, IOException {
        ICustomEndpoint customEndpoint;
        IEndpoint endpoint = null;
        // Custom endpoint types are tried first; they need a no-argument constructor and read
        // their own value from the parser through setByJson.
        if (ICustomEndpoint.class.isAssignableFrom(clazz)) {
            try {
                customEndpoint = (ICustomEndpoint) clazz.newInstance();
                endpoint = customEndpoint.setByJson(parser);
            } catch (InstantiationException e) {
                throw new RuntimeException(" Custom Endpoint must has a default constructor ");
            }
        } else if (clazz.isAssignableFrom(BooleanEndpoint.class)) {
            // Only the exact text 1 gives true; true, 0 or any other text gives false.
            endpoint = BooleanEndpoint.get(ValidateUtil.isEquals("1", parser.getText()));
        } else if (clazz.isAssignableFrom(DecimalEndpoint.class)) {
            endpoint = DecimalEndpoint.get(StringUtil.getBigDecimal(parser.getText()));
        } else if (clazz.isAssignableFrom(FileEndpoint.class)) {
            Map<String, String> map = new HashMap<String, String>();
            // Here the parser stands on the start of a JSON object, and each field's text value is
            // collected by name until the object closes.
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    map.put(parser.getCurrentName(), parser.nextTextValue());
                }
            }
            // Missing keys come through as null, and the content field is Base64-decoded through
            // CharsetUtil before it is handed over.
            endpoint = FileEndpoint.get(map.get(FileEndpoint.FILE_NAME_ENDPOINT),
                    map.get(FileEndpoint.FILE_TYPE_ENDPOINT), CharsetUtil.convertDecodeBase64(map
                            .get(FileEndpoint.FILE_CONTENT_ENDPOINT)));
        } else if (clazz.isAssignableFrom(IntegerEndpoint.class)) {
            endpoint = IntegerEndpoint.get(StringUtil.getInt(parser.getText()));
        } else if (clazz.isAssignableFrom(LongEndpoint.class)) {
            endpoint = LongEndpoint.get(StringUtil.getLong(parser.getText()));
        } else if (clazz.isAssignableFrom(StringEndpoint.class)) {
            endpoint = StringEndpoint.get(parser.getText());
        } else if (clazz.isAssignableFrom(TimeEndpoint.class)) {
            // The text is parsed with TIME_FORMAT, the same pattern TimeEndpoint uses in toString.
            endpoint = TimeEndpoint.get(DateUtil.parse(parser.getText(), TimeEndpoint.TIME_FORMAT));
        } else {
            throw new RuntimeException("Unsupported DataBean Data Type Exception");
        }
        return endpoint;
    }

}
