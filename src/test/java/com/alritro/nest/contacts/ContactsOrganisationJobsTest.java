package com.alritro.nest.contacts;

import static com.alritro.nest.AppDriver.back;
import static com.alritro.nest.AppDriver.follow;
import static com.alritro.nest.AppDriver.login;
import static com.alritro.nest.AppDriver.next;
import static com.alritro.nest.AppDriver.settle;
import static com.alritro.nest.AppDriver.shows;
import static com.alritro.nest.AppDriver.tab;
import static com.alritro.nest.AppDriver.tap;
import static com.alritro.nest.AppDriver.text;
import static com.alritro.nest.AppDriver.texts;
import static com.alritro.nest.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.model.User;
import com.alritro.nest.AppDriver;
import com.alritro.nest.contacts.activity.CompanyDetailActivity;
import com.alritro.nest.contacts.activity.CompanyListActivity;
import com.alritro.nest.contacts.activity.DailActivity;
import com.alritro.nest.contacts.activity.DepartmentPropertyActivity;
import com.alritro.nest.contacts.activity.HorOrganStructureActivity;
import com.alritro.nest.contacts.activity.IMUserInfoActivity;
import com.alritro.nest.contacts.activity.StructureTreeActivity;
import com.alritro.nest.contacts.model.dao.StarUserDao;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.park.R;
import com.alritro.stubs.portal.PortalState;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The organisation tree and the park companies from the Contacts tab after a real login. */
@RunWith(RobolectricTestRunner.class)
public class ContactsOrganisationJobsTest {

    @Test
    public void theTreeSyncsAndOpensADepartmentAndAMemberLeavesTheCompany() {
        MainActivity main = login();
        tab(main, R.id.main_contact);
        tap(main, main.getString(R.string.organ_structure));
        HorOrganStructureActivity organ = follow(main, HorOrganStructureActivity.class);
        organ.findViewById(R.id.title_right_icon_left).performClick();
        StructureTreeActivity tree = follow(organ, StructureTreeActivity.class);
        // the synced user file reaches the users table that the contact picker searches
        UcLibrayDBUtils db = UcLibrayDBUtils.getInstance(tree);
        until("Li Si found", () -> {
            List<User> found = db.getUsersByKeyword("Li Si");
            return found != null && found.size() == 1 && "u-2".equals(found.get(0).getUserNID());
        });
        settle(300);
        tap(tree, "Alritro Ltd");
        shows(tree.getWindow().getDecorView(), "Operations");
        assertNotNull(text(tree.getWindow().getDecorView(), "Research"));
        // after a look at the department's properties, a pull refreshes the tree
        tree.findViewById(R.id.title_right).performClick();
        DepartmentPropertyActivity property = follow(tree, DepartmentPropertyActivity.class);
        back(property, tree);
        View rows = tree.findViewById(R.id.structure_tree_list);
        float y = rows.getHeight() - 5;
        float pull = 100 * tree.getResources().getDisplayMetrics().density;
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, y + pull, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, y + pull, 0));
        String refreshing = tree.getString(R.string.xlistview_header_hint_loading);
        assertTrue(texts(tree.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith(refreshing)));
        until("the refresh ends", () -> texts(tree.getWindow().getDecorView()).stream().noneMatch(t -> t.startsWith(refreshing)));
        back(tree, organ);
        back(organ, main);

        tab(main, R.id.main_contact);
        tap(main, main.getString(R.string.park_company));
        CompanyListActivity list = follow(main, CompanyListActivity.class);
        shows(list.getWindow().getDecorView(), "Bluefield Labs");
        tap(list, "Alritro Ltd");
        CompanyDetailActivity detail = follow(list, CompanyDetailActivity.class);
        tap(detail, detail.getString(R.string.apply_to_exit_company));
        Dialog confirm = ShadowDialog.getLatestDialog();
        tap(confirm.getWindow().getDecorView(), detail.getString(R.string.confirm));
        until("left", () -> "000".equals(PortalState.get().users.get("u-1").tenantId));
        shows(detail.getWindow().getDecorView(), detail.getString(R.string.apply_to_added_company));
    }
}
