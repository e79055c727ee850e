package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderPageVO;

import org.parceler.Parcels;

/**
 * Full-screen host of the page pager (PagerFragmentImpl), opened on one page or file of a binder.
 * The comment variant opens the page's comments once the pager shows.
 */
public class PagerActivity extends MXStackActivity {

    /**
     * Set only by the comment variant and read in onPostResume.
     */
    private static final String EXTRA_SHOW_COMMENTS = "show_comments";

    public static Intent getStartIntent(Context context, BinderObject binder, EntityBase entity) {
        return buildIntent(context, binder, entity, false);
    }

    public static Intent getCommentAtPageStartIntent(Context context, BinderObject binder, BinderFolder folder,
                                                     EntityBase entity) {
        Intent intent = buildIntent(context, binder, entity, false);
        intent.putExtra(EXTRA_SHOW_COMMENTS, true);
        return intent;
    }

    public static Intent getAnnotationAtPageStartIntent(Context context, BinderObject binder, EntityBase entity,
                                                        boolean callFromAnnotationSDK) {
        return buildIntent(context, binder, entity, false);
    }

    public static Intent getEditAtPageStartIntent(Context context, BinderObject binder, EntityBase entity,
                                                  boolean callFromAnnotationSDK) {
        return buildIntent(context, binder, entity, false);
    }

    /**
     * The only entry that asks the pager to start recording at once.
     */
    public static Intent getAutoRecordingAtPageStartIntent(Context context, BinderObject binder, EntityBase entity) {
        return buildIntent(context, binder, entity, true);
    }

    private static Intent buildIntent(Context context, BinderObject binder, EntityBase entity, boolean startRecording) {
        Bundle args = new Bundle();
        // Only a page or a file is passed on, as a parcelled VO holding its ids; any other entity
        // leaves no "entity" argument.
        if (entity instanceof BinderPage) {
            BinderPageVO vo = new BinderPageVO();
            vo.setItemId(entity.getId());
            vo.setObjectId(entity.getObjectId());
            args.putParcelable("entity", Parcels.wrap(vo));
        } else if (entity instanceof BinderFile) {
            BinderFileVO vo = new BinderFileVO();
            vo.setItemId(entity.getId());
            vo.setObjectId(entity.getObjectId());
            args.putParcelable("entity", Parcels.wrap(vo));
        }
        // With no binder the pager gets no binderId.
        if (binder != null) {
            args.putString("binderId", binder.getObjectId());
        }
        args.putBoolean("startRecording", startRecording);

        Intent intent = new Intent(context, PagerActivity.class);
        intent.putExtra(EXTRA_FORCE_FULLSCREEN, true);
        intent.putExtra(EXTRA_PRIMARY_FRAGMENT_CLAZZ, PagerFragmentImpl.class.getName());
        intent.putExtra(EXTRA_PRIMARY_FRAGMENT_ARGS, args);
        intent.putExtra(EXTRA_PRIMARY_FRAGMENT_TAG, PagerFragmentImpl.TAG);
        // Starting an activity from a non-activity context, such as a service, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra(EXTRA_SHOW_COMMENTS, false)) {
            // Removed after first use, so later resumes of this activity do not open the comments
            // again.
            intent.removeExtra(EXTRA_SHOW_COMMENTS);
            PagerFragmentImpl pager = (PagerFragmentImpl) findFragmentByTag(PagerFragmentImpl.TAG);
            if (pager != null) {
                pager.onPageCommentsClick(null);
            }
        }
    }
}
