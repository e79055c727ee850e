package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.ListView;

import com.belrazo.binder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/** Holding the talk button records a voice message, which is sent in the chat when it is let go. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest {

    @Test
    public void heldTalkButtonSendsAVoiceMessage() throws Exception {
        String bob = ChatJobs.link("bob");
        ChatJobs.link("alice");
        ChatJobs.chatWith(bob);
        FragmentActivity binder = ChatJobs.started();
        // The permission is granted before the touch that starts the recording.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the host reads no media: the recording (any file the chat reads) lasts two seconds
        DataSource.setFileDescriptorTransform((fd, offset) -> "recording");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("recording"),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time, and the up event comes 2000 ms later, so the hold
        // matches the two seconds in the metadata.
        binder.findViewById(R.id.btn_hold_talk).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ChatJobs.idle();
        binder.findViewById(R.id.btn_hold_talk).dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 5, 5, 0));
        ChatJobs.idle();
        // The rows are read after the up event has been processed, so they include the sent voice
        // message.
        List<String> rows = ChatJobs.rows((ListView) binder.findViewById(R.id.lv_chat_content_list));
        // the voice message's row shows its length
        assertTrue(rows.toString(), rows.contains("2.0s"));
    }
}
