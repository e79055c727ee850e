package com.belrazo.binder.ui.teams;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Contacts tab, Teams: a team created by name, with an address invited, is listed with its two
 * members; its screen lists them, and a member added there too.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamsJobTest {

    @Test
    public void teamCreatedAndListed() throws Exception {
        // bob's id is kept for the chat; alice is linked but not used again here.
        String bob = ChatJobs.link("bob");
        ChatJobs.link("alice");
        ChatJobs.chatWith(bob);
        FragmentActivity home = ChatJobs.homeOnContacts().get();
        ChatJobs.tap(home, "Teams");
        ChatJobs.idle();
        TeamsFragment teams = ChatJobs.find(home.getSupportFragmentManager(), TeamsFragment.class);
        assertNotNull(teams);
        teams.getView().findViewById(R.id.add_team).performClick();
        // The add-team click starts the create screen; the topic is set there before it is
        // submitted.
        FragmentActivity create = ChatJobs.startedFrom(home);
        ((EditText) create.findViewById(R.id.et_topic)).setText("Design");
        create.findViewById(R.id.btn_right_text).performClick();
        FragmentActivity invite = ChatJobs.startedFrom(create);
        ChatJobs.idle();
        // an address typed in the search box, then its row picked
        ((EditText) invite.findViewById(R.id.search_query)).setText("dave@example.com");
        // Idling after typing lets the search list show a row for the address before it is tapped.
        ChatJobs.idle();
        ChatJobs.tapItem(invite.getWindow().getDecorView(), "dave@example.com");
        invite.findViewById(R.id.btn_right_text).performClick();
        ChatJobs.idle();
        // The list comes from the fragment already held, after the invite screen is done. Failed
        // assertions print the rows.
        ListView list = (ListView) teams.getView().findViewById(android.R.id.list);
        // the team counts its owner and dave, invited
        assertTrue(ChatJobs.rows(list).toString(), ChatJobs.rows(list).contains("Design")
                && ChatJobs.rows(list).contains("2 Members"));

        ChatJobs.tapItem(teams.getView(), "Design");
        // Tapping the team row starts the team's screen from the home activity.
        FragmentActivity team = ChatJobs.startedFrom(home);
        ListView members = (ListView) team.findViewById(android.R.id.list);
        assertTrue(ChatJobs.rows(members).toString(), ChatJobs.rows(members).contains("dave@example.com")
                && ChatJobs.rows(members).contains("Team Owner"));
        team.findViewById(R.id.add_team_member).performClick();
        invite = ChatJobs.startedFrom(team);
        ((EditText) invite.findViewById(R.id.search_query)).setText("erin@example.com");
        ChatJobs.idle();
        ChatJobs.tapItem(invite.getWindow().getDecorView(), "erin@example.com");
        invite.findViewById(R.id.btn_right_text).performClick();
        ChatJobs.idle();
        // The same members list is read again, so it must refresh in place: erin is added and dave
        // is kept.
        assertTrue(ChatJobs.rows(members).toString(), ChatJobs.rows(members).contains("erin@example.com")
                && ChatJobs.rows(members).contains("dave@example.com"));
    }
}
