package com.tordara.analysis;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.alritro.nest.market.utils.AppInstalledUtil;
import com.alritro.park.Wait;
import com.alritro.stubs.StandIns;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlriTroStaticAgentTest {

    @Test
    public void recordsAnAppStartAndReportsItToThePortal() throws Exception {
        StandIns.startAll();
        Application app = RuntimeEnvironment.getApplication();
        File log = AlriTroStaticAgent.getLogFile(app);
        // The user is set before the start, so the record carries "u1".
        AlriTroStaticAgent.user = "u1";
        // The log is read while the class monitor is held. The wait below then treats the file's
        // removal as the portal having taken the upload.
        synchronized (AlriTroStaticAgent.class) {
            // the app starting an installed app by its package
            AppInstalledUtil.startAppByPackageName(Robolectric.buildActivity(Activity.class).setup().get(), "com.example.office");
            String recorded = new String(Files.readAllBytes(log.toPath()), "UTF-8");
            assertTrue(recorded.contains("\"user\":\"u1\",\"packageName\":\"com.example.office\""));
        }
        Wait.until("the portal to take the upload", () -> !log.exists(), () -> Thread.sleep(100));
    }
}
