package com.alritro.nest.home;

import static com.alritro.nest.ShellRun.login;
import static com.alritro.nest.ShellRun.next;
import static com.alritro.nest.ShellRun.tap;
import static org.junit.Assert.assertEquals;

import com.alritro.nest.contacts.activity.CompanyListActivity;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.park.R;
import com.alritro.stubs.portal.PortalState;
import com.alritro.util.MD5;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Home for a user who belongs to no company (its own process: one login a process). */
@RunWith(RobolectricTestRunner.class)
public class JoinCompanyPromptTest {

    /** A user of no company yet (as registering leaves one) is asked from Home to join one first. */
    @Test
    public void anUnboundUserIsAskedToJoinACompany() throws Exception {
        PortalState state = PortalState.get();
        PortalState.User u = new PortalState.User();
        u.userId = "u-7";
        u.userName = "qianqi";
        u.realName = "Qian Qi";
        // The portal holds the MD5 of the password, so the login below with the plain "123456"
        // matches it.
        u.passwordMd5 = MD5.MD5Hashing("123456");
        // "000" is the tenant of a user who belongs to no company.
        u.tenantId = "000";
        u.platformId = "p-1";
        // The put holds the state's own lock, so code that reads the users under that lock never
        // sees the map mid-change.
        synchronized (state) {
            state.users.put(u.userId, u);
        }
        MainActivity main = login("qianqi", "123456");
        // For this user the Home search shows the join prompt. Confirming it opens the company
        // list.
        tap(main, R.id.ll_search);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals(CompanyListActivity.class.getName(), next(main).getComponent().getClassName());
    }
}
