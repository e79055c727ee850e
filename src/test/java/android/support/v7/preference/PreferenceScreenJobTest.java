package android.support.v7.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alritro.park.R;
import com.belrazo.binder.ui.billing.ProgressPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The plan screen's preference list, as the app's plan fragments build it (their fragments need the
 * meet SDK, which is not in the build yet): the screen of pref_your_plan under the plan theme shows
 * the theme's layout with each preference's row, and a changed summary redraws its row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferenceScreenJobTest {

    /** What YourPlanFragment.onCreatePreferences does. */
    public static class PlanFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.pref_your_plan);
        }
    }

    private static List<String> titles(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(android.R.id.title);
            TextView summary = (TextView) list.getChildAt(i).findViewById(android.R.id.summary);
            String row = title == null ? "" : title.getText().toString();
            if (summary != null && summary.getVisibility() == View.VISIBLE && summary.getText().length() > 0) {
                row += " = " + summary.getText();
            }
            titles.add(row);
        }
        return titles;
    }

    @Test
    public void thePlanScreenShowsItsEntriesAndRedrawsAChangedOne() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.MXTheme_YourPlan);
        FragmentActivity activity = controller.setup().get();
        PlanFragment fragment = new PlanFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(fragment.getView().findViewById(R.id.btn_compare_plan));
        RecyclerView list = fragment.getListView();
        assertEquals("[, Binders, History, Integrations, File Size, {{Meet}} Options, Participants, Duration]",
                titles(list).toString());

        ((ProgressPreference) fragment.findPreference("board_history_max")).setSummary("30");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("History = 30", titles(list).get(2));
    }
}
