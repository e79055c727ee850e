package com.alritro;

import static com.alritro.meap.MeapTesting.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alritro.dao.DepartmentDBUtils;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.MeapTesting;
import com.alritro.meap.core.NSMeapApplication;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Logging in through UcManager, then syncing the contact data files and looking users and departments up locally. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NSMeapApplication.class)
public class UcManagerTest {

    @Before
    public void setUp() {
        MeapTesting.start();
    }

    @Test
    public void loginThenSyncedContactsAreFoundLocally() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MeapTesting.register(app);
        String deviceId = AppUtil.getDeviceId(app);
        final List<Message> messages = new ArrayList<>();
        Handler handler = collector(messages);

        UcManager uc = UcManager.getInstance(app);
        Map<String, Object> userInfo = login(uc, deviceId, handler, messages);
        assertEquals("u-1", userInfo.get("userId"));
        String ticket = (String) userInfo.get("SSOTicket");

        // the departments and the users come as two data files from the file centre
        messages.clear();
        uc.syncDataFile(1, "100", ticket, deviceId, handler);
        await("department and user sync", () -> messages.size() == 2);
        assertEquals(List.of(100, 100), List.of(messages.get(0).what, messages.get(1).what));
        List<HashMap<String, Object>> children = DepartmentDBUtils.getInstance(app).getChildDepartments("100", null);
        assertEquals(List.of("Research", "Operations"), List.of(children.get(0).get("name"), children.get(1).get("name")));

        // a department's people are fetched when it is opened, then found locally
        messages.clear();
        uc.findUserAndDeptByDeptId("100", ticket, "a-101", handler, "0");
        await("department members", () -> !messages.isEmpty());
        assertEquals(100000, messages.get(0).what);
        UcLibrayDBUtils db = UcLibrayDBUtils.getInstance(app);
        User other = db.getUser("u-2");
        assertEquals("Li Si", other.getName());
    }

    @Test
    public void aUserLookedUpByIdComesBackWithTheirData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MeapTesting.register(app);
        final List<Message> messages = new ArrayList<>();
        UcManager uc = UcManager.getInstance(app);
        String ticket = (String) login(uc, AppUtil.getDeviceId(app), collector(messages), messages).get("SSOTicket");

        final List<Object> results = new ArrayList<>();
        uc.findUserByNid(ticket, "u-2", "100", new UcManager.GetUserListener() {
            @Override
            public void onSuccess(User user) {
                results.add(user);
            }

            @Override
            public void onFailed(NSMeapHttpServerErrorException exception) {
                results.add(exception);
            }

            @Override
            public void onFailed(String content) {
                results.add(content);
            }
        });
        await("user lookup", () -> !results.isEmpty());
        assertEquals("u-2", ((User) results.get(0)).getUserNID());
        assertEquals("Li Si", ((User) results.get(0)).getName());
    }

    /** A main-thread handler that keeps a copy of each message it gets in {@code messages}. */
    private static Handler collector(final List<Message> messages) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
    }

    /** Logs zhangsan in through {@code uc}, whose answer reaches {@code messages}; gives the user info it carries. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> login(UcManager uc, String deviceId, Handler handler, List<Message> messages) {
        uc.login(deviceId, "zhangsan", "123456", null, null, handler);
        await("login", () -> !messages.isEmpty());
        assertEquals(UcManager.MSG_WHAT_USER_LOGIN_SUCCESS, messages.get(0).what);
        return (Map<String, Object>) ((Map<String, Object>) messages.get(0).obj).get("userInfo");
    }
}
