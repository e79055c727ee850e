package com.alritro.meap.api.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alritro.meap.api.sdk.pojo.FileItem;
import com.alritro.meap.api.sdk.support.AbstractRequest;
import com.alritro.meap.api.sdk.support.AbstractResponse;
import com.alritro.meap.MeapTesting;
import com.alritro.meap.core.NSMeapApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The open-API client signs its request with the app secret; the portal answers it, and refuses a wrong secret. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NSMeapApplication.class)
public class ClientBuilderTest {
    private static final String URL = "http://127.0.0.1:18080/openapi";

    public static class EchoResponse extends AbstractResponse {
    }

    private static AbstractRequest<EchoResponse> echo() {
        return new AbstractRequest<EchoResponse>() {
            @Override
            public String getApi() {
                return "portal.echo";
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("city", "Hangzhou");
                return params;
            }

            @Override
            public Map<String, FileItem> getFileParams() {
                return null;
            }

            @Override
            public Class<EchoResponse> getResponseClass() {
                return EchoResponse.class;
            }
        };
    }

    @Before
    public void setUp() {
        MeapTesting.start();
    }

    @Test
    public void signedRequestIsAnsweredAndAWrongSecretRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EchoResponse ok = ClientBuilder.newBuilder(app).build(URL, "open-demo", "open-demo-secret").execute(echo());
        assertTrue(ok.getMsg(), ok.isSuccess());
        JSONObject echo = new JSONObject(ok.getBody()).getJSONObject("echo");
        assertEquals("Hangzhou", echo.getString("city"));
        assertEquals("portal.echo", echo.getString("i"));

        EchoResponse refused = ClientBuilder.newBuilder(app).setSignMethod(Constants.SIGN_METHOD_MD5)
                .build(URL, "open-demo", "another-secret").execute(echo());
        assertFalse(refused.isSuccess());
        assertEquals("25", refused.getErrorCode());
    }
}
