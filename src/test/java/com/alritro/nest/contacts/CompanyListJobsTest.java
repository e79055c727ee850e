package com.alritro.nest.contacts;

import static com.alritro.nest.AppDriver.follow;
import static com.alritro.nest.AppDriver.login;
import static com.alritro.nest.AppDriver.tab;
import static com.alritro.nest.AppDriver.tap;
import static com.alritro.nest.AppDriver.text;
import static com.alritro.nest.AppDriver.until;
import static org.junit.Assert.assertTrue;

import com.alritro.nest.contacts.activity.CompanyListActivity;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.park.R;
import com.alritro.stubs.portal.PortalState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The park companies' list from the Contacts tab after a real login (a login a class: one JVM each). */
@RunWith(RobolectricTestRunner.class)
public class CompanyListJobsTest {

    @Test
    public void aMemberLeavesTheCompanyFromTheList() {
        MainActivity main = login();
        tab(main, R.id.main_contact);
        tap(main, main.getString(R.string.park_company));
        CompanyListActivity list = follow(main, CompanyListActivity.class);
        tap(list, list.getString(R.string.apply_to_exit));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.confirm));
        until("left", () -> "000".equals(PortalState.get().users.get("u-1").tenantId));
        // no company is left to exit, and each one may be asked to join
        until("joining offered", () -> text(list.getWindow().getDecorView(), list.getString(R.string.apply_to_exit)) == null);
        assertTrue(text(list.getWindow().getDecorView(), list.getString(R.string.apply_to_added)).isEnabled());
    }
}
