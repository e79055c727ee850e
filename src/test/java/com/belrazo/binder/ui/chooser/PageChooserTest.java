package com.belrazo.binder.ui.chooser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.pageview.BinderSession;
import com.belrazo.binder.ui.timeline.create.ReviewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** A new group's cover chosen from a page of one of the user's binders: the binder chooser, then the page chooser, whose page's picture becomes the cover. */
@RunWith(RobolectricTestRunner.class)
public class PageChooserTest {

    @Test
    public void pagePickedFromABinderBecomesTheCover() throws Exception {
        // Sets up bob and carol, who are the people the new group's invite picks.
        ChatJobs.bobAndCarol();
        // the timeline's new group, bob and carol picked, on to the review and its cover row
        FragmentActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatJobs.idle();
        FragmentActivity invite = ChatJobs.newGroupWithAll(home);
        invite.findViewById(R.id.btn_right_text).performClick();
        ChatJobs.idle();
        // Pressing btn_right_text on the invite leads on to the review, read here as the activity
        // it started.
        FragmentActivity review = ChatJobs.startedFrom(invite);
        // meanwhile a binder of alice's gets a picture
        UserBinder archive = ChatJobs.binderWith("Archive");
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BinderObject archived = new BinderObject();
        archived.setObjectId(archive.getBinderId());
        FileImportInteractorImpl imports = new FileImportInteractorImpl();
        imports.init(archived);
        // The 40 by 30 size matches the PNG written just above.
        imports.createImageFile(null, png.getPath(), "Cover", 40, 30, null, null, null);
        ChatJobs.idle();

        review.findViewById(R.id.row_cover_image).performClick();
        ChatJobs.idle();
        review.findViewById(R.id.layout_choose_from_binder).performClick();
        ChatJobs.idle();

        // the binder chooser, then the page chooser: the page tapped
        Intent asked = shadowOf(review).getNextStartedActivityForResult().intent;
        FragmentActivity chooser = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(asked.getComponent().getClassName()).asSubclass(Activity.class), asked).setup().get();
        BinderSession.layout(chooser);
        BinderSession.pickBinder(chooser, "Archive");
        RecyclerView pages = BinderSession.find(chooser.getWindow().getDecorView(), RecyclerView.class);
        // The last adapter position is taken as the page imported above.
        pages.findViewHolderForAdapterPosition(pages.getAdapter().getItemCount() - 1).itemView.performClick();
        ChatJobs.idle();

        // its result back to the review, whose cover is now the page's picture
        shadowOf(review).receiveResult(asked, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        ChatJobs.idle();
        ReviewFragment fragment = ChatJobs.find(review.getSupportFragmentManager(), ReviewFragment.class);
        // mCoverImgPath is private, and only its file name is compared, not the whole path.
        Field cover = ReviewFragment.class.getDeclaredField("mCoverImgPath");
        cover.setAccessible(true);
        assertEquals(png.getName(), new File((String) cover.get(fragment)).getName());
    }
}
