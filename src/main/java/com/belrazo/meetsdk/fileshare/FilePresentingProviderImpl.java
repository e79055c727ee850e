/*
 * Drives file presenting in a live session. The share methods obtain a file in one of several
 * ways: uploading a local file, importing web, URL, video or location content, copying binder
 * files, or sending a whiteboard creation request. They then switch the session to that file's
 * first page through startShareWithPage. When a file has no page yet, a flag is set and
 * onPageCreated starts sharing once the session reports a new page. Session events, which arrive
 * only after init subscribes, become listener calls and laser pointer updates on the attached
 * SharingPageFragment. That fragment's annotation and UI events flow back through this object to
 * the session, the annotation tool provider or the internal listener.
 */
package com.belrazo.meetsdk.fileshare;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionEvents;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.Log;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.share.OnSharingViewEventListener;
import com.belrazo.meetsdk.share.SharingPageFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays three roles at once: it receives file and page events from the session interactor, it
 * serves the provider API to the host, and it receives UI events from the sharing fragment. All
 * three share the fields below.
 */
public class FilePresentingProviderImpl implements LiveSessionInteractor.OnFilePageEventListener, MxFilePresentingProvider, OnSharingViewEventListener{
    private static final String TAG = FilePresentingProviderImpl.class.getSimpleName();
    private Context appContext;
    /**
     * Public listener that gets started and stopped notifications alongside the internal listener.
     */
    private FilePresentingProvider.OnFilePresentingEventListener filePresentingListener;
    private LiveSessionEvents liveSessionEvents;
    private LiveSessionInteractor sessionInteractor;
    private MxAnnotationToolProvider annotationToolProvider;
    private FileImportInteractor fileImportInteractor;
    /**
     * Host-side listener told on each stop path: notifyShareStopped, notifyPresentingStopped and
     * leaveShare all call it.
     */
    private MxFilePresentingProvider.OnLifecycleEventListener lifecycleListener;
    /**
     * Internal listener that gets started and stopped notifications plus page switches and every
     * UI request forwarded from the sharing fragment.
     */
    private MxFilePresentingProvider.OnInternalFilePresentingEventListener internalPresentingListener;
    private MxBinderSdk isdk;
    /**
     * Last file returned by a share call. A null upload result also clears it. onPageCreated reads
     * its first page while waitingForConversion is set.
     */
    private BinderFile currentFile;
    /**
     * True from the first page-switch event (or joinShare) until a stop or cleanup. The
     * page-switch handler checks it so the started notifications fire once per share, not on every
     * switch.
     */
    private boolean sharingStarted;
    /**
     * Fragment currently showing the shared page. It is set by onSharingFragmentCreated and
     * cleared by releaseSharingFragment; laser and annotation calls are skipped while it is null.
     */
    private SharingPageFragment sharingFragment;
    /**
     * Time in milliseconds of the last laser pointer message. notifyLaserPointerMoved compares
     * against it to throttle moves, and a clear also refreshes it.
     */
    private long lastLaserPointerTime;
    /**
     * Set when a new file has no first page yet, meaning the share call already completed but no
     * page was switched to. onPageCreated consumes it.
     */
    private boolean waitingForConversion;
    /**
     * True only while a copyFiles request from shareBinderFiles is in flight. A page created
     * during that window is shared by onPageCreated.
     */
    private boolean binderFilesSharing = false;
    /**
     * Set by shareDesktopFiles and consumed by the next onPageCreated that matches neither the
     * conversion case nor the binder-copy case.
     */
    private boolean desktopSharePending = false;
    /**
     * When non-empty, getSharingPage returns its last element instead of asking the session.
     */
    private List<EntityBase> pendingSharingPages = new ArrayList<>();

    /**
     * Registers for file and page events right away when an interactor is given. Session sharing
     * events, however, are only subscribed later in init.
     */
    public FilePresentingProviderImpl(Context context, MxBinderSdk sdk, LiveSessionInteractor sessionInteractor) {
        Log.w(TAG, "FilePresentingProviderImpl");
        this.isdk = sdk;
        appContext = context;
        this.sessionInteractor = sessionInteractor;
        if(this.sessionInteractor != null) {
            this.sessionInteractor.addOnFilePageEventListener(this);
        }
        // Starting the throttle clock here means a laser move within 200 ms of construction is
        // dropped.
        lastLaserPointerTime = System.currentTimeMillis();
    }

    @Override
    public void init() {
        Log.w(TAG, "init");
        if(liveSessionEvents == null) {
            liveSessionEvents = new LiveSessionEvents(isdk, sessionInteractor.getBinderId());
            liveSessionEvents.setOnDocumentShareEventCallback(new LiveSessionEvents.OnDocumentShareEventListener() {
                @Override
                public void onPageSharingSwitched() {
                    Log.d(TAG,"FilePresentingProviderImpl ");
                    if (!sharingStarted) {
                        if (filePresentingListener != null) {
                            filePresentingListener.onFileShareStarted(FilePresentingProviderImpl.this);
                        }
                        if (internalPresentingListener != null) {
                            internalPresentingListener.onFileShareStarted(FilePresentingProviderImpl.this);
                        }
                        // Set after the listeners run, so a listener that queries isSharingStarted
                        // during onFileShareStarted still sees false.
                        sharingStarted = true;
                    }
                    if(internalPresentingListener != null) {
                        internalPresentingListener.onSharingPageSwitched();
                    }
                }

                @Override
                public void onPageSharingStopped() {
                    // A stop reported by the session resets sharingStarted and informs all three
                    // listeners.
                    notifyShareStopped();
                }

                @Override
                public void onLaserPointerCleared(String pageId) {
                    // Laser events are ignored with no fragment attached. A page id the session
                    // does not know is logged and dropped instead of being passed on.
                    if(sharingFragment != null) {
                        BinderPage page = sessionInteractor.getPageById(pageId);
                        if(page == null) {
                            Log.e(TAG, "onLaserPointerCleared no this page pageId=" + pageId);
                            return;
                        }
                        sharingFragment.clearLaserPointer(page);
                    }
                }

                @Override
                public void onLaserPointerMoved(String pageId, long px, long py) {
                    if(sharingFragment != null) {
                        BinderPage page = sessionInteractor.getPageById(pageId);
                        if(page == null) {
                            Log.e(TAG, "onLaserPointerMoved no this page pageId=" + pageId);
                            return;
                        }
                        sharingFragment.moveLaserPointerTo(page, px, py);
                    }
                }
            });
            // Subscription follows the callback registration, so the handlers above are in place
            // once events start arriving.
            liveSessionEvents.subscribeEvents();
        }
    }

    /**
     * Ends a share locally: it clears sharingStarted so the next page switch fires the started
     * notifications again, then notifies the UI listeners before the host lifecycle listener. Used
     * for remote stops and when the last page is deleted.
     */
    private void notifyShareStopped() {
        sharingStarted = false;
        // notify the UI this file page presenting is stopped.
        if (filePresentingListener != null) {
            filePresentingListener.onFileShareStopped(FilePresentingProviderImpl.this);
        }
        if(internalPresentingListener != null) {
            internalPresentingListener.onFileShareStopped(FilePresentingProviderImpl.this);
        }
        // notify the host this file page presenting is stopped.
        if (lifecycleListener != null) {
            lifecycleListener.onFilePresentingStopped();
        }
    }

    @Override
    public void cleanup() {
        Log.w(TAG, "cleanup");
        sharingStarted = false;
        if(liveSessionEvents != null) {
            liveSessionEvents.cleanup();
            liveSessionEvents = null;
        }
        if(sessionInteractor != null) {
            sessionInteractor.removeOnFilePageEventListener(this);
        }
        if(annotationToolProvider != null) {
            annotationToolProvider.cleanup();
            annotationToolProvider = null;
        }

        if(fileImportInteractor != null) {
            fileImportInteractor = null;
        }

        sessionInteractor = null;

        releaseSharingFragment();
    }

    @Override
    public void setOnIFilePresentingEventListener(MxFilePresentingProvider.OnInternalFilePresentingEventListener listener) {
        this.internalPresentingListener = listener;
    }

    @Override
    public void shareExistedFile(final ApiCallback<Void> callback) {
        if(sessionInteractor != null) {
            int size = sessionInteractor.getAllPages().size();
            if(size > 0) {
                final BinderPage lastPage = (BinderPage) sessionInteractor.getAllPages().get(size - 1);
                startShareWithPage(lastPage, callback);
            } else {
                if(callback != null) {
                    callback.onFailed(SessionErrorImp.getError(514));
                }
            }
        } else {
            if(callback != null) {
                callback.onFailed(SessionErrorImp.getError(513));
            }
        }
    }

    @Override
    public void shareDesktopFiles() {
        desktopSharePending = true;
    }

    @Override
    public void shareWhiteBoard(long width, long height, final ApiCallback<Void> callback) {
        Log.w(TAG, "shareWhiteBoard size=(" + width + ":" + height + " callback=" + callback);
        shareWhiteBoard(width, height, null, callback);
    }

    @Override
    public void shareWhiteBoard(final long width, final long height, final String fileName, final ApiCallback<Void> callback) {
        Log.w(TAG, "shareWhiteBoardWithFileName size=("+width+":"+height+" callback=" + callback + " fileName=" +fileName);
        if(callback == null) {
            Log.e(TAG, "shareWiteBoard, callback is null!");
            notifyPresentingStopped();
            return;
        } else {
            ensurePresenter(new Interactor.Callback<Boolean>() {
                @Override
                public void onCompleted(Boolean response) {
                    createWhiteboardFile(width, height, fileName, new Interactor.Callback<BinderFile>() {
                        @Override
                        public void onCompleted(BinderFile file) {
                            // Stored before sharing so onPageCreated can find the file if its
                            // first page only appears later.
                            currentFile = file;
                            if(currentFile.getFirstPage() != null) {
                                startShareWithPage(currentFile.getFirstPage(), callback);
                            } else {
                                waitingForConversion = true;
                                callback.onCompleted(null);
                                Log.w(TAG, "shareWhiteBoard file is converting, waiting for callback!");
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            // A failed file creation also tells the lifecycle listener that
                            // presenting stopped. A failed presenter change (below) only reaches
                            // the callback.
                            notifyPresentingStopped();
                            callback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    callback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
                }
            });
        }
    }

    @Override
    public void shareFile(final String filePath, final ApiCallback<Void> callback) {
        Log.w(TAG, "shareFile filePath=" + filePath + " callback=" + callback);
        if(callback == null) {
            Log.e(TAG, "shareFile  callback is null!");
            return;
        }
        if(TextUtils.isEmpty(filePath)) {
            callback.onFailed(SessionErrorImp.getError(1,"Invalid FilePath!"));
            return;
        }
        uploadFile(filePath, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile file) {
                currentFile = file;
                // currentFile is assigned before this check, so a null result also clears the
                // previous file.
                if(file == null) {
                    callback.onFailed(SessionErrorImp.getError(516, "Failed to upload file"));
                    return;
                }
                if(file.getFirstPage() != null) {
                    startShareWithPage(file.getFirstPage(), callback);
                } else {
                    waitingForConversion = true;
                    callback.onCompleted(null);
                    Log.w(TAG, "shareFile file is Converting");
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
            }
        });
    }

    @Override
    public void shareBinderFiles(String binderId, List<BinderFile> files, final ApiCallback<Void> callback) {
        if(callback == null) {
            Log.e(TAG, "shareFile  callback is null!");
            return;
        }
        if(files == null || files.size() == 0) {
            callback.onFailed(SessionErrorImp.getError(1,"Invalid BinderFile!"));
            return;
        }
        // Raised before the copy request, so pages created before the copy completes are treated
        // as the copied content.
        binderFilesSharing = true;
        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        BinderObject object = new BinderObject();
        object.setObjectId(binderId);
        fileFolderInteractor.init(object, null);
        fileFolderInteractor.copyFiles(files, sessionInteractor.getUserBinder(), null, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                // Cleared on both outcomes, so a page created after the copy finishes is no longer
                // picked up by the binder-copy branch.
                binderFilesSharing = false;
                callback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
                binderFilesSharing = false;
            }
        });
    }

    @Override
    public void shareWebNote(final String filePath, final String fileName, final ApiCallback<Void> callback) {
        if(callback == null) {
            Log.e(TAG, "shareFile  callback is null!");
            return;
        }
        if(TextUtils.isEmpty(filePath)) {
            // An empty path reports failure and returns before createWebFile runs.
            callback.onFailed(SessionErrorImp.getError(1,"Invalid  file path!"));
            return;
        }
        // The import interactor is created lazily, shared by all import-based share methods and
        // uploadFile, and bound to the binder id of the session at the time of first use. cleanup
        // drops it so the next use rebuilds it.
        if(fileImportInteractor == null) {
            fileImportInteractor = new FileImportInteractorImpl();
            BinderObject binder = new BinderObject();
            binder.setObjectId(sessionInteractor.getBinderId());
            fileImportInteractor.init(binder);
        }
        // Passes zero width and height, unlike the video and location imports, which take sizes
        // from the caller.
        fileImportInteractor.createWebFile(null, filePath, fileName, 0, 0, null, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile file) {
                currentFile = file;
                if(file == null) {
                    callback.onFailed(SessionErrorImp.getError(516, "Failed to upload file"));
                    return;
                }
                if(file.getFirstPage() != null) {
                    startShareWithPage(file.getFirstPage(), callback);
                } else {
                    waitingForConversion = true;
                    callback.onCompleted(null);
                    Log.w(TAG, "shareFile file is Converting");
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
            }
        });
    }

    @Override
    public void shareUrlFile(final String filePath, final String fileName, final ApiCallback<Void> callback) {
        if(callback == null) {
            Log.e(TAG, "shareFile  callback is null!");
            return;
        }
        if(TextUtils.isEmpty(filePath)) {
            // As in shareWebNote, an empty path fails at once and the request is not sent.
            callback.onFailed(SessionErrorImp.getError(1,"Invalid  file path!"));
            return;
        }
        if(fileImportInteractor == null) {
            fileImportInteractor = new FileImportInteractorImpl();
            BinderObject binder = new BinderObject();
            binder.setObjectId(sessionInteractor.getBinderId());
            fileImportInteractor.init(binder);
        }
        fileImportInteractor.createUrlFile(null, filePath, fileName, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile file) {
                currentFile = file;
                if(file == null) {
                    callback.onFailed(SessionErrorImp.getError(516, "Failed to upload file"));
                    return;
                }
                if(file.getFirstPage() != null) {
                    startShareWithPage(file.getFirstPage(), callback);
                } else {
                    waitingForConversion = true;
                    callback.onCompleted(null);
                    Log.w(TAG, "shareFile file is Converting");
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
            }
        });
    }

    @Override
    public void shareVideoFile(final String filePath, final String fileName, long width, long height,
                               final String backgroupPath, final String thumbnailPath, long length, final ApiCallback<Void> callback) {
        if(callback == null) {
            Log.e(TAG, "shareFile  callback is null!");
            return;
        }
        if(TextUtils.isEmpty(filePath)) {
            // An empty path fails here and the video import is not started.
            callback.onFailed(SessionErrorImp.getError(1,"Invalid  file path!"));
            return;
        }
        if(fileImportInteractor == null) {
            fileImportInteractor = new FileImportInteractorImpl();
            BinderObject binder = new BinderObject();
            binder.setObjectId(sessionInteractor.getBinderId());
            fileImportInteractor.init(binder);
        }
        fileImportInteractor.createVideoFile(null, filePath, fileName, width, height, backgroupPath, thumbnailPath, length, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile file) {
                currentFile = file;
                if(file == null) {
                    callback.onFailed(SessionErrorImp.getError(516, "Failed to upload file"));
                    return;
                }
                if(file.getFirstPage() != null) {
                    startShareWithPage(file.getFirstPage(), callback);
                } else {
                    waitingForConversion = true;
                    callback.onCompleted(null);
                    Log.w(TAG, "shareFile file is Converting");
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
            }
        });
    }

    @Override
    public void shareGeoLocation(String path, String fileName, long width, long height ,
                                 String thumbnailPath, Map<String , String> tags, final ApiCallback<Void> callback ) {
        if(callback == null) {
            Log.e(TAG, "shareFile  callback is null!");
            return;
        }
        if(TextUtils.isEmpty(path)) {
            // An empty path fails here as well, and the location import does not run.
            callback.onFailed(SessionErrorImp.getError(1,"Invalid file path!"));
            return;
        }
        if(fileImportInteractor == null) {
            fileImportInteractor = new FileImportInteractorImpl();
            BinderObject binder = new BinderObject();
            binder.setObjectId(sessionInteractor.getBinderId());
            fileImportInteractor.init(binder);
        }
        fileImportInteractor.createLocationFile(null, path, fileName, width, height, thumbnailPath, tags, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile file) {
                currentFile = file;
                if(file == null) {
                    callback.onFailed(SessionErrorImp.getError(516, "Failed to upload file"));
                    return;
                }
                if(file.getFirstPage() != null) {
                    startShareWithPage(file.getFirstPage(), callback);
                } else {
                    waitingForConversion = true;
                    callback.onCompleted(null);
                    Log.w(TAG, "shareFile file is Converting");
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
            }
        });
    }

    @Override
    public void joinShare(final ApiCallback<Void> callback) {
        if(callback == null) {
            Log.e(TAG, "joinShare callback is null!");
            notifyPresentingStopped();
            return;
        } else {
            // Joining fires the started events, marks sharing as started and completes the
            // callback.
            BinderPage page = getSharingPage();
            // No shared page fails with code 514 and also tells the lifecycle listener that
            // presenting stopped.
            if(page == null) {
                callback.onFailed(SessionErrorImp.getError(514, "There isn't any page shared!"));
                notifyPresentingStopped();
                return;
            } else {
                if (filePresentingListener != null) {
                    filePresentingListener.onFileShareStarted(FilePresentingProviderImpl.this);
                }
                if (internalPresentingListener != null) {
                    internalPresentingListener.onFileShareStarted(FilePresentingProviderImpl.this);
                }
                sharingStarted = true;
                callback.onCompleted(null);
            }
        }
    }

    @Override
    public void endShare(final ApiCallback<Void> callback) {
        if(callback == null) {
            Log.e(TAG, "endShare callback is null!");
            return;
        }
        if(sessionInteractor == null) {
            callback.onFailed(SessionErrorImp.getError(2, "Session isn't initialized!"));
            notifyPresentingStopped();
            return;
        } else {
            sessionInteractor.stopPageSharing(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    callback.onCompleted(null);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    callback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
                }
            });
        }
    }

    @Override
    public void leaveShare(ApiCallback<Void> callback) {
        releaseSharingFragment();
        // notify the UI this file page presenting is stopped.
        if (filePresentingListener != null) {
            filePresentingListener.onFileShareStopped(FilePresentingProviderImpl.this);
        }
        if(internalPresentingListener != null) {
            internalPresentingListener.onFileShareStopped(FilePresentingProviderImpl.this);
        }
        // notify the host this file page presenting is stopped.
        if (lifecycleListener != null) {
            lifecycleListener.onFilePresentingStopped();
        }
        if(callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public ViewGroup getPresentingView() {
        return null;
    }

    @Override
    public void onSharingFragmentCreated(SharingPageFragment fragment) {
        Log.w(TAG, "onSharingFragmentCreated fragment=" + fragment);
        sharingFragment = fragment;
        sharingFragment.setOnSharingUIEventListener(this);
    }

    @Override
    public void onSharingFragmentDestroyed(SharingPageFragment fragment) {
        // Only the fragment currently held is released, so a late destroy callback from an older
        // fragment leaves the current one attached.
        if(fragment == sharingFragment && fragment != null) {
            releaseSharingFragment();
            sharingFragment = null;
        }
    }

    @Override
    public Fragment createSharingFragment() {
        SharingPageFragment fragment = new SharingPageFragment();
        fragment.setIsFileShare(true);
        BinderPage page = getSharingPage();
        if (page != null) {
            fragment.setObjectId(page.getObjectId());
            fragment.setSharingPageId(page.getId());
        } else {
            Log.e(TAG, "createSharingFragment sharingPage is null!");
        }
        releaseSharingFragment();
        fragment.setOnSharingUIEventListener(FilePresentingProviderImpl.this);
        return fragment;
    }

    @Override
    public void setOnFilePresentingEventListener(FilePresentingProvider.OnFilePresentingEventListener listener) {
        this.filePresentingListener = listener;
    }

    /** The page shown in the sharing fragment, or null while no fragment is attached. */
    private PageFragment primaryPage() {
        return sharingFragment != null ? sharingFragment.getPrimaryFragment() : null;
    }

    @Override
    public AnnotationToolProvider getAnnotationToolProvider() {
        if(annotationToolProvider == null) {
            annotationToolProvider = new AnnotationToolProviderImpl();
            annotationToolProvider.init(new MxAnnotationToolProvider.OnMxToolEventListener() {
                @Override
                public void onToolChanged(MxAnnotationToolProvider provider, MxAnnotationToolProvider.MxAnnotationType newTool) {
                    if(sharingFragment != null) {
                        PageFragment f = sharingFragment.getPrimaryFragment();
                        // No tool chosen yet: a color or stroke set now is kept by the provider
                        // and pushed to the page once a tool is chosen.
                        if(f != null && newTool != null) {

                            // Choosing None ends editing on the page. Any other tool starts
                            // editing and then applies the provider's current tool, color and
                            // stroke width, so values set earlier take effect at this point.
                            if(newTool == MxAnnotationToolProvider.MxAnnotationType.None) {
                                f.doneEdit();
                            } else {
                                f.startEdit();
                                // The tool is read back from the provider and mapped through
                                // toShapeDrawStyle; for example, RoundRect becomes Rect.
                                f.setAnnotationTool(toShapeDrawStyle(provider.getTool()));
                                f.setColor(provider.getColor());
                                f.setStrokeWidth(provider.getStrokeSize());
                            }
                        }
                    }
                }

                @Override
                public void onToolUndoRedoChanged(MxAnnotationToolProvider provider) {
                    if(sharingFragment != null) {
                        sharingFragment.getPrimaryFragment();
                    }
                }

                @Override
                public void onTooImageAdded(String path) {
                    // This and the handlers below do nothing if no fragment is attached.
                    PageFragment f = primaryPage();
                    if(f != null) {
                        f.addImage(path);
                    }
                }

                @Override
                public void onSaveSignature() {
                    PageFragment f = primaryPage();
                    if(f != null) {
                        f.onSignatureSaved();
                    }
                }

                @Override
                public void onSaveAudioBubble(BubbleTagData data) {
                    PageFragment f = primaryPage();
                    if(f != null) {
                        f.onAudioBubbleSaved(data);
                    }
                }

                @Override
                public void getLocationOnScreen(int[] location) {
                    PageFragment f = primaryPage();
                    if(f != null) {
                        f.getLocationOnScreen(location);
                    }
                }

                @Override
                public void onBringSelectedElementToFront() {
                    PageFragment f = primaryPage();
                    if(f != null) {
                        f.bringSelectedElementToFront();
                    }
                }

                @Override
                public void onEditSelectedElement() {
                    PageFragment f = primaryPage();
                    if(f != null) {
                        f.editSelectedElement();
                    }

                }

                @Override
                public void onDeleteSelectedElement() {
                    PageFragment f = primaryPage();
                    if(f != null) {
                        f.deleteSelectedElement();
                    }

                }

                @Override
                public void onDoneSelectedElement() {
                    PageFragment f = primaryPage();
                    if(f != null) {
                        f.doneSelectedElement();
                    }
                }
            });
        }
        return annotationToolProvider;
    }

    @Override
    public void startShareWithPage(final BinderPage page, final ApiCallback<Void> callback) {
        if(callback == null) {
            Log.e(TAG, "startShareWithPage callback is null!");
            notifyPresentingStopped();
            return;
        }
        if(sessionInteractor == null || page == null) {
            callback.onFailed(SessionErrorImp.getError(513, "Invalid LiveSessionInteractor Object"));
            notifyPresentingStopped();
            return;
        }

        sessionInteractor.switchToPage(page.getId(), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                callback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A failed switch is logged, reported through the callback and followed by a
                // lifecycle stop.
                Log.e(TAG, "switchToPage onError: errorCode=" + errorCode + " message=" + errorMessage);
                callback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
                notifyPresentingStopped();
            }
        });

    }

    @Override
    public void setLifecycleListener(MxFilePresentingProvider.OnLifecycleEventListener listener) {
        this.lifecycleListener = listener;
    }

    @Override
    public void deleteCurrentPage(final ApiCallback<Boolean> callback) {
        if(callback == null) {
            Log.w(TAG, "deleteCurrentPage callback isn't set!");
            return;
        }
        if(sessionInteractor == null) {
            callback.onFailed(SessionErrorImp.getError(0, ""));
            return;
        }
        sessionInteractor.deletePage(sessionInteractor.getSharingPage(), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                callback.onCompleted(true);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
            }
        });
    }

    @Override
    public boolean isSharingStarted() {
        return sharingStarted;
    }

    @Override
    public void notifyLaserPointerCleared(String pageId) {
        lastLaserPointerTime = System.currentTimeMillis();
        if(sessionInteractor != null){
            final JsonRequest request = new JsonRequest("CLEAR_LASER_POINTER");
            request.setRequestId(UUID.randomUUID().toString());
            request.setObjectId(sessionInteractor.getBinderId());
            request.addDataItem("page_id", pageId);
            isdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse jsonResponse, String requestId) {
                    if(!jsonResponse.isRequestSuccess()) {
                        Log.w(TAG, "notifyLaserPointerMoved onResponse not success, request=" + request.toString());
                    }
                }
            });
        }
    }

    @Override
    public void notifyLaserPointerMoved(String pageId, long px, long py) {
        if(sessionInteractor != null){
            // send at most one move every 200 ms
            if(System.currentTimeMillis() - lastLaserPointerTime < 200) {
                return;
            } else {
                lastLaserPointerTime = System.currentTimeMillis();
            }
            JsonRequest request = new JsonRequest("MOVE_LASER_POINTER");
            request.setRequestId(UUID.randomUUID().toString());
            request.setObjectId(sessionInteractor.getBinderId());
            request.addDataItem("page_id", pageId);
            request.addDataItem("px", px);
            request.addDataItem("py", py);
            isdk.sendRequest(request, null);
        }
    }

    @Override
    public BinderPage getSharingPage() {
        return pendingSharingPages.size() > 0 ?
                (BinderPage) pendingSharingPages.get(pendingSharingPages.size() - 1):
                sessionInteractor.getSharingPage();
    }


    @Override
    public void onFileCreated(BinderFile file) {
        Log.d(TAG, "onFileCreated file=" + file + " firstPage=" + file.getFirstPage());
    }

    @Override
    public void onFileDeleted(BinderFile file) {
        Log.d(TAG, "onFileDeleted file=" + file + " firstPage=" + file.getFirstPage());
    }

    @Override
    public void onPageCreated(BinderPage page) {
        Log.d(TAG, "onPageCreated page=" + page);
        // The conversion case shares currentFile's first page rather than the created page. If
        // that first page is still null, the flag stays set and the page falls through to the
        // other cases.
        if(currentFile != null && waitingForConversion && currentFile.getFirstPage() != null) {
            waitingForConversion = false;
            startShareWithPage(currentFile.getFirstPage(), new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void response) {

                }

                @Override
                public void onFailed(SessionError error) {

                }
            });
        } else {
            // The binder-copy case shares the created page itself and clears the flag, so only the
            // first page created during a copy is shared.
            if(binderFilesSharing) {
                binderFilesSharing = false;
                startShareWithPage(page, new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void response) {

                    }

                    @Override
                    public void onFailed(SessionError error) {

                    }
                });
            } else {
                // The desktop case likewise shares only the first page that reaches this branch
                // after shareDesktopFiles.
                if(desktopSharePending) {
                    Log.e(TAG, "onPageCreated 3 page=" +page.getName());
                    desktopSharePending = false;
                    startShareWithPage(page, new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void response) {

                        }

                        @Override
                        public void onFailed(SessionError error) {

                        }
                    });
                }
            }
        }
    }

    @Override
    public void onPageDeleted(BinderPage page) {
        Log.d(TAG, "onPageDeleted page=" + page);
        if(sessionInteractor.getAllPages().size() == 0) {
            notifyShareStopped();
        }
    }

    private void uploadFile(String filePathWithName, Interactor.Callback<BinderFile> callback) {
        // Fails with 515 before any interactor is created when nothing exists at the path.
        // Otherwise it uploads the file under its own name, taken from the last path segment, into
        // the session binder.
        File file = new File(filePathWithName);
        if(!file.exists()) {
            callback.onError(515, "File not exist. File=" + filePathWithName);
            return;
        }
        if(fileImportInteractor == null) {
            fileImportInteractor = new FileImportInteractorImpl();
            BinderObject binder = new BinderObject();
            binder.setObjectId(sessionInteractor.getBinderId());
            fileImportInteractor.init(binder);
        }
        fileImportInteractor.uploadResourceFile(null, file.getPath(), file.getName(), callback);
    }

    @NonNull
    private ShapeDrawStyle toShapeDrawStyle(MxAnnotationToolProvider.MxAnnotationType tool) {
        ShapeDrawStyle style;
        switch(tool) {
            case Handwriting:
                style = ShapeDrawStyle.Points;
                break;
            case Highlight:
                style = ShapeDrawStyle.Highlight;
                break;
            case Line:
                style = ShapeDrawStyle.Line;
                break;
            case Arrow:
                style = ShapeDrawStyle.ArrowLine;
                break;
            case RoundRect:
                style = ShapeDrawStyle.Rect;
                break;
            case Eraser:
                style = ShapeDrawStyle.Eraser;
                break;
            case LaserPointer:
                style = ShapeDrawStyle.LaserPointer;
                break;
            case Ellipse:
                style = ShapeDrawStyle.Ellipse;
                break;
            case Select:
                style = ShapeDrawStyle.Select;
                break;
            case Text:
                style = ShapeDrawStyle.Text;
                break;
            case Image:
                style = ShapeDrawStyle.Image;
                break;
            case Signature:
                style = ShapeDrawStyle.Signature;
                break;
            case AudioBubble:
                style = ShapeDrawStyle.AudioBubble;
                break;
            default:
                style = ShapeDrawStyle.Points;
                break;
        }
        return style;
    }

    /**
     * Sends a CREATE_FILE request for a whiteboard of the given size and name, which may be null.
     * On success the file_id value is parsed as a JSON array. The first element's item_id becomes
     * the file id, and the callback completes at once with a file carrying only that id and the
     * binder id.
     */
    private void createWhiteboardFile(long width, long height, String name, final Interactor.Callback<BinderFile> callback) {
        JsonRequest request = new JsonRequest("CREATE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sessionInteractor.getBinderId());
        request.addDataItem("type","whiteboard");
        request.addDataItem("width", width);
        request.addDataItem("height", height);
        request.addDataItem("name", name);
        isdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if(response.isRequestSuccess()) {
                    BinderFile file = new BinderFile();
                    BinderPage page = new BinderPage();
                    page.setObjectId(sessionInteractor.getBinderId());
                    file.setObjectId(sessionInteractor.getBinderId());
                    String strItemIds = response.getDatas().stringValueWithKey("file_id");
                    try {
                        JSONArray arrItems = new JSONArray(strItemIds);
                        // Because index 0 returns immediately, later elements are reached only if
                        // parsing the first one throws. Example: an array with one object whose
                        // item_id is F1 yields a file with id F1.
                        for(int i=0; i<arrItems.length(); i++) {
                            JSONObject objFile = arrItems.getJSONObject(i);
                            if(i == 0) {
                                String fileId = objFile.getString("item_id");
                                file.setId(fileId);
                                callback.onCompleted(file);
                                return;
                            } else {
                                String pageId = objFile.getString("item_id");
                                page.setId(pageId);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached when the array is empty or the JSON is malformed. The callback gets
                    // the response's error code with a fixed message.
                    callback.onError(response.getErrorCode(), "Invalid Reponse!");
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Tells only the host; unlike notifyShareStopped it leaves sharingStarted and the UI listeners
     * alone. Used when a share request fails before any page is shown.
     */
    private void notifyPresentingStopped() {
        if(lifecycleListener != null) {
            lifecycleListener.onFilePresentingStopped();
        }
    }

    // become the presenter first if this user isn't already
    private void ensurePresenter(final Interactor.Callback<Boolean> callback) {
        // Passes the caller's callback straight to the role change, so the caller's next step runs
        // after the session confirms it. An existing presenter continues at once with true.
        // sessionInteractor must be non-null.
        if(!sessionInteractor.isPresenter()) {
            sessionInteractor.setPresenterToSelf(callback);
        } else {
            callback.onCompleted(true);
        }
    }

    /**
     * Ends any annotation in progress on the fragment and stops it from reporting to this object
     * before dropping the reference. Once the field is null, further calls do nothing.
     */
    private void releaseSharingFragment() {
        if (sharingFragment != null) {
            sharingFragment.doneAnnotation();
            sharingFragment.setOnSharingUIEventListener(null);
            sharingFragment = null;
        }
    }

    @Override
    public void onSetUndoEnabled(boolean enable) {
        if(annotationToolProvider != null) {
            annotationToolProvider.setUndoEnable(enable);
        }
    }

    @Override
    public void onSetRedoEnabled(boolean enable) {
        if(annotationToolProvider != null) {
            annotationToolProvider.setRedoEnable(enable);
        }
    }

    @Override
    public void onPageSelected(BinderPage page) {
        if(sessionInteractor == null) {
            Log.e(TAG, "onPageSelected mSessionInteractor is null!");
            return;
        }
        if(page == null) {
            sessionInteractor.stopPageSharing(null);
        } else {
            if(sessionInteractor.getSharingPage() == null || !page.equals(sessionInteractor.getSharingPage())) {
                sessionInteractor.switchToPage(page.getId(), null);
            }
        }
    }

    @Override
    public void onLaserPointerMoved(String pageId, long x, long y) {
        if(sessionInteractor != null) {
            notifyLaserPointerMoved(pageId, x, y);
        }
    }

    @Override
    public void onLaserPointerCleared(String pageId) {
        notifyLaserPointerCleared(pageId);
    }

    @Override
    public void onPickImage() {
        if(internalPresentingListener != null ) {
            internalPresentingListener.onPickImage(this);
        }
    }

    @Override
    public void onEditSignature() {
        if(internalPresentingListener != null ) {
            internalPresentingListener.onEditSignature(this);
        }
    }

    @Override
    public void onShowSelectContextMenu(RectF r, ShapeDrawStyle shapeType, boolean isObjectSelected) {
        if(internalPresentingListener != null ) {
            internalPresentingListener.onShowSelectContextMenu(this, r, shapeType, isObjectSelected);
        }
    }

    @Override
    public void onHideSelectContextMenu() {
        if(internalPresentingListener != null ) {
            internalPresentingListener.onHideSelectContextMenu(this);
        }
    }

    @Override
    public void onCreateAudioBubble(Object currentShape) {
        if(internalPresentingListener != null ) {
            internalPresentingListener.onCreateAudioBubble(this, currentShape);
        }
    }

    @Override
    public void onEditAudioBubble(Object currentShape) {
        if(internalPresentingListener != null ) {
            internalPresentingListener.onEditAudioBubble(this, currentShape);
        }
    }

    @Override
    public void onShowBubblePlayIndicator(boolean isPlaying, RectF r) {
        if(internalPresentingListener != null ) {
            internalPresentingListener.onShowBubblePlayIndicator(this, isPlaying, r);
        }
    }

    @Override
    public void onShowBubbleText(String text, float x, float y, Integer fontColor, float fontSize, Integer bgColor, float bgWidth, Typeface typeface) {
        if(internalPresentingListener != null ) {
            internalPresentingListener.onShowBubbleText(this, text, x, y, fontColor, fontSize, bgColor, bgWidth, typeface);
        }
    }

    @Override
    public void onShowTextStyleSelectView() {
        if(internalPresentingListener != null ) {
            internalPresentingListener.onShowTextStyleSelectView(this);
        }
    }

    @Override
    public void onHideTextStyleSelectView() {
        if(internalPresentingListener != null ) {
            internalPresentingListener.onHideTextStyleSelectView(this);
        }
    }

    @Override
    public boolean canSwitchPage() {
        return sessionInteractor != null ? sessionInteractor.isPresenter() : false;
    }

}
