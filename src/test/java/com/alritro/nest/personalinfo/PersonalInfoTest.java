package com.alritro.nest.personalinfo;

import static com.alritro.nest.ShellRun.follow;
import static com.alritro.nest.ShellRun.login;
import static com.alritro.nest.ShellRun.settle;
import static com.alritro.nest.ShellRun.tap;
import static com.alritro.nest.ShellRun.until;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.park.R;
import com.alritro.stubs.portal.PortalState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Mine → the user's own page: edit and save. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {

    /**
     * One run of the app: edit and save a field.
     */
    @Test
    public void thePersonalPagesJobs() throws Exception {
        PersonalInfoActivity info = personalInfo("wangwu");
        anEditedFieldIsSavedOnTheServer(info);
    }

    private static PersonalInfoActivity personalInfo(String user) throws InterruptedException {
        MainActivity main = login(user, "123456");
        tap(main, R.id.main_mine);
        settle(300);
        tap(main, R.id.user_name);
        return follow(main, PersonalInfoActivity.class);
    }

    private static void anEditedFieldIsSavedOnTheServer(PersonalInfoActivity info) throws Exception {
        tap(info, R.id.title_right);
        ((com.alritro.nest.view.PersonalInfoEditText) info.findViewById(R.id.personal_info_school)).setText("Park University");
        tap(info, R.id.title_right);
        until("saved", () -> "Park University".equals(PortalState.get().userByName("wangwu").school));
    }
}
