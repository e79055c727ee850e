package com.belrazo.binder.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.alritro.stubs.StandIns;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BizGroupInteractorImpl;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.impl.MxBinderSdkImpl;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The chat SDK's model where no screen's job reaches it (SdkFactory's SDK started as ApplicationDelegate
 * does, the interactors) down to the native core stand-in: the notice service's push, a binder's
 * duplicate, the org directory's search and the review's check for invitees outside the org.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatCoreTest extends InteractorResults {
    private static final String CLIENT = "park-android";
    private static final String SECRET = "park-android-secret";

    private MxBinderSdk sdk;
    private File cache;

    @Before
    public void setUp() {
        StandIns.startAll();
        cache = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "binder.data");
        cache.mkdirs();
        sdk = SdkFactory.getBinderSdk();
        sdk.init(config(cache));
    }

    @After
    public void tearDown() {
        if (sdk.isLoggedIn()) {
            logout();
        }
        sdk.cleanup();
    }

    /** Signs out as the app does: LOGOUT, then the profile interactor of that user is let go. */
    private static void logout() {
        MyProfileInteractorImpl.getInstance().logout(null);
        idle();
        MyProfileInteractorImpl.getInstance().release();
    }

    private static BinderSdkConfig config(File cachePath) {
        BinderSdkConfig config = new BinderSdkConfig();
        config.appPackageName = RuntimeEnvironment.getApplication().getPackageName();
        config.cachePath = cachePath.getAbsolutePath();
        return config;
    }

    /** A user of its own for each test: the core's store lives as long as the sandbox. */
    private String login(String name) {
        return login(name, null);
    }

    private String login(String name, String orgId) {
        String uniqueId = name + "-" + UUID.randomUUID();
        new LoginInteractorImpl().loginWithOrgId(CLIENT, SECRET, orgId, uniqueId, this.<Void>collect());
        idle();
        assertEquals("done", last());
        results.clear();
        return uniqueId;
    }

    private static InviteesVO uniqueIds(String... ids) {
        InviteesVO invitees = new InviteesVO();
        List<String> list = new ArrayList<>();
        Collections.addAll(list, ids);
        invitees.setUniqueIds(list);
        return invitees;
    }

    @Test
    public void textIsPushedToTheOtherMember() throws Exception {
        String bob = login("bob");
        // the notice service's SDK: a second instance on a copy of the login, as
        // MXRemoteNotificationService runs it
        File remoteCache = new File(cache.getParentFile(), "binder.data.remote");
        FileUtils.copyFileToDirectory(new File(cache, "lastuser.pb"), remoteCache);
        MxBinderSdk remote = new MxBinderSdkImpl();
        BinderSdkConfig remoteConfig = config(remoteCache);
        remoteConfig.isSubscriptionDataOff = true;
        remote.init(remoteConfig);
        final List<Bundle> notices = new ArrayList<>();
        remote.setOnNotificationListener(new MxBinderSdk.OnNotificationListener() {
            @Override
            public void onNotification(Bundle payload) {
                notices.add(payload);
            }
        });
        idle();
        assertTrue(remote.isLoggedIn());
        String bobId = sdk.getUserId();
        logout();

        login("alice");
        MyProfileInteractorImpl.getInstance().updateUserInfo("Alice", "Liddell", null, null);
        new UserBindersInteractorImpl().startConversation(uniqueIds(bob), this.<UserBinder>collect());
        idle();
        UserBinder chat = (UserBinder) last();
        BinderFeedsInteractor feeds = new BinderFeedsInteractorImpl();
        feeds.init(binder(chat.getBinderId()), null);
        feeds.sendTextMessage("hello Bob", null, this.<Void>collect());
        idle();
        assertEquals("done", last());

        assertEquals(1, notices.size());
        assertEquals(chat.getBinderId(), notices.get(0).getString("board_id"));
        assertEquals("Alice Liddell: hello Bob", notices.get(0).getString("body"));
        assertEquals(bobId, notices.get(0).getString("user_id"));
        remote.cleanup();
    }

    private UserBinder createBinder(UserBindersInteractor binders, String name) {
        binders.createBinder(name, this.<UserBinder>collect());
        idle();
        return (UserBinder) last();
    }

    private static BinderObject binder(String binderId) {
        BinderObject binder = new BinderObject();
        binder.setObjectId(binderId);
        return binder;
    }

    @Test
    public void duplicatedBinderHasTheNewName() {
        login("kate");
        UserBindersInteractor binders = new UserBindersInteractorImpl();
        UserBinder plan = createBinder(binders, "Plan");
        binders.duplicateBinder(plan, "Plan 2", this.<UserBinder>collect());
        idle();
        assertEquals("Plan 2", ((UserBinder) last()).getName());
        binders.cleanup();
    }

    @Test
    public void categoriesRetrievedAgainCountTheBindersMadeMeanwhile() {
        login("lena");
        UserCategoriesInteractorImpl categories = new UserCategoriesInteractorImpl();
        categories.retrieveCategories(this.<List<UserCategory>>collect());
        idle();
        assertEquals(0, ((List<UserCategory>) last()).get(0).getBinderCount());
        categories.cleanup();
        UserBindersInteractor binders = new UserBindersInteractorImpl();
        createBinder(binders, "Plan");
        binders.cleanup();
        categories.retrieveCategories(this.<List<UserCategory>>collect());
        idle();
        assertEquals(1, ((List<UserCategory>) last()).get(0).getBinderCount());
        categories.cleanup();
    }

    @Test
    public void orgMemberFindsTheOrgsMembersByName() {
        String org = "acme-" + UUID.randomUUID();
        login("olga", org);
        MyProfileInteractorImpl.getInstance().updateUserInfo("Olga", "Stone", null, null);
        idle();
        logout();
        login("quinn", org);

        new BizGroupInteractorImpl().searchGroupMembers(null, "stone", 0, 20, this.<List<BizGroupMember>>collect());
        idle();
        List<?> members = (List<?>) last();
        assertEquals(1, members.size());
        assertEquals("Olga Stone", ((BizGroupMember) members.get(0)).getName());
    }

    @Test
    public void reviewOfNewInviteesFindsThoseOutsideTheOrg() {
        String org = "acme-" + UUID.randomUUID();
        String olga = login("olga", org);
        logout();
        String pete = login("pete", "other-" + org);
        logout();
        login("quinn", org);
        final List<Object> restrict = new ArrayList<>();
        UserBindersInteractor.OnRestrictCallback record = new UserBindersInteractor.OnRestrictCallback() {
            @Override
            public void onCompleted(boolean isSameOrg, InviteesVO outside) {
                restrict.add(isSameOrg ? "same org" : outside.getUniqueIds());
            }
        };
        UserBindersInteractor binders = new UserBindersInteractorImpl();
        binders.checkIfExistExternalMembers(new InviteesVO(), record);
        binders.checkIfExistExternalMembers(uniqueIds(olga, pete), record);
        binders.checkIfExistExternalMembers(uniqueIds(olga), record);
        idle();
        assertEquals("[same org, [" + pete + "], same org]", restrict.toString());
        binders.cleanup();
    }
}
