package com.alritro.nest.contacts;

import static com.alritro.meap.MeapTesting.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alritro.UcManager;
import com.alritro.meap.MeapTesting;
import com.alritro.meap.core.NSMeapApplication;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.nest.contacts.utils.DepartmentUtil;
import com.alritro.stubs.StandIns;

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

/**
 * The organisation tree as StructureTreeActivity builds it: the department file synced from the
 * portal, the root departments shown, a tap opening a department under it and a second tap closing it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NSMeapApplication.class)
public class StructureTreeJobTest {

    @Before
    public void setUp() {
        StandIns.startAll();
    }

    private static List<String> names(List<HashMap<String, Object>> departments) {
        List<String> names = new ArrayList<>();
        for (HashMap<String, Object> d : departments) {
            names.add(d.get("level") + ":" + d.get("name"));
        }
        return names;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aTapOpensADepartmentUnderItAndASecondTapClosesIt() {
        Application app = RuntimeEnvironment.getApplication();
        MeapTesting.register(app);
        String deviceId = AppUtil.getDeviceId(app);
        final List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        UcManager uc = UcManager.getInstance(app);
        uc.login(deviceId, "zhangsan", "123456", null, null, handler);
        await("login", () -> !messages.isEmpty());
        String ticket = (String) ((Map<String, Object>) ((Map<String, Object>) messages.get(0).obj).get("userInfo")).get("SSOTicket");
        // MainActivity syncs the department file at the portal's version after login
        messages.clear();
        uc.syncDataFile(1, "t-100", ticket, deviceId, handler);
        await("department sync", () -> !messages.isEmpty());
        assertEquals(100, messages.get(0).what);

        final List<List<HashMap<String, Object>>> shown = new ArrayList<>();
        final int[] selected = new int[1];
        DepartmentUtil.OnGetResult result = new DepartmentUtil.OnGetResult() {
            @Override
            public void getResult(List<HashMap<String, Object>> departments, int position) {
                shown.add(departments);
                selected[0] = position;
            }
        };
        List<HashMap<String, Object>> data = DepartmentUtil.sortDepartments(1, app);
        DepartmentUtil.getShowDepartments(data, null, result);
        assertEquals(List.of("1:Alritro Ltd"), names(shown.get(0)));

        HashMap<String, Object> root = shown.get(0).get(0);
        DepartmentUtil.addChild(data, root, app);
        DepartmentUtil.getShowDepartments(data, root, result);
        assertEquals(List.of("1:Alritro Ltd", "2:Research", "2:Operations"), names(shown.get(1)));
        assertEquals(0, selected[0]);

        DepartmentUtil.getShowDepartments(data, root, result);
        assertEquals(List.of("1:Alritro Ltd"), names(shown.get(2)));
    }
}
