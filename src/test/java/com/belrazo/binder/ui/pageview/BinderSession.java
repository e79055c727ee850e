package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alritro.stubs.StandIns;
import com.belrazo.binder.R;
import com.belrazo.binder.model.InteractorResults;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.files.FilesFragment;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.MXAccountManager;
import com.belrazo.sdk.MXSDKConfig;

import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A user of the chat SDK logged in to the core stand-in, with a binder whose files the tests make. */
public class BinderSession extends InteractorResults {
    /**
     * This holds only the created binder's object id, which is what the interactors are given.
     */
    public final BinderObject binder = new BinderObject();
    public final UserBinder userBinder;
    public final FileImportInteractor files = new FileImportInteractorImpl();

    /**
     * Each session logs in a user with a new random unique id, so sessions in one run never share
     * binders.
     */
    public BinderSession() throws Exception {
        StandIns.startAll();
        // the host app's start of the SDK (its account manager), then a user linked by unique id
        MXAccountManager.createInstance(RuntimeEnvironment.getApplication(), "park-android", "park-android-secret", false)
                .setupUser(new MXSDKConfig.MXUserInfo("pages-" + UUID.randomUUID(), MXSDKConfig.MXUserIdentityType.IdentityUniqueId),
                        null, null, null, null);
        // The login completes only when the looper runs.
        idle();
        assertTrue(SdkFactory.getBinderSdk().isLoggedIn());
        new UserBindersInteractorImpl().createBinder("Plans", this.<UserBinder>collect());
        idle();
        // last() holds the callback's result only after idle(), and it must be read before the
        // next collect().
        userBinder = (UserBinder) last();
        binder.setObjectId(userBinder.getBinderId());
        // The id must be set before init, because the interactor is bound to this binder.
        files.init(binder);
    }

    /** Starts an activity up to shown and lays its window out at phone size. */
    public static <T extends Activity> T show(Class<T> clazz, Intent intent) {
        // setup() takes the activity through create, start, resume and visible. idle() then runs
        // posted work before layout.
        T activity = Robolectric.buildActivity(clazz, intent).setup().get();
        idle();
        layout(activity);
        return activity;
    }

    /** The binder's pages in the pager, opened at the file's first page. */
    public PagerActivity openPager(BinderFile file) {
        return show(PagerActivity.class, PagerActivity.getStartIntent(RuntimeEnvironment.getApplication(), binder, file));
    }

    /** A finger put down on the view at the first point (x, y), moved through the others and lifted at the last. */
    public static void stroke(View view, float... xy) {
        // xy must hold an even count of at least two values, as pairs of x and y. Two values make
        // a tap.
        touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(view, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        // The finger lifts at the last pair.
        touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        idle();
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The binder's file list, as the binder screen shows it. */
    public FilesFragment openFiles() {
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(userBinder);
        Bundle args = new Bundle();
        // The fragment reads its binder under UserBinderVO's simple name, wrapped with Parceler.
        args.putParcelable(UserBinderVO.class.getSimpleName(), Parcels.wrap(vo));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class);
        intent.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ, FilesFragment.class.getName());
        intent.putExtra(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_ARGS, args);
        MXStackActivity activity = show(MXStackActivity.class, intent);
        // The primary fragment is placed in layout_stack.
        return (FilesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layout_stack);
    }

    public static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // 480 × 800 is a phone-sized screen. The decor view is measured and laid out here by hand.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        idle();
    }

    /** Lays the screen out, draws a frame (a drawer slides in on one) and lays it out again, as a phone shows it. */
    public static void drawn(Activity activity) {
        layout(activity);
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        layout(activity);
    }

    /** Taps the binder of that name in a binder chooser's list, then lays the chooser out again. */
    public static void pickBinder(Activity chooser, String name) {
        ListView binders = (ListView) chooser.findViewById(android.R.id.list);
        // Every row with that name is clicked, each with its position as the id.
        for (int i = 0; i < binders.getAdapter().getCount(); i++) {
            if (name.equals(((UserBinder) binders.getAdapter().getItem(i)).getName())) {
                binders.performItemClick(null, i, i);
            }
        }
        layout(chooser);
    }

    /** The first view of that type in the tree (breadth first), or null. */
    public static <V> V find(View root, Class<V> type) {
        // remove(0) takes views in the order they were added, so a shallower match wins over a
        // deeper one.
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

    /** The names of the files at the session binder's top level. */
    public List<String> fileNames() {
        return fileNames(binder);
    }

    /** The names of the files at the binder's top level, as its file list reads them. */
    @SuppressWarnings("unchecked")
    public static List<String> fileNames(BinderObject binder) {
        // The answers are kept apart from any session, so this static method needs only a binder.
        InteractorResults answers = new InteractorResults();
        BinderFileFolderInteractorImpl files = new BinderFileFolderInteractorImpl();
        files.init(binder, null);
        // A null folder means the binder's top level.
        files.retrieveSubFiles(null, answers.<List<BinderFile>>collect());
        idle();
        List<String> names = new ArrayList<>();
        for (BinderFile file : (List<BinderFile>) answers.last()) {
            names.add(file.getName());
        }
        // The interactor is cleaned up only after its result has been read.
        files.cleanup();
        return names;
    }

    /** The names of the binder's to-dos, as its to-do list reads them. */
    @SuppressWarnings("unchecked")
    public List<String> todoNames() {
        BinderTodoListInteractorImpl todos = new BinderTodoListInteractorImpl();
        todos.init(binder, null);
        todos.retrieveAllTodoList(this.<List<BinderTodo>>collect());
        idle();
        List<String> names = new ArrayList<>();
        for (BinderTodo todo : (List<BinderTodo>) last()) {
            names.add(todo.getName());
        }
        todos.cleanup();
        return names;
    }

    public BinderFile whiteboard(String name) {
        // A 300 × 400 whiteboard at the top level, since the folder is null.
        files.createWhiteboardFile(null, 300, 400, name, this.<BinderFile>collect());
        idle();
        return (BinderFile) last();
    }

    public BinderFile image(String name) throws IOException {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), UUID.randomUUID() + ".png");
        // A blank 300 × 400 PNG; the same size is passed to createImageFile. The quality of 100
        // has no effect on PNG.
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
            // The same minimal PDF, 300 × 600, matching the size passed to createPdfFile.
            out.write("%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 300 600] >> endobj\n%%EOF\n"
                    .getBytes(StandardCharsets.ISO_8859_1));
        }
        files.createPdfFile(null, pdf.getPath(), name, 300, 600, null, null, this.<BinderFile>collect());
        idle();
        return (BinderFile) last();
    }
}
