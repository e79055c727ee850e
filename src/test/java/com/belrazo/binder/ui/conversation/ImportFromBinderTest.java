package com.belrazo.binder.ui.conversation;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.pageview.BinderSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A chat's screen: "+" panel, binder files: a file picked from another binder through the choosers is copied in. */
@RunWith(RobolectricTestRunner.class)
public class ImportFromBinderTest {

    @Test
    public void fileOfAnotherBinderCopiedIn() throws Exception {
        String bob = ChatJobs.link("bob");
        ChatJobs.link("alice");
        // Archive is the source binder; its file is made through the interactor, not through the
        // screens.
        UserBinder archive = ChatJobs.binderWith("Archive");
        BinderObject source = new BinderObject();
        source.setObjectId(archive.getBinderId());
        FileImportInteractorImpl imports = new FileImportInteractorImpl();
        imports.init(source);
        // Makes the single file the chat must end up with.
        imports.createWhiteboardFile(null, 300, 400, "Plan", null);
        // Lets the file's creation finish before the chat is opened.
        ChatJobs.idle();
        String chat = ChatJobs.chatWith(bob);
        FragmentActivity screen = ChatJobs.started();

        // the "+" panel's binder files entry (id 8) tapped
        FileImportFragment panel = ChatJobs.find(screen.getSupportFragmentManager(), FileImportFragment.class);
        // Called on the fragment directly, with null views; the entry is picked by its id.
        panel.onItemClick(null, null, 0, 8);
        FragmentActivity chooser = ChatJobs.started();
        // Lays the chooser out, since a RecyclerView has no view holders before layout.
        BinderSession.layout(chooser);
        BinderSession.pickBinder(chooser, "Archive");
        // the file's row (after the Files heading) ticked, then Select
        RecyclerView files = BinderSession.find(chooser.getWindow().getDecorView(), RecyclerView.class);
        // Position 0 is the Files heading, so the file is at 1.
        files.findViewHolderForAdapterPosition(1).itemView.performClick();
        ChatJobs.idle();
        chooser.findViewById(R.id.btn_right_text).performClick();
        ChatJobs.idle();

        // The chat's own binder is read back through a fresh interactor rather than through the
        // screens.
        BinderObject target = new BinderObject();
        target.setObjectId(chat);
        BinderFileFolderInteractorImpl listing = new BinderFileFolderInteractorImpl();
        listing.init(target, null);
        // Final so the anonymous callback can add to it.
        final List<String> names = new ArrayList<>();
        listing.retrieveSubFiles(null, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> response) {
                for (BinderFile file : response) {
                    names.add(file.getName());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                throw new AssertionError(message);
            }
        });
        ChatJobs.idle();
        // Exactly one file named Plan: a missing or a duplicate copy fails.
        assertEquals("[Plan]", names.toString());
    }
}
