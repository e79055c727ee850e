/*
 * Wraps a BinderFeed for the chat timeline and, once in the constructor, sorts it into one of the
 * TYPE_* display codes. While doing so it sets a progress-bar flag for page, video, file and
 * resource-backed feeds. The wrapper also holds UI state that callers set later: a timestamp flag,
 * a free tag, attachment visibility for email feeds, an audio state and an uploading flag. The
 * resource helpers combine hasResource with the resource status to answer isProgressDone. The
 * loading placeholder carries a null feed, so methods that dereference originalFeed without a
 * check must not be called on it.
 */
package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.MimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
* binder feed that will be shown in the screen
* 
*/

public class DecoratedFeed {
	/**
	 * Has the same value as TYPE_UNKNOWN. computeFeedType starts from this value and leaves it in
	 * place when there is no feed.
	 */
	public static final int UNKNOWN = -1;
	
    /**
     * Values meant for setTimeStamp. The field starts at -1, which is neither value, until a
     * caller sets one.
     */
    public static final int SHOW_TIMESTAMP = 0;
    public static final int HIDE_TIMESTAMP = 1;

    public static final int
            TYPE_UNKNOWN                       = -1;
    public static final int
            TYPE_AUDIO                         = 0;
    public static final int
            TYPE_CHAT                          = 1;    // plain chat feed
    public static final int
            TYPE_PAGE_COMMENT                  = 2;    // page chat comment
    public static final int
            TYPE_INFO                          = 3;    // Info Message
    public static final int
            TYPE_FILE = 4;
    public static final int
            TYPE_VIDEO = 5;
    public static final int
            TYPE_ANNOTATION = 6;
    public static final int
            TYPE_BOOKMARK = 7;
    public static final int
            TYPE_PAGE = 8;
    public static final int
            TYPE_MEET = 9;
    public static final int
            TYPE_EMAIL = 10;
    public static final int
            TYPE_TODO = 11;
    public static final int
            TYPE_WEB_DOC = 12;
    // add place-holder Feed when loading Feed contents
    public static final int
            TYPE_DUMMY_FEED_LOADING = 13;
    public static final int
            TYPE_BEGINNING = 14;
    public static final int
            TYPE_PAGE_AUDIO_COMMENT = 15;
    public static final int
            TYPE_UNREAD_MESSAGE_LINE = 16;
    public static final int
            TYPE_PIN = 17;
    public static final int
            TYPE_OPERATION_INFO = 18;


    /**
     * Set by computeFeedType and overwritten only by wrap(feed, feedType) and
     * createDummyLoadingFeed. It does not follow later changes to the wrapped feed.
     */
    private int feedType;
    private BinderFeed originalFeed;
    private int timeStamp = -1;
    private Object tag = null;

    private boolean showingAttachment = false;
    /**
     * Set only by computeFeedType and never reset, so a type forced by wrap(feed, feedType) keeps
     * the flag computed for the original type.
     */
    private boolean progressBar = false;
    private AudioFeedState audioState;
    /**
     * An explicit override that isFileUploading checks before it looks at the first page.
     */
    private boolean fileUploadingFlag;

    public DecoratedFeed(BinderFeed feed) {
        originalFeed = feed;
        computeFeedType();
    }
    
    public BinderFeed getOriginalFeed() {
        return originalFeed;
    }

    public int getFeedType() {
        return feedType;
    }

    public boolean isMyself() {
        return originalFeed != null && originalFeed.isSentFromMyself();
    }

    public int needShowTimeStamp() {
        return timeStamp;
    }
    
    public void setTimeStamp(int flag) {
        timeStamp = flag;
    }
    
    /**
     * Maps the server feed type to a display type. Board creation depends on the
     * enable_chat_beginning flag. A board or page comment becomes an audio variant when its
     * comment has media, and a text variant otherwise. Any unlisted server type becomes TYPE_MEET
     * for meet feeds and TYPE_AUDIO for all others.
     */
    private void computeFeedType() {
        feedType = UNKNOWN;
        if (originalFeed != null) {
            int feedCreateType = originalFeed.getType();
            switch (feedCreateType) {
                case Constants.BinderFeedType.FEED_BOARD_CREATE:
                    if (Flaggr.getInstance().isEnabled(R.bool.enable_chat_beginning)) {
                        feedType = TYPE_BEGINNING;
                    } else {
                        feedType = TYPE_OPERATION_INFO;
                    }
                    break;
                case Constants.BinderFeedType.FEED_BOARD_NAME_CHANGE:
                case Constants.BinderFeedType.FEED_PAGES_DELETE:
                case Constants.BinderFeedType.FEED_PAGES_RENAME:
                case Constants.BinderFeedType.FEED_PAGES_RECYCLE:
                case Constants.BinderFeedType.FEED_PAGES_MOVE:
                case Constants.BinderFeedType.FEED_FOLDER_CREATE:
                case Constants.BinderFeedType.FEED_FOLDER_RENAME:
                case Constants.BinderFeedType.FEED_FOLDER_RECYCLE:
                case Constants.BinderFeedType.FEED_FOLDER_DELETE:
                    feedType = TYPE_OPERATION_INFO;
                    break;
                case Constants.BinderFeedType.FEED_BOARD_COMMENT:
                    if (hasBinderCommentMedia())
                        feedType = TYPE_AUDIO;
                    else
                        feedType = TYPE_CHAT;
                    break;
                case Constants.BinderFeedType.FEED_PAGES_COMMENT:
                    if (hasPageCommentMedia())
                        feedType = TYPE_PAGE_AUDIO_COMMENT;
                    else
                        feedType = TYPE_PAGE_COMMENT;
                    break;
                // Page feeds go through an ordered chain in which the first match wins: a failed
                // conversion becomes TYPE_INFO, a playable first page TYPE_VIDEO, a non-image
                // resource TYPE_FILE, a URL page TYPE_BOOKMARK, a web page TYPE_WEB_DOC, and
                // anything left TYPE_PAGE. Because the file test runs before the bookmark test, a
                // URL page whose feed carries a non-image resource is shown as a file.
                case Constants.BinderFeedType.FEED_PAGES_CREATE:
                case Constants.BinderFeedType.FEED_PAGES_CREATE_WITH_ANNOTATION:
                case Constants.BinderFeedType.FEED_PAGES_UPDATE:
                    // Only creation feeds can carry the convert-failed subtype; update feeds go
                    // straight to the page checks.
                    if (feedCreateType == Constants.BinderFeedType.FEED_PAGES_CREATE || feedCreateType == Constants.BinderFeedType.FEED_PAGES_CREATE_WITH_ANNOTATION) {
                        int type = BinderFeedUtil.getFeedPageCreateSubType(originalFeed);
                        if (type == Constants.BinderFeedPageCreateType.FEED_PAGES_CREATE_FILE_CONVERT_FAILED) {
                            feedType = TYPE_INFO;
                            break;
                        }
                    }

                    BinderPage page = originalFeed.getFirstPage();
                    if (page != null && page.isPlayable()) {
                        feedType = TYPE_VIDEO;
                        progressBar = true;
                        break;
                    }

                    if(isFileFeed()){
                        feedType = TYPE_FILE;
                        progressBar = true;
                        break;
                    }

                    // getFirstPageType reads the page only for FEED_PAGES_CREATE and
                    // FEED_PAGES_UPDATE. A FEED_PAGES_CREATE_WITH_ANNOTATION feed therefore never
                    // becomes a bookmark or web document and ends as TYPE_PAGE.
                    if(isFirstPageBookmark(originalFeed)){
                        feedType = TYPE_BOOKMARK;
                        break;
                    }

                    if(isFirstPageWebDoc(originalFeed)){
                        feedType = TYPE_WEB_DOC;
                        break;
                    }
                    feedType = TYPE_PAGE;

                    // A plain page gets a progress bar when its first page is an image or a PDF,
                    // or when the feed has any resource; otherwise it gets none.
                    if (page != null && (page.getType() == Constants.BinderPageType.PAGE_TYPE_IMAGE
                            || page.getType() == Constants.BinderPageType.PAGE_TYPE_PDF)) {
                        progressBar = true;
                        break;
                    }

                    if (originalFeed.getResource() != null) {
                        progressBar = true;
                        break;
                    }
                    break;
                case Constants.BinderFeedType.FEED_PAGES_ANNOTATION:
                    feedType = TYPE_ANNOTATION;
                    break;
                case Constants.BinderFeedType.FEED_RELATIONSHIP_JOIN:
                case Constants.BinderFeedType.FEED_RELATIONSHIP_LEAVE:
                case Constants.BinderFeedType.FEED_RELATIONSHIP_INVITE:
                case Constants.BinderFeedType.FEED_RELATIONSHIP_DECLINE:
                case Constants.BinderFeedType.FEED_RELATIONSHIP_CANCEL:
                case Constants.BinderFeedType.FEED_RELATIONSHIP_REMOVE:
                case Constants.BinderFeedType.FEED_RELATIONSHIP_CHANGE_ROLE:
                    feedType = TYPE_INFO;
                    break;
                case Constants.BinderFeedType.FEED_EMAIL_RECEIVE:
                    feedType = TYPE_EMAIL;
                    break;
                case Constants.BinderFeedType.FEED_TODO_CREATE:
                case Constants.BinderFeedType.FEED_TODO_CREATE_WITH_RESOURCE:
                case Constants.BinderFeedType.FEED_TODO_UPDATE:
                case Constants.BinderFeedType.FEED_TODO_DELETE:
                case Constants.BinderFeedType.FEED_TODO_ASSIGN:
                case Constants.BinderFeedType.FEED_TODO_COMMENT:
                case Constants.BinderFeedType.FEED_TODO_ATTACHMENT:
                case Constants.BinderFeedType.FEED_TODO_DUE_DATE:
                case Constants.BinderFeedType.FEED_TODO_COMPLETE:
                case Constants.BinderFeedType.FEED_TODO_REOPEN:
                case Constants.BinderFeedType.FEED_TODO_DUE_DATE_ARRIVE:
                    feedType = TYPE_TODO;
                    break;
                case Constants.BinderFeedType.FEED_PIN:
                    feedType = TYPE_PIN;
                    break;
                default:
                    if (originalFeed.isMeetFeed()) {
                        feedType = TYPE_MEET;
                    } else {
                        feedType = TYPE_AUDIO;
                    }
            }
        }
    }

    /**
     * whether show progress bar in the left top corner for the decorated feed.
     */
    public boolean hasProgressBar() {
        return progressBar;
    }

    private boolean isFirstPageBookmark(BinderFeed feed) {
        return getFirstPageType(feed) == Constants.BinderPageType.PAGE_TYPE_URL;
    }

    private boolean isFirstPageWebDoc(BinderFeed feed) {
        return getFirstPageType(feed) == Constants.BinderPageType.PAGE_TYPE_WEB;
    }

    /**
     * Returns PAGE_TYPE_NOT_SUPPORTED for a null feed, for a feed that is neither a page creation
     * nor a page update, and for a feed without a first page. Otherwise it returns the first
     * page's own type.
     */
    private int getFirstPageType(BinderFeed feed) {
        int pageType = Constants.BinderPageType.PAGE_TYPE_NOT_SUPPORTED;
        if( feed == null || (Constants.BinderFeedType.FEED_PAGES_CREATE != feed.getType()
                && Constants.BinderFeedType.FEED_PAGES_UPDATE != feed.getType())){
            return pageType;
        }
        BinderPage binderPage = feed.getFirstPage();
        if(binderPage == null){
            return pageType;
        }
        pageType = binderPage.getType();
        return pageType;
    }


    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Only email feeds can report a visible attachment; for every other type this reads false,
     * whatever was set.
     */
    public boolean isShowingAttachment() {
        if (feedType == TYPE_EMAIL) {
            return showingAttachment;
        }
        return false;
    }

    /**
     * Non-email feeds always store false, which matches what isShowingAttachment reports for them.
     */
    public void setShowingAttachment(boolean showing) {
        if (feedType == TYPE_EMAIL) {
            this.showingAttachment = showing;
        } else {
            this.showingAttachment = false;
        }
    }

    public boolean isReadOnly() {
        return false;
    }

    public boolean isFlattenedFeed() {
        if (originalFeed != null) {
            BinderResource resource = originalFeed.getResource();
            if (resource != null) {
                String extName = null;
                String filename = resource.getName();
                if (filename != null && filename.length() > 0) {
                    // The extension is the text after the last dot, and only when that dot is not
                    // the final character. "report.pdf" gives "pdf", while "report." and "README"
                    // give none.
                    int dot = filename.lastIndexOf(".");
                    if ((dot > -1) && (dot < (filename.length() - 1))) {
                        extName = filename.substring(dot + 1);
                    }
                }
                if (MimeUtil.isImageFile(extName)) {
                    return false;
                } else if (MimeUtil.isSupportFiletypeInBelrazoPageResource(extName)) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Requires a non-null originalFeed; computeFeedType calls it only inside its own null check. A
     * resource with no name, or whose lowercased extension MimeUtil does not class as an image,
     * counts as a file. A feed with no resource is not a file.
     */
    public boolean isFileFeed() {
        BinderResource resource = originalFeed.getResource();
        String extName;
        if( resource != null){
            String filename = resource.getName();
            if(!TextUtils.isEmpty(filename)){
                extName = MimeUtil.getExtension(filename).toLowerCase();
            } else {
                extName = null;
            }

            if(extName == null ){
                return true;
            } else if(MimeUtil.isImageFile(extName)){
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the feed exists and its board comment reports media; this is what makes a
     * board comment TYPE_AUDIO.
     */
    private boolean hasBinderCommentMedia() {
        boolean hasMedia = false;
        if (originalFeed != null) {
            BinderComment cmt = originalFeed.getBinderComment();
            if (null != cmt && cmt.hasMedia()) {
                hasMedia = true;
            }
        }
        return hasMedia;
    }

    /**
     * Same test on the page comment; media makes the feed TYPE_PAGE_AUDIO_COMMENT.
     */
    private boolean hasPageCommentMedia() {
        boolean hasMedia = false;
        if (originalFeed != null) {
            BinderComment cmt = originalFeed.getPageComment();
            if (null != cmt && cmt.hasMedia()) {
                hasMedia = true;
            }
        }
        return hasMedia;
    }

    public boolean isBelrazoNote() {
        // Only page and video feeds are checked, so a note page shown under any other display
        // type, such as a file, gives false.
        if (feedType == TYPE_PAGE || feedType == TYPE_VIDEO) {
            BinderPage page = originalFeed.getFirstPage();
            if (page != null && page.getType() == Constants.BinderPageType.PAGE_TYPE_NOTE) {
                return true;
            }
        }
        return false;
    }

    public boolean isChatFeed() {
        return feedType == TYPE_CHAT;
    }

    public boolean isPageFeed() {
        return feedType == TYPE_PAGE;
    }

    /**
     * return a fake DecoratedFeed used for displaying loading view
     */
    public static DecoratedFeed createDummyLoadingFeed(){
        // A null feed makes computeFeedType leave UNKNOWN, which is then replaced. hasResource,
        // isFileFeed, isProgressDone and isFileUploading dereference the feed and must not be used
        // on this placeholder.
        DecoratedFeed specialFeed = new DecoratedFeed(null);
        specialFeed.feedType = TYPE_DUMMY_FEED_LOADING;
        return specialFeed;
    }

    public boolean isWhiteBoard() {
        // As with bookmarks and web documents, only page creation and page update feeds can be
        // whiteboards.
        int pageType = getFirstPageType(originalFeed);
        return pageType == Constants.BinderPageType.PAGE_TYPE_WHITEBOARD;
    }

    public boolean isUploadingFeed() {
        // A placeholder gives false; otherwise the result follows the feed's isServerFeed flag.
        if (originalFeed == null) {
            return false;
        }

        return originalFeed.isServerFeed();
    }

    public int getOriginalFeedType() {
        // Returns 0 when no feed is wrapped.
        return originalFeed == null? 0: originalFeed.getType();
    }

    public boolean isDeleted() {
        return (originalFeed == null) || (originalFeed.getType() == Constants.BinderFeedType.FEED_TODO_DELETE);
    }

    /**
     * the audio feed state of the decorated feed
     * @return
     */
    public AudioFeedState getAudioState() {
        return audioState;
    }

    /**
     * set the audio feed state
     * @param state
     */
    public void setAudioState(AudioFeedState state) {
        this.audioState = state;
    }

    public static DecoratedFeed wrap(BinderFeed feed) {
        return new DecoratedFeed(feed);
    }

    /**
     * The given type replaces the computed one, but the progress-bar flag from computeFeedType
     * stays.
     */
    public static DecoratedFeed wrap(BinderFeed feed, int feedType) {
        DecoratedFeed decoratedFeed = new DecoratedFeed(feed);
        decoratedFeed.feedType = feedType;
        return decoratedFeed;
    }

    /**
     * Keeps the input order. The list itself must be non-null; a null element gives a wrapper of
     * UNKNOWN type.
     */
    public static List<DecoratedFeed> wrap(List<BinderFeed> originalFeeds) {
        List<DecoratedFeed> dfs = new ArrayList<>();
        for (BinderFeed of : originalFeeds) {
            dfs.add(DecoratedFeed.wrap(of));
        }
        return dfs;
    }

    /**
     * True when the feed has a resource whose id is non-empty; a resource with an empty id counts
     * as none. Requires a non-null originalFeed.
     */
    public boolean hasResource() {
        BinderFeed binderFeed = getOriginalFeed();
        BinderResource resource = binderFeed.getResource();
        return resource != null && (resource == null || !StringUtils.isEmpty(resource.getId()));
    }

    private boolean isResourceNotReady() {
        return isResourceStatusError() || isResourceIncomplete() || isZipResourceUnfinished();
    }

    private boolean isResourceStatusError() {
        // True only for an identified resource whose conversion failed.
        return hasResource() && getOriginalFeed().getResource().getStatus() == Constants.BinderResourceStatus.BOARD_RESOURCE_STATUS_CONVERT_FAILED;
    }

    private boolean isResourceIncomplete() {
        return !hasResource() || getOriginalFeed().getResource().getStatus() == Constants.BinderResourceStatus.BOARD_RESOURCE_STATUS_CONVERTED;
    }

    /**
     * Starts as true and becomes false only when an identified resource has a name without ".zip"
     * (checked case-insensitively) and a status other than KEEP_UNCONVERTED. With no identified
     * resource it stays true.
     */
    private boolean isZipResourceUnfinished() {
        boolean unzipFail = true;
        if (hasResource()) {
            String name = getOriginalFeed().getResource().getName();
            if (name.toLowerCase().indexOf(".zip") == -1 && getOriginalFeed().getResource().getStatus() != Constants.BinderResourceStatus.BOARD_RESOURCE_STATUS_KEEP_UNCONVERTED) {
                unzipFail = false;
            }
        }
        return unzipFail;
    }

    /**
     * Checks whether the processing of this feed's file has finished.
     *
     * @return true, all steps finish.
     */
    public boolean isProgressDone() {
        // A server feed returns true before any resource check. With an identified resource the
        // answer comes from isResourceNotReady. Without one it comes from isResourceStatusReady,
        // which then depends only on isFileUploading.
        BinderFeed feed = getOriginalFeed();
        if (feed.isServerFeed()) {
            return true;
        }

        if (hasResource()) {
            return isResourceNotReady();
        } else {
            return isResourceStatusReady();
        }
    }

    /**
     * With no identified resource, this is ready unless a file upload is in progress. With one, it
     * is ready for the queued, converting, converted and convert-failed statuses, and not ready
     * for any other status.
     */
    private boolean isResourceStatusReady() {
        boolean ready = true;
        if (!hasResource()) {
            if (isFileUploading()) {
                ready = false;
            }
        } else {
            int resourceStatus = getOriginalFeed().getResource().getStatus();
            switch (resourceStatus) {
                case Constants.BinderResourceStatus.BOARD_RESOURCE_STATUS_QUEUED:
                case Constants.BinderResourceStatus.BOARD_RESOURCE_STATUS_CONVERTING:
                case Constants.BinderResourceStatus.BOARD_RESOURCE_STATUS_CONVERTED:
                case Constants.BinderResourceStatus.BOARD_RESOURCE_STATUS_CONVERT_FAILED:
                    ready = true;
                    break;
                default:
                    ready = false;
                    break;
            }
        }
        return ready;
    }

    /**
     * The flag from setFileUploading wins. Otherwise the first page's isServerPage value decides,
     * and a feed without a first page is not uploading.
     */
    public boolean isFileUploading() {
        if (fileUploadingFlag)
            return true;

        BinderPage page = getOriginalFeed().getFirstPage();
        if (page == null) {
            return false;
        }

        return page.isServerPage();
    }

    public void setFileUploading(boolean uploading) {
        this.fileUploadingFlag = uploading;
    }
}
