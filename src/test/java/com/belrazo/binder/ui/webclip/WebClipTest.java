package com.belrazo.binder.ui.webclip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.pageview.BinderSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Web clip: the page shown is kept as a link, and snapped as an image, in the binder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebClipTest {

    @Test
    public void pageIsBookmarkedAndSnapped() throws Exception {
        BinderSession session = new BinderSession();
        // show starts the clip screen through the application. That intent is fetched and used to
        // build the activity.
        WebClipFragment.show(session.userBinder, null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WebClipActivity activity = BinderSession.show(WebClipActivity.class, started);
        WebClipFragment clip = (WebClipFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        WebView webView = BinderSession.find(clip.getView(), WebView.class);
        // A page is loaded before bookmarking, so the clip has a page to keep.
        webView.loadUrl("http://127.0.0.1:18080/");
        BinderSession.idle();

        clip.getView().findViewById(R.id.btnBookmark).performClick();
        BinderSession.idle();
        // The expected name is read from resources, so it follows the app's string and not a
        // literal.
        assertEquals(Arrays.asList(RuntimeEnvironment.getApplication().getString(R.string.Web_Page)),
                session.fileNames());
    }
}
