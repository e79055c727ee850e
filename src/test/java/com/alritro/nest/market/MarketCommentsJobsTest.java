package com.alritro.nest.market;

import static com.alritro.nest.AppDriver.back;
import static com.alritro.nest.AppDriver.confirmMobileNetwork;
import static com.alritro.nest.AppDriver.follow;
import static com.alritro.nest.AppDriver.login;
import static com.alritro.nest.AppDriver.tab;
import static com.alritro.nest.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import com.alritro.nest.AppDriver;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.market.activity.AddCommentActivity;
import com.alritro.nest.market.activity.MarketAppDetailActivity;
import com.alritro.nest.market.bean.AppComment;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.utils.FileSafeDelete;
import com.alritro.park.R;
import com.alritro.stubs.portal.FeatureState;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An installed app's comments after a real login: written from its detail, then read back there. */
@RunWith(RobolectricTestRunner.class)
public class MarketCommentsJobsTest {

    @Test
    public void aCommentWrittenOnAnInstalledAppShowsInItsComments() {
        FileSafeDelete.deleteFile(new File(AppBeanOperate.getLightAppPath(RuntimeEnvironment.getApplication())));
        MainActivity main = login();
        tab(main, R.id.main_market);
        AppDriver.tapApp(main, "Handbook");
        MarketAppDetailActivity detail = follow(main, MarketAppDetailActivity.class);
        detail.findViewById(R.id.round_progress_bar).performClick();
        confirmMobileNetwork(detail);
        // Installed means the app's row is in the app table, not that the bar stopped.
        until("Handbook installed", () -> AppBeanDao.isExists(detail, "app-handbook"));
        AppDriver.settle(1000);

        detail.findViewById(R.id.detail_comment_rb).performClick();
        // The comment field is shown only once the comments tab has loaded.
        until("Write a comment", () -> AppDriver.seen(detail.findViewById(R.id.comment_edit)));
        detail.findViewById(R.id.comment_edit).performClick();
        AddCommentActivity add = follow(detail, AddCommentActivity.class);
        ((EditText) add.findViewById(R.id.et_comment_content)).setText("Clear and short");
        ((RatingBar) add.findViewById(R.id.app_rate)).setProgress(4);
        add.findViewById(R.id.add_comment).performClick();
        until("the comment saved", add::isFinishing);
        back(add, detail);

        // The portal appends comments in order, so the last one is the one just sent.
        FeatureState.Comment sent = FeatureState.get().comments.get(FeatureState.get().comments.size() - 1);
        assertEquals("Clear and short", sent.content);
        assertEquals(4, sent.level);
        assertEquals("app-handbook", sent.appKey);
        // the comments tab reloads: the new comment heads the list
        ListView comments = detail.findViewById(R.id.comments);
        ListAdapter list = comments.getAdapter();
        // getCount() > 1 guards getItem(1). The new comment is expected at position 1, not 0.
        until("the comment listed", () -> list.getCount() > 1
                && "Clear and short".equals(((AppComment) list.getItem(1)).getCommentContent()));
        // its text shows in its row, reached by scrolling the detail's one page to its end
        ScrollView page = (ScrollView) comments.getParent().getParent();
        // Scrolling by the content's full height reaches the end, where the list's rows are.
        page.scrollTo(0, page.getChildAt(0).getHeight());
        until("the comment's text", () -> AppDriver.seen(AppDriver.text(comments, "Clear and short")));

        // the detail opened again: the portal counts the install and grades by the comments
        back(detail, main);
        // Reopened by the app's key, so the screen loads its figures afresh from the portal.
        MarketFragment.goAppDeailActivity(main, "app-handbook", "");
        MarketAppDetailActivity again = follow(main, MarketAppDetailActivity.class);
        // getOrDefault gives 0 when the portal has no count for the key, which fails the next
        // check.
        int installs = FeatureState.get().installs.getOrDefault("app-handbook", 0);
        assertTrue(installs > 0);
        TextView downloads = again.findViewById(R.id.tv_down_count);
        // tv_down_count is a format filled with the count: one install shows the string with "1".
        until("its downloads and grade", () -> again.getString(R.string.tv_down_count, String.valueOf(installs))
                .contentEquals(downloads.getText()) && ((RatingBar) again.findViewById(R.id.app_rate)).getRating() > 0);
        // and its developer, update time, size and system
        for (int value : new int[] { R.id.tv_developer, R.id.tv_update_time, R.id.tv_app_size, R.id.tv_compatible }) {
            // Each of these fields must show some text.
            assertTrue(((TextView) again.findViewById(value)).length() > 0);
        }
    }
}
