package com.alritro.nest.market;

import static com.alritro.nest.AppDriver.back;
import static com.alritro.nest.AppDriver.follow;
import static com.alritro.nest.AppDriver.login;
import static com.alritro.nest.AppDriver.shows;
import static com.alritro.nest.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alritro.nest.AppDriver;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.market.activity.AppListActivity;
import com.alritro.nest.market.activity.MarketAppDetailActivity;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home's "more" of the park services after a real login: that category's apps, one opened to its detail; a More list's apps. */
@RunWith(RobolectricTestRunner.class)
public class HomeCategoryJobsTest {

    @Test
    public void homeListsACategorysAppsAndOpensOne() {
        MainActivity main = login();
        main.findViewById(R.id.pack_service_tv_more).performClick();
        AppListActivity list = follow(main, AppListActivity.class);
        shows(list.getWindow().getDecorView(), "Canteen");
        shows(list.getWindow().getDecorView(), "Meeting rooms");
        // text returns null when no view shows the string: only the park services' apps are
        // listed, and Handbook is not among them.
        assertNull(text(list.getWindow().getDecorView(), "Handbook"));

        AppDriver.tapApp(list, "Meeting rooms");
        MarketAppDetailActivity detail = follow(list, MarketAppDetailActivity.class);
        shows(detail.getWindow().getDecorView(), "Meeting rooms");
        back(detail, list);
        // Back from a detail, the list keeps its category's title. The title view's id comes from
        // the com.cjj resources, not the app's own.
        assertEquals(list.getString(R.string.park_service), ((TitleView) list.findViewById(com.cjj.R.id.title)).getTitle());

        // a More list of the Home (nearby services) lists that category's apps
        main.findViewById(R.id.home_nearby_tv_more).performClick();
        // This More opens a new list screen, followed again from the main screen.
        shows(follow(main, AppListActivity.class).getWindow().getDecorView(), "订餐服务");
    }
}
