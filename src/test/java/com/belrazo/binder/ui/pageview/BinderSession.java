package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alritro.stubs.StandIns;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.sdk.MXAccountManager;
import com.belrazo.sdk.MXSDKConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A user of the chat SDK logged in to the core stand-in, with a binder whose files the tests make. */
public class BinderSession {
    public final BinderObject binder = new BinderObject();
    public final FileImportInteractor files = new FileImportInteractorImpl();
    private final List<Object> results = new ArrayList<>();

    public BinderSession() throws Exception {
        StandIns.startAll();
        // the host app's start of the SDK (its account manager), then a user linked by unique id
        MXAccountManager.createInstance(RuntimeEnvironment.getApplication(), "park-android", "park-android-secret", false)
                .setupUser(new MXSDKConfig.MXUserInfo("pages-" + UUID.randomUUID(), MXSDKConfig.MXUserIdentityType.IdentityUniqueId),
                        null, null, null, null);
        idle();
        assertTrue(SdkFactory.getBinderSdk().isLoggedIn());
        new UserBindersInteractorImpl().createBinder("Plans", this.<UserBinder>collect());
        idle();
        binder.setObjectId(((UserBinder) last()).getBinderId());
        files.init(binder);
    }

    /**
     * Starts an activity up to shown and lays its window out at phone size. The SDK's branded
     * Resources answer an empty framework string (one that Android 15's ViewRootImpl reads) with
     * null, so the shown window gets the plain Resources under them.
     */
    public static <T extends Activity> T show(Class<T> clazz, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(clazz, intent).create();
        try {
            Field field = ContextThemeWrapper.class.getDeclaredField("mResources");
            field.setAccessible(true);
            Resources branded = controller.get().getResources();
            field.set(controller.get(), new Resources(branded.getAssets(), branded.getDisplayMetrics(),
                    branded.getConfiguration()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        T activity = controller.start().postCreate(null).resume().postResume().visible().get();
        idle();
        layout(activity);
        return activity;
    }

    public static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        idle();
    }

    /** The first view of that type in the tree (breadth first), or null. */
    public static <V> V find(View root, Class<V> type) {
        List<View> queue = new ArrayList<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            View v = queue.remove(0);
            if (type.isInstance(v)) {
                return type.cast(v);
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    queue.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public <T> Interactor.Callback<T> collect() {
        return new Interactor.Callback<T>() {
            @Override
            public void onCompleted(T response) {
                results.add(response == null ? "done" : response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                results.add("error " + errorCode);
            }
        };
    }

    public Object last() {
        return results.get(results.size() - 1);
    }

    public BinderFile whiteboard(String name) {
        files.createWhiteboardFile(null, 300, 400, name, this.<BinderFile>collect());
        idle();
        return (BinderFile) last();
    }

    public BinderFile image(String name) throws IOException {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), UUID.randomUUID() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        files.createImageFile(null, png.getPath(), name, 300, 400, null, null, this.<BinderFile>collect());
        idle();
        return (BinderFile) last();
    }

    public BinderFile pdf(String name) throws IOException {
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), UUID.randomUUID() + ".pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 300 600] >> endobj\n%%EOF\n"
                    .getBytes(StandardCharsets.ISO_8859_1));
        }
        files.createPdfFile(null, pdf.getPath(), name, 300, 600, null, null, this.<BinderFile>collect());
        idle();
        return (BinderFile) last();
    }
}
