package com.belrazo.binder.ui.transfer;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.alritro.park.Wait;
import com.alritro.park.start.ParkServer;
import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.pageview.BinderSession;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.xeagent.XeAgentLoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The binder screen's desktop entry: the user's paired computer, its shared folder listed, a picture in it imported into the binder. */
@RunWith(RobolectricTestRunner.class)
public class DesktopTransferTest {

    /** Runs the main looper until the condition holds (the file list's tasks run on background threads). */
    private static void await(java.util.function.BooleanSupplier condition) {
        // Each round idles the main looper, then sleeps 50 ms to give background threads time.
        Wait.until("the desktop's files", condition::getAsBoolean, () -> {
            ChatJobs.idle();
            Thread.sleep(50);
        });
    }

    /**
     * Lists a binder's file names by its id alone, not through the screen.
     */
    private static List<String> fileNames(String binderId) {
        BinderObject binder = new BinderObject();
        binder.setObjectId(binderId);
        return BinderSession.fileNames(binder);
    }

    @Test
    public void pictureOnThePairedComputerIsImportedIntoTheBinder() throws Exception {
        // alice first: the SDK's profile keeps the first user linked in this process
        String alice = ChatJobs.link("alice");
        String bob = ChatJobs.link("bob");
        ChatJobs.link("alice", alice);
        String chatBinder = ChatJobs.chatWith(bob);
        FragmentActivity chat = ChatJobs.started();

        // alice's desktop app shares a folder with a picture in it
        ParkServer.desktop(SdkFactory.getBinderSdk().getUserId());

        // the import menu's desktop entry lists the computers; the computer opens its folder
        BinderFragment binder = ChatJobs.find(chat.getSupportFragmentManager(), BinderFragment.class);
        binder.onFileEntryClick(6, null, new Bundle());
        FragmentActivity computers = ChatJobs.startedFrom(chat);
        XeAgentLoginFragment login = ChatJobs.find(computers.getSupportFragmentManager(), XeAgentLoginFragment.class);
        login.onCellClick(null, new IndexPath(0, 0, 0, 1, 1));
        ChatJobs.idle();
        final DesktopFileListFragment desktop = ChatJobs.find(computers.getSupportFragmentManager(), DesktopFileListFragment.class);
        // Laid out so the file list creates rows to read and tap.
        BinderSession.layout(computers);
        await(() -> ChatJobs.rows(desktop.getListView()).contains("plan.png"));

        // the picture ticked, then imported
        ListView list = desktop.getListView();
        // Row 0 is ticked; plan.png is expected to be the only row.
        list.performItemClick(list.getChildAt(0), 0, 0);
        computers.findViewById(R.id.btn_right_text).performClick();
        // The import runs in the background, so the test waits until the binder lists the file.
        await(() -> fileNames(chatBinder).contains("plan.png"));
        // Exactly one file: the picture was imported once and nothing else came with it.
        assertEquals("[plan.png]", fileNames(chatBinder).toString());
    }
}
