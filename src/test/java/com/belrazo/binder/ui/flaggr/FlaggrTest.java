package com.belrazo.binder.ui.flaggr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.belrazo.binder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Feature flags: read from the app's bool resources (branding from the organization's tags, not
 * offline), switched at run time by name, and an unknown name refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlaggrTest {
    @Test
    public void flagsFromResourcesSwitchedByName() {
        Flaggr flags = Flaggr.getInstance();
        flags.initialize(RuntimeEnvironment.getApplication());
        assertFalse(flags.isEnabled(R.bool.enable_offline_branding));
        assertTrue(flags.isEnabled(R.bool.enable_teams));

        flags.disable("enable_teams");
        assertFalse(flags.isEnabled(R.bool.enable_teams));
        flags.enable("enable_teams");
        assertTrue(flags.isEnabled(R.bool.enable_teams));
        try {
            flags.enable("no_such_flag");
            fail("an unknown flag was switched");
        } catch (FlagNotFoundException expected) {
        }
    }
}
