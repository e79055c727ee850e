package com.belrazo.binder.ui.webnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.files.FilesFragment;
import com.belrazo.binder.ui.pageview.BinderSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

/** The web note editor: a note written and saved with Done becomes a web file of the binder, whose page shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebNoteTest {

    @Test
    public void savedNoteBecomesAFileOfTheBinder() throws Exception {
        BinderSession session = new BinderSession();
        // the binder screen's "web note" entry, from its file list
        FilesFragment files = session.openFiles();
        WEditorFragment.createWebNote(files.getActivity(), files, 300, null, session.userBinder);
        Intent started = shadowOf(files.getActivity()).getNextStartedActivity();
        WebNoteActivity activity = BinderSession.show(WebNoteActivity.class, started);
        WEditorFragment editor = (WEditorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        WebView webView = BinderSession.find(editor.getView(), WebView.class);

        // Done in the action bar
        activity.findViewById(R.id.btn_right_text).performClick();
        // the page's editor (editor.js) answers with the document through the HtmlEditor bridge
        Object bridge = shadowOf(webView).getJavascriptInterface("HtmlEditor");
        bridge.getClass().getMethod("saveHtml", String.class).invoke(bridge,
                "<html><body contenteditable=\"true\"><h1>Plan</h1><p>Meet at noon</p></body></html>");
        BinderSession.idle();

        assertEquals(Collections.singletonList("Plan"), session.fileNames());

        // opened from the file list, the note's page loads the note
        BinderSession.layout(files.getActivity());
        ChatJobs.tap(files.getView(), "Plan");
        Activity page = ChatJobs.startedFrom(files.getActivity());
        BinderSession.layout(page);
        String url = shadowOf(BinderSession.find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertTrue(url, new String(Files.readAllBytes(Paths.get(URI.create(url))), StandardCharsets.UTF_8).contains("Meet at noon"));

        // a note whose title holds a slash, edited and saved with Done, is written whole
        WEditorFragment.editWebNote(files.getActivity(), files, 301, "Q1/Q2 plan",
                "<html><body><p>Meet at noon</p></body></html>", null);
        WebNoteActivity edit = BinderSession.show(WebNoteActivity.class, shadowOf(files.getActivity()).getNextStartedActivity());
        WEditorFragment editing = (WEditorFragment) edit.getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        edit.findViewById(R.id.btn_right_text).performClick();
        Object editBridge = shadowOf(BinderSession.find(editing.getView(), WebView.class)).getJavascriptInterface("HtmlEditor");
        editBridge.getClass().getMethod("saveHtml", String.class).invoke(editBridge,
                "<html><body contenteditable=\"true\"><p>Meet at one</p></body></html>");
        BinderSession.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        String saved = shadowOf(edit).getResultIntent().getData().getPath();
        assertTrue(saved, new String(Files.readAllBytes(Paths.get(saved)), StandardCharsets.UTF_8).contains("Meet at one"));
    }
}
