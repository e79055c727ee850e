package com.belrazo.binder.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.alritro.stubs.StandIns;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderSearchInteractor;
import com.belrazo.binder.model.interactor.BinderSearchInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.BizGroupInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.GlobalSearchInteractorImpl;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.MemberProfileInteractor;
import com.belrazo.binder.model.interactor.MemberProfileInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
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
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The chat SDK's jobs through its model (SdkFactory's SDK started as ApplicationDelegate does, the
 * interactors) down to the native core stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatCoreTest extends InteractorResults {
    private static final String CLIENT = "park-android";
    private static final String SECRET = "park-android-secret";

    private final List<BinderFeed> createdFeeds = new ArrayList<>();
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
    public void linksByClientAndUniqueIdThenByTokenAndUnlinks() throws Exception {
        final List<MxBinderSdk.UserState> states = new ArrayList<>();
        sdk.addUserStateListener(new MxBinderSdk.OnUserStateListener() {
            @Override
            public void onUserStateChanged(MxBinderSdk.UserState state) {
                states.add(state);
            }
        });
        login("alice");
        assertTrue(sdk.isLoggedIn());
        String userId = sdk.getUserId();
        assertEquals(userId, FileUtils.readFileToString(new File(cache, "lastuser.pb"), "UTF-8"));
        String token = sdk.getPropertyStringValue(userId, null, "access_token");

        MyProfileInteractorImpl.getInstance().logout(this.<Void>collect());
        idle();
        MyProfileInteractorImpl.getInstance().release();
        assertEquals("done", last());
        assertFalse(sdk.isLoggedIn());
        assertFalse(new File(cache, "lastuser.pb").exists());

        new LoginInteractorImpl().loginWithAccessToken(token, this.<Void>collect());
        idle();
        assertEquals("done", last());
        assertEquals(userId, sdk.getUserId());
        assertEquals("[ONLINE, NONE, ONLINE]", states.subList(states.size() - 3, states.size()).toString());
    }

    @Test
    public void signsUpByEmailThenLogsInByEmailAndRefusesTheSameEmailOrAWrongPassword() {
        String email = "Grace-" + UUID.randomUUID() + "@example.com";
        LoginInteractorImpl login = new LoginInteractorImpl();
        login.register(email, "Grace", "Hopper", "s3cret", "UTC", this.<Void>collect());
        idle();
        assertEquals("done", last());
        String userId = sdk.getUserId();
        assertEquals("Grace Hopper", sdk.getPropertyStringValue(userId, null, "name"));
        logout();

        login.register(email, "Grace", "Again", "other", "UTC", this.<Void>collect());
        login.loginWithEmail(email.toLowerCase(), "wrong", this.<Void>collect());
        idle();
        assertEquals("[done, error 409, error 401]", results.toString());
        assertFalse(sdk.isLoggedIn());
        login.loginWithEmail(email, "s3cret", this.<Void>collect());
        idle();
        assertEquals("done", last());
        assertEquals(userId, sdk.getUserId());
    }

    @Test
    public void globalSearchFindsTheUsersBindersAndContactsByName() {
        String dave = login("dave");
        MyProfileInteractorImpl.getInstance().updateUserInfo("Dave", "Smith", null, null);
        idle();
        logout();
        login("heidi");
        UserBindersInteractor binders = new UserBindersInteractorImpl();
        binders.startConversation(uniqueIds(dave), this.<UserBinder>collect());
        binders.createBinder("Lunch plans", this.<UserBinder>collect());
        binders.createBinder("Budget", this.<UserBinder>collect());
        idle();
        results.clear();
        GlobalSearchInteractor search = new GlobalSearchInteractorImpl();
        search.searchBinders("LUNCH", this.<List<UserBinder>>collect());
        search.searchBinders("dinner", this.<List<UserBinder>>collect());
        idle();
        List<?> found = (List<?>) results.get(0);
        assertEquals(1, found.size());
        assertEquals("Lunch plans", ((UserBinder) found.get(0)).getName());
        assertEquals("[]", results.get(1).toString());

        search.searchContacts("smi", this.<List<UserContact>>collect());
        idle();
        List<?> contacts = (List<?>) last();
        assertEquals(1, contacts.size());
        assertEquals("Dave Smith", ((UserContact) contacts.get(0)).getName());
        binders.cleanup();
    }

    @Test
    public void feedsAreForwardedFavoritedAndDeletedByTheirAuthor() {
        login("ivan");
        UserBindersInteractor binders = new UserBindersInteractorImpl();
        binders.createBinder("Here", this.<UserBinder>collect());
        binders.createBinder("There", this.<UserBinder>collect());
        idle();
        UserBinder here = (UserBinder) results.get(0);
        UserBinder there = (UserBinder) results.get(1);
        final List<String> changes = new ArrayList<>();
        BinderFeedsInteractor feeds = feeds(here.getBinderId(), changes);
        BinderFeedsInteractor thereFeeds = feeds(there.getBinderId(), changes);
        feeds.retrieveAllFeeds(this.<Collection<BinderFeed>>collect());
        thereFeeds.retrieveAllFeeds(this.<Collection<BinderFeed>>collect());
        idle();
        assertEquals(1, ((Collection<?>) last()).size());

        feeds.forwardTextMessage("see you there", there.getBinderId(), this.<Void>collect());
        idle();
        assertEquals("[created see you there]", changes.toString());
        feeds.sendTextMessage("note", null, this.<Void>collect());
        idle();
        BinderFeed note = createdFeeds.get(createdFeeds.size() - 1);
        feeds.setFavorite(note, true, this.<Void>collect());
        idle();
        assertTrue(note.isFavorite());
        feeds.deleteFeed(note, false, this.<Void>collect());
        idle();
        assertEquals("[created see you there, created note, updated note, deleted note]", changes.toString());
        feeds.cleanup();
        thereFeeds.cleanup();
        binders.cleanup();
    }

    /** A binder's feed list whose changes are written as "created/updated/deleted text". */
    private BinderFeedsInteractor feeds(String binderId, final List<String> changes) {
        BinderObject binder = new BinderObject();
        binder.setObjectId(binderId);
        BinderFeedsInteractor feeds = new BinderFeedsInteractorImpl();
        feeds.init(binder, new BinderFeedsInteractor.OnBinderFeedCallback() {
            @Override
            public void onBinderFeedsCreated(List<BinderFeed> addedList) {
                createdFeeds.addAll(addedList);
                record("created", addedList);
            }

            @Override
            public void onBinderFeedsUpdated(List<BinderFeed> updatedList) {
                record("updated", updatedList);
            }

            @Override
            public void onBinderFeedsDeleted(List<BinderFeed> deletedList) {
                record("deleted", deletedList);
            }

            private void record(String change, List<BinderFeed> list) {
                for (BinderFeed feed : list) {
                    changes.add(change + " " + feed.getBinderComment().getText());
                }
            }
        });
        return feeds;
    }

    @Test
    public void refusesAWrongSecretAndAnUnknownToken() {
        new LoginInteractorImpl().loginWithOrgId(CLIENT, "guess", null, "mallory", this.<Void>collect());
        new LoginInteractorImpl().loginWithAccessToken("made-up", this.<Void>collect());
        idle();
        assertEquals("[error 401, error 401]", results.toString());
        assertFalse(sdk.isLoggedIn());
    }

    @Test
    public void sessionListFollowsCreatedAndDeletedChats() {
        login("carol");
        final List<String> changes = new ArrayList<>();
        UserBindersInteractor binders = new UserBindersInteractorImpl();
        binders.setOnUserBinderCallback(new UserBindersInteractor.OnUserBinderCallback() {
            @Override
            public void onUserBindersCreated(List<UserBinder> array) {
                changes.add("created " + array.get(0).getName());
            }

            @Override
            public void onUserBindersDeleted(List<UserBinder> array) {
                changes.add("deleted");
            }

            @Override
            public void onUserBindersUpdated(List<UserBinder> array) {
                changes.add("updated");
            }
        });
        binders.subscribe(false, this.<Collection<UserBinder>>collect());
        assertEquals("[[]]", results.toString());

        binders.createBinder("Lunch", this.<UserBinder>collect());
        idle();
        UserBinder lunch = (UserBinder) last();
        assertEquals("Lunch", lunch.getName());
        assertTrue(lunch.isOwner());
        binders.markBinderAsFavorite(lunch, true, this.<Void>collect());
        binders.mute(lunch, true, this.<Void>collect());
        idle();
        assertTrue(lunch.isFavorite());
        assertTrue(lunch.isNotificationOff());
        assertEquals("updated", changes.get(changes.size() - 1));

        binders.deleteBinder(lunch, this.<Void>collect());
        idle();
        assertEquals("done", last());
        assertEquals("created Lunch", changes.get(0));
        assertEquals("deleted", changes.get(changes.size() - 1));
        binders.cleanup();
    }

    @Test
    public void oneToOneChatIsReusedAndGroupChatGetsItsMembers() {
        String dave = login("dave");
        logout();
        login("erin");
        UserBindersInteractor binders = new UserBindersInteractorImpl();
        binders.startConversation(uniqueIds(dave), this.<UserBinder>collect());
        binders.startConversation(uniqueIds(dave), this.<UserBinder>collect());
        idle();
        UserBinder first = (UserBinder) results.get(0);
        assertEquals(first.getBinderId(), ((UserBinder) results.get(1)).getBinderId());
        assertEquals(2, first.getMemberCount());

        binders.createBinder("Team", this.<UserBinder>collect());
        idle();
        UserBinder team = (UserBinder) last();
        binders.inviteMembers(team, uniqueIds(dave, "frank-" + UUID.randomUUID()), 200, null, false, true,
                this.<Void>collect());
        idle();
        assertEquals("done", last());
        assertEquals(3, team.getMemberCount());
        binders.cleanup();
    }

    @Test
    public void textIsSentSeenInTheChatAndPushedToTheOtherMember() throws Exception {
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
        BinderObject binder = new BinderObject();
        binder.setObjectId(chat.getBinderId());
        final List<BinderFeed> added = new ArrayList<>();
        BinderFeedsInteractor feeds = new BinderFeedsInteractorImpl();
        feeds.init(binder, new BinderFeedsInteractor.OnBinderFeedCallback() {
            @Override
            public void onBinderFeedsCreated(List<BinderFeed> addedList) {
                added.addAll(addedList);
            }

            @Override
            public void onBinderFeedsUpdated(List<BinderFeed> updatedList) {
            }

            @Override
            public void onBinderFeedsDeleted(List<BinderFeed> deletedList) {
            }
        });
        feeds.retrieveAllFeeds(this.<Collection<BinderFeed>>collect());
        feeds.sendTextMessage("hello Bob", null, this.<Void>collect());
        idle();
        assertEquals("done", last());

        assertEquals(1, added.size());
        assertEquals("hello Bob", added.get(0).getBinderComment().getText());
        assertEquals(sdk.getUserId(), added.get(0).getActor().getId());

        assertEquals(1, notices.size());
        assertEquals(chat.getBinderId(), notices.get(0).getString("board_id"));
        assertEquals("Alice Liddell: hello Bob", notices.get(0).getString("body"));
        assertEquals(bobId, notices.get(0).getString("user_id"));
        feeds.cleanup();
        remote.cleanup();
    }

    private UserBinder createBinder(UserBindersInteractor binders, String name) {
        binders.createBinder(name, this.<UserBinder>collect());
        idle();
        return (UserBinder) last();
    }

    private List<BinderFeed> allFeeds(String binderId) {
        BinderFeedsInteractor feeds = feeds(binderId, new ArrayList<String>());
        feeds.retrieveAllFeeds(this.<Collection<BinderFeed>>collect());
        idle();
        feeds.cleanup();
        return new ArrayList<>((Collection<BinderFeed>) last());
    }

    private static BinderObject binder(String binderId) {
        BinderObject binder = new BinderObject();
        binder.setObjectId(binderId);
        return binder;
    }

    @Test
    public void fileUploadedToABinderIsCopiedFromItsFeedToAnother() throws Exception {
        login("judy");
        UserBindersInteractor binders = new UserBindersInteractorImpl();
        UserBinder source = createBinder(binders, "Reports");
        UserBinder target = createBinder(binders, "Archive");
        File report = new File(cache, "q3.txt");
        FileUtils.writeStringToFile(report, "sales up", "UTF-8");
        FileImportInteractor files = new FileImportInteractorImpl();
        files.init(binder(source.getBinderId()));
        files.uploadResourceFile(null, report.getPath(), "Q3 report.txt", this.<BinderFile>collect());
        idle();
        assertEquals("Q3 report.txt", ((BinderFile) last()).getName());

        BinderFeed uploaded = allFeeds(source.getBinderId()).get(1);
        assertEquals("Q3 report.txt", uploaded.getResourceName());
        // the target's files list is open: the copy is pushed to it
        final List<String> shown = new ArrayList<>();
        BinderFileFolderInteractor list = new BinderFileFolderInteractorImpl();
        list.init(binder(target.getBinderId()), (BinderFileFolderInteractor.OnBinderFileFolderCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{BinderFileFolderInteractor.OnBinderFileFolderCallback.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onBinderFilesCreated")) {
                        shown.add(((BinderFile) ((List<?>) args[0]).get(0)).getName());
                    }
                    return null;
                }));
        list.retrieveSubFiles(null, this.<List<BinderFile>>collect());
        new BinderFeedsInteractorImpl().copyFeedResource(uploaded, target, this.<Void>collect());
        idle();
        assertEquals("done", last());
        assertEquals("[Q3 report.txt]", shown.toString());
        List<BinderFeed> copied = allFeeds(target.getBinderId());
        BinderFeed copy = copied.get(copied.size() - 1);
        assertEquals("Q3 report.txt", copy.getResourceName());
        assertEquals("sales up", FileUtils.readFileToString(new File(copy.getResource().getPath()), "UTF-8"));
        list.cleanup();
        binders.cleanup();
    }

    @Test
    public void duplicatedBinderHasTheNewNameAndTheToDosButNotTheMembers() {
        String dave = login("dave");
        logout();
        login("kate");
        UserBindersInteractor binders = new UserBindersInteractorImpl();
        UserBinder plan = createBinder(binders, "Plan");
        binders.inviteMembers(plan, uniqueIds(dave), 200, null, false, true, this.<Void>collect());
        BinderFeedsInteractor feeds = feeds(plan.getBinderId(), new ArrayList<String>());
        feeds.createTodo("book the hall", null, this.<BinderTodo>collect());
        idle();

        binders.duplicateBinder(plan, "Plan 2", this.<UserBinder>collect());
        idle();
        UserBinder copy = (UserBinder) last();
        assertEquals("Plan 2", copy.getName());
        assertEquals(1, copy.getMemberCount());
        BinderTodoListInteractor todos = new BinderTodoListInteractorImpl();
        todos.init(binder(copy.getBinderId()), null);
        todos.retrieveAllTodoList(this.<List<BinderTodo>>collect());
        idle();
        List<?> copiedTodos = (List<?>) last();
        assertEquals(1, copiedTodos.size());
        assertEquals("book the hall", ((BinderTodo) copiedTodos.get(0)).getName());
        feeds.cleanup();
        binders.cleanup();
    }

    @Test
    public void binderSearchFindsItsMessagesAndToDosByTextOnePageAtATime() {
        login("leo");
        UserBindersInteractor binders = new UserBindersInteractorImpl();
        UserBinder trip = createBinder(binders, "Trip");
        BinderFeedsInteractor feeds = feeds(trip.getBinderId(), new ArrayList<String>());
        feeds.sendTextMessage("Lunch at noon?", null, this.<Void>collect());
        feeds.sendTextMessage("call the hotel", null, this.<Void>collect());
        feeds.createTodo("reserve a lunch table", null, this.<BinderTodo>collect());
        idle();
        final List<String> found = new ArrayList<>();
        BinderSearchInteractor.OnSearchCallback record = new BinderSearchInteractor.OnSearchCallback() {
            @Override
            public void onSearchRequestSuccess(List<BinderFeed> feedResults, List<BinderPage> pageResults,
                                               List<BinderTodo> todoResults, String keyword) {
                for (BinderFeed feed : feedResults) {
                    found.add(feed.getBinderComment().getText());
                }
                for (BinderTodo todo : todoResults) {
                    found.add("to-do " + todo.getName());
                }
                found.add("|");
            }

            @Override
            public void onSearchRequestFailed(int errorCode, String errorMsg) {
                found.add("error " + errorCode);
            }
        };
        BinderSearchInteractor search = new BinderSearchInteractorImpl();
        search.search("LUNCH", trip, record);
        search.search("lunch", trip, 1, 10, record);
        search.search("dinner", trip, record);
        idle();
        assertEquals("[Lunch at noon?, to-do reserve a lunch table, |, to-do reserve a lunch table, |, |]",
                found.toString());
        feeds.cleanup();
        binders.cleanup();
    }

    @Test
    public void memberProfileShowsSharedBindersAndEmailStatusAndRemovesTheContact() {
        String email = "mia-" + UUID.randomUUID() + "@example.com";
        new LoginInteractorImpl().register(email, "Mia", "Wong", "pw", "UTC", this.<Void>collect());
        idle();
        logout();
        login("ned");
        UserBindersInteractor binders = new UserBindersInteractorImpl();
        InviteesVO mia = new InviteesVO();
        mia.setEmails(Collections.singletonList(email));
        binders.startConversation(mia, this.<UserBinder>collect());
        createBinder(binders, "Ned alone");
        GlobalSearchInteractor search = new GlobalSearchInteractorImpl();
        search.searchContacts("wong", this.<List<UserContact>>collect());
        idle();
        UserContact contact = (UserContact) ((List<?>) last()).get(0);

        MemberProfileInteractor profile = new MemberProfileInteractorImpl();
        profile.init(sdk, contact);
        profile.retrieveSharedBinders(this.<List<UserBinder>>collect());
        profile.lookupEmailStatus(this.<Integer>collect());
        profile.removeContact(this.<UserObject>collect());
        idle();
        search.searchContacts("wong", this.<List<UserContact>>collect());
        idle();
        assertEquals(1, ((List<?>) results.get(results.size() - 4)).size());
        assertEquals("[200, done, []]", results.subList(results.size() - 3, results.size()).toString());
        binders.cleanup();
    }

    @Test
    public void clientLinkedUserIsAnOrgMemberAndFindsTheOrgsMembersByName() {
        String org = "acme-" + UUID.randomUUID();
        login("olga", org);
        MyProfileInteractorImpl.getInstance().updateUserInfo("Olga", "Stone", null, null);
        idle();
        logout();
        login("pete", "other-" + org);
        MyProfileInteractorImpl.getInstance().updateUserInfo("Paul", "Stone", null, null);
        idle();
        logout();
        login("quinn", org);
        assertTrue(MyProfileInteractorImpl.getInstance().isOrgMember());

        new BizGroupInteractorImpl().searchGroupMembers(null, "stone", 0, 20, this.<List<BizGroupMember>>collect());
        idle();
        List<?> members = (List<?>) last();
        assertEquals(1, members.size());
        assertEquals("Olga Stone", ((BizGroupMember) members.get(0)).getName());
    }

    @Test
    public void reviewOfNewInviteesFindsTheirBindersAndThoseOutsideTheOrg() {
        String org = "acme-" + UUID.randomUUID();
        String olga = login("olga", org);
        MyProfileInteractorImpl.getInstance().updateUserInfo("Olga", "Stone", null, null);
        idle();
        logout();
        String pete = login("pete", "other-" + org);
        logout();
        login("quinn", org);
        UserBindersInteractor binders = new UserBindersInteractorImpl();
        binders.startConversation(uniqueIds(olga), this.<UserBinder>collect());
        UserBinder team = createBinder(binders, "Team");
        binders.inviteMembers(team, uniqueIds(olga, pete), 200, null, false, true, this.<Void>collect());
        createBinder(binders, "Solo");
        new GlobalSearchInteractorImpl().searchContacts("olga", this.<List<UserContact>>collect());
        idle();
        InviteesVO olgaById = new InviteesVO();
        olgaById.setUserIds(Collections.singletonList(((UserContact) ((List<?>) last()).get(0)).getId()));
        binders.retrieveSimilarBinders(olgaById, this.<List<UserBinder>>collect());
        idle();
        assertEquals(2, ((List<?>) last()).size());

        final List<Object> restrict = new ArrayList<>();
        UserBindersInteractor.OnRestrictCallback record = new UserBindersInteractor.OnRestrictCallback() {
            @Override
            public void onCompleted(boolean isSameOrg, InviteesVO outside) {
                restrict.add(isSameOrg ? "same org" : outside.getUniqueIds());
            }
        };
        binders.checkIfExistExternalMembers(uniqueIds(olga, pete), record);
        binders.checkIfExistExternalMembers(uniqueIds(olga), record);
        idle();
        assertEquals("[[" + pete + "], same org]", restrict.toString());
        binders.cleanup();
    }
}
