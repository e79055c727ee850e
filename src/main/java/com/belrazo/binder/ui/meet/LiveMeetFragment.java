/*
 * Runs the full-screen live meeting screen: a branded header and footer toolbar around a
 * ViewFlipper whose panels hold a participant grid, a live sharing view and a video view, each as
 * a child fragment. A LiveMeetPresenter created in onCreate carries out meeting actions and
 * reports back through the LiveMeetView methods here, which update buttons and choose the visible
 * panel through handleSessionStateChange and switchToPanel. Menu picks, permission answers,
 * activity results and event-bus events all end in presenter calls such as startShareFile,
 * turnOnCamera or joinAudioConf. Order matters: onCreate makes the presenter, onViewCreated builds
 * views and children before presenter.onViewCreate, onActivityCreated auto-starts media on first
 * creation, and onPause/onResume hand the meeting to and from a floating view.
 */
package com.belrazo.binder.ui.meet;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.coderhour.tooltip.TooltipPopupWindow;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.sdk.MXUIFeatureCustomizeConfigure;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.local.LocalFileExplorerFragment;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.importer.FileImportPresenter;
import com.belrazo.binder.ui.importer.RepositoriesFragment;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.meet.chat.LiveChatFragment;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.meet.participant.ParticipantGridFragment;
import com.belrazo.binder.ui.meet.participant.ParticipantListFragment;
import com.belrazo.binder.ui.meet.telephony.DialInFragment;
import com.belrazo.binder.ui.meet.video.E_AVVideoWindowMode;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubblesEditFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubblesFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.TagsEditFragment;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.pageview.annotation.util.RealPathUtil;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.AnimationHelper;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.ImageResizer;
import com.belrazo.binder.ui.util.LocalSMSClient;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.xeagent.XeAgentLoginFragment;
import com.belrazo.binder.ui.xeagent.XeAgentManager;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.RecordingProvider;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.share.SharingPageFragment;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.squareup.otto.Subscribe;
import com.ui.actionsheet.ActionSheetDialog;

import icepick.Icepick;
import icepick.State;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the LiveMeetView the presenter reports to, as the click-up listener passed to the
 * sharing fragment, and as the listener for video taps and live chat closing, so many public
 * methods here are entry points for callbacks from those collaborators.
 */
public class LiveMeetFragment extends MXFragment implements LiveMeetFragmentContainer.OnClickUpListener, LiveMeetView,
        VideoFragment.OnVideoFragmentActionListener, LiveChatFragment.OnLiveChatEventListener {
    private static final Logger log = LoggerFactory.getLogger(LiveMeetFragment.class);
    @State
    String mMeetLink;
    @State
    int mPanelId;
    private TextView callIdText;
    private ImageButton voiceButton;
    private ImageButton videoButton;
    private ImageButton liveChatButton;
    private ImageButton moreButton;
    private ImageButton sharingButton;
    private View headerBar;
    private View footerBar;
    private View chatHolder;
    private TextView chatBadge;
    private ViewFlipper panelFlipper;
    private ParticipantGridFragment participantGridFragment;
    private VideoFragment videoFragment;
    private LiveSharingFragment sharingFragment;
    private LiveChatFragment liveChatFragment;
    /**
     * True while the chat overlay is open; toggleChatWindow flips it, onChatWindowClosed clears
     * it, and setChatBadge refuses a positive count while it is set.
     */
    private boolean chatWindowShown;
    /**
     * Holds the last dialog built by showMoreOptions so that onMeetEnded can dismiss it if it is
     * still on screen when the meeting ends.
     */
    private AlertDialog endMeetDialog;
    private ToggleButton speakerToggle;
    private LiveMeetPresenter presenter;
    /**
     * Last state requested from showToolbar; onSharingUISingleTapped flips it, while toggleToolbar
     * reads the header's actual visibility instead.
     */
    private boolean toolbarShown;
    private Button exitButton;
    private View recIndicator;
    /**
     * Public view URL of the meeting recording, fetched once the recording is seen as started or
     * resumed; onMeetEnded passes it to the customizer's recording callback, and it stays null if
     * the fetch has not succeeded.
     */
    private String recordingViewUrl = null;
    /**
     * Created lazily on the first showFileImportDialog call and reused afterwards, so its entry
     * listener is the one built at that first call.
     */
    private FileImportFragment fileImportFragment;
    /**
     * Camera id asked for while the CAMERA permission was missing; onRequestPermissionsResult
     * passes it back to startCamera when the permission is granted.
     */
    private int pendingCameraId = 0;
    /**
     * Set once onMeetEnded runs; it stops onPause from moving a finished meeting into the floating
     * view and stops the recording URL from being delivered twice.
     */
    private boolean meetEnded = false;
    private View contextMenuView;
    /**
     * The popup is rebuilt after each dismissal because its anchor rectangle is fixed when it is
     * constructed; the inflated content view above is kept and reused.
     */
    private TooltipPopupWindow contextMenuWindow;
    private ImageView playIndicatorView;
    private PopupWindow playIndicatorWindow;
    private Button bringToFrontButton;
    private View bringToFrontSplit;
    private Button editButton;
    private View editSplit;
    /**
     * Set while the user is drawing annotations on the shared page, so that taps on the sharing
     * panel do not toggle the toolbars mid-stroke.
     */
    private boolean isAnnotating;
    /**
     * Set when a signature is edited before any was saved; the signature result then adds the new
     * signature as an image annotation and clears this flag.
     */
    private boolean waitingSignature;
    /**
     * Pixel margins for the speaker toggle, computed once when the class loads from the
     * application context: 10 dp on the side (20 px at density 2) and the participant grid's top
     * padding for both top and bottom.
     */
    private static final int sideMargin = UIDevice.dip2px(ApplicationDelegate.getContext(), 10);
    private static final int bottomMargin = ApplicationDelegate.getContext().getResources().
            getDimensionPixelSize(R.dimen.participants_grid_view_paddingTop);
    private static final int topMargin = ApplicationDelegate.getContext().getResources().
            getDimensionPixelSize(R.dimen.participants_grid_view_paddingTop);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The presenter is created and initialised before registering on the bus, so an
        // ActionEvent delivered to onSubscribeEvent finds a presenter; Icepick then restores
        // mMeetLink and mPanelId from the saved bundle, if any.
        super.onCreate(savedInstanceState);
        presenter = new LiveMeetPresenterImpl();
        presenter.initialize(null);
        BusProvider.getInstance().register(this);
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the shown panel from the flipper before Icepick saves, which requires the view to
        // exist when state is saved.
        mPanelId = panelFlipper.getDisplayedChild();
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is stored in mRootView, a field of the MXFragment base class, as well
        // as returned.
        mRootView = inflater.inflate(R.layout.fragment_live_meet, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Order matters here: the header and footer are built before updateButtonVisibility reads
        // their buttons, and the flipper, child fragments and speaker toggle are all assigned
        // before selectInitialPanel, because switching panels touches each of them;
        // presenter.onViewCreate runs last on the finished view.
        super.onViewCreated(view, savedInstanceState);

        initHeaderBar(view);
        initFooterBar(view);

        updateButtonVisibility();

        toolbarShown = true;

        panelFlipper = (ViewFlipper) view.findViewById(R.id.flipper);

        // Each child fragment is looked up by its container first because the child
        // FragmentManager restores them after recreation; adding a new one each time would stack
        // duplicates in the same container.
        participantGridFragment = (ParticipantGridFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.meet_control_container);
        if (null == participantGridFragment) {
            participantGridFragment = new ParticipantGridFragment();
            FragmentUtil.addFragmentById(getChildFragmentManager(), participantGridFragment, null, R.id.meet_control_container);
        }

        sharingFragment = (LiveSharingFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.sharing_container);
        if (null == sharingFragment) {
            sharingFragment = new LiveSharingFragment();
            FragmentUtil.addFragmentById(getChildFragmentManager(), sharingFragment, null, R.id.sharing_container);
        }
        // This fragment receives the sharing container's click-up events through onClickUp and
        // reacts to annotation state so the toolbars get out of the way while drawing.
        sharingFragment.setMotionEventListener(this);
        sharingFragment.setOnLiveSharingEventListener(new AbsLiveSharingFragment.OnLiveSharingEventListener() {

            @Override
            public void onAnnotationStarted() {
                // Starting annotation or picking a tool hides both toolbars and sets isAnnotating,
                // which makes onSharingUISingleTapped ignore taps until onAnnotationEnded restores
                // the toolbars.
                showToolbar(false);
                isAnnotating = true;
            }

            @Override
            public void onAnnotationToolSelected() {
                showToolbar(false);
                isAnnotating = true;
            }

            @Override
            public void onAnnotationEnded() {
                showToolbar(true);
                isAnnotating = false;
            }

            @Override
            public void onSnapClick() {
                log.debug("onSnapClick");
                // The shared pager lives in R.id.fl_pager_holder and is only present while a file
                // or screen share is running, so a snap without it, or without a current page,
                // does nothing.
                SharingPageFragment f = (SharingPageFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.fl_pager_holder);
                if (f != null) {
                    EntityBase page = f.getCurrentPage();
                    if (presenter != null && page != null) {
                        presenter.startSnap(page);
                    }
                }
            }

            @Override
            public BinderPage getCurrentPage() {
                // Gives the sharing fragment the page currently shown by the pager, or null when
                // no share fragment is attached.
                SharingPageFragment f = (SharingPageFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.fl_pager_holder);
                return f != null ? f.getSharingPage() : null;
            }
        });

        videoFragment = (VideoFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.video_container);
        if (null == videoFragment) {
            videoFragment = new VideoFragment();
            FragmentUtil.addFragmentById(getChildFragmentManager(), videoFragment, null, R.id.video_container);
        }

        liveChatFragment = (LiveChatFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.livechat_container);
        if (null == liveChatFragment) {
            liveChatFragment = new LiveChatFragment();
            FragmentUtil.addFragmentById(getChildFragmentManager(), liveChatFragment, null, R.id.livechat_container);
        }
        liveChatFragment.setOnLiveChatEventListener(this);

        chatHolder = view.findViewById(R.id.livechat_holder);
        // Tapping the holder around the chat closes the chat window through the same path the chat
        // fragment uses, which also hides the soft keyboard.
        chatHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChatWindowClosed(v);
            }
        });

        speakerToggle = (ToggleButton) view.findViewById(R.id.toggle_speaker);
        // The toggle starts from the device's current speakerphone state, and its listener is
        // attached only after visibility is decided below, so this setChecked does not trigger
        // turnOnSpeaker.
        speakerToggle.setChecked(AndroidUtils.isSpeakerphoneOn(ApplicationDelegate.getContext()));

        selectInitialPanel(savedInstanceState);

        SessionRoster myself = LiveMeetManager.getInst().getMyRoster();
        // The speaker toggle is offered only when the user's roster entry is in the VoIP channel
        // and the device has telephony; INVISIBLE keeps its layout space so switching it on later
        // does not shift other views.
        if (myself != null && myself.isInVoipChannel() && AndroidUtils.hasTelephony(ApplicationDelegate.getContext())) {
            speakerToggle.setVisibility(View.VISIBLE);
        } else {
            speakerToggle.setVisibility(View.INVISIBLE);
        }

        speakerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AndroidUtils.turnOnSpeaker(ApplicationDelegate.getContext(), isChecked);
            }
        });

        if (presenter != null) {
            // Tells the presenter the view is ready only after every view and child fragment above
            // has been set up.
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onPause() {
        // Only when the activity is really finishing: the meeting UI is marked inactive and,
        // unless the meeting has already ended, the current panel index is handed to the floating
        // view manager so the meeting continues in a floating window.
        if (getActivity().isFinishing()) {
            LiveMeetManager.getInst().setMeetUIActive(false);
            if (!meetEnded) {
                MeetFloatingViewMgr.getInstance().switchToFloating(panelFlipper.getDisplayedChild(), getActivity());
            }
        }
        super.onPause();
        // Keep-screen-on is dropped when the screen is not in front and added back in onResume.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {

        // Check whether there is any video is started.
        if (presenter != null) {
            // Counterpart of onPause: the presenter re-checks video, the UI is marked active
            // again, and any floating view left from an earlier exit is destroyed before the
            // screen is kept on.
            presenter.checkVideoStatus();
        }
        LiveMeetManager.getInst().setMeetUIActive(true);
        super.onResume();

        // Destroy the floating view.
        MeetFloatingViewMgr.getInstance().destroyFloatView();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // From Android M on, drawing over other apps needs the overlay permission; the settings
        // screen is opened for it, and its result only gets logged in onActivityResult.
        if (AndroidUtils.isAndroidM() && !Settings.canDrawOverlays(getContext())) {
            log.info("onActivityCreated(), request <ACTION_MANAGE_OVERLAY_PERMISSION>");
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + ApplicationDelegate.getPackageName()));
            super.startActivityForResult(intent, AppDefs.REQUEST_CODE_OVERLAY_PERMISSION);
        }
        // Auto-start runs only on first creation, so a configuration change does not rejoin audio,
        // restart the camera or show the voice dialog again.
        if (savedInstanceState == null) {
            if (presenter != null) {
                // When audio is auto-joined, joinAudio starts the video itself once the audio has
                // started. The separate video start here only runs in the branch without audio.
                if (LiveMeetManager.getInst().isAudioOn()) {
                    // auto join audio
                    log.info("auto start audio.");
                    joinAudio();
                } else {
                    if (LiveMeetManager.getInst().isVideoOn()) {
                        log.info("auto start video.");
                        startCamera(MXCamerasUtil.getFrontCameraId());
                    }
                    // On the first join with session info ready and no audio yet, the user is
                    // offered VoIP or dial-in; showVoiceOptionDialog clears the first-join flag
                    // whichever way the dialog closes.
                    if (LiveMeetManager.getInst().isFirstJoin()) {
                        if (!presenter.isInAudio() && presenter.isSessionInfoReady()) {
                            showVoiceOptionDialog();
                        }
                    }
                }
                if (LiveMeetManager.getInst().isScreenShareOn()) {
                    // auto start screen sharing if your are presenter.
                    log.info("auto start screen sharing.");
                    // Starts a screen share only when the roster shows the user as presenter.
                    startScreenSharingIfPresenter();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for this fragment's own request codes are handled in the switch; afterwards
        // every result, whatever its code, is also passed to PageSourceHelper, which reports
        // photos, videos and locations through the callback at the end.
        switch (requestCode) {
            case AppDefs.REQUEST_CODE_OVERLAY_PERMISSION:
                if (AndroidUtils.isAndroidM()) {
                    if (Settings.canDrawOverlays(getContext())) {
                        log.info("REQUEST_CODE_OVERLAY_PERMISSION is granted!");
                    } else {
                        log.warn("REQUEST_CODE_OVERLAY_PERMISSION, not granted!!");
                    }
                }
                break;
            case AppDefs.ANNOTATION_PICK_IMAGE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    String pathToPhoto = "";
                    // The file path behind the picked image's content URI is resolved with the
                    // helper matching the running SDK level: below API 11, API 11 to 18, or API 19
                    // and up.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        pathToPhoto = RealPathUtil.getRealPathFromURI_BelowAPI11(getActivity(), data.getData());
                    } else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            pathToPhoto = RealPathUtil.getRealPathFromURI_API11to18(getActivity(), data.getData());
                        } else {
                            pathToPhoto = RealPathUtil.getRealPathFromURI_API19(getActivity(), data.getData());
                        }
                    }
                    // The picked image is re-encoded as PNG under a random UUID name in the temp
                    // folder, so each pick gets its own file and the annotation refers to a file
                    // the app controls.
                    String filePath = ApplicationDelegate.getTempFolder() + "/" + UUID.randomUUID().toString() + ".png";
                    OutputStream os = null;
                    try {
                        // Decoded with the bounds 1024 and 768 passed to ImageResizer; if decoding
                        // fails, break leaves the switch, the finally block still runs with os
                        // still null, and nothing is added.
                        Bitmap bitmap = ImageResizer.decodeFile(pathToPhoto, 1024, 768);
                        if (bitmap == null) {
                            log.error("Error when pick image, cannot decode {}", pathToPhoto);
                            break;
                        }
                        os = new FileOutputStream(filePath);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                        os.flush();
                        if (sharingFragment != null) {
                            sharingFragment.addImageAnnotation(filePath);
                        }
                        // The bitmap can be recycled once it is compressed, because the annotation
                        // receives the file path and not the bitmap.
                        bitmap.recycle();
                    } catch (FileNotFoundException e) {
                        log.error("Error when pick image", e);
                    } catch (IOException e) {
                        log.error("Error when pick image", e);
                    } finally {
                        if (os != null) {
                            try {
                                // A failure while closing is ignored; the annotation was already
                                // added after the flush.
                                os.close();
                            } catch (IOException e) {
                                // Ignore this exception.
                            }
                        }
                    }
                }
                break;
            case AppDefs.ANNOTATION_EDIT_SIGNATURE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK && sharingFragment != null) {
                    // If the signature doesn't exist before, need to add it as the default signature.
                    if (waitingSignature) {
                        String signaturePath = GlobalSettings.read("KEY_SIGNATURE_PATH", null);
                        if (signaturePath != null) {
                            sharingFragment.addImageAnnotation(signaturePath);
                            waitingSignature = false;
                        }
                    }
                    sharingFragment.saveSignature();
                }
                break;
            case AppDefs.ANNOTATION_EDIT_AUDIO_BUBBLE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK && sharingFragment != null) {
                    // The bubble editor returns the edited BubbleTagData in the result Intent
                    // under the same key it was given in onCreateBubble or onEditBubble.
                    sharingFragment.saveAudioBubble((BubbleTagData) data.getParcelableExtra("BubbleTagData"));
                }
                break;
            case AppDefs.REQUEST_CODE_CHOOSE_WEB_NOTE:
                if (resultCode == Activity.RESULT_OK) {
                    String action = data.getAction();
                    // Only the web-note action meant for live meets starts a share; the note is
                    // shared from the file path of the returned URI under the returned file name.
                    if ("com.belrazo.action.CREATE_WEB_NOTE_FOR_LIVE_MEET".equals(action)) {
                        Uri uri = data.getData();
                        String fileName = data.getExtras().getString("file_name");
                        if (presenter != null) {
                            presenter.startShareWebNote(uri.getPath(), fileName);
                        }
                    }
                }
                break;
            case AppDefs.REQUEST_CODE_WEB_CLIP:
                if (resultCode == Activity.RESULT_OK) {
                    // A web_url extra takes precedence and is shared as a URL item titled
                    // Web_Page; only when it is missing is a captured web_clip_path shared as a
                    // file.
                    if (data.getExtras().containsKey("web_url")) {
                        String url = data.getExtras().getString("web_url");
                        if (presenter != null) {
                            presenter.startShareUrlFile(url, ApplicationDelegate.getString(R.string.Web_Page));
                        }
                    } else if (data.getExtras().containsKey("web_clip_path")) {
                        String filePath = data.getExtras().getString("web_clip_path");
                        if (presenter != null) {
                            presenter.startShareFile(filePath);
                        }
                    }
                }
                break;
            case AppDefs.REQUEST_CODE_EDIT_WEB_NOTE:
                // The edited page is rebuilt from the returned view object's item id and object
                // id; if no BinderPageVO came back, page stays null.
                BinderPage page = null;
                if (data != null) {
                    Object entity = Parcels.unwrap(data.getParcelableExtra("entity"));
                    if (entity instanceof BinderPageVO) {
                        page = new BinderPage();
                        page.setId(((BinderPageVO) entity).getItemId());
                        page.setObjectId(((BinderPageVO) entity).getObjectId());
                    }
                }
                // The editor lock is released whatever the result code, including cancel, so the
                // page does not stay locked after the editor closes.
                LiveMeetManager.getInst().lockWebEditor(page, false); //unlock web editor
                if (resultCode == Activity.RESULT_OK) {
                    String action = data.getAction();
                    if ("com.belrazo.action.UPDATE_WEB_NOTE".equals(action)) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            LiveMeetManager.getInst().updateWebNote(page, uri.getPath());
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
        // The helper posts a completion message whose arg1 tells which handler receives msg.obj
        // and how it is cast: a list of BitmapInfo for picked photos, a clip for a picked or taken
        // video, one BitmapInfo for a taken photo or a geo location. Messages without a data
        // bundle, and other arg1 values, are ignored.
        PageSourceHelper.onActivityResult(getActivity(), new PageSourceHelper.PageSourceCallback() {
            @Override
            public void onPostExecute(Message msg) {
                switch (msg.what) {
                    case AppDefs.MSG_PROCESS_BITMAP_COMPLETED:
                        Bundle data = msg.getData();
                        if (null != data) {
                            if (msg.arg1 == 2) {
                                List<ImageProcessor.BitmapInfo> pics = (List<ImageProcessor.BitmapInfo>) msg.obj;
                                onPhotosPicked(pics);
                            } else if (msg.arg1 == 4) {
                                ImageProcessor.BelrazoClipInfo clip = (ImageProcessor.BelrazoClipInfo) msg.obj;
                                addPickedVideo(clip);
                            } else if (msg.arg1 == 5) {
                                ImageProcessor.BelrazoClipInfo clip = (ImageProcessor.BelrazoClipInfo) msg.obj;
                                onVideoTaken(clip);
                            } else if (msg.arg1 == 1) {
                                ImageProcessor.BitmapInfo pic = (ImageProcessor.BitmapInfo) msg.obj;
                                onPhotoTaken(pic);
                            } else if (msg.arg1 == 8) {
                                ImageProcessor.BitmapInfo location = (ImageProcessor.BitmapInfo) msg.obj;
                                shareGeoLocation(location);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }, requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
        if (sharingFragment != null)
            sharingFragment.setOnLiveSharingEventListener(null);
    }

    @Override
    public void onDestroy() {
        // After cleanup the presenter is set to null, so the later callbacks that check for null
        // become no-ops; unregistering from the bus ends onSubscribeEvent deliveries.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void setMeetId(String meetId) {
        if (callIdText != null) {
            // The raw meeting id is shown through BinderUtil.formatSessionNumber; nothing happens
            // before the header is built.
            callIdText.setText(BinderUtil.formatSessionNumber(meetId));
        }
    }

    @Override
    public void setMyAudioStatus(SessionRoster myself) {
        if (voiceButton == null || myself == null) {
            return;
        }
        if (myself.isInVoipChannel()) {
            if (myself.isVoipMuted()) {
                voiceButton.setImageResource(R.drawable.liveshare_audio_muted);
                voiceButton.setContentDescription("muted");
            } else {
                voiceButton.setImageResource(R.drawable.liveshare_audio_on);
                voiceButton.setContentDescription("unmuted");
            }
        } else if (myself.isInTelephonyChannel()) {
            if (myself.isTelephonyMuted()) {
                voiceButton.setImageResource(R.drawable.liveshare_audio_muted);
                voiceButton.setContentDescription("muted");
            } else {
                voiceButton.setImageResource(R.drawable.liveshare_phone_on);
                voiceButton.setContentDescription("unmuted");
            }
        } else {
            voiceButton.setImageResource(R.drawable.liveshare_audio_off);
            voiceButton.setContentDescription("audio_off");
        }
    }

    @Override
    public void onMeetLeft() {
    }

    @Override
    public void onMeetLeftFailed(int error, String errMsg) {
    }

    @Override
    public void setLeaveButton(boolean isHost) {
        if (exitButton == null) {
            log.error("setLeaveButton(), view is destroyed!");
            return;
        }
        log.error("setLeaveButton(), host={}", isHost);
        if (isHost) {
            exitButton.setText(getString(R.string.End));
        } else {
            exitButton.setText(getString(R.string.Leave));
        }
    }

    @Override
    public void switchToPanel(int panelID) {
        layoutSpeakerButton(panelID);
        switch (panelID) {
            case AppDefs.PANEL_ID_MEET_CONTROL:
                showMeetControlPanel();
                break;
            case AppDefs.PANEL_ID_LIVE_SHARING:
                showSharingPanel();
                break;
            case AppDefs.PANEL_ID_VIDEO_PANEL:
                showVideoPanel();
                break;
            default:
                break;
        }
        updateVideoButton();
    }

    private void layoutSpeakerButton(int panelID) {
        if (speakerToggle == null)
            return;

        // On the meet control panel the toggle sits bottom-left above the grid padding; on the
        // sharing and video panels it moves to top-left below the header, using the margins
        // computed at class load.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) speakerToggle.getLayoutParams();
        switch (panelID) {
            case AppDefs.PANEL_ID_MEET_CONTROL:
                params.setMargins(sideMargin, 0, 0, bottomMargin);
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                speakerToggle.setLayoutParams(params);
                break;
            case AppDefs.PANEL_ID_LIVE_SHARING:
            case AppDefs.PANEL_ID_VIDEO_PANEL:
                params.setMargins(sideMargin, topMargin, 0, 0);
                params.gravity = Gravity.TOP | Gravity.LEFT;
                speakerToggle.setLayoutParams(params);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMeetEnded() {
        // The recording URL reaches the customizer's callback only on the first end and only if a
        // URL was fetched. The activity is finished unless an end-meet listener is set and the
        // host activity is not LiveMeetActivity, in which case closing is left to that listener.
        if (!meetEnded && MXUICustomizer.getOnRequestMeetRecordingUrlCallback() != null && recordingViewUrl != null) {
            MXUICustomizer.getOnRequestMeetRecordingUrlCallback().onRequestUrlSuccess(recordingViewUrl);
        }
        meetEnded = true;
        if (endMeetDialog != null && endMeetDialog.isShowing()) {
            endMeetDialog.dismiss();
        }
        // If an end-meet listener is set and the host isn't LiveMeetActivity, leave closing the UI to it; otherwise just close the activity.
        if (MXUICustomizer.getOnEndMeetListener() == null || getActivity() instanceof LiveMeetActivity) {
            getActivity().finish();
        }
    }

    @Override
    public void onPresenterChanged(boolean isMe) {
        if (sharingButton != null) {
            // The sharing button needs both the presenter role and at least one of the document or
            // screen share features; the annotation toolbar is refreshed because what it offers
            // depends on who presents.
            boolean hasFeature = MXUIFeatureConfig.hasShareDocument() || MXUIFeatureConfig.hasShareScreen();
            sharingButton.setVisibility(hasFeature && isMe ? View.VISIBLE : View.GONE);
        }

        if (sharingFragment != null) {
            sharingFragment.refreshAnnotationToolbar();
        }
    }

    @Override
    public void onHostChanged(boolean isMe) {
        // The host label is taken from presenter.isHost() rather than from isMe, and the button
        // visibility is recomputed because the recording indicator and video button depend on the
        // host role.
        if (presenter != null) {
            setLeaveButton(presenter.isHost());
        }
        updateButtonVisibility();
    }

    @Override
    public void onReclaimHostSuccess() {
        // After reclaiming host the button reads End and host-only controls are re-evaluated.
        setLeaveButton(true);
        updateButtonVisibility();
    }

    @Override
    public void onReclaimHostFailed(int error, String errMsg) {
    }

    @Override
    public void onVideoSessionJoinSuccess() {
        // Joining video moves to the video panel unless a share is on screen, in which case the
        // sharing fragment adjusts its video layout instead; the video button icon then follows
        // the joined state.
        handleSessionStateChange(SessionState.kSessionStateChangeVideoJoined);
        updateVideoButton();
    }

    @Override
    public void onVideoSessionJoinFailed(int errorCode, String errMsg) {

    }

    @Override
    public void onVideoSessionLeaveSuccess() {
        // Leaving video drops back to the meet control panel only if the video panel was showing;
        // a sharing panel stays put.
        handleSessionStateChange(SessionState.kSessionStateChangeVideoLeft);
        updateVideoButton();
    }

    @Override
    public void onCameraOpened() {
        // Camera open and close only change which video button icon is shown.
        updateVideoButton();
    }

    @Override
    public void onCameraClosed() {
        updateVideoButton();
    }

    @Override
    public void onScreenShareStarted(ScreenShareProvider ssProvider) {
        // Screen and file shares both end in stopSharingUI, which picks the next panel and removes
        // the shared pager fragment.
        startScreenShareUI(ssProvider);
    }

    @Override
    public void onScreenShareEnded() {
        stopSharingUI();
    }

    private void stopSharingUI() {
        // The panel switch comes first, then the share's pager fragment is removed and the sharing
        // button is unselected so its next tap opens share options instead of the stop menu.
        handleSessionStateChange(SessionState.KSessionStateChangeSharingLeft);
        FragmentUtil.removeFragmentById(getChildFragmentManager(), R.id.fl_pager_holder);

        if (sharingButton != null) {
            sharingButton.setSelected(false);
        }
    }

    @Override
    public void onFileShareStarted(FilePresentingProvider fpProvider) {
        // The sharing panel is shown even when no provider is given; the provider's fragment is
        // added only if the pager holder is empty, so a repeated start does not add a second one.
        handleSessionStateChange(SessionState.KSessionStateChangeSharingJoined);
        if (fpProvider != null) {
            Fragment fragment = FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.fl_pager_holder);
            if (fragment == null) {
                FragmentUtil.addFragmentById(getChildFragmentManager(), fpProvider.createSharingFragment(), R.id.fl_pager_holder);
            }

            if (sharingFragment != null) {
                sharingFragment.refreshAnnotationToolbar();
            }
        }
    }

    @Override
    public void onFileShareEnded() {
        Log.d("LiveMeetFragment", "onFileShareEnded");
        stopSharingUI();
    }

    @Override
    public void onPickImage() {
        // The picked image comes back in onActivityResult under
        // ANNOTATION_PICK_IMAGE_REQUEST_CODE, where it is copied to a PNG and added as an
        // annotation.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, AppDefs.ANNOTATION_PICK_IMAGE_REQUEST_CODE);
    }

    @Override
    public void onEditSignature() {
        String signature = GlobalSettings.read("KEY_SIGNATURE_PATH", null);
        if (signature == null) {
            waitingSignature = true;
        }
        UIDevice.showAdaptiveUIForResult(getActivity(), this, AppDefs.ANNOTATION_EDIT_SIGNATURE_REQUEST_CODE, Navigator.getActivity(Navigator.STACK_ACTIVITY), SignatureFragment.class.getName(), null);
    }

    @Override
    public void onShowAnnotContextMenu(RectF rectF, ShapeDrawStyle shapeDrawStyle, boolean isMultipleSelect) {
        if (contextMenuView == null) {
            contextMenuView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_annotation_select_context_control, null);
            contextMenuView.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sharingFragment != null) {
                        sharingFragment.deleteSelectedElement();
                    }

                }
            });
            contextMenuView.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sharingFragment != null) {
                        sharingFragment.doneSelectedElement();
                    }
                }
            });
            bringToFrontSplit = contextMenuView.findViewById(R.id.btnBringToFrontSplit);
            editSplit = contextMenuView.findViewById(R.id.btnEditSplit);
            bringToFrontButton = (Button) contextMenuView.findViewById(R.id.btnBringToFront);
            editButton = (Button) contextMenuView.findViewById(R.id.btnEdit);
            bringToFrontButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sharingFragment != null) {
                        sharingFragment.bringSelectedElementToFront();
                    }

                }
            });
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sharingFragment != null) {
                        sharingFragment.editSelectedElement();
                    }
                }
            });
        }

        if (contextMenuWindow != null && contextMenuWindow.isShowing())
            return;

        log.debug("showSelectContextMenu called with: rectF = {}, shapeDrawStyle = {}, isMultipleSelect = {}", rectF,
                shapeDrawStyle, isMultipleSelect);
        // Signatures, text and audio bubbles always get both bring-to-front and edit. Other shapes
        // never get edit, and get bring-to-front only for a single selection; each button's split
        // line follows its button.
        if (shapeDrawStyle == ShapeDrawStyle.Signature ||
                shapeDrawStyle == ShapeDrawStyle.Text ||
                shapeDrawStyle == ShapeDrawStyle.AudioBubble) {
            bringToFrontButton.setVisibility(View.VISIBLE);
            bringToFrontSplit.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            editSplit.setVisibility(View.VISIBLE);
        } else {
            bringToFrontButton.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
            bringToFrontSplit.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
            editButton.setVisibility(View.GONE);
            editSplit.setVisibility(View.GONE);
        }

        if (contextMenuWindow == null) {
            contextMenuWindow = new TooltipPopupWindow(contextMenuView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setWindowPosition(4)
                    .setRectF(toScreenRect(rectF))
                    .setBackgroundColor(Color.BLACK);
        }
        contextMenuWindow.show(getActivity().getWindow().getDecorView());
    }

    // Currently from live sharing only.
    private RectF toScreenRect(RectF rectF) {
        RectF screenRect = new RectF(rectF);
        int[] location = new int[2];
        if (sharingFragment != null) {
            sharingFragment.getLocationOnScreen(location);
        }
        screenRect.top += location[1];
        screenRect.bottom += location[1];
        return screenRect;
    }

    @Override
    public void onHideAnnotSelectContextMenu() {
        if (contextMenuWindow != null && contextMenuWindow.isShowing()) {
            log.debug("hideSelectContextMenu()");
            contextMenuWindow.dismiss();
            contextMenuWindow = null;
        }
    }

    @Override
    public void onCreateBubble(Object bubbleTagData) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("BubbleTagData", (BubbleTagData) bubbleTagData);
        UIDevice.showAdaptiveUIForResult(getActivity(), this, AppDefs.ANNOTATION_EDIT_AUDIO_BUBBLE_REQUEST_CODE, Navigator.getActivity(Navigator.STACK_ACTIVITY), BubblesFragment.class.getName(), bundle, BubblesFragment.class.getName());
    }

    @Override
    public void onEditBubble(Object bubbleTagData) {
        Class fragmentClass;
        Bundle bundle = new Bundle();
        bundle.putParcelable("BubbleTagData", (BubbleTagData) bubbleTagData);
        if (((BubbleTagData) bubbleTagData).mIsBubble) {
            fragmentClass = BubblesEditFragment.class;
        } else {
            fragmentClass = TagsEditFragment.class;
        }
        UIDevice.showAdaptiveUIForResult(getActivity(), this, AppDefs.ANNOTATION_EDIT_AUDIO_BUBBLE_REQUEST_CODE, Navigator.getActivity(Navigator.STACK_ACTIVITY), fragmentClass.getName(), bundle, fragmentClass.getName());
    }

    @Override
    public void onShowBubblePlayIndicator(boolean show, RectF rectF) {
        log.debug("showBubblePlayIndicator() called with: isShow = [" + show + "], rectF = [" + rectF
                + "]");
        LinearLayout.LayoutParams lp;
        int size = (int) getResources().getDimension(R.dimen.audio_play_indicator_size);
        if (playIndicatorWindow == null) {
            playIndicatorView = new ImageView(getContext());
            lp = new LinearLayout.LayoutParams(size, size);
            playIndicatorView.setLayoutParams(lp);
            playIndicatorView.getLayoutParams().height = size;
            playIndicatorView.getLayoutParams().width = size;
            playIndicatorView.setImageResource(R.drawable.audio_play_indicator);
            playIndicatorView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            playIndicatorWindow = new PopupWindow(playIndicatorView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        AnimationDrawable backgroundDrawable = (AnimationDrawable) playIndicatorView.getDrawable();
        if (show) {
            int offset = size / 2;
            RectF adjustedRectF = toScreenRect(rectF);
            playIndicatorWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, (int) adjustedRectF.centerX() - offset, (int) adjustedRectF.centerY() - offset);
            backgroundDrawable.start();
        } else {
            backgroundDrawable.stop();
            playIndicatorWindow.dismiss();
        }
    }

    @Override
    public void onSharingPageSwitched() {
        if (sharingFragment != null) {
            sharingFragment.refreshAnnotationToolbar();
        }
    }

    /**
     * While annotating, taps are logged and ignored; otherwise each tap flips the toolbars between
     * shown and hidden.
     */
    public void onSharingUISingleTapped() {
        if (isAnnotating) {
            log.debug("onSharingUISingleTapped, annotaion is in progress!");
        } else {
            showToolbar(!toolbarShown);
        }
    }

    @Override
    public void onUndoRedoChanged(boolean hasUndo, boolean hasRedo) {
        if (sharingFragment != null) {
            sharingFragment.setUndoEnabled(hasUndo);
            sharingFragment.setRedoEnabled(hasRedo);
        }
    }

    /**
     * The header takes the organisation's meeting color. The switch-to-floating button defers to
     * the customizer's listener if one is set, otherwise it finishes the activity, and onPause
     * then moves the meeting into the floating view; the button is hidden when floating mode is
     * not supported.
     */
    private void initHeaderBar(View view) {
        headerBar = view.findViewById(R.id.action_bar_header);
        headerBar.setBackgroundColor(OrgBranding.getInstance().getMeetColor());

        exitButton = (Button) view.findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEndMeetDialog(view);
            }
        });

        ImageButton btnSwitchToFloating = (ImageButton) view.findViewById(R.id.btn_switch_to_floating);
        btnSwitchToFloating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MXUICustomizer.getOnEnterMeetFloatViewListener() != null) {
                    MXUICustomizer.getOnEnterMeetFloatViewListener().onEnterMeetFloatView();
                } else {
                    getActivity().finish();
                }
            }
        });
        if (MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().supportMeetFloatMode == false) {
            btnSwitchToFloating.setVisibility(View.INVISIBLE);
        }

        callIdText = (TextView) view.findViewById(R.id.tv_call_id);
        callIdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCallIdClick(view);
            }
        });

        recIndicator = headerBar.findViewById(R.id.iv_rec_indication);
        // The recording indicator starts hidden and is shown later by updateButtonVisibility or
        // setRecordingState.
        recIndicator.setVisibility(View.GONE);
    }

    /**
     * Depends on presenter being set, which onCreate guarantees before onViewCreated. The call id
     * needs both the invite and meet link features. Non-hosts never see the recording indicator; a
     * host sees it when recording is started or resumed, and otherwise it keeps its current
     * visibility. Video needs the video feature plus host role or attendee video.
     */
    private void updateButtonVisibility() {

        if (callIdText != null) {
            if (MXUIFeatureConfig.hasInviteParticipant() && MXUIFeatureConfig.hasMeetLink()) {
                callIdText.setVisibility(View.VISIBLE);
            } else {
                callIdText.setVisibility(View.INVISIBLE);
            }
        }

        if (recIndicator != null) {
            if (!presenter.isHost()) {
                recIndicator.setVisibility(View.GONE);
            } else {
                RecordingProvider.RecordingStatus recStatus = presenter.getRecordingStatus();
                if (recStatus == RecordingProvider.RecordingStatus.RESUMED || recStatus == RecordingProvider.RecordingStatus.STARTED) {
                    recIndicator.setVisibility(View.VISIBLE);
                    fetchRecordingViewUrl();
                }
            }
        }

        if (voiceButton != null) {
            voiceButton.setVisibility((MXUIFeatureConfig.hasTelephony() || MXUIFeatureConfig.hasVOIP()) ? View.VISIBLE : View.GONE);
        }
        if (videoButton != null) {
            videoButton.setVisibility((MXUIFeatureConfig.hasVideo() && (presenter.isHost() || MXUIFeatureConfig.hasVideoForAttendee())) ? View.VISIBLE : View.GONE);
        }
    }

    private void fetchRecordingViewUrl() {

        // Fetches only while no URL is known; a failed request leaves it null, so the next started
        // or resumed status tries again.
        if (recordingViewUrl == null) {
            LiveMeetManager.getInst().getSessionProvider().getLiveSessionInteractor().fetchMeetRecordingPublicViewUrl(new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String publicViewUrl, String picUrl, String downloadUrl) {
                    recordingViewUrl = publicViewUrl;
                }

                @Override
                public void onRequestPublicViewUrlFailed(int error, String errorMessage) {
                }
            });
        }

    }

    private void initFooterBar(View view) {
        footerBar = view.findViewById(R.id.action_bar_footer);
        footerBar.setBackgroundColor(OrgBranding.getInstance().getMeetColor());

        // Each footer button opens its own menu or panel; the sharing button starts hidden until
        // presenter status arrives through setSharingButton or onPresenterChanged.
        voiceButton = (ImageButton) view.findViewById(R.id.btn_voice);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAudioOptions(view);
            }
        });

        videoButton = (ImageButton) view.findViewById(R.id.btn_video);
        videoButton.setImageResource(R.drawable.meet_video);
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCameraOptions(view);
            }
        });

        liveChatButton = (ImageButton) view.findViewById(R.id.btn_livechat);
        liveChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleChatWindow();
            }
        });

        chatBadge = (TextView) view.findViewById(R.id.tv_badge);

        sharingButton = (ImageButton) view.findViewById(R.id.btn_sharing);
        sharingButton.setVisibility(View.GONE);
        sharingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state marks a running share, so the same button either offers a
                // stop menu or starts a new share.
                if (sharingButton.isSelected()) {
                    stopCurrentSharing(v);
                } else {
                    showShareOptions(v);
                }
            }
        });

        moreButton = (ImageButton) view.findViewById(R.id.btn_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreOptions(v);
            }
        });
    }

    @Override
    public void setChatBadge(int count) throws ChatWindowAlreadyShownException {
        if (chatWindowShown && count > 0) {
            throw new ChatWindowAlreadyShownException("The chat window is already shown!");
        }
        if (chatBadge != null) {
            chatBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            if (count > 99) {
                chatBadge.setText("...");
            } else {
                chatBadge.setText(String.valueOf(count));
            }
        }
    }

    @Override
    public void onChronometerTick(long hours, long minutes, long seconds) {
    }

    @Override
    public void setMeetLink(String link) {
        mMeetLink = link;
    }

    @Override
    public void setRecordingState(RecordingProvider.RecordingStatus status) {
        log.debug("setRecordingStatus(), status={}", status);
        if (recIndicator != null) {
            if (status == RecordingProvider.RecordingStatus.STARTED || status == RecordingProvider.RecordingStatus.RESUMED) {
                recIndicator.setVisibility(View.VISIBLE);
                fetchRecordingViewUrl();
            } else if (status == RecordingProvider.RecordingStatus.PAUSED || status == RecordingProvider.RecordingStatus.STOPPED) {
                recIndicator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setSharingButton(boolean isPresenter) {
        if (sharingButton != null) {
            boolean hasFeature = MXUIFeatureConfig.hasShareDocument() || MXUIFeatureConfig.hasShareScreen();
            sharingButton.setVisibility(hasFeature && isPresenter ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setSharingButtonSelected(boolean isSelected) {
        if (sharingButton != null) {
            sharingButton.setSelected(isSelected);
        }
    }

    @Override
    public void onInviteDone() {
    }

    @Override
    public void onInviteFailed(int error, String errMsg) {
    }

    @Override
    public void switchToFloating() {
        if (MXUICustomizer.getOnEnterMeetFloatViewListener() != null) {
            MXUICustomizer.getOnEnterMeetFloatViewListener().onEnterMeetFloatView();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onChatWindowClosed(View v) {
        chatWindowShown = false;
        if (this.chatHolder != null) {
            this.chatHolder.setVisibility(View.GONE);
            AndroidUtils.hideSoftKeyboard(getContext(), this.chatHolder);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case AppDefs.REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openLocalFileExplorer();
                }
                break;
            case AppDefs.REQUEST_CODE_RECORD_AUDIO_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    joinAudio();
                }
                break;
            case AppDefs.REQUEST_CODE_CAMERA_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera(pendingCameraId);
                }
                break;
            case AppDefs.REQUEST_CODE_TAKE_PHOTO_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                }
                break;
            case AppDefs.REQUEST_CODE_TAKE_VIDEO_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeVideo();
                }
                break;
            case AppDefs.REQUEST_CODE_ACCESS_FINE_LOCATION_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openLocation();
                }
                break;
            case AppDefs.REQUEST_CODE_READ_PHONE_STATE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    log.debug("READ_PHONE_STATE permission granted.");
                } else {
                    log.warn("READ_PHONE_STATE permission denied.");
                }
                break;
            default:
                break;
        }
    }

    private void updateVideoButton() {
        // Three icons: enabled while joined with the camera on, muted while joined with it off,
        // and the plain icon when not joined.
        if (LiveMeetManager.getInst().isVideoSessionJoined()) {
            if (LiveMeetManager.getInst().isMyVideoStarted()) {
                videoButton.setImageResource(R.drawable.meet_video_enabled);
            } else {
                videoButton.setImageResource(R.drawable.meet_video_muted);
            }
        } else {
            videoButton.setImageResource(R.drawable.meet_video);
        }
    }

    private void showMeetControlPanel() {
        log.debug("switchToMeetControl()");
        // Sets the child only when it differs so an already displayed panel is not switched again,
        // and brings the toolbars back.
        if (panelFlipper != null && panelFlipper.getDisplayedChild() != AppDefs.PANEL_ID_MEET_CONTROL) {
            panelFlipper.setDisplayedChild(AppDefs.PANEL_ID_MEET_CONTROL);
        }

        showToolbar(true);
    }

    @Override
    public void onClickUp() {
        if (panelFlipper == null) {
            return;
        }

        // Only the sharing panel reacts to a click-up; other panels handle taps themselves, as the
        // video fragment does through onVideoSingleTapped.
        if (panelFlipper.getDisplayedChild() == AppDefs.PANEL_ID_LIVE_SHARING) {
            onSharingUISingleTapped();

        }
    }

    @Override
    public void onVideoSingleTapped() {
        toggleToolbar();
    }

    /**
     * Showing slides both bars back to their place; hiding slides the header up by its height and
     * the footer down by its height, for example by 120 px each for 120 px bars. The video layer's
     * bottom margin follows the footer's height, or 0 when hidden.
     */
    public void showToolbar(boolean show) {
        toolbarShown = show;

        if (show) {
            AnimationHelper.translateY(headerBar, 0, View.VISIBLE);
            AnimationHelper.translateY(footerBar, 0, View.VISIBLE);

            updateVideoMargin(footerBar.getHeight());
        } else {
            int height = headerBar.getHeight();
            int toHeight = footerBar.getHeight();

            AnimationHelper.translateY(headerBar, -height, View.GONE);
            AnimationHelper.translateY(footerBar, toHeight, View.GONE);

            updateVideoMargin(0);
        }
    }

    /**
     * Adds 10 px to whatever the toolbar leaves free; a 120 px footer gives 130, and a hidden
     * footer gives 10. Nothing changes when no video screen view exists, and the sharing fragment
     * is updated only together with it.
     */
    private void updateVideoMargin(int bottomMargin) {
        // update the margin of video UI
        if (LiveMeetManager.getInst().getVideoScreenView() != null) {
            LiveMeetManager.getInst().getVideoScreenView().onUIContainerChanged(bottomMargin + 10);
            if (sharingFragment != null) {
                sharingFragment.refreshVideoUIByBottomMargin(bottomMargin + 10);
            }
        }
    }

    private void showCameraOptions(View anchor) {
        ArrayList<ActionItem> actions = new ArrayList<>();

        // With video running, a device with several cameras offers the camera not in use plus
        // Close Camera; with the camera off or video not joined, Front Camera is offered first and
        // Back Camera only when there is more than one camera. A one-camera device with video
        // running gets just Close Camera.
        if (LiveMeetManager.getInst().isVideoSessionJoined()) {
            if (LiveMeetManager.getInst().isMyVideoStarted()) {
                if (MXCamerasUtil.getCameraCount() > 1) {
                    if (LiveMeetManager.getInst().getSessionProvider().getVideoProvider().getCameraCapture().getCaptureSource()
                            == CameraCapture.E_AVVideoCaptureSource.kAVVideoCaptureSourceFront) {
                        actions.add(new ActionItem(AppDefs.ACTION_ID_BACK_CAMERA, R.string.Back_Camera));
                    } else {
                        actions.add(new ActionItem(AppDefs.ACTION_ID_FRAONT_CAMERA, R.string.Front_Camera));
                    }
                }
                actions.add(new ActionItem(AppDefs.ACTION_ID_CLOSE_CAMERA, R.string.Close_Camera));
            } else {
                actions.add(new ActionItem(AppDefs.ACTION_ID_FRAONT_CAMERA, R.string.Front_Camera));
                if (MXCamerasUtil.getCameraCount() > 1) {
                    actions.add(new ActionItem(AppDefs.ACTION_ID_BACK_CAMERA, R.string.Back_Camera));
                }
            }
        } else {
            actions.add(new ActionItem(AppDefs.ACTION_ID_FRAONT_CAMERA, R.string.Front_Camera));
            if (MXCamerasUtil.getCameraCount() > 1) {
                actions.add(new ActionItem(AppDefs.ACTION_ID_BACK_CAMERA, R.string.Back_Camera));
            }
        }

        // Phones with the action sheet flag get a bottom sheet; tablets and phones without the
        // flag get a QuickAction popup anchored to the button. Both end in handleCameraAction with
        // the chosen id.
        if (!AndroidUtils.isTablet(getContext()) && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            ActionSheetDialog.Builder builder = ActionSheetDialog.createBuilder(getContext(), getFragmentManager());
            builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(new ActionSheetDialog.ActionSheetListener() {
                @Override
                public void onDismiss(ActionSheetDialog actionSheet, boolean cancel) {
                }

                @Override
                public void onOtherButtonClick(ActionSheetDialog actionSheet, int itemID) {
                    handleCameraAction(itemID);
                }
            });
            builder.setItems(actions);
            builder.show();
        } else {
            QuickAction quickAction = new QuickAction(getContext(), 1);
            quickAction.a(actions);
            quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    handleCameraAction(actionId);
                }
            });
            quickAction.show(anchor);
        }
    }

    private void handleCameraAction(int actionId) {
        // Camera actions are ignored until the video fragment exists; closing goes straight to the
        // presenter, while opening goes through startCamera's permission check.
        if (videoFragment == null) {
            return;
        }
        switch (actionId) {
            case AppDefs.ACTION_ID_FRAONT_CAMERA:
                startCamera(MXCamerasUtil.getFrontCameraId());
                break;
            case AppDefs.ACTION_ID_BACK_CAMERA:
                startCamera(MXCamerasUtil.getBackCameraId());
                break;
            case AppDefs.ACTION_ID_CLOSE_CAMERA:
                // Turn off the camera.
                if (presenter != null) {
                    presenter.turnoffCamera();
                }
                break;
            default:
                break;
        }
    }

    private void startCamera(int cameraID) {
        // With CAMERA missing, the id is kept for the permission callback. When a rationale is due
        // it only logs and returns without requesting, so the camera stays off until startCamera
        // runs again; otherwise the permission is requested.
        if (AndroidUtils.isPermissionMissing(getActivity(), Manifest.permission.CAMERA)) {
            pendingCameraId = cameraID;
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                log.info("Show request permission rationale.");
            } else {
                log.info("Request CAMERA permission.");
                super.requestPermissions(new String[]{Manifest.permission.CAMERA}, AppDefs.REQUEST_CODE_CAMERA_PERMISSION);
            }
            return;
        }

        // The manager's video-on flag is reset before the camera turns on.
        LiveMeetManager.getInst().resetVideoOnFlag();

        if (presenter != null) {
            // Turn on the camera.
            presenter.turnOnCamera(cameraID);
        }

    }

    private void showVideoPanel() {
        log.debug("switchToVideoPanel()");
        // Without the video feature the panel is never shown. Otherwise the toolbars hide to give
        // video the full screen, the video fragment attaches its window, and the video view is set
        // to normal mode.
        if (!MXUIFeatureConfig.hasVideo()) {
            return;
        }

        if (panelFlipper != null && panelFlipper.getDisplayedChild() != AppDefs.PANEL_ID_VIDEO_PANEL) {
            panelFlipper.setDisplayedChild(AppDefs.PANEL_ID_VIDEO_PANEL);
        }

        showToolbar(false);

        if (videoFragment != null) {
            videoFragment.attachVideoWindow();
        }

        if (LiveMeetManager.getInst().getVideoScreenView() != null) {
            LiveMeetManager.getInst().getVideoScreenView().setVideoWindowMode(E_AVVideoWindowMode.kAVVideoWindowModeNormal);
        }
    }

    private void showSharingPanel() {
        // The sharing button is marked selected, which makes its next tap open the stop menu; the
        // annotation toolbar and video present mode are refreshed for the shown page.
        if (sharingButton != null) {
            sharingButton.setSelected(true);
        }

        if (null != panelFlipper) {
            int displayedPanel = panelFlipper.getDisplayedChild();
            if (displayedPanel != AppDefs.PANEL_ID_LIVE_SHARING) {
                panelFlipper.setDisplayedChild(AppDefs.PANEL_ID_LIVE_SHARING);
            }
        }
        sharingFragment.refreshAnnotationToolbar();

        sharingFragment.checkVideoPresentMode();
    }

    private void showAudioOptions(View anchor) {
        if (presenter == null) {
            log.warn("showAudioOptions(), mPresenter cannot be null!");
            return;
        }
        SessionRoster me = presenter.getMyself();
        if (me == null) {
            return;
        }

        ArrayList<ActionItem> actions = new ArrayList<>();
        // A telephony caller gets nothing from this button. A VoIP caller toggles mute directly:
        // unmuting is allowed for hosts, and for attendees only when the unmute feature is on.
        // Anyone with no audio yet gets the voice option dialog.
        if (!me.isInTelephonyChannel()) {
            if (me.isInVoipChannel()) {
                if (me.isVoipMuted()) {
                    // For host, can always unmute self.
                    // For attendee, can only unmute self when hasUnmuteForAttendee() is true
                    if (me.isHost() || (MXUIFeatureConfig.hasUnmuteForAttendee() && !me.isHost())) {
                        handleAudioAction(AppDefs.ACTION_ID_UNMUTE);
                    }

                } else {
                    handleAudioAction(AppDefs.ACTION_ID_MUTE);
                }
            } else {
                showVoiceOptionDialog();
            }
        }

        if (actions.size() > 0) {
            if (!AndroidUtils.isTablet(getContext()) && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
                ActionSheetDialog.Builder builder = ActionSheetDialog.createBuilder(getContext(), getFragmentManager());
                builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
                builder.setCancelableOnTouchOutside(true);
                builder.setListener(new ActionSheetDialog.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheetDialog actionSheet, boolean cancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheetDialog actionSheet, int itemID) {
                        handleAudioAction(itemID);
                    }
                });
                builder.setItems(actions);
                builder.show();
            } else {
                QuickAction quickAction = new QuickAction(getContext(), 1);
                quickAction.a(actions);
                quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(QuickAction source, int pos, int actionId) {
                        handleAudioAction(actionId);
                    }
                });
                quickAction.show(anchor);
            }
        }
    }

    /**
     * Mute and unmute go through the presenter, while join and leave go straight to
     * LiveMeetManager; join passes false.
     */
    private void handleAudioAction(int actionId) {
        log.debug("onAudioOptionItemClick(), actionId={}", actionId);
        switch (actionId) {
            case AppDefs.ACTION_ID_MUTE:
                if (presenter != null) {
                    presenter.muteMyself();
                }
                break;
            case AppDefs.ACTION_ID_UNMUTE:
                if (presenter != null) {
                    presenter.unmuteMyself();
                }
                break;
            case AppDefs.ACTION_ID_MUTE_ALL:
                muteAll();
                break;
            case AppDefs.ACTION_ID_JOIN_AUDIO:
                LiveMeetManager.getInst().joinAudio(false);
                break;
            case AppDefs.ACTION_ID_LEAVE_AUDIO:
                LiveMeetManager.getInst().leaveAudio();
                break;
            default:
                break;
        }
    }

    @Override
    public void showVoiceOptionDialog() {
        // Skipped when audio is already on or neither VoIP nor telephony is enabled. Dial-in also
        // requires the manager to report telephony for this meeting. Clicking an item or
        // cancelling both clear the first-join flag, so the automatic prompt in onActivityCreated
        // is not repeated.
        if (LiveMeetManager.getInst().isAudioOn()) {
            return;
        }
        if (!MXUIFeatureConfig.hasTelephony() && !MXUIFeatureConfig.hasVOIP()) {
            return;
        }

        final ArrayList<Integer> labelResIds = new ArrayList<>();

        if (MXUIFeatureConfig.hasVOIP()) {
            labelResIds.add(R.string.Call_using_Internet_Audio);
        }

        boolean telephonyEnabled = MXUIFeatureConfig.hasTelephony() && LiveMeetManager.getInst().hasTelephony();

        if (telephonyEnabled) {
            labelResIds.add(R.string.Dial_in);
        }

        if (labelResIds.size() > 0) {
            // The dialog lists string resource ids, and onItemClicked gets the chosen id back, so
            // the branches compare against the same resource ids.
            MXAlertDialog.showMenuDialog(ApplicationDelegate.getContext(), (String) null, labelResIds, new MXAlertDialog.OnMenuDialogListener() {
                @Override
                public void onItemClicked(int resID) {
                    if (resID == R.string.Call_using_Internet_Audio) {
                        joinAudio();
                    } else if (resID == R.string.Dial_in) {
                        showDialInDialog();
                    }

                    LiveMeetManager.getInst().setFirstJoin(false);
                }

                @Override
                public void onCancelled() {
                    LiveMeetManager.getInst().setFirstJoin(false);
                }
            });
        }
    }

    @Override
    public void setSpeakerButtonVisibility(int visibility) {
        // Both setters act only on devices with telephony, matching the check made when the
        // toggle's first visibility was set.
        if (speakerToggle != null && AndroidUtils.hasTelephony(ApplicationDelegate.getContext())) {
            speakerToggle.setVisibility(visibility);
        }
    }

    @Override
    public void setSpeakerButtonChecked(boolean isChecked) {
        if (speakerToggle != null && AndroidUtils.hasTelephony(ApplicationDelegate.getContext())) {
            speakerToggle.setChecked(isChecked);
        }
    }

    private void leaveMeetSession() {
        if (presenter != null) {
            presenter.leaveMeet();
        }
    }

    private void toggleToolbar() {
        // Reads the header's actual visibility instead of toolbarShown, so it follows what the
        // last animation left on screen.
        boolean visible = isToolbarShown();
        showToolbar(!visible);
    }

    private boolean isToolbarShown() {
        return headerBar != null && headerBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Opens the dial-in screen in the stack activity with an empty Bundle.
     */
    private void showDialInDialog() {
        Bundle bundle = new Bundle();
        UIDevice.showAdaptiveUI(ApplicationDelegate.getContext(), Navigator.getActivity(Navigator.STACK_ACTIVITY), DialInFragment.class.getName(), bundle);
    }

    private void showShareOptions(View anchor) {
        // Document sharing is listed before screen sharing when both are enabled; both menu styles
        // hold the same items and both end in handleShareOption.
        if ((MXUIFeatureConfig.hasShareScreen() || MXUIFeatureConfig.hasShareDocument())) {
            if (!AndroidUtils.isTablet(ApplicationDelegate.getContext()) && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
                ArrayList<ActionItem> actions = new ArrayList<>();
                if (MXUIFeatureConfig.hasShareDocument()) {
                    actions.add(new ActionItem(AppDefs.ACTION_ID_DOCUMENT_SHARE, R.string.Share_Pages));
                }
                if (MXUIFeatureConfig.hasShareScreen()) {
                    actions.add(new ActionItem(AppDefs.ACTION_ID_SCREEN_SHARE, R.string.Share_Screen));
                }
                ActionSheetDialog.Builder builder = ActionSheetDialog.createBuilder(getContext(), getFragmentManager());
                builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
                builder.setCancelableOnTouchOutside(true);
                builder.setListener(new ActionSheetDialog.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheetDialog actionSheet, boolean cancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheetDialog actionSheet, int itemID) {
                        handleShareOption(itemID);
                    }
                });
                builder.setItems(actions);
                builder.show();
            } else {
                List<ActionItem> actions = new ArrayList<>();
                if (MXUIFeatureConfig.hasShareDocument()) {
                    actions.add(new ActionItem(AppDefs.ACTION_ID_DOCUMENT_SHARE, R.string.Share_Pages));
                }
                if (MXUIFeatureConfig.hasShareScreen()) {
                    actions.add(new ActionItem(AppDefs.ACTION_ID_SCREEN_SHARE, R.string.Share_Screen));
                }
                QuickAction quickAction = new QuickAction(getContext(), 1);
                quickAction.a(actions);
                quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(QuickAction source, int pos, int actionId) {
                        handleShareOption(actionId);
                    }
                });
                quickAction.show(anchor);
            }
        }
    }

    private void stopCurrentSharing(View view) {
        // A file share takes precedence, so its menu is shown if both report as running; with
        // neither running the tap does nothing.
        if (presenter != null) {
            if (presenter.isFileShareStarted()) {
                showFileShareMenu();
            } else if (presenter.isScreenShareStarted()) {
                showScreenShareMenu();
            }
        }
    }

    /**
     * Stop is the only screen-share option; true tells stopSharing it is a screen share.
     */
    private void handleScreenShareItem(View view, int id) {
        switch (id) {
            case AppDefs.ACTION_ID_STOP_SCREEN_SHARING:
                stopSharing(true);
                break;
        }
    }

    /**
     * Adding a file reopens the import dialog while the share keeps running; false marks a file
     * share for the presenter.
     */
    private void handleFileShareItem(View view, int id) {
        switch (id) {
            case AppDefs.ACTION_ID_ADD_FILE:
                showFileImportDialog();
                break;
            case AppDefs.ACTION_ID_STOP_FILE_SHARING:
                stopSharing(false);
                break;
        }
    }

    private void stopSharing(boolean screenShare) {
        log.debug("stopSharing()");
        if (presenter != null) {
            presenter.stopSharing(screenShare);
        }
    }

    /**
     * Document sharing lets the customizer's add-file listener take over, otherwise the import
     * dialog opens; in either case meeting files waiting to be saved are shared as well. Screen
     * sharing goes straight to the presenter.
     */
    private void handleShareOption(int actionId) {
        log.debug("onShareOptionItemClick(), actionId = {}", actionId);
        switch (actionId) {
            case AppDefs.ACTION_ID_DOCUMENT_SHARE:
                if (MXUICustomizer.getAddFileBtnClickedListener() != null) {
                    MXUICustomizer.getAddFileBtnClickedListener().onClick(sharingButton);
                } else {
                    showFileImportDialog();
                }
                if (presenter != null && presenter.hasFileToSave()) {
                    presenter.startShareExistFiles();
                }
                break;
            case AppDefs.ACTION_ID_SCREEN_SHARE:
                if (presenter != null) {
                    presenter.startScreenSharing();
                }
                break;
        }
    }

    /**
     * Each entry hands off to its own flow, and the dialog is dismissed after any entry is
     * handled. Unknown ids go to the partner cloud storage chooser with the app's download folder,
     * a MEET origin and the flattened flag, if the factory and provider exist.
     */
    private void showFileImportDialog() {
        if (fileImportFragment == null) {
            fileImportFragment = FileImportFragment.newInstance(new FileImportFragment.OnFileImportEntryListener() {
                @Override
                public void onFileEntryClick(int id, View view, Bundle otherParams) {
                    switch (id) {
                        case FileImportPresenter.ENTRY_ID_NOTE:
                            WEditorFragment.createWebNoteForLiveMeet(
                                    getActivity(),
                                    LiveMeetFragment.this,
                                    AppDefs.REQUEST_CODE_CHOOSE_WEB_NOTE, null, null);
                            break;
                        case FileImportPresenter.ENTRY_ID_WHITEBOARD:
                            if (null != presenter) {
                                // The whiteboard's default name is the localized Whiteboard label,
                                // an underscore and the local date and time.
                                String defFileName =
                                        ApplicationDelegate.getString(R.string.Whiteboard) + "_" +
                                                DateFormatUtil.getLocalDateTimeString(
                                                        getActivity());
                                presenter.startWhiteBoard(defFileName);
                            }
                            break;
                        case FileImportPresenter.ENTRY_ID_LOCAL_SD:
                            openLocalFileExplorer();
                            break;
                        case FileImportPresenter.ENTRY_ID_WEB:
                            WebClipFragment.showForResult(LiveMeetFragment.this, AppDefs.REQUEST_CODE_WEB_CLIP, "com.belrazo.action.CREATE_WEB_CLIP_FOR_LIVE_MEET");
                            break;
                        case FileImportPresenter.ENTRY_ID_DESKTOP:
                            if (presenter != null) {
                                UserBinder binder = presenter.getUserBinder();
                                if (binder != null) {
                                    XeAgentManager.setUserBinder(binder);
                                    UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.FILE_BROWSER_ACTIVITY), XeAgentLoginFragment.class.getName(), null);
                                }
                            }
                            break;
                        case FileImportPresenter.ENTRY_ID_GEO_LOCATION:
                            if (null != presenter) {
                                presenter.openGeoLocation();
                            }
                            break;
                        case FileImportPresenter.ENTRY_ID_BINDER_PAGE:
                            openBinderPickerForFiles();
                            break;
                        case FileImportPresenter.ENTRY_ID_TAKE_PHOTO:
                            takePhoto();
                            break;
                        case FileImportPresenter.ENTRY_ID_CHOOSE_PHOTO:
                            GalleryUtil.pickPhotos(getActivity(), LiveMeetFragment.this, AppDefs.REQUEST_CODE_PICK_PHOTOS);
                            break;
                        case FileImportPresenter.ENTRY_ID_TAKE_VIDEO:
                            takeVideo();
                            break;
                        case FileImportPresenter.ENTRY_ID_CHOOSE_VIDEO:
                            pickVideos();
                            break;
                        case FileImportPresenter.ENTRY_ID_MORE:
                            // The presenter gets the first chance to handle More; only when it
                            // returns false does the repositories screen open.
                            if (!presenter.handleMoreBtnClick(getActivity(), null)) {
                                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), RepositoriesFragment.class.getName(), null);
                            }
                            break;
                        default:
                            PartnerServiceFactory serviceFactory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
                            if (serviceFactory != null) {
                                CloudStorageServiceProvider cloudStorageServiceProvider = serviceFactory.getCloudStorageProvider();
                                if (cloudStorageServiceProvider != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("downloads", ApplicationDelegate.getInstance().getAppDataFolder());
                                    bundle.putString("REQUEST_FROM", "MEET");
                                    bundle.putBoolean("flattened", true);
                                    cloudStorageServiceProvider.startFileChooser(getActivity(), id, bundle);
                                }
                            }
                            break;
                    }

                    if (fileImportFragment != null) {
                        fileImportFragment.dismiss();
                    }
                }
            }, true);
        }
        fileImportFragment.show(getChildFragmentManager(), null);
    }

    private void openLocalFileExplorer() {
        // Ask <READ_EXTERNAL_STORAGE> permission first.
        if (AndroidUtils.isPermissionMissing(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                log.info("Request <READ_EXTERNAL_STORAGE> permission");
            } else {
                super.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        AppDefs.REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("REQUEST_FROM", "MEET");
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), LocalFileExplorerFragment.class.getName(), bundle);
        }
    }

    private void openParticipantList() {
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), ParticipantListFragment.class.getName(), null);
    }

    private void toggleChatWindow() {
        // Opening the chat marks its messages read through the presenter; closing hides the holder
        // and the soft keyboard.
        chatWindowShown = !chatWindowShown;
        if (chatWindowShown) {
            if (presenter != null) {
                presenter.markChatMessagesAsRead();
            }
            chatHolder.setVisibility(View.VISIBLE);
        } else {
            chatHolder.setVisibility(View.GONE);
            AndroidUtils.hideSoftKeyboard(getContext(), chatHolder);
        }
    }

    private void onCallIdClick(View view) {
        // Currently nothing to do.
    }

    private void startRecording() {
        // Recording calls only ask the presenter; the indicator changes later when the presenter
        // reports the new status through setRecordingState.
        if (presenter != null) {
            presenter.startRecording();
        }
    }

    private void resumeRecording() {
        if (presenter != null) {
            presenter.startRecording();
        }
    }

    private void stopRecording() {
        if (presenter != null) {
            presenter.stopRecording();
        }
    }

    private void showFileShareMenu() {

        // Add File and Stop Sharing are both gated on the document share feature. Phones with the
        // action sheet flag get a sheet, others get a PopupMenu anchored to the sharing button
        // whose items use the action ids, so item.getItemId() yields the same id the sheet passes.
        ArrayList<ActionItem> actions = new ArrayList<>();

        if (MXUIFeatureConfig.hasShareDocument()) {
            actions.add(new ActionItem(AppDefs.ACTION_ID_ADD_FILE, R.string.Add_File));
        }
        if (MXUIFeatureConfig.hasShareDocument()) {
            actions.add(new ActionItem(AppDefs.ACTION_ID_STOP_FILE_SHARING, R.string.Stop_Sharing));
        }
        if (actions.size() > 0) {
            if (!AndroidUtils.isTablet(ApplicationDelegate.getContext()) && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
                ActionSheetDialog.Builder builder = ActionSheetDialog.createBuilder(getContext(), getFragmentManager());
                builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
                builder.setCancelableOnTouchOutside(true);
                builder.setListener(new ActionSheetDialog.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheetDialog actionSheet, boolean cancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheetDialog actionSheet, int itemID) {
                        handleFileShareItem(sharingButton, itemID);
                    }
                });
                builder.setItems(actions);
                builder.show();
            } else {
                PopupMenu popup = new PopupMenu(getContext(), sharingButton);
                for (int i = 0; i < actions.size(); i++) {
                    ActionItem item = actions.get(i);
                    popup.getMenu().add(Menu.NONE, item.getActionId(), Menu.NONE, item.getTitle());
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        handleFileShareItem(sharingButton, item.getItemId());
                        return false;
                    }
                });
                popup.show();
            }
        }
    }

    /**
     * Offers only Stop Sharing, in the same sheet or popup style as the file share menu.
     */
    private void showScreenShareMenu() {
        ArrayList<ActionItem> actions = new ArrayList<>();
        actions.add(new ActionItem(AppDefs.ACTION_ID_STOP_SCREEN_SHARING, R.string.Stop_Sharing));
        if (!AndroidUtils.isTablet(ApplicationDelegate.getContext()) && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            ActionSheetDialog.Builder builder = ActionSheetDialog.createBuilder(getContext(), getFragmentManager());
            builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(new ActionSheetDialog.ActionSheetListener() {
                @Override
                public void onDismiss(ActionSheetDialog actionSheet, boolean cancel) {
                }

                @Override
                public void onOtherButtonClick(ActionSheetDialog actionSheet, int itemID) {
                    handleScreenShareItem(sharingButton, itemID);
                }
            });
            builder.setItems(actions);
            builder.show();
        } else {
            PopupMenu popup = new PopupMenu(getContext(), sharingButton);
            for (int i = 0; i < actions.size(); i++) {
                ActionItem item = actions.get(i);
                popup.getMenu().add(Menu.NONE, item.getActionId(), Menu.NONE, item.getTitle());
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    handleScreenShareItem(sharingButton, item.getItemId());
                    return false;
                }
            });
            popup.show();
        }
    }

    /**
     * Maps each change to a panel. Joining or leaving video while sharing only lets the sharing
     * fragment adjust; otherwise joining shows the video panel, and leaving returns from the video
     * panel to meet control. Starting a share shows the sharing panel; ending one shows video if
     * still joined, else meet control.
     */
    private void handleSessionStateChange(SessionState sessionStateChnage) {
        if (sessionStateChnage == null)
            return;

        switch (sessionStateChnage) {
            case kSessionStateChangeVideoJoined:
                if (panelFlipper.getDisplayedChild() == AppDefs.PANEL_ID_LIVE_SHARING) {
                    sharingFragment.checkVideoPresentMode();
                } else {
                    switchToPanel(AppDefs.PANEL_ID_VIDEO_PANEL);
                }
                break;
            case kSessionStateChangeVideoLeft:
                if (panelFlipper.getDisplayedChild() == AppDefs.PANEL_ID_LIVE_SHARING) {
                    sharingFragment.checkVideoPresentMode();
                } else {
                    if (panelFlipper.getDisplayedChild() == AppDefs.PANEL_ID_VIDEO_PANEL) {
                        switchToPanel(AppDefs.PANEL_ID_MEET_CONTROL);
                    }
                }
                break;
            case KSessionStateChangeSharingJoined:
                switchToPanel(AppDefs.PANEL_ID_LIVE_SHARING);
                break;
            case KSessionStateChangeSharingLeft:
                if (LiveMeetManager.getInst().isVideoSessionJoined()) {
                    switchToPanel(AppDefs.PANEL_ID_VIDEO_PANEL);
                } else {
                    switchToPanel(AppDefs.PANEL_ID_MEET_CONTROL);
                }
                break;
        }
    }

    private void selectInitialPanel(Bundle savedInstanceState) {
        // A running file share always wins. With a screen share, viewers get the sharing panel
        // while the presenter, whose own screen is being sent, gets video if joined or meet
        // control. Without a share, video is shown if joined, else meet control. For example, a
        // presenter sharing the screen with video joined starts on the video panel.
        int panelID = AppDefs.PANEL_ID_MEET_CONTROL;

        if (null != savedInstanceState) {
            panelID = mPanelId;
        } else {
            Bundle args = super.getArguments();
            if (null != args) {
                panelID = args.getInt("panel_id", AppDefs.PANEL_ID_MEET_INVALID);
            }
        }

        if (panelID == AppDefs.PANEL_ID_VIDEO_PANEL && !LiveMeetManager.getInst().isVideoSessionJoined()) {
        }

        if (LiveMeetManager.getInst().isFileSharingStarted()) {
            panelID = AppDefs.PANEL_ID_LIVE_SHARING;
        } else if (LiveMeetManager.getInst().isScreenSharingStarted()) {
            if (!LiveMeetManager.getInst().isPresenter()) {
                panelID = AppDefs.PANEL_ID_LIVE_SHARING;
            } else if (LiveMeetManager.getInst().isVideoSessionJoined()) {
                panelID = AppDefs.PANEL_ID_VIDEO_PANEL;
            } else {
                panelID = AppDefs.PANEL_ID_MEET_CONTROL;
            }
        } else {
            if (LiveMeetManager.getInst().isVideoSessionJoined()) {
                panelID = AppDefs.PANEL_ID_VIDEO_PANEL;
            } else {
                panelID = AppDefs.PANEL_ID_MEET_CONTROL;
            }
        }

        switchToPanel(panelID);

        // After the switch, the fragment that will show video is told to attach the video window:
        // the video fragment on the video panel, or the sharing fragment on the sharing panel when
        // video is joined.
        if (panelFlipper.getDisplayedChild() == AppDefs.PANEL_ID_VIDEO_PANEL) {
            videoFragment.setNeedAttachVideoWindow(true);
        }
        if (panelFlipper.getDisplayedChild() == AppDefs.PANEL_ID_LIVE_SHARING) {
            if (LiveMeetManager.getInst().isVideoSessionJoined()) {
                sharingFragment.setNeedAttachVideoWindow(true);
            }
        }
    }

    private void startScreenShareUI(ScreenShareProvider ssProvider) {
        // The sharing panel is shown before the provider is checked, so a null provider still
        // switches panels; its fragment is added only if the pager holder is empty.
        handleSessionStateChange(SessionState.KSessionStateChangeSharingJoined);

        if (ssProvider == null)
            return;
        Fragment fragment = FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.fl_pager_holder);
        if (fragment == null) {
            FragmentUtil.addFragmentById(getChildFragmentManager(), ssProvider.createScreenShareFragment(), R.id.fl_pager_holder);
        }
    }

    /**
     * Only events from the meet are handled. Events whose REQUEST_FROM is another value are
     * ignored; events without arguments are handled. ACTION_ON_UPLOAD_RESOURCE shares each file
     * path of the list in order.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        if (event.getArguments() != null) {
            String requestFrom = event.getArguments().getString("REQUEST_FROM");
            if (!"MEET".equals(requestFrom)) {
                return;
            }
        }
        switch (event.getId()) {
            case ActionEvent.ACTION_ON_UPLOAD_RESOURCE: {
                BinderFolder folder = (BinderFolder) event.getSource();
                // The event tag must be a list of file path strings; each is shared in list order
                // through the presenter.
                List<String> fileList = (List<String>) event.getTag();
                for (int i = 0; i < fileList.size(); i++) {
                    presenter.startShareFile(fileList.get(i));
                }
                break;
            }
        }
    }

    private void showEndMeetDialog(View anchor) {
        if (null == presenter) {
            return;
        }
        // The save option needs both files waiting to be saved and the save feature. On tablets, a
        // non-host gets a Leave confirmation and a host without the save option gets an End
        // confirmation; a host with it gets a menu with End and End and Save. Phones get a
        // standard AlertDialog instead.
        boolean enableSavedFileSubItem = presenter.hasFileToSave() && MXUIFeatureConfig.hasSaveMeetFile();
        if (AndroidUtils.isTablet(ApplicationDelegate.getContext())) {
            int resId = R.string.End;
            int saveResId = -1;
            int messageResId = R.string.Do_you_want_to_end_your_Meet;
            getString(R.string.Do_you_want_to_end_your_Meet);
            if (!presenter.isHost()) {
                resId = R.string.Leave;
                messageResId = R.string.Do_you_want_to_leave_the_Meet;
                getString(R.string.Do_you_want_to_leave_the_Meet);
            } else if (enableSavedFileSubItem) {
                saveResId = R.string.End_and_Save;
            }
            if (saveResId == -1) {
                MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null, getString(messageResId), resId,
                        new MXAlertDialog.OnConfirmDialogListener() {
                            @Override
                            public void onConfirmed() {
                                leaveMeetSession();
                            }

                            @Override
                            public void onCancelled() {
                            }
                        });
            } else {
                final ArrayList<Integer> resIds = new ArrayList<>();
                resIds.add(resId);
                resIds.add(saveResId);
                MXAlertDialog.showMenuDialog(ApplicationDelegate.getContext(), getString(R.string.Ending_Meet), resIds,
                        new MXAlertDialog.OnMenuDialogListener() {
                            @Override
                            public void onItemClicked(int resId) {
                                // The menu reports the clicked resource id, so it is compared with
                                // the first and second ids in the list; End and Save opens the
                                // binder picker instead of leaving directly.
                                if (resId == resIds.get(0)) {
                                    leaveMeetSession();
                                } else if (resId == resIds.get(1)) {
                                    showSaveBinderPicker();
                                }
                            }

                            @Override
                            public void onCancelled() {
                            }
                        });
            }
        } else {
            if (this.getActivity() != null) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button re-checks the host role and save conditions at click
                        // time: when they hold it opens the save picker, otherwise it leaves.
                        // Neutral appears only as the host's plain End, and Cancel only dismisses.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            if (null != presenter) {
                                if (presenter.hasFileToSave() && presenter.isHost() &&
                                        MXUIFeatureConfig.hasSaveMeetFile()) {
                                    showSaveBinderPicker();
                                } else {
                                    leaveMeetSession();
                                }
                            }
                        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                            leaveMeetSession();
                        }
                        dialog.dismiss();
                    }
                };


                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                if (presenter.isHost()) {
                    builder.setMessage(R.string.Do_you_want_to_end_your_Meet);
                    if (enableSavedFileSubItem) {
                        builder.setPositiveButton(R.string.End_and_Save, listener);
                        builder.setNeutralButton(R.string.End, listener);
                    } else {
                        builder.setPositiveButton(R.string.End, listener);
                    }
                } else {
                    builder.setMessage((R.string.Do_you_want_to_leave_the_Meet));
                    builder.setPositiveButton(R.string.Leave, listener);
                }
                builder.setNegativeButton(R.string.Cancel, listener);

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        //Do nothing
                    }
                });

                AlertDialog dlg = builder.create();
                dlg.show();
            }
        }
    }

    /**
     * Without RECORD_AUDIO the permission is requested in both branches, and a grant comes back
     * through onRequestPermissionsResult into joinAudio. With it, READ_PHONE_STATE is requested
     * through the activity without waiting for the answer, and joining goes on at once: the
     * audio-on flag is reset, the conference is joined muted or not per configuration, and the
     * front camera starts if the video-on flag is set.
     */
    private void joinAudio() {
        // Ask <RECORD_AUDIO> permission first.
        if (AndroidUtils.isPermissionMissing(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                log.info("Show request permission rationale.");
                super.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                        AppDefs.REQUEST_CODE_RECORD_AUDIO_PERMISSION);
            } else {
                log.info("Request RECORD_AUDIO permission.");
                super.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                        AppDefs.REQUEST_CODE_RECORD_AUDIO_PERMISSION);
            }
        } else {
            if (AndroidUtils.isPermissionMissing(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                    log.info("Show request permission rationale.");
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE},
                            AppDefs.REQUEST_CODE_READ_PHONE_STATE_PERMISSION);
                } else {
                    log.info("Request PHONE_STATE permission.");
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE},
                            AppDefs.REQUEST_CODE_READ_PHONE_STATE_PERMISSION);
                }
            }

            LiveMeetManager.getInst().resetAudioOnFlag();

            boolean mutedWhenJoinAudio = MXUIFeatureConfig.joinMeetWithMuted();

            if (presenter != null) {
                presenter.joinAudioConf(mutedWhenJoinAudio);
            }

            if (LiveMeetManager.getInst().isVideoOn()) {
                // auto start video after the audio started.
                log.info("auto start video.");
                startCamera(MXCamerasUtil.getFrontCameraId());
            }
        }
    }

    private void startScreenSharingIfPresenter() {
        if (presenter != null) {
            // The roster entry from the presenter is used directly, so the user's roster must be
            // available by the time this runs.
            SessionRoster myself = presenter.getMyself();
            if (myself.isPresenter()) {
                presenter.startScreenSharing();
            }
        }
    }

    private void showSaveBinderPicker() {
        // Skipped while the activity is finishing. The picker shows folders only, hides the
        // current binder, offers binder creation per the feature flag, and reports the choice as
        // ACTION_LIVE_MEET_COPY_PAGE_TO with the save action type.
        if (!getActivity().isFinishing()) {
            Bundle para = new Bundle();
            para.putInt("action_id", ActionEvent.ACTION_LIVE_MEET_COPY_PAGE_TO);
            para.putString("action_type", "action_save");
            para.putBoolean("only_show_folders", true);
            para.putBoolean("show_current_binder", false);
            para.putBoolean("show_create_binder",
                    Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectBinderFragment.class.getName(), para, "select_binder_fragment");
        }
    }

    private void onPhotosPicked(List<ImageProcessor.BitmapInfo> pics) {
        log.debug("onPickPhotos()");
        // A null list is logged and ignored; otherwise each picked photo's path is shared in
        // order.
        if (pics == null) {
            log.error("Invalid parameters pics=" + pics);
            return;
        }

        for (int i = 0; i < pics.size(); i++) {
            ImageProcessor.BitmapInfo info = pics.get(i);
            if (presenter != null) {
                presenter.startShareFile(info.path);
            }
        }
    }

    private void pickVideos() {
        log.debug("pickVideos()");
        // Picked videos come back through PageSourceHelper as a clip and end in addPickedVideo.
        GalleryUtil.pickVideos(this, AppDefs.REQUEST_CODE_PICK_VIDEOS);
    }

    private void addPickedVideo(ImageProcessor.BelrazoClipInfo videoInfo) {
        if (null != videoInfo) {
            log.debug("onPickVideos() - succeed");
            if (presenter != null) {
                presenter.startShareVideoFile(videoInfo);
            }
        }
    }

    /**
     * Rotation stays locked while the camera app is in front; onPhotoTaken and onVideoTaken unlock
     * it when the result arrives.
     */
    private void takePhoto() {
        log.debug("takePhoto()");
        AndroidUtils.lockScreenRotation(true, this.getActivity());
        CameraUtil.takePhoto(this, AppDefs.REQUEST_CODE_TAKE_PHOTO);
    }

    private void takeVideo() {
        log.debug("takeVideo()");
        AndroidUtils.lockScreenRotation(true, this.getActivity());
        CameraUtil.takeVideo(this, AppDefs.REQUEST_CODE_TAKE_VIDEO);
    }

    private void onVideoTaken(ImageProcessor.BelrazoClipInfo videoInfo) {
        // Unlocks rotation first, even when no clip came back.
        AndroidUtils.lockScreenRotation(false, this.getActivity());
        if (videoInfo != null && presenter != null) {
            presenter.startShareVideoFile(videoInfo);
        }

    }

    private void onPhotoTaken(ImageProcessor.BitmapInfo location) {
        AndroidUtils.lockScreenRotation(false, this.getActivity());
        if (location != null && presenter != null) {
            presenter.startShareFile(location.path);
        }
    }

    /**
     * Opens the binder picker with files shown and binder creation and the current binder hidden;
     * picks are reported under ACTION_LIVE_MEET_IMPORT_BINDER_PAGES.
     */
    private void openBinderPickerForFiles() {
        Bundle para = new Bundle();
        para.putBoolean("show_files", true);
        para.putBoolean("show_create_binder", false);
        para.putBoolean("show_current_binder", false);
        para.putInt("action_id", ActionEvent.ACTION_LIVE_MEET_IMPORT_BINDER_PAGES);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectBinderFragment.class.getName(), para, "select_binder_fragment");
    }

    private void openLocation() {
        log.debug("openLocation()");
        // Ask <ACCESS_FINE_LOCATION> permission first.
        if (AndroidUtils.isPermissionMissing(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                log.info("Request <ACCESS_FINE_LOCATION> permission");
            } else {
                super.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        AppDefs.REQUEST_CODE_ACCESS_FINE_LOCATION_PERMISSION);
            }
        } else {
            UIDevice.showAdaptiveUIForResult(getActivity(), this, AppDefs.REQUEST_CODE_LOCATION,
                    Navigator.getActivity(Navigator.STACK_ACTIVITY), LocationFragment.class.getName(), null, null);
        }
    }

    @Override
    public void openGeoLocation(UserBinder binder) {
        // The customizer's location callback takes over only when both it and a binder exist; it
        // receives the binder id and a null second argument.
        if (MXUICustomizer.getOnLocationClickedCallback() != null && binder != null) {
            MXUICustomizer.getOnLocationClickedCallback().onLocationClicked(binder.getBinderId(), null);
        } else {
            openLocation();
        }
    }

    private void shareGeoLocation(ImageProcessor.BitmapInfo location) {
        log.debug("onGeoLocation()");
        if (location == null) {
            log.error("Invalid parameters location=" + location);
            return;
        }

        // The shared location gets a default file name built from the location by BinderPageUtil
        // before the presenter shares it.
        String defaultName = BinderPageUtil.getGeoLocationFileDefaultName(location, getActivity());
        if (presenter != null) {
            presenter.startShareGeoLocation(location, defaultName);
        }

    }

    /**
     * Pages and files open the same binder picker with different action ids, ACTION_COPY_PAGE_TO
     * and ACTION_COPY_FILE_TO. Other entity types are ignored.
     */
    @Override
    public void copyCurrentPageTo(EntityBase currentPage) {
        if (currentPage != null) {
            if (currentPage instanceof BinderFile) {
                copyFileTo((BinderFile) currentPage);
            } else if (currentPage instanceof BinderPage) {
                Bundle para = new Bundle();
                para.putBoolean("only_show_folders", true);
                para.putBoolean("show_create_binder", true);
                para.putBoolean("show_current_binder", false);
                para.putString("action_type", "action_snap_page");
                para.putInt("action_id", ActionEvent.ACTION_COPY_PAGE_TO);
                para.putInt("action_module", 1);
                // The picker receives a Parcels-wrapped view object carrying only the page's item
                // id and object id, not the page itself.
                BinderPageVO vo = new BinderPageVO();
                vo.setItemId(currentPage.getId());
                vo.setObjectId(currentPage.getObjectId());
                para.putParcelable("entity", Parcels.wrap(vo));
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectBinderFragment.class.getName(), para, "select_binder_fragment");
            }
        }
    }

    /**
     * Mirrors the page branch of copyCurrentPageTo with a BinderFileVO and the file action id; a
     * null file opens nothing.
     */
    private void copyFileTo(BinderFile file) {
        if (file != null) {
            Bundle para = new Bundle();
            para.putBoolean("only_show_folders", true);
            para.putBoolean("show_create_binder", true);
            para.putBoolean("show_current_binder", false);
            para.putString("action_type", "action_snap_page");
            para.putInt("action_id", ActionEvent.ACTION_COPY_FILE_TO);
            para.putInt("action_module", 1);
            BinderFileVO vo = new BinderFileVO();
            vo.setItemId(file.getId());
            vo.setObjectId(file.getObjectId());
            para.putParcelable("entity", Parcels.wrap(vo));
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectBinderFragment.class.getName(), para, "select_binder_fragment");
        }
    }

    @Override
    public void copyCurrentScreenTo(String currentScreenPath, String currentScreenThumbPath) {
        Bundle para = new Bundle();
        para.putBoolean("only_show_folders", true);
        para.putBoolean("show_create_binder", true);
        para.putBoolean("show_current_binder", false);
        para.putString("action_type", "action_snap_screen");
        para.putInt("action_id", ActionEvent.ACTION_SNAP_SCREEN_TO);
        para.putInt("action_module", 1);
        para.putString("screen_bmp_path", currentScreenPath);
        para.putString("screen_bmp_thumb_path", currentScreenThumbPath);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                SelectBinderFragment.class.getName(), para, "select_binder_fragment");
    }

    @Override
    public void onSnapSuccess() {
        // Snap results only show a short toast; the error code and message are not shown.
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Saved_successfully);
    }

    @Override
    public void onSnapFailed(int error, String errMsg) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed);
    }

    @Override
    public void toggleAutoScreenOff(boolean isAutoScreenOff) {
        LiveMeetManager.getInst().toggleAutoScreenOff(isAutoScreenOff);
    }

    @Override
    public void enableVoice(boolean enable) {
        // Enabling shows the voice button only when VoIP or telephony is enabled; disabling hides
        // it unconditionally.
        if (enable) {
            if (MXUIFeatureConfig.hasVOIP() || MXUIFeatureConfig.hasTelephony()) {
                voiceButton.setVisibility(View.VISIBLE);
            }
        } else {
            voiceButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a list keyed by the same numbers handleMoreOption switches on. For example, a host in
     * VoIP with recording running and the participant, link and SMS features gets keys 0, 1, 3, 5,
     * 6 and 7.
     */
    private void showMoreOptions(View anchor) {
        if (presenter == null) {
            log.warn("showMoreOptions(), <mPresenter> cannot be null!!");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);

        SparseIntArray itemSpArray = new SparseIntArray();

        if (MXUIFeatureConfig.hasParticipantsList()) {
            itemSpArray.put(0, R.string.Participants);
        }
        SessionRoster myself = presenter.getMyself();
        // Before the roster entry is known, no audio items are offered. Mute All needs presenter
        // or host role in either channel, and only VoIP callers get Leave Audio.
        if (myself == null) {
            log.warn("showMoreOptions(), myself is not available yet");
        } else if (myself.isInTelephonyChannel()) {
            if (myself.isPresenter() || myself.isHost()) {
                itemSpArray.put(1, R.string.Mute_All);
            }
        } else if (myself.isInVoipChannel()) {
            if (myself.isPresenter() || myself.isHost()) {
                itemSpArray.put(1, R.string.Mute_All);
            }
            itemSpArray.put(7, R.string.Leave_Audio);
        }
        boolean isHost = presenter.isHost();

        if (isHost && Flaggr.getInstance().isEnabled(R.bool.enable_meet_recording) && MXUIFeatureConfig.hasMeetRecording()) {
            // Only host can manage ( start, stop, pause, resume )
            RecordingProvider.RecordingStatus recStatus = presenter.getRecordingStatus();
            // A paused recording offers Resume, a started or resumed one offers Stop, and any
            // other status offers Start; none of these appear for non-hosts or when either
            // recording switch is off.
            if (recStatus == RecordingProvider.RecordingStatus.PAUSED || recStatus == RecordingProvider.RecordingStatus.RESUMED || recStatus == RecordingProvider.RecordingStatus.STARTED) {
                if (recStatus == RecordingProvider.RecordingStatus.PAUSED) {
                    itemSpArray.put(4, R.string.Resume_Record);
                } else {
                    itemSpArray.put(3, R.string.stop_record);
                }
            } else {
                itemSpArray.put(2, R.string.Start_Record);
            }

        }

        if (MXUIFeatureConfig.hasMeetLink()) {
            itemSpArray.put(5, R.string.Copy_Meet_Link);
        }

        if (MXUIFeatureConfig.hasInviteViaSMS()) {
            itemSpArray.put(6, R.string.SMS_Meet_Link);
        }

        ArrayAdapter<String> arrayAdapter = AndroidUtils.createArrayAdapter(getActivity(), itemSpArray, 7);

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The adapter's item id is used instead of the row position, because rows shift
                // when items are left out.
                int id = (int) arrayAdapter.getItemId(i);
                handleMoreOption(id);
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        // Kept in endMeetDialog so onMeetEnded can dismiss it.
        endMeetDialog = builder.create();
        endMeetDialog.show();
    }

    /**
     * Each case number matches a key put into the list in showMoreOptions; 7 leaves audio through
     * handleAudioAction.
     */
    private void handleMoreOption(int id) {
        switch (id) {
            case 0: // Participants
                openParticipantList();
                break;
            case 1: // Mute All
                muteAll();
                break;
            case 2: // Start Record
                startRecording();
                break;
            case 3: // Stop Record
                stopRecording();
                break;
            case 4: // Resume Record
                resumeRecording();
                break;
            case 5: // Copy Meet Link
                copyMeetLink();
                break;
            case 6: // SMS Meet Link
                sendMeetLinkSms();
                break;
            case 7:
                handleAudioAction(AppDefs.ACTION_ID_LEAVE_AUDIO);
            default:
                break;
        }
    }

    private void muteAll() {
        if (presenter != null) {
            presenter.muteAll();
        }
    }

    private void copyMeetLink() {
        // Nothing is copied and no toast is shown while the link is empty.
        if (!TextUtils.isEmpty(mMeetLink)) {
            ClipboardUtil.copyToClipboard(ApplicationDelegate.getContext(), mMeetLink);
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
        }
    }

    private void sendMeetLinkSms() {
        // With an empty link no SMS client is opened.
        if (!TextUtils.isEmpty(mMeetLink)) {
            LocalSMSClient.send(getContext(), mMeetLink);
        }
    }


    /**
     * The four transitions that handleSessionStateChange maps to panels: video joined, video left,
     * sharing joined and sharing left.
     */
    private enum SessionState {
        kSessionStateChangeVideoJoined(0),
        kSessionStateChangeVideoLeft(1),
        KSessionStateChangeSharingJoined(2),
        KSessionStateChangeSharingLeft(3);

        private int value;
        private SessionState(int v) {
            this.value = v;
        }
    }
}
