package com.lidroid.xutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The contacts store: the app's contact DAO saves, finds and deletes rows through xUtils' DbUtils. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbUtilsJobTest {

    @After
    public void close() {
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
        assertEquals("u2", dao.getUsersByKeyword("1390000").get(0).getUserNID());

        assertTrue(dao.saveOrUpdateUserDept(membership("m1", "u1", "d1")));
        assertTrue(dao.saveOrUpdateUserDept(membership("m2", "u2", "d1")));
        assertTrue(dao.saveOrUpdateUserDept(membership("m3", "u2", "d2")));
        assertEquals(2, dao.getUserCountById("d1"));
        assertTrue(dao.deleteUserDept("u2"));
        assertEquals(1, dao.getUserCountById("d1"));

        dao.deleteUser("u1");
        assertNull(dao.getUser("u1"));
    }
}
