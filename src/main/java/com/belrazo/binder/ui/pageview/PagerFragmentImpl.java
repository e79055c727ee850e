/*
 * Shows a binder's pages in a pager, with a thumbnail strip, a comments panel and an action panel,
 * and forwards user actions to a PagerPresenter that lives from onCreate to onDestroy. The
 * presenter reports results back through the PagerView callbacks, and this class turns them into
 * toasts, share options or dialogs. Each dialog-driven action stores its target as a wrapped page
 * or file VO under "entity" in the dialog bundle. onClickPositive then picks a branch by dialog
 * tag and rebuilds a bare entity from the stored ids. Clip recording runs as a countdown, an audio
 * permission check, recording of the pager view, a metadata read, and finally the save clip
 * screen.
 */
package com.belrazo.binder.ui.pageview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip.BelrazoClipClientImpl;
import com.belrazo.binder.ui.clip.BelrazoClipClientImplForL;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsFragment;
import com.belrazo.binder.ui.pageview.comment.CommentsFragment;
import com.belrazo.binder.ui.pageview.preview.SaveClipFragment;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.ImageResizer;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.widget.CountDownWatcher;
import com.widget.actionsheet.ActionSheetDialog;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Page viewer screen: hosts the page pager, a thumbnail strip, the comments panel and the action
 * panel, and routes their events to the PagerPresenter. It also drives clip recording through a
 * BelrazoClipClient and handles the results of the rename, delete, rotate and to-do dialogs.
 */
public class PagerFragmentImpl extends AbsPagerFragment implements BelrazoClipClient.OnRecordListener,
        AlertDialogFragment.ViewDelegate, ActionPanelCallback, OnActionPanelListener,
        PagerView, CommentsFragment.OnCommentsListener, it.sephiroth.android.library.widget.AdapterView.OnItemClickListener
{
    private static final Logger logger = LoggerFactory.getLogger(PagerFragmentImpl.class);
    public static final String TAG = "PageView";

    /**
     * Request code for the web note editor: openWebEditor passes it, and onActivityResult matches
     * on it to release the editor lock and apply any edit.
     */
    public static final int REQUEST_CODE_CHOOSE_WEB_NOTE = 102;

    /**
     * Set once in onCreate. It picks the BelrazoClipClientImplForL recorder on API 21 and above,
     * and BelrazoClipClientImpl below that.
     */
    private boolean isAndroidL = false;

    /**
     * Feeds the action panel's horizontal thumbnail list. onDataSetChanged reloads it from the
     * base class's pages, so its positions match the pager's and a thumbnail position can be used
     * directly as a pager position.
     */
    private ThumbnailsAdapter thumbnailsAdapter;
    /**
     * A new client is created on each recording start in toggleRecording and dropped in onDestroy.
     * It stays null until the first recording has started.
     */
    private BelrazoClipClient clipClient;
    /**
     * Child fragment shown inside commentsHolder. It is created on a fresh view or looked up again
     * after a state restore, so it is not added twice.
     */
    private CommentsFragment commentsFragment;
    /**
     * The visibility of this container is the only record of whether the comments panel is open;
     * isCommentsViewShowing reads it and hideCommentsView clears it.
     */
    private View commentsHolder;

    /**
     * Inflated from a ViewStub in onViewCreated and null before then, which is why most callers
     * check it first.
     */
    private PageDetailActionPanel actionPanel;

    /**
     * Created in onCreate and set to null in onDestroy. The null checks around it turn any
     * presenter call made after destroy into a no-op.
     */
    private PagerPresenter pagerPresenter;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_page_view;
    }


    /**
     * Picks the recorder type by API level and creates the presenter before any view exists, so it
     * is ready when onViewCreated hands it the view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAndroidL = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        pagerPresenter = new PagerPresenterImpl();
        // mBinder comes from the base class; it is passed to initialize as is, while onViewCreated
        // checks it for null before reading its id.
        pagerPresenter.initialize(mBinder);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        commentsHolder = view.findViewById(R.id.layout_comments_holder);

        // On first creation the comments fragment is added with the binder id as an argument.
        // After a restore, the child fragment manager has already recreated it, so it is looked up
        // by container id instead of being added again.
        if (savedInstanceState == null) {
            commentsFragment = new CommentsFragment();
            Bundle args = new Bundle();
            if (mBinder != null) {
                args.putString("binderId", mBinder.getObjectId());
            }
            FragmentUtil.addFragmentById(getChildFragmentManager(), commentsFragment, args, R.id.layout_comments_holder);
        } else {
            commentsFragment = (CommentsFragment) FragmentUtil
                    .findFragmentById(getChildFragmentManager(), R.id.layout_comments_holder);
        }
        // Set in both branches because a restored fragment is a new instance that carries no
        // listener reference.
        commentsFragment.setOnCommentsListener(this);

        // The panel layout is swapped into the stub here; inflate replaces the stub in the
        // hierarchy, so this can run only once per created view.
        ViewStub stub = (ViewStub) view.findViewById(R.id.MX_ActionPanel_Stub);
        stub.setLayoutResource(R.layout.page_detail_action_panel);
        View root = stub.inflate();
        PageDetailActionPanel actionPanel = (PageDetailActionPanel) root.findViewById(R.id.MX_PageDetail_ActionPanel);
        // Without write permission the annotation, record and comments buttons are hidden. With
        // it, only the record button is set here, hidden when the customizer forces clips off.
        // checkButtons revisits these buttons each time a page is selected.
        if (!hasWritePermission()) {
            actionPanel.showPageAnnotationButton(false, false);
            actionPanel.showPageRecButton(false);
            actionPanel.showPageCommentsButton(false);
        } else {
            actionPanel.showPageRecButton(!MXUICustomizer.isClipForceInvisible());
        }
        this.actionPanel = actionPanel;

        this.actionPanel.setOnActionPanelEventListener(this);
        this.actionPanel.setCallback(this);
        // Default tool sizes and colours: pen size 4, highlight and arrow size 9, with colours
        // taken from AnnotationDataMgr.COLORS at indexes 3 and 6 as they stand.
        this.actionPanel.setDefaultPenSize(4);
        this.actionPanel.setDefaultPenColor(AnnotationDataMgr.COLORS[3]);
        this.actionPanel.setDefaultHighlightSize(9);
        this.actionPanel.setDefaultHighlightColor(AnnotationDataMgr.COLORS[6]);
        this.actionPanel.setDefaultArrowSize(9);
        this.actionPanel.setDefaultArrowColor(AnnotationDataMgr.COLORS[6]);

        // The thumbnail list belongs to the action panel, so the adapter can only be attached
        // after the stub has been inflated above.
        HListView pageThumbListView = this.actionPanel.getPageThumbListView();
        thumbnailsAdapter = new ThumbnailsAdapter(getActivity());
        pageThumbListView.setAdapter(thumbnailsAdapter);
        pageThumbListView.setOnItemClickListener(this);

        // The base class reports -1 when there is no current page; only a real position is checked
        // and scrolled to in the strip.
        int currentItem = super.getCurrentItem();
        if (currentItem != -1) {
            pageThumbListView.setItemChecked(currentItem, true);
            pageThumbListView.setSelection(currentItem);
        }

        // The presenter is told about the view last, once the panel, the adapter and the comments
        // fragment are all in place.
        if (pagerPresenter != null) {
            pagerPresenter.onViewCreate(this);
        }
    }

    /**
     * Detaches the presenter before the base class tears the view down; the presenter itself
     * survives until onDestroy.
     */
    @Override
    public void onDestroyView() {
        if (pagerPresenter != null) {
            pagerPresenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    /**
     * Releases the presenter, the shared share helper and any recording still in progress. The
     * recording is stopped before the client reference is dropped.
     */
    @Override
    public void onDestroy() {
        if (pagerPresenter != null) {
            pagerPresenter.cleanup();
            pagerPresenter = null;
        }
        // PageFeedShareHelper is a single shared instance, so its state is cleared when this
        // screen goes away.
        PageFeedShareHelper.getInstance().cleanup();
        if (clipClient != null && clipClient.isRecordingStarted()) {
            clipClient.stopRecording();
        }
        clipClient = null;
        super.onDestroy();
    }

    /**
     * Resumes the action that asked for a permission once it is granted: 104 comes from
     * toggleRecording and starts recording again, and 119 comes from downloadCurrentPage and
     * retries the download. A denial or an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 104:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toggleRecording(true);
                }
                break;
            case 119:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadCurrentPage();
                }
                break;
            default:
                break;
        }
    }

    /**
     * For the web note editor, the page is rebuilt from the ids of the returned entity and its
     * lock is released whatever the result, so a cancelled edit still unlocks. binderPage stays
     * null when no data or no page VO came back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_WEB_NOTE:
                if (pagerPresenter != null) {
                    BinderPage binderPage = null;
                    if (data != null) {
                        Parcelable parcelable = data.getParcelableExtra("entity");
                        Object obj = Parcels.unwrap(parcelable);
                        if (obj instanceof BinderPageVO) {
                            binderPage = new BinderPage();
                            binderPage.setId(((BinderPageVO) obj).getItemId());
                            binderPage.setObjectId(((BinderPageVO) obj).getObjectId());
                        }
                    }
                    pagerPresenter.lockWebEditor(binderPage, false);
                    // Only an OK result carrying the update action and a data Uri applies the
                    // edit, passing the path of that Uri to the presenter.
                    if (resultCode == Activity.RESULT_OK) {
                        String action = data.getAction();
                        if ("com.belrazo.action.UPDATE_WEB_NOTE".equals(action)) {
                            Uri uri = data.getData();
                            if (uri != null) {
                                pagerPresenter.updateWebNote(binderPage, uri.getPath());
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the current page's comment count. Files show zero, and a null or other entity leaves
     * the badge unchanged.
     */
    @Override
    public void onCommentCountChanged() {
        EntityBase page = getCurrentPage();
        if (page instanceof BinderPage) {
            setCommentsCount(((BinderPage) page).getCommentCount());
        } else if (page instanceof BinderFile) {
            setCommentsCount(0);
        }
    }

    /**
     * With no pages left, the screen closes through the same path as the close button, which
     * ignores its view argument.
     */
    @Override
    public void notifyPagerEmpty() {
        onPageCloseClick(null);
    }

    /**
     * The presenter may take the share URL itself. Otherwise the shared helper is reset and
     * configured for this page. The annotation flag is true when the presenter, acting as element
     * provider, lists at least one element for the page. The last argument of showShareOptions is
     * 1 here and 3 in the file variant.
     */
    @Override
    public void onPagePublicViewUrlRequestSuccess(BinderPage page, String webUrl, String logoUrl, String backgroundUrl) {
        if (pagerPresenter != null) {
            if (pagerPresenter.handleShareResource(webUrl, logoUrl, backgroundUrl)) {
                return;
            }
            PageFeedShareHelper.getInstance().cleanup();
            PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) pagerPresenter);
            PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
            PageFeedShareHelper.getInstance().setSource(page);
            int annotationCount = ((PageElementsDataProvider) pagerPresenter).getPageElements(page).size();
            boolean hasAnnotations = annotationCount > 0;
            PageFeedShareHelper.getInstance().showShareOptions(true, hasAnnotations, webUrl, 1);
        }
    }

    /**
     * Failures the presenter does not handle are dropped silently for pages; the file variant
     * shows a toast instead.
     */
    @Override
    public void onPagePublicViewUrlRequestFailed(int errorCode, String errorMsg) {
        if (pagerPresenter != null) {
            if (pagerPresenter.handleShareResourceFailed(errorCode, errorMsg)) {
                return;
            }
        }
    }

    /**
     * Same flow as the page variant. Here the annotation flag comes from BinderFileUtil for the
     * whole file, and 3 is passed as the last share option argument.
     */
    @Override
    public void onResourcePublicViewUrlRequestSuccess(BinderFile file, String webUrl, String logoUrl,
                                                      String backgroundUrl) {
        if (pagerPresenter != null) {
            if (pagerPresenter.handleShareResource(webUrl, logoUrl, backgroundUrl)) {
                return;
            }
            PageFeedShareHelper.getInstance().cleanup();
            PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) pagerPresenter);
            PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
            PageFeedShareHelper.getInstance().setSource(file);
            boolean hasAnnotations = BinderFileUtil.hasAnnotations((PageElementsDataProvider) pagerPresenter, file);
            PageFeedShareHelper.getInstance().showShareOptions(true, hasAnnotations, webUrl, 3);
        }
    }

    /**
     * Shows a not-ready toast when the presenter does not handle the failure itself.
     */
    @Override
    public void onResourcePublicViewUrlRequestFailed(int errorCode, String errorMsg) {
        if (pagerPresenter != null) {
            if (pagerPresenter.handleShareResourceFailed(errorCode, errorMsg)) {
                return;
            }
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
        }
    }

    /**
     * Only the page's ids travel with the dialog, wrapped as a BinderPageVO under "entity", so the
     * confirmation branch can rebuild the page. The "rotate_page_dlg" tag selects that branch in
     * onClickPositive. Cancel has no listener.
     */
    @Override
    public void showRotatePageConfirm(BinderPage page) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Rotate_Page_Warning);
        builder.setPositiveButton(android.R.string.ok, this);
        builder.setNegativeButton(R.string.Cancel);
        Bundle bundle = new Bundle();
        BinderPageVO binderPageVO = new BinderPageVO();
        binderPageVO.setItemId(page.getId());
        binderPageVO.setObjectId(page.getObjectId());
        Parcelable parcelable = Parcels.wrap(binderPageVO);
        bundle.putParcelable("entity", parcelable);
        builder.setExtras(bundle);
        super.showDialog(builder.create(), "rotate_page_dlg");
    }

    /**
     * Re-reads the current entity so the title follows renames reported by the presenter.
     */
    @Override
    public void refreshTitle() {
        EntityBase entity = getCurrentPage();
        updatePageTitle(entity);
    }

    @Override
    public void onBinderTodoRequestSuccess() {
        UIDevice.showLongToast(getActivity(), R.string.New_To_Do_added);
    }

    /**
     * Failures to add a to-do produce no feedback.
     */
    @Override
    public void onBinderTodoRequestFailed(int errorCode, String errorMsg) {
    }

    @Override
    public void onBinderPageCopyRequestSuccess() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
    }

    @Override
    public void onBinderPageCopyRequestFailed(int errorCode, String errorMsg) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    @Override
    public void onBinderFileCopyRequestSuccess() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
    }

    @Override
    public void onBinderFileCopyRequestFailed(int errorCode, String errorMsg) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    /**
     * The page is locked for web editing before the editor opens, and onActivityResult releases
     * the lock. The editor title comes from the current page's name, while the ids come from the
     * page passed in.
     */
    @Override
    public void openWebEditor(BinderPage page, String content) {
        if (pagerPresenter != null) {
            pagerPresenter.lockWebEditor(page, true);
        }
        BinderPageVO pageVO = new BinderPageVO();
        pageVO.setItemId(page.getId());
        pageVO.setObjectId(page.getObjectId());
        WEditorFragment.editWebNote(getActivity(), this, REQUEST_CODE_CHOOSE_WEB_NOTE,
                BinderPageUtil.getPageName(getCurrentPage()), content, pageVO);
    }

    /**
     * Dispatches on the dialog tag. Each branch reads the wrapped VO from the dialog arguments and
     * builds a new entity holding only the id and the object id, which is all the presenter calls
     * receive. A missing bundle, or a VO of a type the branch does not expect, turns the click
     * into a no-op.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("rotate_page_dlg".equals(tag)) {
            Bundle bundle = dialog.getArguments();
            if (bundle == null) {
                return;
            }
            Parcelable parcelable = bundle.getParcelable("entity");
            Object obj = Parcels.unwrap(parcelable);
            if (obj instanceof BinderPageVO) {
                BinderPage binderPage = new BinderPage();
                binderPage.setId(((BinderPageVO) obj).getItemId());
                binderPage.setObjectId(((BinderPageVO) obj).getObjectId());
                if (pagerPresenter != null) {
                    pagerPresenter.rotatePageConfirmed(binderPage);
                }
            }
        } else if ("rename_dlg".equals(tag)) {
            // Rename reads the typed name from the edit field that getView inflated. An empty name
            // ends the click with no feedback.
            Dialog dlg = dialog.getDialog();
            EditText etName = (EditText) dlg.findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), etName);
            String name = etName.getText().toString();
            if (TextUtils.isEmpty(name)) {
                return;
            }
            Bundle bundle = dialog.getArguments();
            if (bundle == null) {
                return;
            }
            Parcelable parcelable = bundle.getParcelable("entity");
            Object obj = Parcels.unwrap(parcelable);
            // showRenameDialog stores a BinderFileVO whenever the entity has a file, so a page
            // inside a file is renamed as that file. The page branch applies only to a page with
            // no file.
            if (obj instanceof BinderPageVO) {
                BinderPage binderPage = new BinderPage();
                binderPage.setId(((BinderPageVO) obj).getItemId());
                binderPage.setObjectId(((BinderPageVO) obj).getObjectId());
                if (pagerPresenter != null) {
                    pagerPresenter.renamePage(binderPage, name);
                }
            } else if (obj instanceof BinderFileVO) {
                BinderFile binderFile = new BinderFile();
                binderFile.setId(((BinderFileVO) obj).getItemId());
                binderFile.setObjectId(((BinderFileVO) obj).getObjectId());
                if (pagerPresenter != null) {
                    pagerPresenter.renameFile(binderFile, name);
                }
            }
        } else if ("delete_file_dlg".equals(tag)) {
            // Only a BinderFileVO is acted on; showDeleteFileDialog sets no entity when it finds
            // no file, so such a confirm does nothing.
            Bundle bundle = dialog.getArguments();
            if (bundle == null) {
                return;
            }
            Parcelable parcelable = bundle.getParcelable("entity");
            Object obj = Parcels.unwrap(parcelable);
            if (obj instanceof BinderFileVO) {
                BinderFile binderFile = new BinderFile();
                binderFile.setId(((BinderFileVO) obj).getItemId());
                binderFile.setObjectId(((BinderFileVO) obj).getObjectId());
                if (pagerPresenter != null) {
                    pagerPresenter.deleteFile(binderFile);
                }
            }
        } else if ("add_to_do_dlg".equals(tag)) {
            // To-do text is required just like a rename name. The target may be a file or a page,
            // and each goes to the matching createTodo overload.
            Dialog dlg = dialog.getDialog();
            EditText etName = (EditText) dlg.findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), etName);
            String name = etName.getText().toString();
            if (TextUtils.isEmpty(name)) {
                return;
            }
            Bundle bundle = dialog.getArguments();
            if (bundle == null) {
                return;
            }
            Parcelable parcelable = bundle.getParcelable("entity");
            Object obj = Parcels.unwrap(parcelable);
            if (obj instanceof BinderFileVO) {
                BinderFile binderFile = new BinderFile();
                binderFile.setId(((BinderFileVO) obj).getItemId());
                binderFile.setObjectId(((BinderFileVO) obj).getObjectId());
                if (pagerPresenter != null) {
                    pagerPresenter.createTodo(name, binderFile);
                }
            } else if (obj instanceof BinderPageVO) {
                BinderPage binderPage = new BinderPage();
                binderPage.setId(((BinderPageVO) obj).getItemId());
                binderPage.setObjectId(((BinderPageVO) obj).getObjectId());
                if (pagerPresenter != null) {
                    pagerPresenter.createTodo(name, binderPage);
                }
            }
        }
    }

    /**
     * Supplies the custom body for the rename and to-do dialogs: an edit field prefilled from
     * "defaultText" in the arguments, or left empty when that key is absent. Other dialogs get
     * null and keep their default content.
     */
    @Override
    public View getView(AlertDialogFragment dialog) {
        View view = null;
        String tag = dialog.getTag();
        if ("rename_dlg".equals(tag) || "add_to_do_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            view = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText etName = (EditText)view.findViewById(R.id.editText);
            Bundle bundle = dialog.getArguments();
            if (bundle != null) {
                String defaultText = bundle.getString("defaultText", "");
                etName.setText(defaultText);
            }
        }
        return view;
    }

    /**
     * Thumbnail positions equal pager positions, so a click moves the pager directly, and
     * onPageSelected then brings the strip back in step.
     */
    @Override
    public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int position,
                            long id) {
        super.setCurrentItem(position);
    }

    /**
     * Keeps all views in step with the new page. Comments reload for pages only, the title and
     * buttons are updated, the primary fragment is marked primary, and the strip checks and
     * scrolls to the same position.
     */
    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        if (mPagerAdapter != null) {
            EntityBase page = mPagerAdapter.getPage(position);
            if (page instanceof BinderPage && commentsFragment != null) {
                commentsFragment.reload((BinderPage) page);
            }
            updatePageTitle(page);
            checkButtons(page);

            Fragment fragment = mPagerAdapter.getPrimaryItem();
            if (fragment instanceof PageFragment) {
                ((PageFragment) fragment).setPrimary(true);
            }
        }
        if (actionPanel != null) {
            HListView pageListView = actionPanel.getPageThumbListView();
            if (pageListView != null && pageListView.getAdapter() != null) {
                pageListView.setItemChecked(position, true);
                pageListView.setSelection(position);
            }
        }
    }

    /**
     * Requires write permission, and a file is never rotatable; for a page the decision belongs to
     * BinderPageUtil.canRotate.
     */
    @Override
    public boolean canRotatePage() {
        boolean canRotate = false;
        if (hasWritePermission()) {
            EntityBase entity = getCurrentPage();
            if (!(entity instanceof BinderFile)) {
                BinderPage page = (BinderPage) entity;
                canRotate = BinderPageUtil.canRotate(page);
            }
        }
        return canRotate;
    }

    /**
     * Forwarding is allowed whatever the permissions or the page type.
     */
    @Override
    public boolean canForwardPage() {
        return true;
    }

    @Override
    public boolean canDeletePage() {
        return hasWritePermission();
    }

    /**
     * Adding pages needs write permission and the branding's add-file switch; creating to-dos
     * below follows the same pattern with the to-do switch.
     */
    @Override
    public boolean canAddPage() {
        return hasWritePermission() && Branding.getInstance().hasAddFile();
    }

    @Override
    public boolean canCreateToDo() {
        return hasWritePermission() && Branding.getInstance().hasTodo();
    }

    @Override
    public void showRecIndicator(boolean isShown) {
        //do nothing
    }

    /**
     * Only reveals the holder; the comments fragment was already loaded for the page by
     * onPageSelected. Hiding goes through hideCommentsView.
     */
    @Override
    public void onPageCommentsClick(View button) {
        if (commentsHolder != null) {
            commentsHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finishes the hosting activity; the view argument is not read, which lets notifyPagerEmpty
     * pass null.
     */
    @Override
    public void onPageCloseClick(View v) {
        getActivity().finish();
    }

    @Override
    public void onPageDoneClick(View v) {
        //do nothing
    }

    /**
     * Recording needs write permission. Rotation is locked before the countdown and unlocked in
     * onRecordStopped or onRecordError. CountDownWatcher runs for 4000 ms with a 1000 ms tick, so
     * about four ticks pass before onFinish starts recording, which can still stop at the audio
     * permission request.
     */
    @Override
    public void onPageRecordClick(View v) {
        if (!hasWritePermission()) {
            UIDevice.showLongToast(getActivity(), ApplicationDelegate.getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder));
            return;
        }
        AndroidUtils.lockScreenRotation(true, getActivity());
        new CountDownWatcher(getActivity(), 4000L, 1000L) {

            @Override
            public void onFinish() {
                startRecording();
                super.onFinish();
            }
        }.start();
    }

    @Override
    public void onPageSelectedColorClick(View v) {
    }

    /**
     * The operation id selects a draw style from the panel's map; onLaserPointerClick passes a
     * button id here. The primary page enters edit mode before its tool is set.
     */
    @Override
    public void onAnnotationStarted(int operation) {
        PageFragment pageFragment = getPrimaryFragment();
        pageFragment.startEdit();
        pageFragment.setAnnotationTool(this.actionPanel.mAnnotationBtnIdShapeDrawStyleMap.get(operation));
    }

    /**
     * Ignored when no page fragment is currently primary.
     */
    @Override
    public void onAnnotationToolSelected(int operation) {
        if (getPrimaryFragment() != null)
            getPrimaryFragment().setAnnotationTool(this.actionPanel.mAnnotationBtnIdShapeDrawStyleMap.get(operation));
    }

    @Override
    public void onAnnotationStopped() {
        getPrimaryFragment().doneEdit();
    }

    @Override
    public void onStrokeSizeChanged(int id, int strokeSize) {
        getPrimaryFragment().setStrokeWidth(strokeSize);
    }

    @Override
    public void onStrokeSizeWindowClosed() {
        //do nothing
    }

    @Override
    public void onPageAnnotationClick() {
        //do nothing
    }

    @Override
    public void onPageTodoClick(View v) {
        //do nothing
    }

    @Override
    public void onPageDeleteClick(View v) {
        //do nothing
    }

    @Override
    public void onColorPicked(int newColor) {
        getPrimaryFragment().setColor(newColor);
    }

    /**
     * Tapping the title opens the same rename dialog as the rename item in the more menu.
     */
    @Override
    public void onTitleBarClick(View v) {
        EntityBase entity = getCurrentPage();
        showRenameDialog(entity);
    }

    /**
     * The idle handler is turned off while the menu is open and turned back on by either dismiss
     * listener.
     */
    @Override
    public void onPageMoreClick(final View v) {
        setIdleHandlerEnabled(false);

        final EntityBase page = getCurrentPage();
        if (page == null) {
            return;
        }

        // Action ids map to cases in onMoreMenuAction: 0 share, 1 copy, 2 rotate, 4 delete, 5
        // rename, 8 original image, 9 to-do, 10 copy address, 11 download. Id 3 is handled there
        // but never added here.
        final ArrayList<ActionItem> actionItems = new ArrayList<>();
        // Worked case: a writer on a page with a geo address, download and rotate support and an
        // original image sees share, copy address, copy to, download, rotate, original image,
        // to-do, rename and delete. A reader sees only copy address, copy to and original image,
        // each when it applies.
        boolean canWrite = hasWritePermission();
        if (canWrite) {
            actionItems.add(new ActionItem(0, R.string.Share));
        }
        // Copy address is not gated by write permission, unlike share.
        if (page instanceof BinderPage && hasGeoLocation((BinderPage) page)) {
            actionItems.add(new ActionItem(10, R.string.copy_address));
        }
        actionItems.add(new ActionItem(1, R.string.Copy_to));

        // Download and rotate are offered only for pages, and original image needs a page too.
        // To-do, rename and delete apply to files and pages alike.
        boolean is_file = page instanceof BinderFile ? true : false;

        if (canWrite) {
            if (!is_file) {
                if (page instanceof BinderPage && BinderPageUtil.canSaveToAlbum((BinderPage) page)) {
                    actionItems.add(new ActionItem(11, R.string.Download));
                }
                if (page instanceof BinderPage && BinderPageUtil.canRotate((BinderPage) page)) {
                    actionItems.add(new ActionItem(2, R.string.Rotate_Page));
                }
            }
            if (page instanceof BinderPage && ((BinderPage)page).hasOriginalImage()) {
                actionItems.add(new ActionItem(8, R.string.View_Original_Image));
            }
            actionItems.add(new ActionItem(9, R.string.Add_a_To_Do));
            actionItems.add(new ActionItem(5, R.string.Rename_File));
            actionItems.add(new ActionItem(4, R.string.Delete_File));
        } else {
            if (page instanceof BinderPage && ((BinderPage)page).hasOriginalImage()) {
                actionItems.add(new ActionItem(8, R.string.View_Original_Image));
            }
        }

        // Phones with the action sheet flag enabled get an ActionSheetDialog; tablets, or a
        // disabled flag, get a PopupMenu anchored at the tapped view. Both routes end in
        // onMoreMenuAction.
        if (!(AndroidUtils.isTablet(ApplicationDelegate.getContext())) &&
                ( Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet) )) {
            ActionSheetDialog.Builder builder = ActionSheetDialog.createBuilder(getActivity(),
                    getFragmentManager());
            builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(new ActionSheetDialog.ActionSheetListener() {

                @Override
                public void onDismiss(ActionSheetDialog actionSheet, boolean itemClicked) {
                    setIdleHandlerEnabled(true);
                }

                @Override
                public void onOtherButtonClick(ActionSheetDialog actionSheet,
                                               int i) {

                    // The sheet's index argument goes straight to onMoreMenuAction as the action
                    // id.
                    onMoreMenuAction(i);
                }
            });
            builder.setActionItems(actionItems);

            builder.show();
        } else {
            PopupMenu popup = new PopupMenu(getActivity(), v);
            for (int i = 0; i < actionItems.size(); i++) {
                ActionItem item = actionItems.get(i);

                // Each menu item's id is the action id, so getItemId in the click listener maps
                // back to the matching onMoreMenuAction case.
                popup.getMenu().add(0, item.getActionId(), 0, item.getTitle());
            }

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    onMoreMenuAction(item.getItemId());

                    return false;
                }
            });

            popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    setIdleHandlerEnabled(true);
                }

            });

            popup.show();

        }
    }

    /**
     * Every resume checks the arguments for a pending request to start recording.
     */
    @Override
    public void onResume() {
        super.onResume();

        startRecordingFromArgs();
    }

    /**
     * The flag is removed before the record click, so a later resume, such as after the permission
     * dialog, does not start a second countdown. A false flag is left in place and ignored.
     */
    private void startRecordingFromArgs() {

        Bundle bundle = this.getArguments();
        if (bundle == null) {
            return;
        }

        if (bundle.containsKey("startRecording")) {
            Boolean startRecording = bundle.getBoolean("startRecording");
            if (startRecording) {
                bundle.remove("startRecording");
                this.onPageRecordClick(null);
            }
        }
    }

    /**
     * Stopping shows progress until the client reports back through onRecordStopped or
     * onRecordError.
     */
    @Override
    public void onStopRec(View v) {
        checkButtons(getCurrentPage());
        toggleRecording(false);
    }

    @Override
    public void onResumeRec() {
        clipClient.resumeRecording();
        checkButtons(getCurrentPage());
    }

    @Override
    public void onPauseRec() {
        clipClient.pauseRecording();
    }

    @Override
    public void undo(View v) {
        UndoRedoManager.getInstance().undo();
    }

    @Override
    public void redo(View v) {
        UndoRedoManager.getInstance().redo();
    }

    @Override
    public void onPageSnapClick(View v) {
    }

    @Override
    public void onPageSelectedToolClick(View v) {
        //do nothing
    }



    /**
     * Entering treats the button id as an annotation operation, so the laser pointer is one more
     * entry in the panel's draw style map. Leaving ends editing on the primary page.
     */
    @Override
    public void onLaserPointerClick(View button, boolean bEnter) {
        if (bEnter) {
            onAnnotationStarted(button.getId());
        } else {
            onAnnotationStopped();
        }
    }

    /**
     * Only a current BinderPage is forwarded for web editing; files and null are ignored.
     */
    @Override
    public void onWebPageEditStarted() {
        if (pagerPresenter != null) {
            EntityBase page = getCurrentPage();
            if (page instanceof BinderPage) {
                pagerPresenter.editWebNote((BinderPage)page);
            }
        }
    }

    /**
     * Lets a caller name the page explicitly instead of using the current one; a null page is
     * ignored.
     */
    public void onWebPageEditStarted(BinderPage page) {
        if (pagerPresenter != null && page != null) {
            pagerPresenter.editWebNote(page);
        }
    }

    /**
     * Rotation is locked here as well as at the countdown, and the panel switches to its recording
     * controls.
     */
    @Override
    public void onRecordStarted() {
        AndroidUtils.lockScreenRotation(true, getActivity());
        if (actionPanel != null) {
            actionPanel.onRecStarted();
        }
    }

    @Override
    public void onRecordPaused() {
        //do nothing
    }

    @Override
    public void onRecordResumed() {
        //do nothing
    }

    /**
     * Rotation is unlocked first in every case. An empty path means nothing was recorded, so only
     * progress is hidden. Otherwise duration and video size are read from the file and the save
     * clip screen opens with them.
     */
    @Override
    public void onRecordStopped(String path, long lStartTime) {
        AndroidUtils.lockScreenRotation(false, getActivity());
        if (TextUtils.isEmpty(path)) {
            hideProgress();
            return;
        }

        FileInputStream fileInputStream = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long duration = 0;
        int width = 0;
        int height = 0;
        try {
            fileInputStream = new FileInputStream(path);
            retriever.setDataSource(fileInputStream.getFD());
            String sDuration = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String sWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String sHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            // A null or non-numeric value throws NumberFormatException, and parsing stops at that
            // point. For example, a duration of "5000" with no width keeps duration 5000, while
            // width and height stay 0.
            try {
                duration = Long.parseLong(sDuration);
                width = Integer.parseInt(sWidth);
                height = Integer.parseInt(sHeight);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            // Any other failure while opening or reading the file aborts with a failure toast, and
            // no save screen is opened. The finally block still closes the stream and releases the
            // retriever.
            logger.error("onRecordStopped() - ", e);
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Recording_Belrazo_Clip_failed);
            return;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // release is wrapped in its own try because it declares IOException.
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The bundle is the save screen's input: the start time, the duration in milliseconds, a
        // name built from R.string.Clip with the current date formatted month-day-year, the path,
        // and the video size.
        Bundle bundle = new Bundle();
        bundle.putLong("startTime", lStartTime);
        bundle.putLong("duration", duration);
        String recordName = ApplicationDelegate.getString(R.string.Clip,
                DateFormatUtils.format(System.currentTimeMillis(), "MM-dd-yyyy"));
        bundle.putString("recordName", recordName);
        bundle.putString("path", path);
        bundle.putInt("video_width", width);
        bundle.putInt("video_height", height);

        // Only the binder's object id travels with the clip, wrapped as an EntityVO.
        EntityVO entity = new EntityVO();
        entity.setObjectId(mBinder.getObjectId());
        Parcelable parcelable = Parcels.wrap(entity);
        bundle.putParcelable("entity", parcelable);

        // the activity may already be gone, so fall back to the application context
        Context context = getActivity();
        if (context == null) {
            context = ApplicationDelegate.getContext();
            logger.debug("onRecordStopped activity is destroyed!");
        }
        UIDevice.showAdaptiveUI(context, Navigator.getActivity(Navigator.STACK_ACTIVITY), SaveClipFragment.class, bundle);
        hideProgress();
    }

    /**
     * Unlocks rotation and hides progress like a stopped recording, but shows a failure toast
     * instead of the save screen.
     */
    @Override
    public void onRecordError() {
        AndroidUtils.lockScreenRotation(false, getActivity());
        Toast.makeText(getContext(), R.string.Recording_Belrazo_Clip_failed, Toast.LENGTH_LONG).show();
        hideProgress();
    }

    /**
     * Returns null when the branding turns the watermark off. Otherwise the overlay is the bundled
     * logo, or the branded image decoded to fit 320 by 520. Running out of memory while decoding
     * leaves the overlay null and composition still runs. Running out of memory while composing
     * returns null. The decoded overlay is recycled once composition is done.
     */
    @Override
    public Bitmap onCreateVideoWatermark(Bitmap screen) {
        Bitmap addOn = null;
        try {
            if (!Branding.getInstance().hasClipWatermark()) {
                return null;
            }
            if (!Branding.getInstance().hasClipWatermarkImage()) {
                addOn = BitmapFactory.decodeResource(ApplicationDelegate.getContext()
                        .getResources(), R.drawable.recording_videobackground_logo);
            } else {
                String imagePath = Branding.getInstance().getClipWatermarkImagePath();
                if (!TextUtils.isEmpty(imagePath)) {
                    addOn = ImageResizer.decodeFile(imagePath, 320, 520);
                }
            }
        } catch (OutOfMemoryError oom) {
            logger.error("onCreateVideoWatermark()", oom);
        }

        Bitmap watermark = null;
        try {
            watermark = ImageUtil.createWatermark(screen, addOn);
        } catch (OutOfMemoryError oom) {
            logger.error("onCreateVideoWatermark()", oom);
        }
        ImageRecycler.recycle(addOn);
        return watermark;
    }

    /**
     * True only for a BinderPage of the web page type; files, other pages and null return false.
     */
    @Override
    public boolean isWebNote() {
        EntityBase entity = getCurrentPage();
        if ((entity instanceof BinderPage)
                && ((BinderPage) entity).getType() == Constants.BinderPageType.PAGE_TYPE_WEB) {
            return true;
        }
        return false;
    }


    @Override
    public void onMoreToolsClick(View v) {
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                ToolsFragment.class.getName(), null);
    }

    /**
     * A confirmed tap lets the base class act first, then tells the panel and closes the comments
     * panel.
     */
    @Override
    public void onSingleTapConfirmed(MotionEvent e) {
        super.onSingleTapConfirmed(e);
        if (actionPanel != null) {
            actionPanel.onSingleTap();
        }
        hideCommentsView();
    }

    /**
     * Hides the panel, dismisses the keyboard opened for comment entry, and notifies the fragment.
     * Nothing happens before the view exists.
     */
    protected void hideCommentsView() {
        if (commentsHolder != null) {
            commentsHolder.setVisibility(View.GONE);
            AndroidUtils.hideSoftKeyboard(getActivity(), commentsHolder);
            if (commentsFragment != null) {
                commentsFragment.onHidden();
            }
        }
    }

    /**
     * Only VISIBLE counts as showing; INVISIBLE and GONE both report false.
     */
    public boolean isCommentsViewShowing() {
        if (commentsHolder != null && commentsHolder.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * An empty path is logged and then ignored; playback uses the application context, not the
     * activity.
     */
    @Override
    public void onPlayVideo(String filePath, String fileName) {
        logger.info("onPlayVideo(), url={}, fileName={}", filePath, fileName);
        if (!TextUtils.isEmpty(filePath)) {
            UIDevice.playVideo(ApplicationDelegate.getContext(), filePath, fileName);
        }
    }

    @Override
    public void onPlayAudio(String filePath) {
        logger.info("onPlayAudio(), url={}", filePath);
        if (!TextUtils.isEmpty(filePath)) {
            UIDevice.playAudio(ApplicationDelegate.getContext(), filePath);
        }
    }

    /**
     * Reloads the strip from the base class's page list, so its positions stay aligned with the
     * pager after pages are added or removed.
     */
    @Override
    protected void onDataSetChanged() {
        if (thumbnailsAdapter != null) {
            thumbnailsAdapter.reload(super.getPages());
        }
    }

    /**
     * A page shows its file's name rather than its own, and a file shows its own name. A missing
     * name or an unknown entity sets an empty title instead of keeping the previous one.
     */
    private void updatePageTitle(EntityBase page) {
        String title = null;
        if (page instanceof BinderPage) {
            BinderFile file = ((BinderPage) page).getFile();
            if (file != null) {
                title = file.getName();
            }
        } else if (page instanceof BinderFile) {
            title = ((BinderFile) page).getName();
        }
        if (actionPanel != null) {
            if (!TextUtils.isEmpty(title)) {
                actionPanel.setPageTitle(title);
            } else {
                actionPanel.setPageTitle("");
            }
        }
    }

    /**
     * Menus pause the panel's idle handler while open; callers turn it back on from their dismiss
     * listeners.
     */
    private void setIdleHandlerEnabled(boolean isEnabled) {
        if (actionPanel != null) {
            actionPanel.enableIdleHandler(isEnabled);
        }
    }

    /**
     * A page counts as located when BinderPageUtil yields a non-empty address. This check gates
     * the copy address item.
     */
    private boolean hasGeoLocation(BinderPage page) {
        String location = BinderPageUtil.getGeoLocationAddress(page);
        return !TextUtils.isEmpty(location);
    }

    private void onMoreMenuAction(int id) {
        switch (id) {
            case 0: {
                EntityBase entity = getCurrentPage();
                sharePageOrFile(entity);
                break;
            }
            case 1: {
                // Copy to: a page whose file has more than one page first asks whether to copy the
                // page or the whole file. A single-page file, a page without a file, or a bare
                // file goes straight to binder selection. For example, a page in a three-page file
                // shows the choice.
                EntityBase page = getCurrentPage();
                boolean needPageDlg = true;
                if (page instanceof BinderFile) {
                    needPageDlg = false;
                }
                if (needPageDlg) {
                    BinderFile file = super.getFile(page);
                    if (file != null && file.getPageCount() > 1) {
                        showCopyToDialog(page);
                    } else {
                        showSelectBinderForPage(page);
                    }

                } else {
                    showSelectBinderForPage(page);
                }
                break;
            }
            case 2: {
                EntityBase entity = getCurrentPage();
                if (entity instanceof BinderPage) {
                    rotatePage((BinderPage) entity);
                }
                break;
            }
            case 3: {
                EntityBase entity = getCurrentPage();
                saveToAlbum(entity);
                break;
            }
            case 4: {
                EntityBase entity = getCurrentPage();
                showDeleteFileDialog(entity);
                break;
            }
            case 5: {
                EntityBase entity = getCurrentPage();
                showRenameDialog(entity);
                break;
            }
            case 8: {
                showOriginalImage();
                break;
            }
            case 9: {
                EntityBase entity = getCurrentPage();
                showAddToDoDialog(entity);
                break;
            }
            // Only reachable for a BinderPage, since the item with this id is added only when the
            // page has a geo address.
            case 10: {
                EntityBase page = getCurrentPage();

                BinderPageUtil.onCopyAddress((BinderPage) page);

                break;
            }
            // May first request storage permission, in which case onRequestPermissionsResult calls
            // the download again once it is granted.
            case 11: {
                downloadCurrentPage();

                break;
            }
            default:
                break;
        }
    }

    /**
     * Pages and files go to separate presenter calls; other types, or a released presenter, do
     * nothing.
     */
    private void sharePageOrFile(EntityBase entity) {
        if (pagerPresenter != null) {
            if (entity instanceof BinderPage) {
                pagerPresenter.sharePage((BinderPage) entity);
            } else if (entity instanceof BinderFile) {
                pagerPresenter.shareFile((BinderFile) entity);
            }
        }
    }

    /**
     * Offers id 6 for the current page and id 7 for the whole file, using the same sheet-or-dialog
     * choice as the more menu. Both routes end in handleCopyToChoice, and the idle handler stays
     * off until dismiss.
     */
    private void showCopyToDialog(final EntityBase entity) {
        setIdleHandlerEnabled(false);

        final ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
        actionItems.add(new ActionItem(6, R.string.Current_Page));
        actionItems.add(new ActionItem(7, R.string.Whole_File));
        if (!(AndroidUtils.isTablet(ApplicationDelegate.getContext())) &&
                (Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet) )) {
            ActionSheetDialog.Builder builder = ActionSheetDialog.createBuilder(getActivity(),
                    getFragmentManager());
            builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(new ActionSheetDialog.ActionSheetListener() {

                @Override
                public void onDismiss(ActionSheetDialog actionSheet, boolean itemClicked) {
                    setIdleHandlerEnabled(true);
                }

                @Override
                public void onOtherButtonClick(ActionSheetDialog actionSheet,
                                               int i) {

                    handleCopyToChoice(i, entity);
                }
            });
            builder.setActionItems(actionItems);

            builder.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.Copy_to);
            // The alert dialog builds its list from a map of choice id to string, and the
            // adapter's item id at the tapped index is used as the choice id.
            SparseIntArray ids = new SparseIntArray();
            ids.put(6, R.string.Current_Page);
            ids.put(7, R.string.Whole_File);
            final ArrayAdapter<String> arrayAdapter = AndroidUtils.createArrayAdapter(getActivity(), ids);
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int index) {
                    int id = (int) arrayAdapter.getItemId(index);
                    handleCopyToChoice(id, entity);
                }
            });
            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            // The dismiss listener is set on the dialog that show returns, which restores the idle
            // handler however the dialog closes.
            AlertDialog dlg = builder.show();
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setIdleHandlerEnabled(true);
                }
            });
        }
    }

    /**
     * Files are passed on to the file version. A page opens the binder chooser limited to folders,
     * with the current binder as source, the copy-pages action values and the page's ids. Null
     * does nothing.
     */
    private void showSelectBinderForPage(EntityBase page) {
        if (page != null) {
            if (page instanceof BinderFile) {
                showSelectBinderForFile((BinderFile) page);
            } else if (page instanceof BinderPage) {
                Bundle bundle = new Bundle();
                bundle.putString("sourceBoardId", mBinder.getObjectId());
                bundle.putBoolean("only_show_folders", true);
                bundle.putString("action_type", "action_copy_pages");
                bundle.putInt("action_id", 118);
                bundle.putInt("action_module", 0);
                BinderPageVO binderPageVO = new BinderPageVO();
                binderPageVO.setItemId(page.getId());
                binderPageVO.setObjectId(page.getObjectId());
                Parcelable parcelable = Parcels.wrap(binderPageVO);
                bundle.putParcelable("entity", parcelable);

                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                        SelectBinderFragment.class.getName(), bundle, "select_binder_fragment");
            }
        }
    }

    private void rotatePage(BinderPage page) {
        if (pagerPresenter != null) {
            pagerPresenter.rotatePage(page);
        }
    }

    /**
     * Reuses the shared share helper, reset first so nothing from an earlier share carries over.
     */
    private void saveToAlbum(EntityBase entity) {
        PageFeedShareHelper.getInstance().cleanup();
        PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) pagerPresenter);
        PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
        PageFeedShareHelper.getInstance().setSource(entity);
        PageFeedShareHelper.getInstance().saveToAlbumWithOptions();
    }

    /**
     * Without storage permission it requests the permission with code 119 in both branches; the
     * rationale check only adds a log line. With permission, only a page is downloaded.
     * DownloadUtils reports either a single resource or a set of pages, and each goes to the
     * matching presenter requestDownloadUrl call.
     */
    private void downloadCurrentPage() {
        if (AndroidUtils.isPermissionMissing(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) // no permission
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                logger.info("Request <WRITE_EXTERNAL_STORAGE> permission");
                super.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 119);
            } else {
                super.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 119);
            }
        } else {
            EntityBase entity = getCurrentPage();
            if (entity != null && (entity instanceof BinderPage)) {

                DownloadUtils.download(getActivity(), (PageElementsDataProvider) pagerPresenter,
                        (BinderPage) entity, new DownloadUtils.OnDownloadCallback() {
                            @Override
                            public void onDownloadResource(String downloadUrl, BinderResource binderResource) {
                                if (pagerPresenter != null) {
                                    pagerPresenter.requestDownloadUrl(downloadUrl, binderResource);
                                }
                            }

                            @Override
                            public void onDownloadPages(String originalDownloadUrl, List<BinderPage> binderPages, boolean hasAnnotations) {
                                if (pagerPresenter != null) {
                                    pagerPresenter.requestDownloadUrl(originalDownloadUrl, binderPages, hasAnnotations);
                                }
                            }
                        });
            }
        }
    }

    /**
     * The title is the file's folder path plus the file name, or plus the page's own name for a
     * page inside a file; with no file it falls back to a fixed title. The prefill is the page
     * name or, failing that, the Page string formatted with the position plus one, so position 2
     * gives 3.
     */
    private void showRenameDialog(EntityBase entity) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setPositiveButton(R.string.Done, this);
        builder.setNegativeButton(R.string.cancel);

        BinderFile file = null;
        Bundle bundle = new Bundle();
        boolean isFile = false;
        if (entity instanceof BinderPage) {
            file = ((BinderPage) entity).getFile();
        } else if (entity instanceof BinderFile) {
            file = (BinderFile) entity;
            isFile = true;
        }

        StringBuffer fullPath = new StringBuffer();
        if (file != null) {
            BinderFileVO fileVO = new BinderFileVO();
            fileVO.setItemId(file.getId());
            fileVO.setObjectId(file.getObjectId());
            Parcelable parcelable = Parcels.wrap(fileVO);
            bundle.putParcelable("entity", parcelable);

            String folderPath = BinderUtil.getFullPathOfFile(file);
            fullPath.append(folderPath);
            if (isFile) {
                fullPath.append(file.getName());
            } else if (entity instanceof BinderPage) {
                fullPath.append(((BinderPage) entity).getName());
            }
        } else {
            BinderPageVO binderPageVO = new BinderPageVO();
            binderPageVO.setItemId(entity.getId());
            binderPageVO.setObjectId(entity.getObjectId());
            Parcelable parcelable = Parcels.wrap(binderPageVO);
            bundle.putParcelable("entity", parcelable);
        }

        String pageName = BinderPageUtil.getPageName(entity);
        if (!TextUtils.isEmpty(pageName)) {
            bundle.putString("defaultText", pageName);
        } else {
            int index = super.getPagePosition(entity);
            if (index != -1) {
                bundle.putString("defaultText", ApplicationDelegate.getString(R.string.Page, index + 1));
            }
        }
        builder.setExtras(bundle);
        builder.setView(this);
        if (TextUtils.isEmpty(fullPath.toString())) {
            builder.setTitle(isFile ? R.string.Rename_File : R.string.Title);
        } else {
            builder.setTitle(fullPath.toString());
        }
        super.showDialog(builder.create(), "rename_dlg");
    }

    /**
     * Deletion always targets a whole file, and a page resolves to its file. With no file no
     * entity is stored, so the confirm does nothing in onClickPositive.
     */
    private void showDeleteFileDialog(EntityBase entity) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Confirm);
        builder.setMessage(R.string.Do_you_want_to_delete_the_file);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel);

        BinderFile file = null;
        if (entity instanceof BinderPage) {
            file = ((BinderPage) entity).getFile();
        } else if (entity instanceof BinderFile) {
            file = (BinderFile) entity;
        }
        if (file != null) {
            Bundle bundle = new Bundle();
            BinderFileVO fileVO = new BinderFileVO();
            fileVO.setItemId(file.getId());
            fileVO.setObjectId(file.getObjectId());
            Parcelable parcelable = Parcels.wrap(fileVO);
            bundle.putParcelable("entity", parcelable);
            builder.setExtras(bundle);
        }

        super.showDialog(builder.create(), "delete_file_dlg");
    }

    private void showOriginalImage() {
        PageFragment fragment = getPrimaryFragment();
        if (fragment != null) {
            fragment.showOriginalImage();
        }
    }

    /**
     * Unlike rename, a page is stored as a page, so the to-do attaches to the page itself. The
     * edit body comes from getView.
     */
    private void showAddToDoDialog(EntityBase entity) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Add_a_To_Do_item);
        builder.setView(this);
        builder.setPositiveButton(R.string.Done, this);
        builder.setNegativeButton(android.R.string.cancel, this);
        Bundle bundle = new Bundle();
        if (entity instanceof BinderPage) {
            BinderPageVO binderPageVO = new BinderPageVO();
            binderPageVO.setItemId(entity.getId());
            binderPageVO.setObjectId(entity.getObjectId());
            Parcelable parcelable = Parcels.wrap(binderPageVO);
            bundle.putParcelable("entity", parcelable);
        } else if (entity instanceof BinderFile) {
            BinderFileVO fileVO = new BinderFileVO();
            fileVO.setItemId(entity.getId());
            fileVO.setObjectId(entity.getObjectId());
            Parcelable parcelable = Parcels.wrap(fileVO);
            bundle.putParcelable("entity", parcelable);
        }
        builder.setExtras(bundle);
        super.showDialog(builder.create(), "add_to_do_dlg");
    }

    /**
     * Same as the page version, but with the copy action values and the file's ids.
     */
    private void showSelectBinderForFile(BinderFile file) {
        if (file != null) {
            Bundle bundle = new Bundle();
            bundle.putString("sourceBoardId", mBinder.getObjectId());
            bundle.putBoolean("only_show_folders", true);
            bundle.putString("action_type", "action_copy");
            bundle.putInt("action_id", 124);
            bundle.putInt("action_module", 0);
            BinderFileVO fileVO = new BinderFileVO();
            fileVO.setItemId(file.getId());
            fileVO.setObjectId(file.getObjectId());
            Parcelable parcelable = Parcels.wrap(fileVO);
            bundle.putParcelable("entity", parcelable);

            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    SelectBinderFragment.class.getName(), bundle, "select_binder_fragment");
        }
    }

    /**
     * Id 6 copies just the entity through showSelectBinderForPage. Id 7 copies the whole file,
     * resolving a page to its file and doing nothing when the page has none.
     */
    private void handleCopyToChoice(int id, EntityBase entity) {
        switch (id) {
            case 6: {
                showSelectBinderForPage(entity);
                break;
            }
            case 7: {
                if (entity instanceof BinderFile) {
                    showSelectBinderForFile((BinderFile) entity);
                } else if (entity instanceof BinderPage) {
                    BinderFile file = ((BinderPage) entity).getFile();
                    if (file != null) {
                        showSelectBinderForFile(file);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void setCommentsCount(int count) {
        if (actionPanel != null) {
            actionPanel.setCommentsCount(count);
        }
    }

    private void startRecording() {
        toggleRecording(true);
    }

    /**
     * Stopping also clears the presenter's local mode and shows progress.
     */
    private void toggleRecording(boolean bStart) {
        if (bStart) {
            // Per the inline note, a true result means RECORD_AUDIO is missing. It is requested
            // whether or not a rationale is due.
            if (AndroidUtils.isPermissionMissing(getActivity(), android.Manifest.permission.RECORD_AUDIO)) // no permission
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.RECORD_AUDIO)) {
                    logger.info("Request <RECORD_AUDIO> permission");
                    super.requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO}, 104);
                } else {
                    super.requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO}, 104);
                }
            } else {
                // With permission granted, a new client records mPager into a fresh file under the
                // app data folder. The presenter stays in local mode until recording is stopped.
                if (isAndroidL) {
                    clipClient = new BelrazoClipClientImplForL(getContext());
                } else {
                    clipClient = new BelrazoClipClientImpl();
                }
                clipClient.setOnRecordListener(this);
                if (pagerPresenter != null) {
                    pagerPresenter.setLocalMode(true);
                }
                clipClient.setRecordedView(mPager);
                String path = createVideoFile();
                clipClient.startRecording(path);
            }
        } else {
            // Hides the recording controls and shows progress, which onRecordStopped or
            // onRecordError hides once the client reports back.
            if (actionPanel != null) {
                actionPanel.onRecStopped();
            }
            showProgress();
            if (pagerPresenter != null) {
                pagerPresenter.setLocalMode(false);
            }
            clipClient.stopRecording();
        }
    }

    /**
     * Recomputes the per-page controls. Annotation needs an annotatable page and write permission,
     * the laser depends on the page alone, and files get neither. While recording, the comments
     * and record buttons are left as they are. Editing stops when the new page cannot be
     * annotated, and audio or video pages always hide the record button, overriding the choice
     * above.
     */
    protected void checkButtons(EntityBase page) {
        if (page == null || actionPanel == null) {
            return;
        }
        boolean bAnnotationAvailable = false;
        boolean bLaserAvailable = false;
        if (page instanceof BinderPage) {
            if (BinderPageUtil.isAnnotationAvailable((BinderPage) page) && hasWritePermission()) {
                bAnnotationAvailable = true;
            } else {
                bAnnotationAvailable = false;
            }
            bLaserAvailable = BinderPageUtil.isLaserAvailable((BinderPage) page);
        }
        actionPanel.showPageAnnotationButton(bAnnotationAvailable, bLaserAvailable);
        if (!actionPanel.isRecStarted()) {
            if (page instanceof BinderFile) {
                actionPanel.showPageCommentsButton(false);
            } else {
                actionPanel.showPageCommentsButton(true);
            }
            if (!MXUICustomizer.isClipForceInvisible()) {
                actionPanel.showPageRecButton(hasWritePermission());
            }
        }

        if ((page instanceof BinderPage) && !BinderPageUtil.isAnnotationAvailable((BinderPage) page) && isEditingMode()) {
            actionPanel.stopAnnotation();
        }

        if (page instanceof BinderPage) {
            int pageType = ((BinderPage) page).getType();
            if (pageType == Constants.BinderPageType.PAGE_TYPE_AUDIO || pageType == Constants.BinderPageType.PAGE_TYPE_VIDEO) {
                actionPanel.showPageRecButton(false);
            }
        }

    }

    /**
     * Returns whether the request was taken, which happens when it is forced or when the
     * annotation bar is shown. With a primary page the last tool is reselected at once. Otherwise
     * the work is posted to this thread's looper, where it starts editing and retries with force;
     * if there is still no fragment then, the posted run does nothing.
     */
    public boolean switchToAnnotationTray(boolean isForce) {
        boolean isHandled = false;
        if (actionPanel != null && (isForce || actionPanel.isAnnotationBarShown())) {
            if (getPrimaryFragment() != null) {
                actionPanel.selectLastActiveTool();
                actionPanel.switchToAnnotationTray();
            } else {
                // There is no current fragment now, show it later
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mPagerAdapter != null && mPagerAdapter.getPrimaryItem() != null) {
                            PageFragment pageFragment = (PageFragment) mPagerAdapter.getPrimaryItem();
                            pageFragment.startEdit();
                            // force to switch since the fragment is created
                            switchToAnnotationTray(true);
                        }
                    }
                });
            }
            isHandled = true;
        }
        return isHandled;
    }

    @Override
    public void setUndoEnabled(boolean isEnabled) {
        this.actionPanel.setUndoEnabled(isEnabled);
    }

    @Override
    public void setRedoEnabled(boolean isEnabled) {
        this.actionPanel.setRedoEnabled(isEnabled);
    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle style) {
        this.actionPanel.setShapeDrawTool(style);
    }

    /**
     * The URL string is parsed into a Uri and downloaded under the given name.
     */
    @Override
    public void onRequestDownloadUrlSuccess(String downloadUrl, String name) {
        DownloadUtils.download(getActivity(), Uri.parse(downloadUrl.toString()), name);
    }

    @Override
    public void onRequestDownloadUrlFailed(int errorCode, String errorMsg) {
        //do nothing
    }

    /**
     * Shares through the same type-based routing as the share item in the more menu.
     */
    @Override
    public void sharePage(EntityBase page) {
        sharePageOrFile(page);
    }

    /**
     * Builds a path under record/ in the app data folder, named note plus the current milliseconds
     * and .mp4, for example note1234.mp4 for a clock value of 1234. The directory and an empty
     * file are created when absent. A creation failure is only printed, and the path is returned
     * anyway.
     */
    private String createVideoFile() {
        String videoPath = "record/note" + System.currentTimeMillis() +".mp4";
        File videoFile = new File(ApplicationDelegate.getInstance().getAppDataFolder(), videoPath);
        if (!videoFile.exists()) {
            videoFile.getParentFile().mkdirs();
            try {
                videoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return videoFile.getAbsolutePath();
    }

    /**
     * False while no client has been created, including before the first recording and after
     * onDestroy.
     */
    protected boolean isRecordingStarted() {
        if (clipClient != null) {
            return clipClient.isRecordingStarted();
        }
        return false;
    }
}
