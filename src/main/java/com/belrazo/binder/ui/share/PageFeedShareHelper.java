/*
 * Shares one item or a list of items held as the current source by chaining dialogs.
 * showShareOptions offers a public link and, for a single item, an open-in action, and a choice
 * there can lead to the annotation dialog or the public link menu. A caller sets the source, the
 * data provider and the activity on the shared instance before showing any menu, and calls cleanup
 * when the activity goes away. The annotation dialog serves both saving and opening, told apart by
 * the option code it receives. Saving and opening run as background tasks kept in fields so that
 * cleanup can cancel them.
 */
package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.widget.ArrayAdapter;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.Arrays;
import java.util.List;

/**
 * <b>Helps to process page feed's sharing.</b>
 */
public class PageFeedShareHelper<T> {
    /**
     * Typed by the class parameter, but each branch below tests its runtime class (List,
     * BinderFeed, BinderFile, BinderPage, BinderResource) to decide what to do.
     */
    private T source;
    /**
     * Dialog host; while it is null the dialog methods return at once and no task starts.
     */
    private Activity activity;

    /**
     * Kept so cleanup can cancel it; starting another save replaces the reference, so only the
     * latest task is cancelled.
     */
    private SavePagesToAlbumTask savePagesTask;
    private OpenPageInTask openPageTask;
    private OpenResourceInTask openResourceTask;

    /**
     * Supplies page elements for annotation checks and rendering; saveToAlbumWithOptions reads it
     * without a null check, so it must be set first.
     */
    private PageElementsDataProvider dataProvider;

    /**
     * Single shared instance, so the source, activity and provider set by one screen stay in place
     * until replaced or, for the activity, cleared by cleanup.
     */
    private static PageFeedShareHelper instance;

    private PageFeedShareHelper() {

    }

    /**
     * Double-checked lock so concurrent first calls build just one instance, while later calls
     * skip the lock.
     */
    public static PageFeedShareHelper getInstance() {
        if (instance == null) {
            synchronized (PageFeedShareHelper.class) {
                if (instance == null) {
                    instance = new PageFeedShareHelper();
                }
            }
        }
        return instance;
    }

    public void setSource(T source) {
        this.source = source;
    }

    public void setDataProvider(PageElementsDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public void setAttachedActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Drops the activity so later menu calls do nothing, then cancels any running task with
     * interruption and forgets it; source and data provider are kept.
     */
    public void cleanup() {
        this.activity = null;

        if (savePagesTask != null) {
            savePagesTask.cancel(true);
            savePagesTask = null;
        }

        if (openPageTask != null) {
            openPageTask.cancel(true);
            openPageTask = null;
        }

        if (openResourceTask != null) {
            openResourceTask.cancel(true);
            openResourceTask = null;
        }
    }

    /**
     * Shows the top share menu. Example: a single page with isSupportOpenIn true and hasAnnotation
     * true lists Public Link (101) and Open in (102); picking 102 opens the annotation dialog with
     * code 106, which then leads to openIn. With a List source only 101 is offered and both flags
     * are ignored.
     */
    public void showShareOptions(boolean isSupportOpenIn, boolean hasAnnotation, String publicUrl, int templateIndex) {
        if (activity == null) {
            return;
        }

        // Any List counts as a batch, whatever it contains.
        boolean bBatchMode = false;
        if (source instanceof List) {
            bBatchMode = true;
        }

        if (bBatchMode) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle(R.string.Share_Options);

            // Keys are the option codes the click handler matches against getItemId; values are
            // the string resources shown.
            SparseIntArray ids = new SparseIntArray();
            ids.put(101, R.string.Public_Link);
            final ArrayAdapter<String> arrayAdapter = AndroidUtils
                    .createArrayAdapter(activity, ids);
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int id = (int) arrayAdapter.getItemId(which);
                    if (id == 101) {
                        sharePublicLink(publicUrl, templateIndex);
                    }
                }
            });

            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle(R.string.Share_Options);

            SparseIntArray ids = new SparseIntArray();
            ids.put(101, R.string.Public_Link);
            // Open in is listed only when the caller reports support for it.
            if (isSupportOpenIn) {
                ids.put(102, R.string.Open_in);
            }
            final ArrayAdapter<String> arrayAdapter = AndroidUtils
                    .createArrayAdapter(activity, ids);
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int id = (int) arrayAdapter.getItemId(which);
                    if (id == 101) {
                        sharePublicLink(publicUrl, templateIndex);
                    } else if (id == 102) {
                        // With annotations the user first picks whether they are drawn into the
                        // image; otherwise the item opens without them.
                        if (hasAnnotation) {
                            showAnnotationOptions(106);
                        } else {
                            openIn(false);
                        }
                    }
                }
            });

            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        }
    }

    /**
     * Does nothing for a null or empty url; the feature flag decides between handing the link
     * straight to the plain text share and showing the copy, email and more menu.
     */
    private void sharePublicLink(String publicUrl, int templateIndex) {
        if (!TextUtils.isEmpty(publicUrl)) {
            if (Flaggr.getInstance().isEnabled(R.bool.share_as_plain_text_for_public_link)) {
                ShareMenuHelper.sharePlainText(publicUrl);
            } else {
                showPublicLinkOptions(publicUrl, templateIndex);
            }
        }
    }

    /**
     * Asks whether to include annotations, then runs the action picked by annotationOption: 105
     * saves to the album and 106 opens in another app, while any other code makes both entries do
     * nothing.
     */
    private void showAnnotationOptions(final int annotationOption) {
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        SparseIntArray ids = new SparseIntArray();
        ids.put(103, R.string.Image_with_Annotation);
        ids.put(104, R.string.Image_without_Annotation);
        final ArrayAdapter<String> arrayAdapter = AndroidUtils
                .createArrayAdapter(activity, ids);
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int id = (int) arrayAdapter.getItemId(which);
                if (id == 103) {
                    switch (annotationOption) {
                        case 105:
                            saveToAlbum(true);
                            break;
                        case 106:
                            openIn(true);
                            break;
                    }
                } else if (id == 104) {
                    switch (annotationOption) {
                        case 105:
                            saveToAlbum(false);
                            break;
                        case 106:
                            openIn(false);
                            break;
                    }
                }
            }
        });

        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Menu for a public link: Copy (107), Email Link (108, listed only when the email flag is on)
     * and More (109), which hands the url to the plain text share.
     */
    public void showPublicLinkOptions(final String strUrl, final int templateIndex) {
        if (activity == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(R.string.Public_Link);

        SparseIntArray ids = new SparseIntArray();
        ids.put(107, R.string.Copy);
        if (Flaggr.getInstance().isEnabled(R.bool.enable_share_by_email)) {
            ids.put(108, R.string.Email_Link);
        }
        ids.put(109, R.string.More);
        final ArrayAdapter<String> arrayAdapter = AndroidUtils
                .createArrayAdapter(activity, ids);
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int id = (int) arrayAdapter.getItemId(which);
                switch (id) {
                    case 107:
                        ShareMenuHelper.copyLink(strUrl);
                        break;
                    case 108:
                        Bundle bundle = new Bundle();
                        // The bundle keys and invite type are read by the screen opened through
                        // Navigator.getActivity(Navigator.INVITE_ACTIVITY), so they must match it.
                        bundle.putInt("invite_type", 9);
                        // templateIndex comes from the caller of showShareOptions and is passed
                        // through unchanged.
                        bundle.putInt("email_public_link_type", templateIndex);
                        bundle.putString("email_public_link_url", strUrl);
                        UIDevice.showAdaptiveUI(activity, Navigator.getActivity(Navigator.INVITE_ACTIVITY), bundle);
                        break;
                    case 109:
                        ShareMenuHelper.sharePlainText(strUrl);
                        break;
                }
            }
        });

        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * checks whether the feed has annotation or not. If yes, then we need choose
     * whether saving the image with or without annotation.
     */
    public void saveToAlbumWithOptions() {
        // Decides whether annotations exist before saving; sources of any other type, including
        // lists and resources, save nothing.
        if (source instanceof BinderFeed) {
            // For a feed only the first page is checked and any element on it counts as an
            // annotation; a feed without a first page saves without annotations, though all of its
            // pages are still saved.
            BinderPage feedPage = ((BinderFeed) source).getFirstPage();
            boolean hasAnnotation = false;
            if (feedPage != null) {
                if (dataProvider.getPageElements(feedPage).size() > 0) {
                    hasAnnotation = true;
                }
            }
            if (hasAnnotation) {
                showAnnotationOptions(105);
            } else {
                saveToAlbum(false);
            }
        } else if (source instanceof BinderFile) {
            if (BinderFileUtil.hasAnnotations(dataProvider, (BinderFile) source)) {
                showAnnotationOptions(105);
            } else {
                saveToAlbum(false);
            }
        } else if (source instanceof BinderPage) {
            if (BinderPageUtil.hasAnnotations(dataProvider, (BinderPage) source)) {
                showAnnotationOptions(105);
            } else {
                saveToAlbum(false);
            }
        }
    }

    /**
     * Resources, and files with an original resource, open the resource as is, so withAnnotation
     * only matters when a page is rendered. The file branch falls back to its first page, which is
     * passed on without a null check.
     */
    private void openIn(boolean withAnnotation) {
        if ((activity != null) && (source != null)) {
            if (source instanceof BinderResource) {
                openResourceTask = new OpenResourceInTask(activity, (BinderResource) source);
                openResourceTask.execute(false);
            } else if (source instanceof BinderFeed) {
                BinderPage feedPage = ((BinderFeed) source).getFirstPage();
                if (feedPage != null) {
                    openPageTask = new OpenPageInTask(activity, dataProvider, feedPage);
                    openPageTask.execute(withAnnotation);
                }
            } else if (source instanceof BinderPage) {
                openPageTask = new OpenPageInTask(activity, dataProvider, (BinderPage) source);
                openPageTask.execute(withAnnotation);
            } else if (source instanceof BinderFile) {
                BinderResource resource = ((BinderFile) source).getOriginalResource();
                if (resource != null) {
                    openResourceTask = new OpenResourceInTask(activity, resource);
                    openResourceTask.execute(false);
                } else {
                    BinderPage firstPage = ((BinderFile) source).getFirstPage();
                    openPageTask = new OpenPageInTask(activity, dataProvider, firstPage);
                    openPageTask.execute(withAnnotation);
                }
            }
        }
    }

    /**
     * All pages of a feed or file go to one task, and a lone page is wrapped in a one-element
     * list; the flag is handed to the task as its execute parameter.
     */
    private void saveToAlbum(boolean withAnnotation) {
        if ((activity != null) && (source != null)) {
            if (source instanceof BinderFeed) {
                List<BinderPage> binderPages = ((BinderFeed) source).getPages();
                savePagesTask = new SavePagesToAlbumTask(activity, dataProvider, binderPages);
                savePagesTask.execute(withAnnotation);
            } else if (source instanceof BinderFile) {
                List<BinderPage> binderPages = ((BinderFile) source).getPages();
                savePagesTask = new SavePagesToAlbumTask(activity, dataProvider, binderPages);
                savePagesTask.execute(withAnnotation);
            } else if (source instanceof BinderPage) {
                List<BinderPage> binderPages = Arrays.asList(((BinderPage) source));
                savePagesTask = new SavePagesToAlbumTask(activity, dataProvider, binderPages);
                savePagesTask.execute(withAnnotation);
            }
        }
    }
}
