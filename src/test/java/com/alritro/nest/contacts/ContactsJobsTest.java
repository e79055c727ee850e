package com.alritro.nest.contacts;

import static com.alritro.nest.AppDriver.back;
import static com.alritro.nest.AppDriver.follow;
import static com.alritro.nest.AppDriver.login;
import static com.alritro.nest.AppDriver.next;
import static com.alritro.nest.AppDriver.seen;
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
import android.view.View;
import android.widget.TextView;
import com.alritro.model.User;
import com.alritro.nest.AppDriver;
import com.alritro.nest.ShellRun;
import com.alritro.nest.contacts.activity.CompanyDetailActivity;
import com.alritro.nest.contacts.activity.CompanyListActivity;
import com.alritro.nest.contacts.activity.DailActivity;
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

/**
 * The contacts jobs from the Contacts tab after a real login: the organisation browser, a person
 * card (call, SMS, mail, chat) and the frequent contacts (star, unstar).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

    /**
     * Counts the rows of the star table, taking a null result as 0. Checked exceptions become
     * AssertionError so the count can be used inside until() lambdas.
     */
    private static int starred(Context context) {
        try {
            List<User> rows = StarUserDao.getInstance(context).getDbUtils().findAll(User.class);
            return rows == null ? 0 : rows.size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Contacts tab, then the organisation, then Research, then Li Si. The settle lets the card
     * load its person before callers read it.
     */
    private static IMUserInfoActivity cardOfLiSi(MainActivity main) {
        tab(main, R.id.main_contact);
        tap(main, main.getString(R.string.organ_structure));
        HorOrganStructureActivity organ = follow(main, HorOrganStructureActivity.class);
        tap(organ, "Research");
        tap(organ, "Li Si");
        IMUserInfoActivity card = follow(organ, IMUserInfoActivity.class);
        settle(1000);
        return card;
    }

    @Test
    public void aPersonFromTheOrganisationIsStarredCalledTextedMailedChattedAndUnstarred() {
        // Li Si has signed in to chat before (the portal keeps her chat token)
        PortalState.get().users.get("u-2").belrazoToken = "1";
        // zhangsan has no frequent contacts yet (the portal serves every test class of the run)
        PortalState.get().users.get("u-1").commonContacts.clear();
        MainActivity main = login();
        IMUserInfoActivity card = cardOfLiSi(main);
        // The organisation screen under the card, kept so the test can walk back through it later.
        HorOrganStructureActivity organ = (HorOrganStructureActivity) AppDriver.under(card);
        // The star button toggles, so the test first checks that nothing is starred.
        until("no star yet", () -> starred(card) == 0);

        // One tap stars her both in the local table and in the portal's frequent contacts.
        card.findViewById(R.id.title_right).performClick();
        until("starred", () -> starred(card) == 1);
        // Exactly one entry, because the portal list was cleared at the start.
        assertEquals(List.of("u-2"), PortalState.get().users.get("u-1").commonContacts);
        // the card's buttons show, each with its word, and its fields with their labels
        until("the card's Call", () -> seen(card.findViewById(R.id.phone_img))
                && texts(card.getWindow().getDecorView()).containsAll(List.of(card.getString(R.string.contact_card_call),
                        card.getString(R.string.personal_info_telephone), "13800000002")));
        card.findViewById(R.id.phone_img).performClick();
        // next() takes the intent the click just started. Each check below needs a fresh one.
        Intent dial = next(card);
        assertEquals(DailActivity.class.getName(), dial.getComponent().getClassName());
        assertEquals("13800000002", dial.getStringExtra("mobile"));

        card.findViewById(R.id.session_img).performClick();
        Intent sms = next(card);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto:13800000002", sms.getDataString());

        card.findViewById(R.id.email_img).performClick();
        assertEquals(Intent.ACTION_SEND, next(card).getAction());

        // chat is offered: Li Si has signed in to chat (opening it is the chat SDK's)
        assertTrue(card.findViewById(R.id.im_img).isEnabled());
        back(card, organ);
        back(organ, main);
        // Back on the Contacts tab, Li Si is listed as a frequent contact, and tapping her opens
        // her card again.
        tap(main, "Li Si");

        IMUserInfoActivity again = follow(main, IMUserInfoActivity.class);
        settle(1000);
        // The same button now unstars her, emptying both the table and the portal list.
        again.findViewById(R.id.title_right).performClick();
        until("unstarred", () -> starred(again) == 0);
        assertEquals(List.of(), PortalState.get().users.get("u-1").commonContacts);
        back(again, main);
        // Once unstarred she is no longer listed on the tab.
        assertNull(text(main.getWindow().getDecorView(), "Li Si"));

        // the tab's title bar shows its title and its search, which opens the contacts' search
        View search = ShellRun.shown(main.getWindow().getDecorView(), R.id.search_iv);
        until("the tab's search", () -> seen(search));
        // The title is looked up through the search icon's grandparent, which is the shown tab's
        // title bar, as other fragments may hold a title_name too.
        TextView title = ((View) search.getParent().getParent()).findViewById(R.id.title_name);
        assertEquals(main.getString(R.string.main_tab_contact), title.getText().toString());
        search.performClick();
        // The search screen receives a string resource id in "index". A missing extra reads as 0
        // and fails the match.
        assertEquals(R.string.text_indicator_contact, next(main).getIntExtra("index", 0));
    }

}
