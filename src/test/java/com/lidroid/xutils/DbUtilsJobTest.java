package com.lidroid.xutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.light.model.NSMeapAction;
import com.alritro.light.model.NSMeapHtml;
import com.alritro.light.model.NSMeapLightApp;
import com.alritro.light.model.NSMeapPermission;
import com.alritro.light.model.dao.NSMeapLightAppDao;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * The app's stores on xUtils' DbUtils: the contacts DAO saves, finds and deletes rows; the light-app
 * DAO upgrades an older database and keeps an app with its pages, actions and permissions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbUtilsJobTest {

    @After
    public void close() {
        // Closes the contacts DAO after every test, including the test that works only on light
        // apps.
        UcLibrayDBUtils.getInstance(RuntimeEnvironment.getApplication()).close();
    }

    private static User user(String nid, String name, String mobile) {
        User user = new User();
        user.setUserNID(nid);
        user.setName(name);
        user.setMobilePhone(mobile);
        return user;
    }

    private static UserDeparment membership(String id, String userId, String deptId) {
        UserDeparment ud = new UserDeparment();
        ud.setId(id);
        ud.setUserId(userId);
        ud.setDeptId(deptId);
        return ud;
    }

    @Test
    public void contactsAreSavedFoundAndDeleted() throws Exception {
        UcLibrayDBUtils dao = UcLibrayDBUtils.getInstance(RuntimeEnvironment.getApplication());
        // The apostrophe in this name is what the keyword search below has to cope with.
        assertTrue(dao.saveOrUpdateUser(user("u1", "Ann O'Neil", "13800000001")));
        assertTrue(dao.saveOrUpdateUser(user("u2", "Bob", "13900000002")));
        // saving the same id again replaces the row
        assertTrue(dao.saveOrUpdateUser(user("u2", "Bobby", "13900000002")));

        assertEquals("Ann O'Neil", dao.getUser("u1").getName());
        assertEquals("Bobby", dao.getUser("u2").getName());

        // the keyword matches any of the name and number columns, quotes included
        List<User> found = dao.getUsersByKeyword("O'Ne");
        assertEquals(1, found.size());
        assertEquals("u1", found.get(0).getUserNID());
        // Also matches on a number prefix: only u2's number starts with 1390000.
        assertEquals("u2", dao.getUsersByKeyword("1390000").get(0).getUserNID());

        assertTrue(dao.saveOrUpdateUserDept(membership("m1", "u1", "d1")));
        assertTrue(dao.saveOrUpdateUserDept(membership("m2", "u2", "d1")));
        assertTrue(dao.saveOrUpdateUserDept(membership("m3", "u2", "d2")));
        // Both u1 and u2 belong to d1.
        assertEquals(2, dao.getUserCountById("d1"));
        // Removes every membership of u2 by user id (m2 and m3), which leaves only u1 in d1.
        assertTrue(dao.deleteUserDept("u2"));
        assertEquals(1, dao.getUserCountById("d1"));

        dao.deleteUser("u1");
        assertNull(dao.getUser("u1"));
    }

    @Test
    public void lightAppsAreKeptWithTheirPagesAfterASchemaUpgrade() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // the app's storage root under this test's app folder (on a JVM it would be the host's /data)
        String storage = FilePathUtil.DEFAULT_STORAGE_DIRECTORY;
        // The static root is swapped for this test and restored in finally, so later tests get the
        // original value even if this one fails.
        FilePathUtil.DEFAULT_STORAGE_DIRECTORY = context.getFilesDir().getPath();
        try {
            lightAppsUpgradeAndKeepTheirPages(context);
        } finally {
            FilePathUtil.DEFAULT_STORAGE_DIRECTORY = storage;
        }
    }

    private static void lightAppsUpgradeAndKeepTheirPages(Application context) throws Exception {
        // a database of the previous version, whose app table has no mainUrl column yet
        File dbFile = new File(NSMeapLightAppDao.getLightAppPath(context), NSMeapLightAppDao.databaseName);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        old.execSQL("CREATE TABLE RMADLightAppModel (appID TEXT PRIMARY KEY, versionCode INTEGER, versionName TEXT,"
                + " minSdkVersion INTEGER, targetSdkVersion INTEGER, name TEXT, icon TEXT, themeName TEXT,"
                + " screenOrientation TEXT)");
        old.execSQL("INSERT INTO RMADLightAppModel (appID, name) VALUES ('a1', 'Old notes')");
        // Version 3 marks the schema that has no mainUrl, which the DAO has to upgrade when it
        // opens.
        old.setVersion(3);
        old.close();

        NSMeapLightAppDao dao = new NSMeapLightAppDao(context);
        // The row written before the upgrade must still be there after it.
        assertEquals("Old notes", dao.findLightAppBean("a1").getName());

        NSMeapLightApp app = new NSMeapLightApp();
        app.setAppID("a1");
        app.setName("Notes");
        app.setVersionCode(2);
        app.setMainUrl("index.html");
        NSMeapPermission camera = new NSMeapPermission();
        camera.setAppID("a1");
        camera.setPermission("camera");
        app.getPersmissionMap().put("camera", camera);
        NSMeapHtml page = new NSMeapHtml();
        page.setName("index");
        page.setAppID("a1");
        NSMeapAction share = new NSMeapAction();
        // The action refers to its page only by the page's id; it is given no app id.
        share.setHtmlID(page.getId());
        share.setName("share");
        page.setActions(Collections.singletonList(share));
        app.getHtmls().add(page);
        assertTrue(dao.insterOrUpdate(app));
        // installed again: the permissions are replaced, not added to
        assertTrue(dao.insterOrUpdate(app));

        NSMeapLightApp back = dao.findLightAppBean("a1");
        assertEquals("index.html", back.getMainUrl());
        assertEquals(Integer.valueOf(2), back.getVersionCode());
        assertEquals("share", back.getHtmls().get(0).getActions().get(0).getName());
        // After two installs there is exactly one permission.
        assertEquals(Collections.singleton("camera"), dao.findLightAppPermission(back).keySet());
        // A lookup by action name gives back the app id a1, even though the action was only given
        // a page id.
        assertEquals("a1", dao.findLightAppAction("share").get(0).getAppID());
        dao.close();
    }
}
