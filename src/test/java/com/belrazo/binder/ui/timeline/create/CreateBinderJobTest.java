package com.belrazo.binder.ui.timeline.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.nest.AppDriver;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.timeline.TimelineListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The timeline's new-group item: two contacts picked, reviewed (a binder with both is offered, the topic editable, a category picked), and the binder made with both. */
@RunWith(RobolectricTestRunner.class)
public class CreateBinderJobTest {

    @Test
    public void groupMadeFromTimelineWithPickedContacts() throws Exception {
        String[] bobAndCarol = ChatJobs.bobAndCarol();
        String bob = bobAndCarol[0];
        String carol = bobAndCarol[1];
        // a binder with the same people: the review offers it
        ChatJobs.binderWith("Trio", bob, carol);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentActivity review = reviewOfNewGroup(home);
        assertTrue(AppDriver.texts(review.getWindow().getDecorView()).contains("3 members"));
        assertTrue(AppDriver.texts(review.getWindow().getDecorView()).contains("Trio"));
        // its topic row opens the topic's editor
        ChatJobs.tap(review, "Topic");
        ChatJobs.idle();
        DialogFragment editor = (DialogFragment) review.getSupportFragmentManager().findFragmentByTag("topic_editor");
        assertNotNull(editor);
        editor.dismiss();
        ChatJobs.idle();
        // its category row opens the picker, which lists the default category; a pick shows on Review
        ChatJobs.tap(review, "Category");
        ChatJobs.idle();
        ChatJobs.tapItem(review.findViewById(R.id.tableView), "Default Category");
        assertTrue(!review.isFinishing() && "Default Category".contentEquals(((TextView) review.findViewById(R.id.tv_category)).getText()));
        review.findViewById(R.id.btn_right_text).performClick();
        ChatJobs.idle();
        home.newIntent(shadowOf(review).getNextStartedActivity());
        ChatJobs.idle();

        TimelineListFragment timeline = ChatJobs.find(home.get().getSupportFragmentManager(), TimelineListFragment.class);
        ListView list = (ListView) timeline.getView().findViewById(android.R.id.list);
        // the new binder, named after bob and carol, tells that both were invited; the offered Trio stays below it
        List<String> rows = ChatJobs.rows(list);
        assertTrue(rows.toString(), rows.contains("bob, carol") && rows.contains("Invited to join bob, carol bob, carol")
                && rows.indexOf("Trio") > rows.indexOf("bob, carol"));
    }

    @Test
    public void customTopicKeptWhenItsEditorIsConfirmedAgainUnedited() throws Exception {
        ChatJobs.bobAndCarol();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentActivity review = reviewOfNewGroup(home);
        // the topic typed, then its editor opened again and confirmed as it is
        for (String typed : new String[] {"Kickoff", null}) {
            ChatJobs.tap(review, "Topic");
            ChatJobs.idle();
            AlertDialog editor = (AlertDialog) ((DialogFragment) review.getSupportFragmentManager().findFragmentByTag("topic_editor")).getDialog();
            if (typed != null) {
                ((EditText) editor.findViewById(R.id.editText)).setText(typed);
            }
            editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ChatJobs.idle();
        }
        review.findViewById(R.id.btn_right_text).performClick();
        ChatJobs.idle();
        home.newIntent(shadowOf(review).getNextStartedActivity());
        ChatJobs.idle();
        TimelineListFragment timeline = ChatJobs.find(home.get().getSupportFragmentManager(), TimelineListFragment.class);
        List<String> rows = ChatJobs.rows((ListView) timeline.getView().findViewById(android.R.id.list));
        assertTrue(rows.toString(), rows.contains("Kickoff"));
    }

    @Test
    public void chatWithOnePersonAndAChosenCoverStaysAGroupWhenTheCoverIsChosenAgain() throws Exception {
        String bob = ChatJobs.link("bob");
        ChatJobs.link("alice");
        ChatJobs.chatWith(bob);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentActivity review = reviewOfNewGroup(home);
        // the same cover chosen twice, as the cover chooser hands it back
        for (int i = 0; i < 2; i++) {
            ChatJobs.tap(review, "Cover Image");
            ChatJobs.idle();
            ChatJobs.find(review.getSupportFragmentManager(), ChooseCoverFragment.class).getTargetFragment()
                    .onActivityResult(103, Activity.RESULT_OK, new Intent().setData(Uri.parse("/cover_images/cover1.png")));
            ChatJobs.idle();
        }
        review.findViewById(R.id.btn_right_text).performClick();
        ChatJobs.idle();
        assertEquals("com.belrazo.action.CREATE_BINDER", shadowOf(review).getNextStartedActivity().getAction());
    }

    /** The review of a new group with all contacts picked, from the home's timeline. */
    private static FragmentActivity reviewOfNewGroup(ActivityController<MainActivity> home) throws ClassNotFoundException {
        ChatJobs.idle();
        FragmentActivity invite = ChatJobs.newGroupWithAll(home.get());
        invite.findViewById(R.id.btn_right_text).performClick();
        ChatJobs.idle();
        return ChatJobs.startedFrom(invite);
    }
}
