package com.alritro.park;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The build's resources: each fixed id of the first commit's R.java files names its resource. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinnedResourcesTest {
    /**
     * Each class named here must load on the test classpath, or Class.forName throws and the test
     * fails before any id is checked.
     */
    private static final String[] FIXED_R = {
        "com.alritro.meap.R", "com.alritro.uclibrary.R", "com.alritro.plugin.R", "com.alritro.light.R",
        "com.alritro.jsbridge.R", "com.telnotra.qrcode.R", "com.example.xutils.R", "com.example.sqlcipher.R",
    };

    @Test
    public void fixedIdsFindTheirResources() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (String r : FIXED_R) {
            for (Class<?> type : Class.forName(r).getClasses()) {
                for (Field field : type.getFields()) {
                    // The fields are static, so no instance is passed; a field that is not an int
                    // would make getInt throw.
                    int id = field.getInt(null);
                    assertEquals(r + "." + type.getSimpleName(), field.getName(), res.getResourceEntryName(id));
                    assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
                    checked++;
                }
            }
        }
        // Pins the total of fields checked, so a lost, added or unloaded inner class fails the
        // test.
        assertEquals(530, checked);
        assertEquals("服务请求错误", res.getString(com.alritro.meap.R.string.ERR_REQUEST));
    }
}
