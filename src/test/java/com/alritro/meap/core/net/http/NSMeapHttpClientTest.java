package com.alritro.meap.core.net.http;

import static com.alritro.meap.MeapTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alritro.meap.MeapTesting;
import com.alritro.meap.core.NSMeapApplication;
import com.alritro.meap.core.NSMeapSdk;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.exception.NSMeapIllegalSignException;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.secert.MD5;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A service call's reply: signed, encrypted (3DES, RSA) and zipped replies are read; a wrong sign and a server error are refused. */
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

    private Object[] login(String password, String cipher, boolean zip, boolean sign) {
        NSMeapHttpRequest request = NSMeapHttpRequest.get();
        request.getHead().setInteface("com.alritro.meap.api.sso.service.ISsoAPIService").setMethod("login");
        request.getBody().putParameter("userName", "zhangsan").putParameter("password", MD5.MD5Hashing(password));
        request.setCipherType(cipher).setZip(zip).setSign(sign);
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
    public void repliesAreDecryptedUnzippedAndTheirSignChecked() {
        for (String cipher : new String[] { "desede", "rsa" }) {
            Object reply = login("123456", cipher, true, true)[0];
            DataBean bean = ((NSMeapHttpResponse) reply).getBody().getResponseBean();
            assertEquals("Zhang San", bean.getEndpointValue("UserAccount.realName"));
            assertEquals(Boolean.FALSE, bean.getEndpointValue("UserAccount.bindStatus"));
            assertTrue(bean.getDataBean("ssoCertification").getEndpointValue("expires_in") instanceof Long);
        }

        // a GET call carries the request in the URL
        NSMeapHttpRequest parks = NSMeapHttpRequest.get();
        parks.getHead().setInteface("com.alritro.meap.api.user.service.IUserCenterAPIService").setMethod("findSystemPlatformList");
        final Object[] got = new Object[1];
        new NSMeapHttpClient(app).get(parks, new NSMeapDataBeanHttpResponseHandler(parks, app) {
            @Override
            protected void onSuccess(int responseKind, Header[] headers, Object object) {
                got[0] = object;
            }

            @Override
            public void onFailure(Exception error) {
                got[0] = error;
            }
        });
        await("park list", () -> got[0] != null);
        assertEquals("Alritro Science Park", ((NSMeapHttpResponse) got[0]).getBody().getResponseBean()
                .getListDataBean("platform.SysPlatform").get(0).getEndpointValue("platformName"));

        Object refused = login("wrong", "no", false, true)[0];
        assertEquals(1001, ((NSMeapHttpServerErrorException) refused).serverCode);

        // the reply is signed with the salt the portal gave; a device holding another salt refuses it
        app.getSharedPreferences(NSMeapSdk.MEAP_SHARED_File, 0).edit().putString("meap_shared_clear_salt", "not-the-salt").commit();
        assertTrue(login("123456", "no", false, false)[0] instanceof NSMeapIllegalSignException);
    }
}
