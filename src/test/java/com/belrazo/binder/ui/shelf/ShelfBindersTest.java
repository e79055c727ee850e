package com.belrazo.binder.ui.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alritro.nest.AppDriver;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.category.SelectCategoryBaseFragment;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.vo.UserBinderVO;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Test;
import org.parceler.Parcels;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** A binder on the home's shelves: a tap opens it, a long press offers to set its category. */
@RunWith(RobolectricTestRunner.class)
public class ShelfBindersTest {

    private static void touch(View view, int action, long downTime, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void shelvedBinderOpensOnTapAndOffersItsCategoryOnLongPress() throws Exception {
        String dora = ChatJobs.link("dora");
        UserBinder garden = ChatJobs.binderWith("Garden plans");
        FragmentActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatJobs.idle();
        home.findViewById(R.id.btn_categories).performClick();
        ChatJobs.idle();
        View window = home.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        ShelfFragment shelf = ChatJobs.find(home.getSupportFragmentManager(), ShelfFragment.class);
        ListView shelves = (ListView) shelf.getView().findViewById(R.id.lv_shelf_list);
        HListView binders = (HListView) shelves.getChildAt(0).findViewById(R.id.lv_shelf_item_binders_list);
        assertEquals(1, binders.getChildCount());
        View cover = binders.getChildAt(0);
        float x = cover.getLeft() + cover.getWidth() / 2f;
        float y = cover.getTop() + cover.getHeight() / 2f;

        long down = SystemClock.uptimeMillis();
        touch(binders, MotionEvent.ACTION_DOWN, down, x, y);
        touch(binders, MotionEvent.ACTION_UP, down, x, y);
        ChatJobs.idle();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(MainActivity.ACTION_OPEN_BINDER, opened.getAction());
        UserBinderVO vo = Parcels.unwrap(opened.getParcelableExtra("UserBinderVO"));
        assertEquals(garden.getBinderId(), vo.toUserBinder().getBinderId());

        down = SystemClock.uptimeMillis();
        touch(binders, MotionEvent.ACTION_DOWN, down, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        touch(binders, MotionEvent.ACTION_UP, down, x, y);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("set category"), AppDriver.texts(menu.getWindow().getDecorView()));
        ListView items = ((AlertDialog) menu).getListView();
        items.performItemClick(items.getChildAt(0), 0, 0);
        ChatJobs.idle();
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(SelectCategoryBaseFragment.class.getName(),
                picker.getStringExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ));

        // a binder made a favorite while the shelves, with no favorites' shelf, are open goes there
        UserBindersInteractor marks = new UserBindersInteractorImpl();
        marks.markBinderAsFavorite(garden, true, null);
        ChatJobs.idle();
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        List<String> open = ChatJobs.rows(shelves);
        assertEquals(open.toString(), "Garden plans", open.get(open.indexOf(home.getString(R.string.Favorites)) + 1));
        marks.markBinderAsFavorite(garden, false, null);
        ChatJobs.idle();
        marks.cleanup();

        // a chat with one person, made a favorite, is on the recent people's shelf and on the
        // favorites' shelf
        String bob = ChatJobs.link("bob");
        ChatJobs.link("dora", dora);
        ChatJobs.chatWith(bob);
        final UserBindersInteractor interactor = new UserBindersInteractorImpl();
        interactor.retrieveBinders(true, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> response) {
                for (UserBinder binder : response) {
                    if (binder.isConversation() && binder.getMemberCount() == 2) {
                        interactor.markBinderAsFavorite(binder, true, null);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                throw new AssertionError(message);
            }
        });
        ChatJobs.idle();
        interactor.cleanup();
        FragmentActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatJobs.idle();
        again.findViewById(R.id.btn_categories).performClick();
        ChatJobs.idle();
        shelf = ChatJobs.find(again.getSupportFragmentManager(), ShelfFragment.class);
        List<String> rows = ChatJobs.rows((ListView) shelf.getView().findViewById(R.id.lv_shelf_list));
        int favorites = rows.indexOf(again.getString(R.string.Favorites));
        assertEquals(rows.toString(), "bob", favorites < 0 ? null : rows.get(favorites + 1).trim());
        assertEquals(rows.toString(), "B#", rows.get(rows.indexOf(again.getString(R.string.recent_people)) + 1));
    }
}
