package com.belrazo.binder.ui.location;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.alritro.park.Wait;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** In a chat, the add panel's Location picks the phone's current place; Send shares it in the chat. */
@RunWith(RobolectricTestRunner.class)
public class ShareLocationTest {
    @Test
    public void currentPlaceSentFromTheAddPanelShowsInTheChat() throws Exception {
        String bob = ChatJobs.link("bob");
        ChatJobs.link("alice");
        ChatJobs.chatWith(bob);
        FragmentActivity chat = ChatJobs.started();
        // the phone has a fix and the user lets the app use it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager phone = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        // The fix is stamped with the current time, as a fresh fix would be.
        fix.setTime(System.currentTimeMillis());
        // The provider is switched on before the fix is simulated.
        shadowOf(phone).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(phone).simulateLocation(fix);

        chat.findViewById(R.id.iv_addbutton).performClick();
        ChatJobs.idle();
        ChatJobs.tapItem(chat.findViewById(R.id.layout_chat_buttons), chat.getString(R.string.Location));
        // Peeking leaves the intent queued for startedFrom(chat); it is kept here so the picker's
        // result can be handed back to the chat.
        Intent open = shadowOf(chat).peekNextStartedActivity();
        FragmentActivity picker = ChatJobs.startedFrom(chat);
        ChatJobs.tap(picker, picker.getString(R.string.Send));
        ChatJobs.idle();
        // Robolectric does not pass one activity's result to another, so the result is delivered
        // by hand.
        shadowOf(chat).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ChatJobs.idle();

        ListView list = (ListView) chat.findViewById(R.id.lv_chat_content_list);
        // the place's snapshot is posted in the chat as a picture that alice added
        Wait.until("the place's row", () -> ChatJobs.rows(list).toString().contains("added:"), () -> {
            Thread.sleep(100);
            ChatJobs.idle();
        });
        // the add panel opened and closed again lays the rows out anew, the picture's row too
        chat.findViewById(R.id.iv_addbutton).performClick();
        ChatJobs.idle();
        chat.findViewById(R.id.iv_addbutton).performClick();
        ChatJobs.idle();
        assertTrue(ChatJobs.rows(list).toString(), ChatJobs.rows(list).toString().contains("added:"));
    }
}
