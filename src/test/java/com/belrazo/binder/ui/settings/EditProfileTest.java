package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alritro.stubs.StandIns;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.vo.UserProfileVO;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.UUID;

/**
 * The profile editor's and the avatar's presenters over the core stand-in: the form starts from
 * the signed-in user, the names saved reach the user's profile, and so do the avatar's three sizes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditProfileTest {
    private MxBinderSdk sdk;
    private UserObject shown;

    @Before
    public void setUp() {
        StandIns.startAll();
        File cache = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "binder.data");
        cache.mkdirs();
        BinderSdkConfig config = new BinderSdkConfig();
        config.appPackageName = RuntimeEnvironment.getApplication().getPackageName();
        config.cachePath = cache.getAbsolutePath();
        sdk = SdkFactory.getBinderSdk();
        sdk.init(config);
        // a session left by an earlier test ends as the app ends it on logout
        MyProfileInteractorImpl.getInstance().release();
        new LoginInteractorImpl().loginWithOrgId("park-android", "park-android-secret", null,
                "editor-" + UUID.randomUUID(), new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        throw new AssertionError(errorMessage);
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        MyProfileInteractorImpl.getInstance().logout(null);
        shadowOf(Looper.getMainLooper()).idle();
        MyProfileInteractorImpl.getInstance().release();
        sdk.cleanup();
    }

    @Test
    public void savedNamesReachTheProfile() {
        EditProfilePresenterImpl presenter = new EditProfilePresenterImpl();
        presenter.initialize(null);
        presenter.onViewCreate(new EditProfileView() {
            @Override
            public void showCurrentUserInfo(UserObject user) {
                shown = user;
            }

            @Override
            public void showProgress() {
            }

            @Override
            public void hideProgress() {
            }

            @Override
            public void showError(String errorMsg) {
            }
        });
        assertSame(MyProfileInteractorImpl.getInstance().getCurrentUser(), shown);

        UserProfileVO profile = new UserProfileVO();
        profile.setFirstName("Ada");
        profile.setLastName("Lovelace");
        profile.setEmail(shown.getEmail());
        presenter.save(profile);
        shadowOf(Looper.getMainLooper()).idle();

        UserObject me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        assertEquals("Ada", me.getFirstName());
        assertEquals("Lovelace", me.getLastName());
        presenter.onViewDestroy();

        AddAvatarPresenterImpl avatar = new AddAvatarPresenterImpl();
        avatar.initialize(null);
        avatar.onViewCreate(new AddAvatarView() {
            @Override
            public void updateAvatarView(UserObject user) {
                shown = user;
            }

            @Override
            public void showProgress() {
            }

            @Override
            public void hideProgress() {
            }

            @Override
            public void showError(String errorMsg) {
            }
        });
        avatar.updateUserAvatar("/pics/ada.png", "/pics/ada@2x.png", "/pics/ada@4x.png");
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(me, shown);
        assertEquals("/pics/ada@2x.png", me.getPicture2x());
        avatar.onViewDestroy();
    }
}
