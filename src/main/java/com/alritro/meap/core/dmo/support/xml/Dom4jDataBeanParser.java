/*
 * Turns an XML string into a tree of DataBean objects. doParse calls parseXml, which reads the
 * document with external entities switched off, makes a DataBean named after the root element and
 * passes each child element to recursionXmlElement. That method checks the element name against
 * the suffixes the parent class supports. A matching suffix makes the element an endpoint, stored
 * on the parent bean under the name with the suffix removed. Otherwise the element becomes a child
 * DataBean, and its own children are walked recursively.
 */
package com.alritro.meap.core.dmo.support.xml;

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

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 使用Dom4j解析DataBean XML的解释器
 */
public class Dom4jDataBeanParser extends AbstractDataBeanParser {

    @Override
    protected DataBean doParse(String data) {
        try {
            return parseXml(data);
        } catch (Exception e) {
            // Checked parse and reflection exceptions are wrapped so that callers of doParse need
            // not declare them.
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private DataBean parseXml(String xml) throws DocumentException,
                                           SAXException,
                                           IllegalArgumentException,
                                           SecurityException,
                                           IllegalAccessException,
                                           InvocationTargetException,
                                           NoSuchMethodException {

        // 禁止解析外部实体
        SAXReader reader = new SAXReader();
        // Switching off both general and parameter external entities keeps the reader from loading
        // outside resources named in a DOCTYPE.
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document document = reader.read(new StringReader(xml));
        Element rootElement = document.getRootElement();
        DataBean rootDataBean = new DataBean(rootElement.getName());
        // Only element children are visited, so text placed directly under the root is not kept.
        for (Element userChildEle : rootElement.elements()) {
            recursionXmlElement(userChildEle, rootDataBean);
        }
        return rootDataBean;

    }

    @SuppressWarnings("unchecked")
    private void recursionXmlElement(Element element, DataBean parentDataBean)
                                                                              throws IllegalArgumentException,
                                                                              SecurityException,
                                                                              IllegalAccessException,
                                                                              InvocationTargetException,
                                                                              NoSuchMethodException {

        final String elementName = element.getName();
        boolean isEndpoint = false;
        // Suffixes are tried in the order the parent class returns them, and the first match that
        // has a registered class decides how the element is read.
        for (String endWith : getSupoortEndpointEndWith()) {
            if (elementName.endsWith(endWith)) {
                Class<? extends IEndpoint> endpointType = getEndpointClassByEndWith(endWith);
                // A suffix with no registered class is skipped, so a later suffix can still match
                // the same name.
                if(endpointType == null)
                    continue;
                if (ICustomEndpoint.class.isAssignableFrom(endpointType)) {
                    try {
                        // newInstance needs an accessible no-argument constructor. The custom
                        // endpoint then builds itself from the whole element through setByXml.
                        ICustomEndpoint endpoint = (ICustomEndpoint) endpointType.newInstance();
                        // Because endsWith already matched, lastIndexOf finds the trailing suffix.
                        // For example, "countXX" with suffix "X" gives index 6 and the key
                        // "countX".
                        parentDataBean.putEndpoint(elementName.substring(0,
                                                                         elementName.lastIndexOf(endWith)),
                                                   endpoint.setByXml(element));
                    } catch (InstantiationException e) {
                        throw new RuntimeException(
                                                   " Custom Endpoint must has a default constructor ");
                    }
                } else {
                    IEndpoint endpoint = null;
                    // isAssignableFrom is called on the registered class, so a branch matches when
                    // that class is the listed endpoint type or one of its supertypes. The first
                    // match in this order wins.
                    if (endpointType.isAssignableFrom(BooleanEndpoint.class)) {
                        // The trimmed text is compared with "1" to choose the boolean value.
                        endpoint = BooleanEndpoint.get(ValidateUtil.isEquals("1", element.getTextTrim()));
                    } else if (endpointType.isAssignableFrom(DecimalEndpoint.class)) {
                        endpoint = DecimalEndpoint.get(StringUtil.getBigDecimal(element.getTextTrim()));
                    } else if (endpointType.isAssignableFrom(FileEndpoint.class)) {
                        // File endpoints are read from three named child elements: the Base64
                        // content, the file name and the file type.
                        String encoderBase64Str = element.elementText(FileEndpoint.FILE_CONTENT_ENDPOINT);
                        byte[] content = CharsetUtil.convertDecodeBase64(encoderBase64Str);
                        endpoint = FileEndpoint.get(element.elementText(FileEndpoint.FILE_NAME_ENDPOINT),
                                                    element.elementText(FileEndpoint.FILE_TYPE_ENDPOINT), content);
                    } else if (endpointType.isAssignableFrom(IntegerEndpoint.class)) {
                        endpoint = IntegerEndpoint.get(StringUtil.getInt(element.getTextTrim()));
                    } else if (endpointType.isAssignableFrom(LongEndpoint.class)) {
                        endpoint = LongEndpoint.get(StringUtil.getLong(element.getTextTrim()));
                    } else if (endpointType.isAssignableFrom(StringEndpoint.class)) {
                        endpoint = StringEndpoint.get(element.getTextTrim());
                    } else if (endpointType.isAssignableFrom(TimeEndpoint.class)) {
                        // Time text is parsed with one fixed pattern: year-month-day, then
                        // hour:minute:second.
                        endpoint = TimeEndpoint.get(DateUtil.parse(element.getTextTrim(),
                                                                   "yyyy-MM-dd HH:mm:ss")); // 有待测试，格式不一致怎么办？？？
                    } else {
                        // A registered class that is neither custom nor one of the listed built-in
                        // types stops the whole parse.
                        throw new RuntimeException("Unsupported DataBean Data Type Exception");
                    }
                    parentDataBean.putEndpoint(elementName.substring(0,
                                                                     elementName.lastIndexOf(endWith)),
                                               endpoint);
                }
                // Marking the element and breaking stops further suffix checks and keeps the
                // element from also becoming a child bean.
                isEndpoint = true;
                break;
            }
        }
        if (!isEndpoint) {
            // Elements without a matching suffix keep their full name as the bean name. The new
            // bean is attached to the parent before its own children are filled in.
            DataBean childDataBean = new DataBean(elementName);
            parentDataBean.addChildElementBean(childDataBean);
            for (Element childEle : element.elements()) {
                recursionXmlElement(childEle, childDataBean);
            }
        }
    }
}
