/*
 * Reads an app configuration XML stream into one NSMeapLightApp by walking pull-parser events in a
 * single pass. Start tags for mainAPP, uses-sdk, application, main, use-permission and push write
 * straight onto the app, while html, action and data build nested objects through local variables
 * that carry state from one event to the next. An html start opens a page and its action list, an
 * action start opens an action, and each data tag adds to a comma-joined type string. The matching
 * end tags attach each finished action to its page and each finished page to a list, which is set
 * on the app once the document ends.
 */
package com.alritro.light.path;

import android.text.TextUtils;
import android.util.Xml;

import com.alritro.light.model.NSMeapAction;
import com.alritro.light.model.NSMeapHtml;
import com.alritro.light.model.NSMeapLightApp;
import com.alritro.light.model.NSMeapPermission;
import com.alritro.light.model.NSMeapPush;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 类描述：配置文件的解析类。
 *
 */
public class PullAppMainXmlParser {

	/*********************************************************
	 * 创建XmlPullParser
	 ********************************************************/
	public PullAppMainXmlParser() {
		parser = Xml.newPullParser();
	}

	/*********************************************************
	 * mainAPP
	 ********************************************************/
	private static final String START_TAG = "mainAPP";

	/*********************************************************
	 * usesSDK
	 ********************************************************/
	private static final String USES_SKD_TAG = "uses-sdk";
	/*********************************************************
	 * application
	 ********************************************************/
	private static final String APPLICATION_TAG = "application";
	/*********************************************************
	 * receiver
	 ********************************************************/
	private static final String RECEIVER_TAG = "receiver";
	/*********************************************************
	 * userpermission
	 ********************************************************/
	private static final String PERMISSION_TAG = "use-permission";
	/*********************************************************
	 * html
	 ********************************************************/
	private static final String HTML_TAG = "html";

	/*********************************************************
	 * data
	 ********************************************************/
	private static final String DATA_TAG = "data";

	/*********************************************************
	 * action
	 ********************************************************/
	private static final String ACTION_TAG = "action";

	/*********************************************************
	 * id
	 ********************************************************/
	private static final String ID_VALUE = "id";

	/*********************************************************
	 * versionName
	 ********************************************************/
	private static final String VERSIONNAME_VALUE = "versionName";

	/*********************************************************
	 * VERSIONCODE_VALUE
	 ********************************************************/
	private static final String VERSIONCODE_VALUE = "versionCode";

	/*********************************************************
	 * minSdkVersion
	 ********************************************************/
	private static final String MINSDKVERSION_VALUE = "minSdkVersion";

	/*********************************************************
	 * targetSdkVersion
	 ********************************************************/
	private static final String TARGETSDKVERSION_VALUE = "targetSdkVersion";

	/*********************************************************
	 * icon
	 ********************************************************/
	private static final String ICON_VALUE = "icon";

	/*********************************************************
	 * name
	 ********************************************************/
	private static final String NAME_VALUE = "name";

	/*********************************************************
	 * theme
	 ********************************************************/
	private static final String THEME_VALUE = "theme";

	/*********************************************************
	 * type
	 ********************************************************/
	private static final String TYPE_VALUE = "type";

	/*********************************************************
	 * screenOrientation
	 ********************************************************/
	private static final String SCREENORIENTATION_TAG = "screenOrientation";

	/*********************************************************
	 * main
	 ********************************************************/
	private static final String MAIN_TAG = "main";

	/*********************************************************
	 * pushID
	 ********************************************************/
	private static final String PUSHID_VALUE = "pushID";

	/*********************************************************
	 * push
	 ********************************************************/
	private static final String PUSH_TAG = "push";

	/*********************************************************
	 * NAMESPACE
	 ********************************************************/
	private static final String NAMESPACE = null;

	/**
	 * One pull parser per instance, created in the constructor and pointed at a new stream by
	 * setInput on each getLightApp call.
	 */
	private XmlPullParser parser;

	private static PullAppMainXmlParser mPullParser;

	/**
	 * Returns the filled app after END_DOCUMENT; parser errors, stream errors and number
	 * conversion errors all propagate to the caller, so no partial result is returned.
	 */
	public NSMeapLightApp getLightApp(InputStream in) throws Exception {
		NSMeapLightApp app = new NSMeapLightApp();
		List<NSMeapHtml> htmls = new ArrayList<NSMeapHtml>();
		// html, actions, action and type describe the element currently open; the end-tag branch
		// puts them back to null or "" so the next element starts fresh.
		NSMeapHtml html = null;
		List<NSMeapAction> actions = null;
		NSMeapAction action = null;
		String type = "";
		// Passing an encoding makes the parser decode the stream as UTF-8 instead of detecting it
		// from the document.
		parser.setInput(in, "UTF-8");
		// 得到解析事件类型
		int eventType = parser.getEventType();
		// Each pass handles the current event, then parser.next() at the bottom advances to the
		// next one.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				// Tag names are matched exactly and case-sensitively; a tag matching none of the
				// branches is skipped.
				if (START_TAG.equals(parser.getName())) {
					// NAMESPACE is null, so getAttributeValue matches attributes by name without
					// checking their namespace.
					app.setAppID(parser.getAttributeValue(NAMESPACE, ID_VALUE));
					// versionCode must be present and numeric: Integer.valueOf throws
					// NumberFormatException on null or on text such as "1.0", which ends the whole
					// parse.
					app.setVersionCode(Integer.valueOf(parser
							.getAttributeValue(NAMESPACE, VERSIONCODE_VALUE)));
					app.setVersionName(parser.getAttributeValue(NAMESPACE,
							VERSIONNAME_VALUE));
				} else if (USES_SKD_TAG.equals(parser.getName())) {
					// The same rule holds for minSdkVersion and targetSdkVersion.
					app.setMinSdkVersion(Integer.valueOf(parser
							.getAttributeValue(NAMESPACE, MINSDKVERSION_VALUE)));
					app.setTargetSdkVersion(Integer
							.valueOf(parser.getAttributeValue(NAMESPACE,
									TARGETSDKVERSION_VALUE)));
				} else if (APPLICATION_TAG.equals(parser.getName())) {
					app.setName(replace(parser.getAttributeValue(NAMESPACE,
							NAME_VALUE)));
					app.setIcon(replace(parser.getAttributeValue(NAMESPACE,
							ICON_VALUE)));
					// Theme and screenOrientation are stored raw, not passed through replace, so a
					// missing attribute stays null here, while name and icon become "".
					app.setThemeName(parser.getAttributeValue(NAMESPACE,
							THEME_VALUE));
					app.setScreenOrientation(parser.getAttributeValue(
							NAMESPACE, SCREENORIENTATION_TAG));
				} else if (MAIN_TAG.equals(parser.getName())) {
					app.setMainUrl(replace(parser.getAttributeValue(NAMESPACE,
							NAME_VALUE)));
				} else if (RECEIVER_TAG.equals(parser.getName())) {
					// TODO　预留
				} else if (PERMISSION_TAG.equals(parser.getName())) {
					String name = parser.getAttributeValue(NAMESPACE,
							NAME_VALUE);
					// Keyed by the undecoded name, so a repeated permission keeps only the last
					// entry; the app id comes from mainAPP, so it is only set if mainAPP appeared
					// earlier in the document.
					app.getPersmissionMap().put(
							name,
							new NSMeapPermission(app.getAppID(),
									name));
				} else if (PUSH_TAG.equals(parser.getName())) {
					String name = replace(parser.getAttributeValue(NAMESPACE,
							NAME_VALUE));
					String pushid = parser.getAttributeValue(NAMESPACE,
							PUSHID_VALUE);
					// Pushes are appended in document order and duplicates are kept.
					app.getPushMap()
							.add(new NSMeapPush(app.getAppID(), name, pushid));
				} else if (HTML_TAG.equals(parser.getName())) {

					// A new html start replaces any page still open, and that earlier page is
					// never added to the list.
					html = new NSMeapHtml();
					actions = new ArrayList<NSMeapAction>();
					String htmlname = replace(parser.getAttributeValue(
							NAMESPACE, NAME_VALUE));
					html.setName(htmlname);
					// Copies the app id read so far, with the same ordering dependency on mainAPP.
					html.setAppID(app.appID);
				} else if (ACTION_TAG.equals(parser.getName())) {
					action = new NSMeapAction();
					String actionName = parser.getAttributeValue(NAMESPACE,
							NAME_VALUE);
					// html is dereferenced here, so an action must sit inside an html element.
					action.setHtmlID(html.getId());
					action.setName(actionName);
				} else if (DATA_TAG.equals(parser.getName())) {

					String value = parser.getAttributeValue(NAMESPACE,
							TYPE_VALUE);
					// Example: data tags with type "a" then "b" inside one action give "a,b".
					if ("".equals(type)) {
						type = value;
					} else {
						type = type + "," + value;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if (HTML_TAG.equals(parser.getName())) {
					if (html != null) {
						// A page with no actions is still added, but setActions is skipped for it.
						if (actions != null && actions.size() > 0) {
							html.setActions(actions);
						}
						htmls.add(html);
					}
					html = null;
					actions = null;
				} else if (ACTION_TAG.equals(parser.getName())) {
					// 完成action添加到集合
					if (action != null && actions != null) {
						// The type is attached only at the action's end, so it holds every data
						// type joined since the previous action ended.
						action.setType(type);
						actions.add(action);
					}
					action = null;
					// Reset so the next action's data types do not include this one's.
					type = "";
				}
				break;
			case XmlPullParser.TEXT:
				break;
			}
			eventType = parser.next();
		}
		// Pages are set once, in the order their end tags appeared.
		app.setHtmls(htmls);
		return app;
	}

	/**
	 * Decodes the five predefined XML entities by hand and turns null or empty input into "".
	 * "&amp;" is replaced first, so "&amp;lt;" comes out as "<" rather than "&lt;".
	 */
	private String replace(String str) {
		if (!TextUtils.isEmpty(str)) {
			return str.replace("&amp;", "&").replace("&lt;", "<")
					.replace("&gt;", ">").replace("&apos;", "'")
					.replace("&quot;", "\"");
		} else {
			return "";
		}
	}
}
