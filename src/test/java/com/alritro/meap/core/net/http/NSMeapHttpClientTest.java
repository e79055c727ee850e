package com.alritro.meap.core.net.http;

import static com.alritro.meap.MeapTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alritro.meap.MeapTesting;
import com.alritro.meap.core.NSMeapApplication;
import com.alritro.meap.core.NSMeapSdk;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.exception.NSMeapIllegalSignException;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.util.secert.MD5;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.Header;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A service call's reply: a server error and a reply whose sign does not match the device's salt are refused; a reply with no content is a success; an https request goes out in TLS. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NSMeapApplication.class)
public class NSMeapHttpClientTest {
    private Application app;

    @Before
    public void setUp() {
        MeapTesting.start();
        app = RuntimeEnvironment.getApplication();
        MeapTesting.register(app);
    }

    private Object[] login(String password, boolean sign) {
        NSMeapHttpRequest request = NSMeapHttpRequest.get();
        request.getHead().setInteface("com.alritro.meap.api.sso.service.ISsoAPIService").setMethod("login");
        request.getBody().putParameter("userName", "zhangsan").putParameter("password", MD5.MD5Hashing(password));
        request.setSign(sign);
        final Object[] result = new Object[1];
        new NSMeapHttpClient(app).post(request, new NSMeapDataBeanHttpResponseHandler(request, app) {
            @Override
            protected void onSuccess(int responseKind, Header[] headers, Object object) {
                result[0] = object;
            }

            @Override
            public void onFailure(Exception error) {
                result[0] = error;
            }
        });
        await("login reply", () -> result[0] != null);
        return result;
    }

    @Test
    public void aServerErrorAndAWrongSignAreRefused() {
        Object refused = login("wrong", true)[0];
        assertEquals(1001, ((NSMeapHttpServerErrorException) refused).serverCode);

        // the reply is signed with the salt the portal gave; a device holding another salt refuses it
        app.getSharedPreferences(NSMeapSdk.MEAP_SHARED_File, 0).edit().putString("meap_shared_clear_salt", "not-the-salt").commit();
        assertTrue(login("123456", false)[0] instanceof NSMeapIllegalSignException);
    }

    @Test
    public void aReplyWithNoContentIsToldAsASuccess() {
        NSMeapHttpRequest request = NSMeapHttpRequest.get();
        final Object[] result = new Object[1];
        NSMeapDataBeanHttpResponseHandler handler = new NSMeapDataBeanHttpResponseHandler(request, app) {
            @Override
            protected void onSuccess(int responseKind, Header[] headers, Object object) {
                result[0] = responseKind;
            }
        };
        handler.responseHandler = null;
        handler.sendResponseMessage(new BasicHttpResponse(HttpVersion.HTTP_1_1, 204, "No Content"));
        assertEquals(NSMeapDataBeanHttpResponseHandler.SUCCESS_NO_MESSAGE, result[0]);
    }

    @Test
    public void anHttpsRequestGoesOutInTls() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(10000);
            NSMeapHttpRequest request = NSMeapHttpRequest.get();
            request.setUrl("https://127.0.0.1:" + server.getLocalPort() + "/");
            new NSMeapHttpClient(app).post(request, new NSMeapDataBeanHttpResponseHandler(request, app));
            try (Socket client = server.accept()) {
                assertEquals(0x16, client.getInputStream().read()); // a TLS handshake record
            }
        }
    }
}
