package com.alritro.light.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alritro.light.model.NSMeapAction;
import com.alritro.light.model.NSMeapHtml;
import com.alritro.light.model.NSMeapLightApp;
import com.alritro.meap.core.NSMeapApplication;
import com.jn.jsbridge.BridgeHandler;
import com.jn.jsbridge.BridgeWebView;
import com.jn.jsbridge.CallBackFunction;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A light app's main.xml is parsed and stored, and its page's calls reach only the handlers its permissions allow. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NSMeapApplication.class)
public class NSMeapRMADEAppManagerTest {
    private static final String MAIN_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<mainAPP id=\"visitor-app\" versionCode=\"3\" versionName=\"1.2\">\n"
            + "  <uses-sdk minSdkVersion=\"1\" targetSdkVersion=\"8\"/>\n"
            + "  <application name=\"Visitors &amp; guests\" icon=\"img/icon.png\" theme=\"light\" screenOrientation=\"portrait\">\n"
            + "    <main name=\"www/index.html\"/>\n"
            + "    <use-permission name=\"LIGHT_USER_READ\"/>\n"
            + "    <push name=\"visits\" pushID=\"p-9\"/>\n"
            + "    <html name=\"www/book.html\">\n"
            + "      <action name=\"visitor.book\"><data type=\"text\"/><data type=\"date\"/></action>\n"
            + "    </html>\n"
            + "  </application>\n"
            + "</mainAPP>\n";

    @Test
    public void mainXmlIsParsedStoredAndGatesThePagesCalls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File xml = new File(app.getCacheDir(), "main.xml");
        Files.write(xml.toPath(), MAIN_XML.getBytes(StandardCharsets.UTF_8));

        NSMeapRMADEAppManager manager = NSMeapRMADEAppManager.getManager(app);
        NSMeapLightApp parsed = manager.parse(xml.getAbsolutePath());
        assertTrue(manager.isLightApp(parsed).isTrue());
        manager.saveLightApp(parsed);

        NSMeapLightApp stored = manager.findByAppKey("visitor-app");
        assertEquals("Visitors & guests", stored.getName());
        assertEquals("www/index.html", stored.getMainUrl());
        assertEquals(Integer.valueOf(3), stored.getVersionCode());
        NSMeapHtml page = stored.getHtmls().get(0);
        assertEquals("www/book.html", page.getName());
        NSMeapAction action = page.getActions().get(0);
        assertEquals("visitor.book", action.getName());
        assertEquals("text,date", action.getType());
        assertEquals("visitor-app", manager.findByAction("visitor.book").get(0).getAppID());
        assertTrue(manager.findByAppKey(stored).containsKey("LIGHT_USER_READ"));

        // the page of this app may read, but not take pictures
        BridgeWebView view = new BridgeWebView(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        view.setPermissions(manager.findByAppKey(stored).keySet());
        view.registerHandler("read", handler("LIGHT_USER_READ", "{\"code\":0,\"obj\":\"text\"}"));
        view.registerHandler("camera", handler("LIGHT_USER_CAMERA", "{\"code\":0,\"obj\":\"photo\"}"));
        final List<String> answers = new ArrayList<>();
        CallBackFunction caller = answers::add;
        view.dispatch("read", "{}", caller);
        view.dispatch("camera", "{}", caller);
        assertEquals("text", new JSONObject(answers.get(0)).getString("obj"));
        assertEquals(-1, new JSONObject(answers.get(1)).getInt("code"));

        // a call the page sends with a callback id gets the handler's answer back on that callback
        Object bridge = shadowOf(view).getJavascriptInterface("NSMeapBridgeNative");
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(bridge, "read", "{}", "p_1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(shadowOf(view).getLastLoadedUrl()).startsWith("javascript:NSMeapBridge._onResponse(\"p_1\","));
    }

    private static BridgeHandler handler(final String permission, final String answer) {
        return new BridgeHandler() {
            @Override
            public String[] permission() {
                return new String[] { permission };
            }

            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(answer);
            }
        };
    }
}
