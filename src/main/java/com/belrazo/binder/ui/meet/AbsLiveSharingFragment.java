/*
 * Builds the live-meeting sharing screen: it inflates the layout, creates an annotation action
 * panel from a stub, and can move the shared meeting video view into a presenting frame. Panel
 * events become calls on the annotation tool provider of LiveMeetManager's file-presenting
 * provider, plus callbacks to an OnLiveSharingEventListener. The host supplies that listener, and
 * the listener supplies the current page that decides which buttons show. The host should call
 * setOnLiveSharingEventListener, setMotionEventListener and setNeedAttachVideoWindow before the
 * view is created, because onViewCreated reads them once. Editing a web page follows one chain:
 * download the page's vector data, read the file into text, then open the web editor.
 */
package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SharingPage;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.video.E_AVVideoWindowMode;
import com.belrazo.binder.ui.meet.video.main.MXMainScreenView;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsFragment;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.widget.ProgressBar;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.fileshare.MxAnnotationToolProvider;
import com.belrazo.meetsdk.internal.MxSessionProvider;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsLiveSharingFragment extends MXFragment {
    private static final Logger log = LoggerFactory.getLogger(AbsLiveSharingFragment.class);
    /**
     * Created by setupActionPanel from the ViewStub and null until onViewCreated runs, so every
     * public method that uses it checks for null first.
     */
    private LiveSharingActionPanel actionPanel;
    private ProgressBar loadingBar;
    private LiveMeetFragmentContainer pagerContainer;

    /**
     * Frame that receives the shared video view in presenting mode; onDestroyView releases the
     * video view only when this frame has children.
     */
    private MXVideoFrame videoFrame;

    /**
     * Read once in onViewCreated; setting it after the view exists has no effect unless
     * checkVideoPresentMode is then called directly.
     */
    private boolean needAttachVideoWindow = false;
    private OnLiveSharingEventListener eventListener;
    /**
     * Kept until the view exists so it can be handed to the pager container; a listener set after
     * onViewCreated is not forwarded by this class.
     */
    private LiveMeetFragmentContainer.OnClickUpListener motionEventListener;

    /**
     * Captured in onCreateView; setupActionPanel asks LiveMeetManager for its own provider and
     * does not read this field.
     */
    private MxSessionProvider sessionProvider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.debug("PageViewFragment onCreateView");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_liveshare_view, container, false);
        sessionProvider = LiveMeetManager.getInst().getSessionProvider();

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The panel must exist before refreshAnnotationToolbar runs at the end of this method,
        // since that method does nothing while the panel is null.
        initActionPanel(view);

        loadingBar = (ProgressBar) view.findViewById(R.id.pb_binder_loading);
        loadingBar.setVisibility(View.GONE);
        pagerContainer = (LiveMeetFragmentContainer) view.findViewById(R.id.fl_pager_holder);
        videoFrame = (MXVideoFrame) view.findViewById(R.id.video_container_presenting);
        // Applied only if setMotionEventListener was called before the view was created.
        if (motionEventListener != null) {
            pagerContainer.setMotionEventListener(motionEventListener);
        }

        videoFrame.disableClickListener();

        // Attaches the video here only when the host asked for it in advance through
        // setNeedAttachVideoWindow.
        if (needAttachVideoWindow) {
            checkVideoPresentMode();
        }

        refreshAnnotationToolbar();
    }

    @Override
    public void onDestroyView() {
        // The owner of the shared video view is reset to null only when this frame holds a child,
        // which is the case after checkVideoPresentMode attached it; this happens before the view
        // hierarchy is torn down.
        if (videoFrame != null && videoFrame.getChildCount() != 0) {
            MXMainScreenView videoView = LiveMeetManager.getInst().getVideoScreenView();
            if (videoView != null) {
                videoView.setOwnerView(null);
            }
        }

        super.onDestroyView();
    }

    /**
     * When a video session is joined, makes the frame visible, sets it as the video view's owner
     * and switches the view to presenting mode; otherwise hides the frame. Nothing changes if the
     * frame or the shared video view is null.
     */
    public void checkVideoPresentMode() {
        if (videoFrame != null) {
            MXMainScreenView videoView = LiveMeetManager.getInst().getVideoScreenView();
            if (videoView != null) {
                if (LiveMeetManager.getInst().isVideoSessionJoined()) {
                    videoFrame.setVisibility(View.VISIBLE);
                    videoView.setOwnerView(videoFrame);
                    videoView.setVideoWindowMode(E_AVVideoWindowMode.kAVVideoWindowModePresenting);
                } else {
                    videoFrame.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Keeps the left, top and right margins and replaces only the bottom one; for example,
     * bottom=120 gives (left, top, right, 120). The cast requires the frame's layout params to be
     * FrameLayout.LayoutParams.
     */
    public void refreshVideoUIByBottomMargin(int bottom) {
        if (videoFrame != null) {
            FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
            lps.setMargins(lps.leftMargin, lps.topMargin, lps.rightMargin, bottom);
            videoFrame.setLayoutParams(lps);
        }
    }

    public void setNeedAttachVideoWindow(boolean need) {
        needAttachVideoWindow = need;
    }

    /**
     * Does nothing before onViewCreated has built the action panel; setRedoEnabled below behaves
     * the same way.
     */
    public void setUndoEnabled(boolean isEnabled) {
        if (actionPanel != null) {
            actionPanel.setUndoEnabled(isEnabled);
        }
    }

    public void setRedoEnabled(boolean isEnabled) {
        if (actionPanel != null) {
            actionPanel.setRedoEnabled(isEnabled);
        }
    }

    private void initActionPanel(View view) {
        setupActionPanel(view);
    }

    /**
     * Default pen size is 4 with palette entry 3; highlight and arrow both use size 9 with palette
     * entry 6. All panel events go to actionPanelListener.
     */
    private void setupActionPanel(View view) {
        MxSessionProvider sp = LiveMeetManager.getInst().getSessionProvider();
        boolean isAttendee = false;
        // Without a session provider, isAttendee stays false and the panel stays visible.
        if (sp != null) {
            isAttendee = sp.isAttendee();
        }
        // A ViewStub can be inflated only once, so this must run exactly once per created view.
        ViewStub stub = (ViewStub) view.findViewById(R.id.MX_ActionPanel_Stub);
        stub.setLayoutResource(R.layout.live_sharing_action_panel);
        View root = stub.inflate();
        actionPanel = (LiveSharingActionPanel) root.findViewById(R.id.MX_PageDetail_ActionPanel);
        actionPanel.setDefaultPenSize(4);
        actionPanel.setDefaultPenColor(AnnotationDataMgr.COLORS[3]);
        actionPanel.setDefaultHighlightSize(9);
        actionPanel.setDefaultHighlightColor(AnnotationDataMgr.COLORS[6]);
        actionPanel.setDefaultArrowSize(9);
        actionPanel.setDefaultArrowColor(AnnotationDataMgr.COLORS[6]);
        actionPanel.setOnActionEventListener(actionPanelListener);

        // INVISIBLE hides the panel for attendees but keeps its layout space, and applies only
        // when participant annotation is disabled in the feature config.
        if (!MXUIFeatureConfig.hasAnnotateOfParticipants()) {
            if (isAttendee) {
                actionPanel.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Presenters get delete but no snap; other users get snap only if screen clipping is enabled,
     * and never get delete.
     */
    public void refreshAnnotationToolbar() {
        if (actionPanel != null) {
            if (LiveMeetManager.getInst().isPresenter()) {
                actionPanel.showPageSnapButton(false);
                actionPanel.showPageDeleteButton(true);
                actionPanel.showPageAnnotationButton(true, true);
            }
            else {
                // Snap for non-presenters depends only on the clip-meet-screen feature flag.
                if (MXUIFeatureConfig.hasClipMeetScreen()) {
                    actionPanel.showPageSnapButton(true);
                } else {
                    actionPanel.showPageSnapButton(false);
                }
                actionPanel.showPageDeleteButton(false);
                if (LiveMeetManager.getInst().isFileSharingStarted()) {
                    actionPanel.showPageAnnotationButton(true, true);
                } else {
                    actionPanel.showPageAnnotationButton(false, false);
                }
            }
            // Runs after either branch, so the annotation and laser-pointer buttons end up
            // following the current page's capabilities; both are false when no listener or page
            // is available.
            actionPanel.showPageAnnotationButton(isAnnotatable(), canShowLaserPointer());
        }
    }

    /**
     * This helper and the ones below fetch the tool provider anew on each call and cast it to
     * MxAnnotationToolProvider; they expect file presenting to be active with a provider of that
     * type.
     */
    public void addImageAnnotation(String imagePath) {
        MxAnnotationToolProvider toolProvider = (MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getAnnotationToolProvider();
        toolProvider.addImage(imagePath);
    }

    public void saveSignature() {
        MxAnnotationToolProvider toolProvider = (MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getAnnotationToolProvider();
        toolProvider.saveSignature();
    }

    public void saveAudioBubble(final BubbleTagData data) {
        MxAnnotationToolProvider toolProvider = (MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getAnnotationToolProvider();
        toolProvider.saveAudioBubble(data);
    }

    /**
     * The caller supplies the array, and the tool provider writes the location into it.
     */
    public void getLocationOnScreen(int[] locations) {
        MxAnnotationToolProvider toolProvider = (MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getAnnotationToolProvider();
        toolProvider.getLocationOnScreen(locations);
    }

    public void bringSelectedElementToFront() {
        MxAnnotationToolProvider toolProvider = (MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getAnnotationToolProvider();
        toolProvider.bringSelectedElementToFront();
    }

    public void editSelectedElement() {
        MxAnnotationToolProvider toolProvider = (MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getAnnotationToolProvider();
        toolProvider.editSelectedElement();
    }

    public void deleteSelectedElement() {
        MxAnnotationToolProvider toolProvider = (MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getAnnotationToolProvider();
        toolProvider.deleteSelectedElement();
    }

    public void doneSelectedElement() {
        MxAnnotationToolProvider toolProvider = (MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getAnnotationToolProvider();
        toolProvider.doneSelectedElement();
    }

    /**
     * False when no listener is set or the listener returns no page; otherwise the page's
     * canBeAnnotated decides. canShowLaserPointer below follows the same pattern with
     * canHaveLaserPointer.
     */
    private boolean isAnnotatable() {
        boolean bret = false;
        if (eventListener != null) {
            BinderPage sharingPage = eventListener.getCurrentPage();
            if (sharingPage != null) {
                bret = sharingPage.canBeAnnotated();
            }
        }
        return bret;
    }

    private boolean canShowLaserPointer() {
        boolean bret = false;
        if (eventListener != null) {
            BinderPage sharingPage = eventListener.getCurrentPage();
            if (sharingPage != null) {
                bret = sharingPage.canHaveLaserPointer();
            }
        }
        return bret;
    }

    /**
     * Turns action panel events into tool-provider calls and listener callbacks; done,
     * colour-select, tool-selected, stroke-window and annotation-click events are only logged.
     */
    private LiveSharingActionPanel.OnMeetActionPanelEventListener actionPanelListener = new LiveSharingActionPanel.OnMeetActionPanelEventListener() {
        @Override
        public void onDoneButtonClicked(View view) {
            log.debug("onDoneButtonClicked");
        }

        @Override
        public void onColorSelectButtonClicked(View colorView) {
            log.debug("onColorSelectButtonClicked");
        }

        @Override
        public void onAnnotationStarted(int annotationBtnId) {
            log.debug("onAnnotationStarted");
            if (eventListener != null) {
                eventListener.onAnnotationStarted();
            }
        }

        @Override
        public void onAnnotationToolSelected(int annotationBtnId) {
            log.debug("onAnnotationToolSelected id=" + annotationBtnId);

            // Return the style of shape drawn with the selected tool resource.
            ShapeDrawStyle shapeDrawStyle = AbsLiveSharingFragment.this.actionPanel.mAnnotationBtnIdShapeDrawStyleMap.get(annotationBtnId);

            // Starts as None, so a style not matched below, including a null lookup result, leaves
            // no tool active. Note that Points maps to Handwriting, Rect to RoundRect and
            // ArrowLine to Arrow.
            MxAnnotationToolProvider.MxAnnotationType annotationType = MxAnnotationToolProvider.MxAnnotationType.None;
            if(shapeDrawStyle == ShapeDrawStyle.Points) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Handwriting;
            } else if (shapeDrawStyle == ShapeDrawStyle.Highlight) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Highlight;
            } else if (shapeDrawStyle == ShapeDrawStyle.Line) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Line;
            } else if (shapeDrawStyle == ShapeDrawStyle.Rect) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.RoundRect;
            } else if (shapeDrawStyle == ShapeDrawStyle.ArrowLine) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Arrow;
            } else if (shapeDrawStyle == ShapeDrawStyle.Eraser) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Eraser;
            } else if(shapeDrawStyle == ShapeDrawStyle.LaserPointer) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.LaserPointer;
            } else if(shapeDrawStyle == ShapeDrawStyle.Ellipse) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Ellipse;
            } else if(shapeDrawStyle == ShapeDrawStyle.Select) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Select;
            } else if(shapeDrawStyle == ShapeDrawStyle.Text) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Text;
            } else if(shapeDrawStyle == ShapeDrawStyle.Image) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Image;
            } else if(shapeDrawStyle == ShapeDrawStyle.Signature) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Signature;
            } else if(shapeDrawStyle == ShapeDrawStyle.AudioBubble) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.AudioBubble;
            } else if(shapeDrawStyle == ShapeDrawStyle.VoiceTag) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.VoiceTag;
            }
            // Order here: set the tool type, notify the listener, then switch the panel to its
            // annotation tray.
            MxAnnotationToolProvider toolProvider = (MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getAnnotationToolProvider();
            toolProvider.setAnnotationType(annotationType);
            if (eventListener != null) {
                eventListener.onAnnotationToolSelected();
            }
            if (AbsLiveSharingFragment.this.actionPanel != null) {
                AbsLiveSharingFragment.this.actionPanel.switchToAnnotationTray();
            }
        }

        @Override
        public void onAnnotationStopped() {
            log.debug("onAnnotationStopped");
            if (eventListener != null) {
                eventListener.onAnnotationEnded();
            }
            // The listener is told that annotation ended before the tool is reset to None.
            AnnotationToolProvider toolProvider = LiveMeetManager.getInst().getFilePresentingProvider().getAnnotationToolProvider();
            toolProvider.setAnnotationType(AnnotationToolProvider.AnnotationType.None);
        }

        @Override
        public void onStrokeSizeChanged(int annotationBtnId, int newSize) {
            log.debug("onStrokeSizeChanged");
            AnnotationToolProvider toolProvider = LiveMeetManager.getInst().getFilePresentingProvider().getAnnotationToolProvider();
            // Stroke size goes straight to the tool provider; the button id is not used.
            toolProvider.setStrokeSize(newSize);
        }

        @Override
        public void onDeleteButtonClicked(View delButton) {
            log.debug("onDeleteButtonClicked");
            // Deletion runs only from onConfirmed; cancelling leaves the page untouched.
            MXAlertDialog.showConfirmDialog(getContext(), null, getString(R.string.Do_you_want_to_delete_the_current_page),
                    R.string.Delete, new MXAlertDialog.OnConfirmDialogListener() {
                        @Override
                        public void onConfirmed() {
                            LiveMeetManager.getInst().getFilePresentingProvider().deleteCurrentPage(new ApiCallback<Boolean>() {
                                @Override
                                public void onCompleted(Boolean response) {
                                    handleDeleteResult(response);
                                }

                                @Override
                                public void onFailed(SessionError error) {

                                }

                                public void handleDeleteResult(Boolean response) {

                                }
                            });
                        }

                        @Override
                        public void onCancelled() {

                        }
                    });
        }

        @Override
        public void onColorPicked(int newColor) {
            log.debug("onColorPicked");
            AnnotationToolProvider toolProvider = LiveMeetManager.getInst().getFilePresentingProvider().getAnnotationToolProvider();
            toolProvider.setColor(newColor);
        }

        @Override
        public void onUndoButtonClicked(View undoButton) {
            log.debug("onUndoButtonClicked");
            // Undo and redo go to the global UndoRedoManager singleton rather than to the
            // annotation tool provider.
            UndoRedoManager.getInstance().undo();
        }

        @Override
        public void onRedoButtonClicked(View redoButton) {
            log.debug("onRedoButtonClicked");
            UndoRedoManager.getInstance().redo();
        }

        @Override
        public void onSnapButtonClicked(View snapButton) {
            log.debug("onSnapButtonClicked");
            if (eventListener != null) {
                eventListener.onSnapClick();
            }
        }

        @Override
        public void onToolSelectedClicked(View v) {
            log.debug("onToolSelectedClicked");
        }

        @Override
        public void onStrokeSizeWindowClosed() {
            log.debug("onStrokeSizeWindowClosed");
        }

        @Override
        public void onAnnotationClicked() {
            log.debug("onAnnotationClicked");
        }

        @Override
        public void onLaserPointerClicked(View laserPointerView, boolean isLaserPointer) {
            log.debug("onLaserPointerClicked");
            // Turning the pointer on selects the LaserPointer tool and reports a tool selection;
            // turning it off resets the tool to None and reports that annotation ended.
            if (isLaserPointer) {
                AnnotationToolProvider.AnnotationType annotationType = AnnotationToolProvider.AnnotationType.LaserPointer;
                AnnotationToolProvider toolProvider = LiveMeetManager.getInst().getFilePresentingProvider().getAnnotationToolProvider();
                toolProvider.setAnnotationType(annotationType);

                if (eventListener != null) {
                    eventListener.onAnnotationToolSelected();
                }

            } else {
                AnnotationToolProvider.AnnotationType annotationType = AnnotationToolProvider.AnnotationType.None;
                AnnotationToolProvider toolProvider = LiveMeetManager.getInst().getFilePresentingProvider().getAnnotationToolProvider();
                toolProvider.setAnnotationType(annotationType);
                if (eventListener != null) {
                    eventListener.onAnnotationEnded();
                }
            }

        }

        @Override
        public void onWebPageEditStarted() {
            // Starts the web editing chain for the current page; loadVectorContent returns
            // immediately for a null page.
            log.debug("onWebPageEditStarted");
            if (eventListener != null) {
                BinderPage curPage = eventListener.getCurrentPage();
                loadVectorContent(curPage);
            }
        }

        @Override
        public boolean isWebNotePage() {
            log.debug("isWebNotePage");
            boolean bret = false;
            if (eventListener != null) {
                BinderPage curPage = eventListener.getCurrentPage();
                if (curPage != null) {
                    // A page counts as a web note only when its type equals SharingPage.TYPE_WEB;
                    // the result is false without a listener or a page.
                    if (curPage.getType() == SharingPage.TYPE_WEB) {
                        bret = true;
                    }
                }
            }

            return bret;
        }

        @Override
        public void onMoreButtonClicked(View moreButton) {
            log.debug("onMoreButtonClicked");
            // Shows ToolsFragment with no arguments, using the stack activity from Navigator as
            // the host.
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), ToolsFragment.class.getName(), null);
        }
    };

    /**
     * isAnnotatable, canShowLaserPointer and the web-note path all read the current page through
     * this listener, so it should be set before the view is created.
     */
    public void setOnLiveSharingEventListener(OnLiveSharingEventListener listener) {
        eventListener = listener;
    }

    public void setMotionEventListener(LiveMeetFragmentContainer.OnClickUpListener listener) {
        motionEventListener = listener;
    }

    /**
     * Implemented by the host, which supplies the current page and reacts to snap and annotation
     * lifecycle events.
     */
    public interface OnLiveSharingEventListener {
        void onSnapClick();

        void onAnnotationStarted();

        void onAnnotationEnded();

        void onAnnotationToolSelected();

        BinderPage getCurrentPage();
    }

    /**
     * download the vector path of vector page from the current binder page
     */
    private void loadVectorContent(final BinderPage page) {
        // A null page is skipped silently.
        if (page == null) {
            return;
        }

        String origDocName = page.getOriginalDocumentName();
        // Pages with no original document name, or whose name ends in .eml or .html, are skipped;
        // the suffix test is case sensitive.
        if (origDocName == null || origDocName.endsWith(".eml") || origDocName.endsWith(".html")) {
            return;
        }

        // The download is asynchronous: errors are only logged, and on completion the result is
        // read as a local file path.
        page.downloadVectorPath(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String requestId, long readBytes, long totalBytes) {
            }

            @Override
            public void onError(String requestId, int errorCode, String errorMessage) {
                log.error("downloadVectorPath(), errorCode={}, errorMessage={}", errorCode, errorMessage);
            }

            @Override
            public void onComplete(String requestId, final String result) {
                log.info("downloadVectorPath(), result={}", result);
                // readFileContent may return null or partial text, and that value is passed to the
                // editor unchanged.
                String htmlContent = readFileContent(result);
                openWebEditor(page, htmlContent);
            }
        });
    }

    /**
     * Returns null for a null or empty path. Otherwise it joins all lines with no separators,
     * because readLine strips line terminators; a file holding "a\nb\n" yields "ab". On an
     * IOException it logs the error and returns whatever was read so far, which may be an empty
     * string.
     */
    private String readFileContent(final String vectorPath) {
        if (StringUtils.isEmpty(vectorPath)) {
            log.warn("readWebContent(), <vectorPath> is empty!");
            return null;
        }

        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            // Decodes as UTF-8 explicitly instead of using the platform default charset.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(vectorPath),"UTF-8"));
            String tempString = null;
            // Read by line
            while ((tempString = reader.readLine()) != null) {
                sb.append(tempString);
            }
            reader.close();
        } catch (IOException ex) {
            log.error("readWebContent()", ex);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    private void openWebEditor(BinderPage page, String html) {
        // Locks the page for web editing before the editor request is built.
        LiveMeetManager.getInst().lockWebEditor(page, true);
        BinderPageVO binderPageVO = new BinderPageVO();
        binderPageVO.setItemId(page.getId());
        binderPageVO.setObjectId(page.getObjectId());
        // Passes the parent fragment when one exists, otherwise this fragment, together with
        // REQUEST_CODE_EDIT_WEB_NOTE; the value object carries only the page's id and object id.
        WEditorFragment.editWebNote(this.getActivity(), getParentFragment()==null?this:getParentFragment(), AppDefs.REQUEST_CODE_EDIT_WEB_NOTE,
                BinderPageUtil.getPageName(page),
                html, binderPageVO);
    }
}
