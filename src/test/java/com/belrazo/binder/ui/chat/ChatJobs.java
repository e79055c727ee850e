package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alritro.nest.AppDriver;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.stubs.StandIns;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.contacts.ContactsFragment;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.timeline.TimelineListFragment;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.DecoratedFeed;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The chat jobs' common steps as the portal app takes them: the stand-ins, a portal user linked to
 * the chat SDK through ImUtils (as MainActivity does after login), and the screens it starts.
 */
public final class ChatJobs {
    private ChatJobs() {
    }

    public static void idle() {
        // Five 200ms steps advance the looper by one second; tasks posted by earlier tasks run in
        // later steps, but anything due more than a second ahead still waits.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** Links a new portal user (unique id {@code name-<uuid>}) and returns that id. */
    public static String link(String name) {
        // The random suffix keeps each call's user new, even for a name used before.
        return link(name, name + "-" + UUID.randomUUID());
    }

    /** Links the portal user {@code nid} (named {@code name}) in place of the one linked before. */
    public static String link(String name, String nid) {
        StandIns.startAll();
        // The user linked before is signed out first, so the login below links this one in its
        // place.
        ImUtils.getInstance().exit();
        idle();
        final List<String> result = new ArrayList<>();
        ImUtils.getInstance().login(nid, new ImUtils.OptionListener() {
            @Override
            public void onSuccess(String... info) {
                result.add("linked");
            }

            @Override
            public void onFailure(String... info) {
                // Failure's first info entry is taken as its reason.
                result.add("failed " + info[0]);
            }
        }, name);
        idle();
        // A login that has not answered by now also fails here.
        if (!result.contains("linked")) {
            throw new AssertionError("not linked: " + result);
        }
        return nid;
    }

    /** The one-to-one chat with the user, as the portal's contact screen starts it; returns its id. */
    public static String chatWith(String nid) {
        final List<String> result = new ArrayList<>();
        ImUtils.getInstance().createIndividualChat(nid, new ImUtils.OptionListener() {
            @Override
            public void onSuccess(String... info) {
                result.add(info[0]);
            }

            @Override
            public void onFailure(String... info) {
                // Fails the test from inside the callback.
                throw new AssertionError("no chat: " + info[0]);
            }
        });
        idle();
        // Throws if the chat was not made by now.
        return result.get(0);
    }

    /** A binder of the linked user, named so, with the users (portal ids) invited; returns it. */
    public static UserBinder binderWith(String name, String... nids) {
        final List<UserBinder> made = new ArrayList<>();
        UserBindersInteractor binders = new UserBindersInteractorImpl();
        binders.createBinder(name, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder response) {
                made.add(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        });
        idle();
        InviteesVO invitees = new InviteesVO();
        invitees.setUniqueIds(Arrays.asList(nids));
        // An empty invite is never sent.
        if (nids.length > 0) {
            binders.inviteMembers(made.get(0), invitees, 200, null, false, true, null);
            idle();
        }
        // The returned binder is still used after its interactor is cleaned up.
        binders.cleanup();
        return made.get(0);
    }

    /** The SDK's home for the linked user, its Contacts tab shown. */
    public static ActivityController<MainActivity> homeOnContacts() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        home.get().findViewById(R.id.btn_contacts).performClick();
        idle();
        return home;
    }

    /** The first fragment of the type under the manager, its children included. */
    public static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // A null fragment list counts as no fragments.
        if (fm.getFragments() == null) {
            return null;
        }
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // The list can hold null entries; each fragment's children are searched before its
            // next sibling.
            T child = f == null ? null : find(f.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Builds the activity that the app asked to start last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T started() throws ClassNotFoundException {
        // Each call takes one started intent off the application's queue, so a second call gets
        // the next one.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", next);
        // The intent must name its activity class; that class is built with the intent as it was
        // started.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        T activity = (T) Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    /** The activity that {@code from} asked to start last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startedFrom(Activity from) throws ClassNotFoundException {
        // Only starts made through this activity are seen here, each taken off its queue once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        T activity = (T) Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    /** The shown texts of the rows that the list shows. */
    public static List<String> rows(android.widget.AbsListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only attached rows are read, not the adapter's off-screen items.
            out.addAll(AppDriver.texts(list.getChildAt(i)));
        }
        return out;
    }

    /** Taps the shown row or cell with the text, as a finger on a list or grid does. */
    public static void tapItem(View root, String text) {
        for (android.widget.AbsListView list : lists(root, new ArrayList<android.widget.AbsListView>())) {
            // Hidden lists are skipped; the first list found, outer before inner, with a matching
            // row wins.
            for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
                View cell = list.getChildAt(i);
                if (AppDriver.texts(cell).contains(text)) {
                    // The child's adapter position, which differs from its child index once the
                    // list scrolls or has headers.
                    int position = list.getPositionForView(cell);
                    list.performItemClick(cell, position, list.getItemIdAtPosition(position));
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no item " + text);
    }

    private static List<android.widget.AbsListView> lists(View view, List<android.widget.AbsListView> out) {
        if (view instanceof android.widget.AbsListView) {
            out.add((android.widget.AbsListView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            lists(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** Clicks the shown view with the text. */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the shown view with the text under the root. */
    public static void tap(View root, String text) {
        View view = withText(root, text);
        assertNotNull("no " + text, view);
        // The text is often a label inside a clickable row, so the click goes to the nearest
        // clickable ancestor; with none, the topmost view is clicked.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View withText(View view, String text) {
        // Only a shown TextView whose text is exactly the given one matches.
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Links alice with chats to the users named, linked before her in that order; returns their ids. */
    public static String[] chatsWith(String... names) {
        String[] nids = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            nids[i] = link(names[i]);
        }
        // Alice, linked last, is the current user, and the chats are hers.
        link("alice");
        for (String nid : nids) {
            chatWith(nid);
        }
        return nids;
    }

    /** Links bob, carol and alice (alice again after the others), with alice's chats to bob and carol; returns bob's and carol's ids. */
    public static String[] bobAndCarol() {
        String alice = link("alice");
        String bob = link("bob");
        String carol = link("carol");
        // Alice is linked again under her first id, so she is the same user, not a new one.
        link("alice", alice);
        chatWith(bob);
        chatWith(carol);
        return new String[] {bob, carol};
    }

    /** Sends the text in the chat started last; returns the chat's screen. */
    public static FragmentActivity sent(String text) throws ClassNotFoundException {
        FragmentActivity binder = started();
        ((EditText) binder.findViewById(R.id.et_input)).setText(text);
        binder.findViewById(R.id.btn_send).performClick();
        idle();
        return binder;
    }

    /** The position of the chat list's last message. */
    public static int lastFeed(ListView list) {
        int last = list.getAdapter().getCount() - 1;
        // Rows after the last message that are not feeds are skipped; at least one message must be
        // there, or the index runs below 0.
        while (!(list.getAdapter().getItem(last) instanceof DecoratedFeed)) {
            last--;
        }
        return last;
    }

    /** A to-do made from alice's chat with the user (linked before) in the chat's to-do mode; returns the binder's screen, on its to-do tab. */
    public static FragmentActivity todoFromChat(String nid, String text) throws ClassNotFoundException {
        link("alice");
        chatWith(nid);
        FragmentActivity binder = started();
        binder.findViewById(R.id.btn_chat_dropdown).performClick();
        PopupMenu modes = ShadowPopupMenu.getLatestPopupMenu();
        // Item 0 of the chat's mode menu is the to-do mode, picked through its listener.
        shadowOf(modes).getOnMenuItemClickListener().onMenuItemClick(modes.getMenu().findItem(0));
        ((EditText) binder.findViewById(R.id.et_input)).setText(text);
        binder.findViewById(R.id.btn_send).performClick();
        idle();
        binder.findViewById(R.id.btn_todo).performClick();
        idle();
        return binder;
    }

    /** The home's new group with every contact picked; returns the invite screen. */
    public static FragmentActivity newGroupWithAll(Activity home) throws ClassNotFoundException {
        home.findViewById(R.id.create_conversation_button).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_add_group_conversation).performClick();
        FragmentActivity invite = startedFrom(home);
        ContactsFragment contacts = find(invite.getSupportFragmentManager(), ContactsFragment.class);
        ListView people = (ListView) contacts.getView().findViewById(android.R.id.list);
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            if (people.getAdapter().getItem(i) instanceof ContactInfo) {
                // No row view is passed; the item id is taken as the position.
                people.performItemClick(null, i, i);
            }
        }
        return invite;
    }

    /** Opens the settings of the home timeline's first binder (its context item 4); returns that binder. */
    public static UserBinder settingsOfFirst(FragmentActivity home) {
        idle();
        TimelineListFragment timeline = find(home.getSupportFragmentManager(), TimelineListFragment.class);
        ListView list = (ListView) timeline.getView().findViewById(android.R.id.list);
        // The group and id must match the timeline's context menu item for the binder's settings.
        timeline.onContextItemSelected(menuItem(list, 0, 16, 4));
        return (UserBinder) list.getAdapter().getItem(0);
    }

    /** The context menu's item (group, id) as picked on the list's row at the position. */
    public static RoboMenuItem menuItem(final ListView list, final int position, int group, int id) {
        RoboMenuItem item = new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // The row's id is taken as its position.
                return new AdapterView.AdapterContextMenuInfo(list, position, position);
            }
        };
        item.setGroupId(group);
        return item;
    }
}
