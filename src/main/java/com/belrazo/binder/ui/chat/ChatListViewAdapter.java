/*
 * Turns each DecoratedFeed item into a chat row whose layout depends on the feed type and on
 * whether the current user wrote it, and reports taps and long presses on row widgets to one
 * registered ChatListViewAdapterNotification. newView inflates the row, fills a ViewHolder and
 * makes this adapter the listener of the clickable widgets. bindView stores the feed in those
 * widgets' tags, binds the timestamp and hands off to a per-type bind method; most of those share
 * helpers for avatar, actor heading, page thumbnail and pin/favorite state. onClick and
 * onLongClick read the feed back from the tapped view's tag, map the view id to a notification
 * type and forward it. Timestamp visibility comes from a flag list that updateTimeStamp must
 * rebuild from the current items before rows are bound, and BinderChatProvider answers permission
 * and text questions.
 */
package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.belrazo.binder.R;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PageThumbKey;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.widget.BrandingStateButton;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BBCodeParse;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DurationUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.TodoActionContent;
import com.belrazo.binder.ui.widget.TodoContent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Acts as the click and long-click listener for every row widget, so rows carry no per-row
 * listener objects except email attachment rows. The feed a gesture belongs to travels in each
 * widget's tag.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed>
        implements android.view.View.OnClickListener, View.OnLongClickListener
{
    /**
     * Chooses the filter string passed to the base class. CHAT keeps only chat feeds through
     * isMatched. NONE applies the empty string, which isMatched accepts for every item.
     */
    public enum FilterType
    {
        NONE,

        CHAT
    }

    /**
     * Formats a media length in seconds with at least one integer digit and exactly one decimal,
     * followed by a literal s. The audio binders divide milliseconds by 1000f first, so 2,500 ms
     * becomes "2.5s" and 400 ms becomes "0.4s".
     */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#0.0s");

    private static Logger logger = LoggerFactory.getLogger(ChatListViewAdapter.class);

    /**
     * Single listener for all gesture and progress callbacks. It is null until
     * registerNotification and again after unregisterNotification. Every call site checks it for
     * null, so events are dropped rather than queued while nothing is registered.
     */
    private ChatListViewAdapterNotification notification;

    /**
     * The adapter's own Context, used by bindFileName for the whiteboard label; other binders use
     * the Context passed in by the base class or getContext().
     */
    private Context context;
    /**
     * Answers the binder-level questions rows need: ownership, write and annotate permission, feed
     * content text, and the fallback binder description.
     */
    private BinderChatProvider chatProvider;
    /**
     * One flag per item, rebuilt by updateTimeStamp and read by position in bindTimestamp; true
     * means the row shows its timestamp view. Nothing else keeps it in step with the items.
     */
    private List<Boolean> timestampFlags;

    public enum ChatListViewAdapterNotificationType
    {
        AUDIO,
        AVATAR,
        AVATAR_LONG,
        VIDEO,
        EXTRA,
        PAGE,
        ANNOTATE,
        EDIT,
        COMMENT,
        SHARE,

        EMAIL_RESOURCE,
        EMAIL_RESOURCE_SHARE,

        TODO,
        TODO_ACTIVITIES,
        NOTE,//Clip action
        TODO_LONG,

        CONTAINER_LONG,

        BEGINNING_EDIT,
        BEGINNING_ADD_MEMBERS,
        BEGINNING_ADD_SERVICE,
        BEGINNING_EMAIL_TO_BINDER,

        SHOW_MEET_INFO,
        PLAY_MEET_RECORDING,
        JOIN_MEET,

        ALL_PINNED_ITEMS,
        UNFAVORITE
    }

    /**
     * Per-row cache of child views, created once in newView and stored as the row's tag. Only
     * fields whose views exist in the inflated layout are filled; the rest stay null, which is why
     * most binders test a field before using it.
     */
    public static class ViewHolder
    {
        public MXAvatarImageView avatar;
        public TextView timestamp;

        public TextView text;
        public TextView commentText;
        public TextView textSmall;
        public TextView subtext;

        public ImageView pic;
        public ImageView picSmall;

        public TextView commentNumber;

        public ImageView extraButton;
        public ImageView playButton;
        public ImageView annotate;
        public ImageView comment;
        public ImageView note;
        public ImageView share;

        public TextView messageFrom;

        public ProgressBar pbSending;
        public ProgressBar pbUploading;

        public ImageView pin;
        public ImageView favorite;

        public TextView actorName;
        public ImageView ivPlay;
        public ProgressBar pbAudioProgress;
        public TextView tvMediaLen;

        public View slideUpTip;

        public ImageView dropdownButton;
        public ViewGroup attachmentLayout;

        public ImageView pageIndicator;

        public ViewGroup layoutInfoHolder;

        public TextView tvBinderTopic;
        public TextView tvDescription;
        public ImageView ivEdit;
        public TextView tvAddMembers;
        public TextView tvAddService;
        public TextView tvEmailToBinder;

        public LinearLayout attachmentContainer;

        public TextView tvPinTitle;
        public TextView tvPinSubtitle;
        public TextView tvPinContent;

        public ViewGroup pinAudioContainer;
        public ViewGroup pinPicContainer;

        public LinearLayout pinContainer;
        public TextView tvAllPinnedItems;

        public TodoActionContent todoActionContent;
        public TodoContent todoContent;

        public RelativeLayout todoContainer;
        public TextView todoActivities;

        public View lineView;

        public TextView meetScheduledTime;
        public Button actionButton;

        public void recycle()
        {
            ImageRecycler.recycle(pic);
            ImageRecycler.recycle(avatar);
        }
    }

    /**
     * Callback surface for the screen hosting the list. onItemClick receives every gesture.
     * onProgressbarUpdate is asked to drive an audio progress bar and its time label while a row
     * in the playing or recording state is being bound; this adapter always passes isForce as
     * false.
     */
    public interface ChatListViewAdapterNotification
    {
        void onItemClick(ChatListViewAdapterNotificationType type, DecoratedFeed feed, View v,
                Object tag);

        void onProgressbarUpdate(ProgressBar pgBar, TextView timeText, boolean isForce);
    }

    /**
     * Starts with an empty flag list, so bindTimestamp leaves every timestamp view untouched until
     * updateTimeStamp has run.
     */
    public ChatListViewAdapter(Context context, BinderChatProvider binderChatProvider)
    {
        super(context);
        this.context = context;
        this.chatProvider = binderChatProvider;
        timestampFlags = new ArrayList<>();
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void registerNotification(ChatListViewAdapterNotification noti)
    {
        notification = noti;
    }

    /**
     * Besides silencing events, this stops bindTodo from updating the to-do activity badge, which
     * it only touches while a listener is set.
     */
    public void unregisterNotification()
    {
        notification = null;
    }

    /**
     * Rebuilds timestampFlags by walking backward from the second-to-last item. The baseline
     * starts at the last item's timestamp, or Long.MAX_VALUE when that item has no original feed.
     * It moves to any item more than five minutes older than the baseline, and that item is
     * flagged. Unread-message lines are always flagged, and items without an original feed never
     * are. Each flag is inserted at the front and a final true is inserted last, giving one entry
     * per item. Call this after the items change.
     */
    public void updateTimeStamp()
    {
        timestampFlags.clear();

        if (getCount() > 0)
        {
            long baseTimestamp = Long.MAX_VALUE;
            BinderFeed baseFeed = getItem(getCount() - 1).getOriginalFeed();
            if (baseFeed != null)
                baseTimestamp = baseFeed.getTimestamp();

            // Example with a baseline of 1,000,000 ms: an item at 650,000 is 350,000 ms older,
            // over the 300,000 ms limit, so it is flagged and becomes the baseline. The next item
            // at 500,000 is only 150,000 ms older than that, so it is not flagged.
            for (int i = getCount() - 2; i >= 0; i--)
            {
                DecoratedFeed feed = getItem(i);
                BinderFeed originalFeed = feed.getOriginalFeed();
                if (originalFeed == null || feed == null)
                {
                    timestampFlags.add(0, false);
                    continue;
                }
                else if (feed.getFeedType() == DecoratedFeed.TYPE_UNREAD_MESSAGE_LINE)
                {
                    timestampFlags.add(0, true);// setup stamp
                    continue;
                }
                else
                {
                    long curTimestamp = originalFeed.getTimestamp();
                    // 5 * 60 * 1000 is 300,000 ms. The comparison is strict, so a gap of exactly
                    // five minutes gets no stamp.
                    if (baseTimestamp - curTimestamp > 5 * 60 * 1000) // set stamp flag as 5 minutes interval
                    {
                        // The baseline moves only on a flagged item, so the gap is measured from
                        // the last stamped item and not from the neighbour. A run of messages one
                        // minute apart therefore gets a new stamp only once it spans more than
                        // five minutes.
                        baseTimestamp = curTimestamp;
                        timestampFlags.add(0, true);
                    }
                    else
                    {
                        timestampFlags.add(0, false);
                    }
                }
            }

            timestampFlags.add(0, true); // the first position always shows a stamp
        }
    }

    /**
     * Ids are positions, so a row's id changes whenever items are inserted or removed above it.
     */
    @Override public long getItemId(int position)
    {
        return position;
    }

    /**
     * Encodes feed type and author side in one value: feedType * 2 for the user's own rows and for
     * unread-message lines, feedType * 2 + 1 for everyone else's. For feed type 3 from someone
     * else that gives 7. The split matters because newView inflates a different layout for each
     * side, and rows are only reused for items of the same view type.
     */
    @Override public int getItemViewType(int position)
    {
        DecoratedFeed feed = getItem(position);
        // A missing item returns -1, the value of AdapterView.ITEM_VIEW_TYPE_IGNORE.
        if (feed == null)
        {
            return -1;
        }
        int i = 0;
        if (feed.getFeedType() == DecoratedFeed.TYPE_UNREAD_MESSAGE_LINE)
            i = 0;
        else if (feed.isMyself())
            i = 0;
        else
            i = 1;

        return feed.getFeedType() * 2 + i;
    }

    /**
     * Must stay above the largest value getItemViewType can return, which is twice the largest
     * feed type plus one. A new feed type that pushes past it breaks view recycling.
     */
    @Override public int getViewTypeCount()
    {
        return 38;
    }

    /**
     * Fills a row that newView created for this item's view type. The feed is first stored as the
     * tag of the widgets onClick reads it from, then the timestamp is bound, then a per-type
     * binder runs. Types without a case, such as unread-message lines and the loading placeholder,
     * get no per-type binding.
     */
    @Override protected void bindView(View v, Context context, int position)
    {
        // Every view built by newView carries a ViewHolder tag, including the bare placeholder
        // views, so this cast holds for rows made by this adapter.
        ViewHolder h = (ViewHolder) v.getTag();
        DecoratedFeed feed = getItem(position);
        if (feed != null)
        {
            if (h.pic != null)
                h.pic.setTag(feed);
            if (h.ivPlay != null)
                h.ivPlay.setTag(feed);
            if (h.layoutInfoHolder != null)
                h.layoutInfoHolder.setTag(feed);
            if (h.favorite != null)
                h.favorite.setTag(feed);

            // The timestamp is bound before the type binder. It reads the flag for this position,
            // which updateTimeStamp must have built for the current items.
            bindTimestamp(h, position, context, feed.getOriginalFeed());
            switch (feed.getFeedType())
            {
                case DecoratedFeed.TYPE_AUDIO:
                {
                    bindAudio(h, feed);
                    break;
                }
                case DecoratedFeed.TYPE_CHAT:
                {
                    bindText(h, feed);
                    break;
                }
                case DecoratedFeed.TYPE_PAGE_COMMENT:
                {
                    bindComment(h, feed, context);
                    break;
                }
                case DecoratedFeed.TYPE_INFO:
                {
                    bindInfoWithActor(h, feed, context);
                    break;
                }
                case DecoratedFeed.TYPE_FILE:
                {
                    bindFile(h, feed);
                    break;
                }
                case DecoratedFeed.TYPE_VIDEO:
                {
                    bindVideo(h, feed, context);
                    break;
                }
                case DecoratedFeed.TYPE_ANNOTATION:
                {
                    bindAnnotation(h, feed, context);
                    break;
                }
                case DecoratedFeed.TYPE_BOOKMARK:
                {
                    bindWebLink(h, feed, context);
                    break;
                }
                // Pages and web documents share one layout pair in newView and one binder here.
                case DecoratedFeed.TYPE_PAGE:
                case DecoratedFeed.TYPE_WEB_DOC:
                {
                    bindPicture(h, feed, context);
                    break;
                }
                case DecoratedFeed.TYPE_MEET:
                {
                    bindMeet(h, feed, context);
                    break;
                }
                case DecoratedFeed.TYPE_EMAIL:
                {
                    bindEmail(h, feed, context);
                    break;
                }
                case DecoratedFeed.TYPE_TODO:
                {
                    bindTodo(h, feed, context);
                    break;
                }
                case DecoratedFeed.TYPE_BEGINNING:
                {
                    bindBeginning(h, feed);
                    break;
                }
                case DecoratedFeed.TYPE_PAGE_AUDIO_COMMENT:
                {
                    if (h.ivPlay != null)
                        h.ivPlay.setTag(feed);

                    bindAudioComment(h, feed, context);
                    break;
                }
                case DecoratedFeed.TYPE_PIN:
                {
                    bindPinnedFeed(h, feed, context);
                    break;
                }
                case DecoratedFeed.TYPE_OPERATION_INFO:
                {
                    bindInfo(h, feed, context);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Binds a pin notice. The optional subtitle, audio block, picture block and quoted content are
     * hidden first, so a reused row shows only what the current content type turns back on.
     * Content type 102 shows the pinned comment, either as an audio player or as quoted text, with
     * a "name・time" subtitle. A web-URL feed shows its URL. Content type 200 shows the file name
     * (or first page name) and its thumbnail.
     */
    private void bindPinnedFeed(ViewHolder h, DecoratedFeed feed, Context context)
    {
        if (h == null || feed == null)
        {
            logger.error("setFeedPin(), holder = " + h + ", feed = " + feed);
            return;
        }
        BinderFeed feedObject = feed.getOriginalFeed();
        if (feedObject == null)
        {
            logger.error("setFeedPin(), feedObject is null");
            return;
        }
        if (h.tvAllPinnedItems != null)
        {
            h.tvAllPinnedItems.setTag(feed);
        }
        if (h.pinContainer != null)
        {
            h.pinContainer.setTag(feed);
        }
        bindAvatar(h, feed);
        bindActorName(h, feed);
        // onClick reads the same content type for taps on layout_pin_container and turns 200 into
        // a PAGE event.
        int pinFeedType = feedObject.getPinnedFeedContentType();

        if (h.tvPinSubtitle != null)
            h.tvPinSubtitle.setVisibility(View.GONE);

        if (h.pinAudioContainer != null)
            h.pinAudioContainer.setVisibility(View.GONE);

        if (h.pinPicContainer != null)
            h.pinPicContainer.setVisibility(View.GONE);

        if (h.tvPinContent != null)
            h.tvPinContent.setVisibility(View.GONE);

        if (pinFeedType == 102)
        {
            if (h.tvPinTitle != null)
                h.tvPinTitle.setText(R.string.Pinned_a_message);

            BinderComment boardComment = feedObject.getBinderComment();
            if (boardComment != null)
            {
                if (boardComment.hasMedia())
                {
                    if (h.pinAudioContainer != null)
                        h.pinAudioContainer.setVisibility(View.VISIBLE);

                    // Reuses the ordinary audio binder. That is why newView looks up ivPlay, text
                    // and pbAudioProgress for pin rows: bindAudioState uses all three without null
                    // checks.
                    bindAudioState(h, feed);
                }
                else
                {
                    if (h.tvPinContent != null)
                    {
                        h.tvPinContent.setVisibility(View.VISIBLE);
                        // Example: comment text hi is shown as "hi", with the quote marks
                        // included.
                        h.tvPinContent.setText(String.format("\"%s\"", boardComment.getText()));
                    }
                }

                BinderMember actor = boardComment.getCommenter();
                String actorName = UserNameUtil.getActorFullName(actor);
                // A missing actor name becomes empty, so the subtitle starts with the separator
                // instead of the word null.
                if (actorName == null)
                    actorName = "";
                // Formats the comment's update time with both date and time, plus whatever flag
                // AndroidUtils.getSystemHourFormat adds.
                String updateTime = DateUtils.formatDateTime(getContext(),
                        boardComment.getUpdatedTime(),
                        AndroidUtils.getSystemHourFormat(getContext()) | DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE);

                if (h.tvPinSubtitle != null)
                {
                    h.tvPinSubtitle.setVisibility(View.VISIBLE);
                    h.tvPinSubtitle.setText(String.format("%s・%s", actorName, updateTime));
                }
            }
        }
        else
        {
            // Link pins are recognised by BinderFeedUtil from the feed object before the numeric
            // content type is consulted for files.
            if (BinderFeedUtil.isWebURLFeedWithFeedObject(feedObject))
            {
                if (h.tvPinTitle != null)
                    h.tvPinTitle.setText(R.string.Pinned_a_link);

                if (h.tvPinSubtitle != null)
                {
                    h.tvPinSubtitle.setVisibility(View.VISIBLE);
                    h.tvPinSubtitle.setText(BinderFeedUtil.getWebPageURLWithFeedObject(feedObject));
                }
            }
            else
            {
                if (pinFeedType == 200)
                {
                    if (h.tvPinTitle != null)
                    {
                        h.tvPinTitle.setText(R.string.Pinned_a_file);
                    }

                    BinderPage page = feedObject.getFirstPage();
                    String fileName = null;
                    BinderResource resource = feedObject.getResource();
                    if (resource != null)
                    {
                        fileName = resource.getName();
                    }

                    if (h.tvPinSubtitle != null)
                    {
                        h.tvPinSubtitle.setVisibility(View.VISIBLE);

                        // Prefers the resource name and falls back to the first page's name. When
                        // neither exists, the subtitle keeps its previous text.
                        if (!TextUtils.isEmpty(fileName))
                            h.tvPinSubtitle.setText(fileName);
                        else
                        {
                            if (page != null)
                            {
                                h.tvPinSubtitle.setText(page.getName());
                            }
                        }
                    }

                    if (page != null)
                    {
                        if (h.pinPicContainer != null)
                            h.pinPicContainer.setVisibility(View.VISIBLE);

                        // With a thumbnail path the image loader fills h.pic; without one, a
                        // whiteboard placeholder drawn for the page is shown. h.pic is used
                        // without a check, so pin layouts must contain iv_pic_src.
                        String picPath = page.getThumbnailPath();
                        if (!TextUtils.isEmpty(picPath))
                        {
                            MXImageLoader.loadPageThumbnail(h.pic, picPath);
                        }
                        else
                        {
                            if (page != null)
                            {
                                Drawable placeHolder =
                                        BinderPageUtil.createWhiteboardHolder(page);
                                h.pic.setImageDrawable(placeHolder);
                            }
                            else
                            {
                                h.pic.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds the binder header row: topic, description, and which actions are offered. The
     * description is the binder object's own, or the chat provider's fallback when that is empty.
     * The edit icon keeps the final description as its tag, and onClick passes that tag along with
     * BEGINNING_EDIT. The separator follows write permission and the edit icon follows ownership.
     */
    private void bindBeginning(ViewHolder h, DecoratedFeed feed)
    {
        if (h == null || feed == null)
        {
            logger.error("setFeedPin(), holder = " + h + ", feed = " + feed);
            return;
        }
        if (h.tvBinderTopic != null)
        {
            h.tvBinderTopic.setText(ApplicationDelegate.getString(R.string.Binder_Topic_,
                    BinderUtil.getDisplayTitle(feed.getOriginalFeed())));
        }

        String description = feed.getOriginalFeed().getBinderObject().getDescription();

        if (h.tvDescription != null)
        {
            if (TextUtils.isEmpty(description))
                description = getFeedDescription(feed);
            h.tvDescription.setText(description);
        }

        BinderObject binder = feed.getOriginalFeed().getBinderObject();
        if (binder != null)
        {
            if (h.lineView != null)
                h.lineView.setVisibility(binder.canWrite() ? View.VISIBLE : View.GONE);

            if (h.tvAddMembers != null)
            {
                // With the enable_invite_members_for_all flag on, add-members follows write
                // permission. With it off, only conversation binders offer it.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_invite_members_for_all))
                {
                    // anyone who can write may add members
                    h.tvAddMembers.setVisibility(binder.canWrite() ? View.VISIBLE : View.GONE);
                }
                else
                {
                    // Only conversation
                    h.tvAddMembers.setVisibility(
                            binder != null && binder.isConversation() ? View.VISIBLE : View.GONE);
                }
            }
            if (h.ivEdit != null)
            {
                h.ivEdit.setTag(description);
                // binder only show edit button for owner
                h.ivEdit.setVisibility(chatProvider.isOwner() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Returns null for a null feed; otherwise the chat provider builds a description from the
     * original feed.
     */
    private String getFeedDescription(DecoratedFeed feed)
    {
        return feed == null ? null : chatProvider.getBinderDescription(feed.getOriginalFeed());
    }

    /**
     * Binds a to-do event row in three stages. First it tags the container and activity badge with
     * the feed, so onClick and onLongClick can find the to-do. Then the per-event method sets the
     * action line and subtext. Finally it refreshes the shared to-do body (completion state, large
     * style only for the create event, name) and the activity badge. A feed with no to-do leaves
     * the row as it was.
     */
    private void bindTodo(ViewHolder h, DecoratedFeed feed, Context context)
    {
        if (feed != null && h != null)
        {
            BinderTodo todo = feed.getOriginalFeed().getTodo();
            if (todo != null)
            {
                if (h.todoContainer != null)
                {
                    h.todoContainer.setTag(feed);
                }
                if (h.todoActivities != null)
                {
                    h.todoActivities.setTag(feed);
                }

                // The original feed's type, not the decorated type, tells which to-do event
                // occurred. Types outside these cases skip the event line and go straight to the
                // body.
                int feedType = feed.getOriginalFeed().getType();
                switch (feedType)
                {
                    case Constants.BinderFeedType.FEED_TODO_CREATE:
                    {
                        bindTodoAdded(h, feed, context);
                        break;
                    }
                    case Constants.BinderFeedType.FEED_TODO_UPDATE:
                    {
                        bindTodoUpdated(h, feed, context);
                        break;
                    }
                    case Constants.BinderFeedType.FEED_TODO_DELETE:
                    {
                        bindTodoDeleted(h, feed, context);
                        break;
                    }
                    case Constants.BinderFeedType.FEED_TODO_ASSIGN:
                    {
                        bindTodoAssignee(h, feed, todo, context);
                        break;
                    }
                    case Constants.BinderFeedType.FEED_TODO_COMMENT:
                    {
                        bindTodoCommented(h, feed, context);
                        break;
                    }
                    case Constants.BinderFeedType.FEED_TODO_ATTACHMENT:
                    {
                        bindTodoAttachmentUpdated(h, feed, context);
                        break;
                    }
                    case Constants.BinderFeedType.FEED_TODO_DUE_DATE:
                    {
                        bindTodoDueDate(h, feed, todo, context);
                        break;
                    }
                    case Constants.BinderFeedType.FEED_TODO_COMPLETE:
                    {
                        bindTodoCompleted(h, feed, context);
                        break;
                    }
                    case Constants.BinderFeedType.FEED_TODO_REOPEN:
                    {
                        bindTodoReopened(h, feed, context);
                        break;
                    }
                    case Constants.BinderFeedType.FEED_TODO_DUE_DATE_ARRIVE:
                    {
                        bindTodoDue(h, feed, context);
                        break;
                    }
                }

                if (h.todoContent != null)
                {
                    // update status
                    h.todoContent.setCompleted(todo.isCompleted());
                    // update content
                    if (feedType == Constants.BinderFeedType.FEED_TODO_CREATE)
                    {
                        h.todoContent.setBigShow();
                    }
                    else
                    {
                        h.todoContent.setSmallShow();
                    }
                    h.todoContent.setTodoContent(todo.getName());
                }

                // The badge is touched only while a listener is registered. It shows only for a
                // count above one, and never for create or delete events. For example, 3
                // activities on an update event show "3", while 1 activity, or any create event,
                // hides the badge.
                if (h.todoActivities != null && notification != null)
                {
                    int activitiesCount = todo.getActivityCount();

                    if (activitiesCount > 1)
                    {
                        // The count text is written only when it will be shown, so a hidden badge
                        // may still hold an older number.
                        h.todoActivities.setText(String.format("%s", activitiesCount));
                    }

                    h.todoActivities.setVisibility(
                            activitiesCount <= 1 || shouldHideTodoActivities(feedType) ? View.GONE
                                    : View.VISIBLE);
                }

                bindAvatar(h, feed);
                bindActorName(h, feed);
            }
        }
    }

    /**
     * Create and delete events never get the activity badge, whatever the count.
     */
    private boolean shouldHideTodoActivities(int feedType)
    {
        return feedType == Constants.BinderFeedType.FEED_TODO_DELETE
                || feedType == Constants.BinderFeedType.FEED_TODO_CREATE;
    }

    /**
     * Shows the is-due phrase with the to-do name as the action, and the actor under the generic
     * updated label; without a to-do the action is empty. Spacers are turned off on both the
     * action view and the to-do body.
     */
    private void bindTodoDue(ViewHolder h, DecoratedFeed feed, Context context)
    {
        if (h.todoActionContent != null)
        {
            h.todoActionContent.setVisibility(View.VISIBLE);
            h.todoActionContent.showSpacer(false);

            BinderTodo todo = feed.getOriginalFeed().getTodo();
            String content = "";
            if (todo != null)
            {
                content = context.getString(R.string._is_due, feed.getOriginalFeed().getTodo().getName());
            }

            h.todoActionContent.setAction(content);

            if (h.subtext != null)
            {
                h.subtext.setVisibility(View.VISIBLE);
                String actorName = BinderFeedUtil.getActorFullName(feed.getOriginalFeed());
                String title = context.getString(R.string._updated_, actorName);
                h.subtext.setText(title);
            }
        }

        if (h.todoContent != null)
            h.todoContent.showSpacer(false);
    }

    /**
     * One of several event binders with the same shape: show the action line without a spacer, put
     * a fixed action string in it, label the actor with the updated string, and turn off the
     * body's spacer. The subtext is only set when the action view exists.
     */
    private void bindTodoReopened(ViewHolder h, DecoratedFeed feed, Context context)
    {
        if (h.todoActionContent != null)
        {
            h.todoActionContent.setVisibility(View.VISIBLE);
            h.todoActionContent.showSpacer(false);
            h.todoActionContent.setAction(R.string.Reopened);

            if (h.subtext != null)
            {
                h.subtext.setVisibility(View.VISIBLE);
                String actorName = BinderFeedUtil.getActorFullName(feed.getOriginalFeed());
                String title = context.getString(R.string._updated_, actorName);
                h.subtext.setText(title);
            }
        }

        if (h.todoContent != null)
            h.todoContent.showSpacer(false);
    }

    /**
     * Same shape as bindTodoReopened, with the completed action string.
     */
    private void bindTodoCompleted(ViewHolder h, DecoratedFeed feed, Context context)
    {
        if (h.todoActionContent != null)
        {
            h.todoActionContent.setVisibility(View.VISIBLE);
            h.todoActionContent.showSpacer(false);
            h.todoActionContent.setAction(R.string.Completed);

            if (h.subtext != null)
            {
                h.subtext.setVisibility(View.VISIBLE);
                String actorName = BinderFeedUtil.getActorFullName(feed.getOriginalFeed());
                String title = context.getString(R.string._updated_, actorName);
                h.subtext.setText(title);
            }
        }

        if (h.todoContent != null)
            h.todoContent.showSpacer(false);
    }

    /**
     * The create event has no action line. The subtext names the actor with the added label on
     * other people's to-dos and is hidden on the user's own, where bindAvatar also hides the
     * avatar.
     */
    private void bindTodoAdded(ViewHolder h, DecoratedFeed feed, Context context)
    {
        if (h.todoActionContent != null)
        {
            h.todoActionContent.setVisibility(View.GONE);
        }

        if (h.subtext != null)
        {
            if (feed.isMyself())
            {
                h.subtext.setVisibility(View.GONE);
            }
            else
            {
                h.subtext.setVisibility(View.VISIBLE);
                String actorName = BinderFeedUtil.getActorFullName(feed.getOriginalFeed());
                String title = context.getString(R.string._added, actorName);
                h.subtext.setText(title);
            }
        }

        if (h.todoContent != null)
            h.todoContent.showSpacer(false);
    }

    /**
     * Same shape as bindTodoReopened, with the deleted action string; onLongClick offers no
     * long-press event for this feed type.
     */
    private void bindTodoDeleted(ViewHolder h, DecoratedFeed feed, Context context)
    {
        if (h.todoActionContent != null)
        {
            h.todoActionContent.setVisibility(View.VISIBLE);
            h.todoActionContent.showSpacer(false);
            h.todoActionContent.setAction(R.string.Deleted);

            if (h.subtext != null)
            {
                h.subtext.setVisibility(View.VISIBLE);
                String actorName = BinderFeedUtil.getActorFullName(feed.getOriginalFeed());
                String title = context.getString(R.string._updated_, actorName);
                h.subtext.setText(title);
            }
        }

        if (h.todoContent != null)
            h.todoContent.showSpacer(false);
    }

    /**
     * Shows the comment text as the action's comment when it is non-empty, and labels the actor as
     * having commented. Unlike the other event binders, this one sets the subtext even when the
     * layout has no action view.
     */
    private void bindTodoCommented(ViewHolder h, DecoratedFeed feed, Context context)
    {
        if (h.todoActionContent != null)
        {
            h.todoActionContent.setVisibility(View.VISIBLE);
            h.todoActionContent.showSpacer(false);
            BinderComment todoComment = feed.getOriginalFeed().getTodoComment();
            if (todoComment != null)
            {
                String comment = todoComment.getText();

                if (!TextUtils.isEmpty(comment))
                {
                    h.todoActionContent.setComment(comment);
                }
            }
        }

        if (h.subtext != null)
        {
            h.subtext.setVisibility(View.VISIBLE);
            String actorName = BinderFeedUtil.getActorFullName(feed.getOriginalFeed());
            String title = context.getString(R.string._commented_, actorName);
            h.subtext.setText(title);
        }

        if (h.todoContent != null)
            h.todoContent.showSpacer(false);
    }

    /**
     * Reads the date from the to-do itself, not from the feed. A value of 0 shows the removed
     * message; any other value is formatted by AndroidUtils.formatDueDate.
     */
    private void bindTodoDueDate(ViewHolder h, DecoratedFeed feed, BinderTodo todo, Context context)
    {
        if (h.todoContent != null)
            h.todoContent.showSpacer(false);

        if (h.todoActionContent != null)
        {
            h.todoActionContent.setVisibility(View.VISIBLE);

            if (todo.getDueDate() == 0)
            {
                h.todoActionContent.setAction(getContext().getString(R.string.due_date_was_removed));
            }
            else
            {

                h.todoActionContent.setAction(getContext().getString(
                        R.string.Due_on_, AndroidUtils.formatDueDate(getContext(), todo.getDueDate())));
            }
        }
    }

    /**
     * Same shape as bindTodoReopened, with the attachment-updated action string.
     */
    private void bindTodoAttachmentUpdated(ViewHolder h, DecoratedFeed feed, Context context)
    {
        if (h.todoActionContent != null)
        {
            h.todoActionContent.setVisibility(View.VISIBLE);
            h.todoActionContent.showSpacer(false);
            h.todoActionContent.setAction(R.string.Updated_the_attachment);

            if (h.subtext != null)
            {
                h.subtext.setVisibility(View.VISIBLE);
                String actorName = BinderFeedUtil.getActorFullName(feed.getOriginalFeed());
                String title = context.getString(R.string._updated_, actorName);
                h.subtext.setText(title);
            }
        }

        if (h.todoContent != null)
            h.todoContent.showSpacer(false);
    }

    /**
     * Same shape as bindTodoReopened, with the generic updated-a-to-do action string.
     */
    private void bindTodoUpdated(ViewHolder h, DecoratedFeed feed, Context context)
    {
        if (h.todoActionContent != null)
        {
            h.todoActionContent.setVisibility(View.VISIBLE);
            h.todoActionContent.showSpacer(false);
            h.todoActionContent.setAction(R.string.updated_a_to_do_item);

            if (h.subtext != null)
            {
                h.subtext.setVisibility(View.VISIBLE);
                String actorName = BinderFeedUtil.getActorFullName(feed.getOriginalFeed());
                String title = context.getString(R.string._updated_, actorName);
                h.subtext.setText(title);
            }
        }

        if (h.todoContent != null)
            h.todoContent.showSpacer(false);
    }

    /**
     * The feed's affected user is taken as the new assignee. A missing user or an empty name is
     * shown as the assignee being removed; otherwise the action reads as assigned to that name.
     */
    private void bindTodoAssignee(ViewHolder h, DecoratedFeed feed, BinderTodo todo,
            Context context)
    {
        if (h.todoActionContent != null)
        {
            h.todoActionContent.setVisibility(View.VISIBLE);
            h.todoActionContent.showSpacer(false);

            BinderMember user = feed.getOriginalFeed().getEffectedUser();
            if (user != null)
            {
                String userName = UserNameUtil.getActorFullName(user);
                if (TextUtils.isEmpty(userName))
                {
                    h.todoActionContent.setAction(context.getString(R.string.Removed_the_assignee));
                }
                else
                {
                    h.todoActionContent.setAction(context.getString(R.string.Assigned_to_, userName));
                }
            }
            else
            {
                h.todoActionContent.setAction(context.getString(R.string.Removed_the_assignee));
            }

            if (h.subtext != null)
            {
                h.subtext.setVisibility(View.VISIBLE);
                String actorName = BinderFeedUtil.getActorFullName(feed.getOriginalFeed());
                String title = context.getString(R.string._updated_, actorName);
                h.subtext.setText(title);
            }
        }

        if (h.todoContent != null)
            h.todoContent.showSpacer(false);
    }

    /**
     * Binds an email row: sender name (or the address when the name is empty), subject, first-page
     * thumbnail and avatar, then the attachment area. Attachments start collapsed: the attachment
     * layout is the expand control, and the feed keeps it as its tag. Tapping it sets the showing
     * flag and refreshes the list, after which this method builds one row per attachment instead.
     * Email rows show the avatar even for the user's own messages.
     */
    private void bindEmail(ViewHolder h, DecoratedFeed feed, Context context)
    {
        if (feed != null && h != null)
        {
            if (h.actorName != null)
            {
                String name = feed.getOriginalFeed().getSenderName();
                if (TextUtils.isEmpty(name))
                    name = feed.getOriginalFeed().getSenderEmail();

                h.actorName.setText(name);
            }

            if (h.text != null)
            {
                h.text.setText(feed.getOriginalFeed().getEmailSubject());
            }

            bindPageThumbnail(h, feed);
            bindAvatar(h, feed);

            if (h.attachmentLayout != null)
                h.attachmentLayout.setTag(feed);

            // Hidden first, so a reused row for an email without attachments never shows the
            // expand control.
            if (h.attachmentLayout != null)
                h.attachmentLayout.setVisibility(View.GONE);

            // Attachments come from the original feed. A null or empty list leaves the area
            // collapsed and clears any rows left from a previous binding.
            List<BinderResource> resList = feed.getOriginalFeed().getEmailAttachments();
            if (resList != null && !resList.isEmpty())
            {
                // show attachments;
                if (feed.isShowingAttachment())
                {
                    if (h.attachmentLayout != null)
                        h.attachmentLayout.setVisibility(View.GONE);
                    // bindAttachments removes earlier attachment rows before adding new ones, so
                    // repeated binding does not duplicate them.
                    bindAttachments(feed, h);
                }
                else
                {
                    if (h.attachmentLayout != null)
                    {
                        h.attachmentLayout.setVisibility(View.VISIBLE);
                        feed.setTag(h.attachmentLayout);
                    }
                    // do remove all the views
                    removeAttachmentViews(h);
                }
            }
            else
            {
                if (h.attachmentLayout != null)
                    h.attachmentLayout.setVisibility(View.GONE);
                removeAttachmentViews(h);
            }

            // bind pin and favorite
            bindPinAndFavorite(h, feed);
        }
    }

    /**
     * Binds a meet event row. The action button, topic line and schedule line are hidden first,
     * then the original feed's type picks the headline and which of those views come back. Each
     * branch also decides whether the meet counts as active, which picks the topic indicator
     * drawable and enables the topic and schedule views. bindActorName runs before the type
     * branches.
     */
    private void bindMeet(ViewHolder h, DecoratedFeed feed, Context context)
    {
        if (feed != null)
        {
            bindAvatar(h, feed);
            if (h.actionButton != null)
                h.actionButton.setVisibility(View.GONE);
            if (h.subtext != null)
                h.subtext.setVisibility(View.GONE);
            if (h.meetScheduledTime != null)
                h.meetScheduledTime.setVisibility(View.GONE);

            bindActorName(h, feed);

            BinderFeed originalFeed = feed.getOriginalFeed();

            if (originalFeed != null)
            {
                boolean bSmallTopicVisible = true;
                boolean bScheduledTimeVisible = false;
                boolean bMeetActive = false;

                String actorName = "";
                int type = originalFeed.getType();
                // The 802 branch offers the join button only while the last meet status is
                // SESSION_STARTED, and shows the schedule line only when it is not. The cast
                // requires the meet layouts' btn_action to be a BrandingStateButton.
                if (type == 802)
                {
                    bSmallTopicVisible = true;
                    if (h.text != null)
                        h.text.setText(
                                ApplicationDelegate.getString(R.string.Started_a_Meet));

                    // In the not-started case, the schedule line below is filled from the meet's
                    // started and ended times instead of its scheduled ones.
                    boolean isStarted = originalFeed.getLastMeetStatus() == Constants.SessionStatus.SESSION_STARTED;
                    bScheduledTimeVisible = !isStarted;
                    bMeetActive = isStarted;

                    if (h.actionButton != null)
                    {
                        h.actionButton.setTag(feed);
                        h.actionButton.setText(R.string.Join_Now);
                        h.actionButton.setVisibility(isStarted ? View.VISIBLE : View.GONE);
                        ((BrandingStateButton) h.actionButton).activate();
                    }
                }
                else if (type == 803)
                {
                    bSmallTopicVisible = true;
                    if (h.text != null)
                        h.text.setText(ApplicationDelegate.getString(R.string.Ended_Meet));
                }
                else if (type == 800)
                {
                    bSmallTopicVisible = true;
                    bScheduledTimeVisible = true;
                    if (h.text != null)
                        h.text.setText(
                                ApplicationDelegate.getString(R.string.Scheduled_a_Meet));

                    // A deleted meet is shown as inactive.
                    bMeetActive = !originalFeed.isMeetDeleted();
                }
                else if (type == 804)
                {
                    // The 804 branch always shows the button, deactivated and labelled for
                    // playback. onClick chooses the event from the original feed type constants,
                    // not from this label.
                    if (h.text != null)
                        h.text.setText(R.string.Meet_recording_is_ready);
                    bSmallTopicVisible = true;
                    if (h.actionButton != null)
                    {
                        h.actionButton.setVisibility(View.VISIBLE);
                        h.actionButton.setTag(feed);
                        ((BrandingStateButton) h.actionButton).deactivate();
                        h.actionButton.setText(R.string.Play_Now);
                    }
                }
                else if (type == 805)
                {
                    if (h.text != null)
                        h.text.setText(ApplicationDelegate.getString(R.string.Removed_Meet));
                }
                else if (type == 806)
                {
                    bSmallTopicVisible = true;
                    if (h.text != null)
                        h.text.setText(ApplicationDelegate.getString(R.string.Renamed_Meet,
                                actorName));
                    bMeetActive = !originalFeed.isMeetDeleted();
                }
                else if (type == 801)
                {
                    bSmallTopicVisible = true;
                    bScheduledTimeVisible = true;
                    if (h.text != null)
                        h.text.setText(
                                ApplicationDelegate.getString(R.string.Rescheduled_Meet));
                    // Rescheduled and renamed events are also shown as inactive once the meet is
                    // deleted.
                    bMeetActive = !originalFeed.isMeetDeleted();
                }

                // bSmallTopicVisible is true in most branches, but the topic line appears only
                // when the meet has a non-empty topic and the layout has the view.
                if (bSmallTopicVisible)
                {
                    String topic = originalFeed.getMeetTopic();
                    if (!TextUtils.isEmpty(topic) && h.subtext != null)
                    {
                        h.subtext.setVisibility(View.VISIBLE);
                        h.subtext.setCompoundDrawablesWithIntrinsicBounds(
                                bMeetActive ? R.drawable.meet_active_small_indicator
                                        : R.drawable.meet_deactive_small_indicator,
                                0, 0, 0);
                        h.subtext.setEnabled(bMeetActive);

                        h.subtext.setText(topic);
                    }
                }

                if (bScheduledTimeVisible && h.meetScheduledTime != null)
                {
                    h.meetScheduledTime.setVisibility(View.VISIBLE);
                    h.meetScheduledTime.setEnabled(bMeetActive);
                    // Example: a start of 10:00 and an end of 10:30 give a duration of 1,800,000
                    // ms. It is shown after the formatted start as "start  •  duration" via
                    // DurationUtils.
                    if (type == 802)
                    {
                        String strStartTime = DateUtils.formatDateTime(getContext(),
                                originalFeed.getMeetStartedTime(),
                                AndroidUtils.getSystemHourFormat(getContext())
                                        | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);

                        long lStartTime = originalFeed.getMeetStartedTime();
                        long lEndTime = originalFeed.getMeetEndedTime();
                        long duration = lEndTime - lStartTime;

                        h.meetScheduledTime.setText(
                                String.format("%s  •  %s", strStartTime, DurationUtils.format(getContext(), duration)));
                    }
                    else
                    {
                        String strStartTime = DateUtils.formatDateTime(getContext(),
                                originalFeed.getMeetScheduledStartTime(),
                                AndroidUtils.getSystemHourFormat(getContext())
                                        | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);

                        long lStartTime = originalFeed.getMeetScheduledStartTime();
                        long lEndTime = originalFeed.getMeetScheduledEndTime();
                        long duration = lEndTime - lStartTime;

                        h.meetScheduledTime.setText(
                                String.format("%s  •  %s", strStartTime, DurationUtils.format(getContext(), duration)));
                    }
                }
            }

            bindPinAndFavorite(h, feed);
        }
    }

    /**
     * Shows the page URL as the row text, or empty when there is none. The text view carries the
     * feed, so onClick turns a tap into a PAGE event and onLongClick turns a long press into
     * CONTAINER_LONG.
     */
    private void bindWebLink(ViewHolder h, DecoratedFeed feed, Context context)
    {
        if (feed != null && h != null)
        {
            bindAvatar(h, feed);

            bindActorName(h, feed);

            if (h.text != null)
            {
                h.text.setTag(feed);

                BinderFeed originalFeed = feed.getOriginalFeed();
                String url = BinderFeedUtil.getWebPageURLWithFeedObject(originalFeed);

                h.text.setText(TextUtils.isEmpty(url) ? "" : url);
            }

            bindPinAndFavorite(h, feed);
        }
    }

    /**
     * Shows the page thumbnail with a fixed annotated-a-page label. When the original feed type is
     * FEED_PAGES_ANNOTATION, getActionDescription adds nothing, so the heading is just the name
     * and a colon.
     */
    private void bindAnnotation(ViewHolder h, DecoratedFeed feed, Context context)
    {
        bindPageThumbnail(h, feed);
        bindAvatar(h, feed);

        String text = context.getString(R.string.annotated_a_page);

        if (h.text != null)
        {
            h.text.setText(text);
        }

        bindActorName(h, feed);

        bindPinAndFavorite(h, feed);
    }

    /**
     * Binds a video row, and the order matters. bindPageThumbnail enables the annotate button
     * through bindActionButtons, and a later line disables it again for video. The play icon
     * follows an AudioFeedState kept in the feed's tag and shows stop only while PLAYING.
     */
    private void bindVideo(ViewHolder h, DecoratedFeed feed, Context context)
    {
        bindActorName(h, feed);
        bindPageThumbnail(h, feed);
        bindFileName(h, feed, context);
        bindAvatar(h, feed);

        if (h.playButton != null)
        {
            h.playButton.setTag(feed);
        }
        Object tag = feed.getTag();
        if (tag instanceof AudioFeedState)
        {
            AudioFeedState audiostate = (AudioFeedState) tag;
            if (h.playButton != null)
            {
                if (audiostate == AudioFeedState.PLAYING)
                    h.playButton.setImageResource(R.drawable.stop_button);
                else
                    h.playButton.setImageResource(R.drawable.play_button);
            }
        }

        if (h.annotate != null)
            h.annotate.setEnabled(false);

        if (h.note != null)
        {
            h.note.setTag(feed);
            BinderPage page = feed.getOriginalFeed().getFirstPage();
            h.note.setVisibility(
                    (page == null || page.getType() != 70) ? View.VISIBLE
                            : View.GONE);

            // The customizer override wins over the page-type rule.
            if (MXUICustomizer.isClipForceInvisible())
            {
                h.note.setVisibility(View.GONE);
            }
        }
        // upload status
        if (h.pbSending != null)
        {
            // A video counts as still sending until its first page is a server page. While
            // sending, the spinner shows and the play button is disabled.
            boolean isShowSending = true;
            BinderPage page = feed.getOriginalFeed().getFirstPage();
            if (page != null && page.isServerPage())
            {
                isShowSending = false;
            }
            h.pbSending.setVisibility(isShowSending ? View.VISIBLE : View.GONE);
            if (h.playButton != null)
            {
                h.playButton.setEnabled(!isShowSending);
            }
        }

        if (h.pbUploading != null)
        {
            // Progress is truncated to an int. The bar's visibility follows the decorated feed's
            // done flag, not the progress value.
            double progress = feed.getOriginalFeed().getTotalProgress();
            h.pbUploading.setVisibility(feed.isProgressDone() ? View.GONE : View.VISIBLE);
            h.pbUploading.setProgress((int) progress);
        }

        bindPinAndFavorite(h, feed);
    }

    /**
     * Builds the heading as name, optional description and a colon: with a description of added it
     * reads "X added:", without one "X:". The description comes from getActionDescription.
     */
    private void bindActorName(ViewHolder h, DecoratedFeed feed)
    {
        if (h.actorName != null)
        {
            String actorName = BinderFeedUtil.getActorFullName(feed.getOriginalFeed());
            String des = getActionDescription(feed);
            if (TextUtils.isEmpty(des))
                des = "";
            else
            {
                des = " " + des;
            }

            String title = actorName + des + ":";

            h.actorName.setText(title);
        }
    }

    /**
     * Binds a file row. The upload block runs only when the layout has pbUploading. A feed not yet
     * on the server shows the upload icon, with the name and extra button hidden and the sending
     * spinner on; its page-create subtype then decides whether the name and progress come back. A
     * server feed picks its icon, extra button and spinners from the decorated feed's done flag.
     * The file name, heading, thumbnail, avatar and pin state follow.
     */
    private void bindFile(ViewHolder h, DecoratedFeed feed)
    {
        BinderFeed objectFeed = feed.getOriginalFeed();
        boolean isProgressDone = feed.isProgressDone();

        // upload status
        if (h.pbUploading != null)
        {
            // A feed not yet known to the server is treated as uploading, whatever its done flag
            // says.
            if (!objectFeed.isServerFeed())
            {
                h.pbUploading.setVisibility(View.VISIBLE);
                if (h.pic != null)
                {
                    h.pic.setImageResource(R.drawable.chat_file_upload);
                }

                if (h.text != null)
                {
                    h.text.setVisibility(View.GONE);
                }

                if (h.extraButton != null)
                {
                    h.extraButton.setVisibility(View.GONE);
                    if (h.pbSending != null)
                    {
                        h.pbSending.setVisibility(View.VISIBLE);
                    }
                }

                int subType = BinderFeedUtil.getFeedPageCreateSubType(objectFeed);

                // Subtype 4 restores the name and shows progress, 5 shows no progress, and 2 and 3
                // show progress with the name still hidden. Other subtypes leave the bar at its
                // last value.
                if (subType == 4)
                {
                    if (h.text != null)
                    {
                        h.text.setVisibility(View.VISIBLE);
                    }
                    h.pbUploading.setProgress((int) objectFeed.getTotalProgress());
                }
                else if (subType == 5)
                {
                    // Do not show pb_uploading progress
                }
                else if (subType == 2
                        || subType == 3)
                {
                    h.pbUploading.setProgress((int) objectFeed.getTotalProgress());
                }
            }
            else
            {
                if (h.pic != null)
                {
                    // Finished server files get the generic file icon; the thumbnail load further
                    // down replaces it when the feed has a first page.
                    h.pic.setImageResource(
                            isProgressDone ? R.drawable.chat_file_unknown
                                    : R.drawable.chat_file_upload);
                }

                if (h.text != null)
                {
                    h.text.setVisibility(View.VISIBLE);
                }

                if (h.extraButton != null)
                {
                    h.extraButton.setVisibility(isProgressDone ? View.VISIBLE : View.GONE);
                }

                // Progress is written even while the bar is hidden, truncated to an int.
                h.pbUploading.setVisibility(isProgressDone ? View.GONE : View.VISIBLE);
                h.pbUploading.setProgress((int) objectFeed.getTotalProgress());
                if (h.pbSending != null)
                {
                    h.pbSending.setVisibility(isProgressDone ? View.GONE : View.VISIBLE);
                }
            }
        }

        if (h.extraButton != null)
        {
            h.extraButton.setTag(feed);
        }

        String actorName = BinderFeedUtil.getActorFullName(feed.getOriginalFeed());
        if (TextUtils.isEmpty(actorName))
        {
        }

        if (h.text != null)
        {
            h.text.setTag(feed);

            BinderResource boardResource = objectFeed.getResource();
            String fileName = null;
            if (boardResource != null)
            {
                fileName = boardResource.getName();
            }

            // A missing or empty resource name clears the text, so a reused row never shows
            // another file's name.
            if (!TextUtils.isEmpty(fileName))
                h.text.setText(fileName);
            else
                h.text.setText("");
        }

        bindActorName(h, feed);

        if (h.pic != null)
        {
            BinderPage page = objectFeed.getFirstPage();
            // Files with a first page replace the icon with the page thumbnail; files without one
            // keep the icon chosen above.
            if (page != null)
            {
                String picPath = page.getThumbnailPath();
                MXImageLoader.loadPageThumbnail(h.pic, picPath);
            }
        }
        bindAvatar(h, feed);
        bindPinAndFavorite(h, feed);
    }

    /**
     * Binds page and web-document rows. Spinners follow the done flag, then shared helpers set the
     * thumbnail, heading, file name, avatar, comment count, page-type badge and pin state. The
     * note button gets the feed as its tag last, so a clip tap reports this feed.
     */
    private void bindPicture(ViewHolder h, DecoratedFeed feed, Context context)
    {
        BinderFeed originalFeed = feed.getOriginalFeed();
        boolean isProgressDone = feed.isProgressDone();
        // upload status
        if (h.pbSending != null)
        {
            h.pbSending.setVisibility(isProgressDone ? View.GONE : View.VISIBLE);
        }

        if (h.pbUploading != null)
        {
            h.pbUploading.setVisibility(isProgressDone ? View.GONE : View.VISIBLE);
            h.pbUploading.setProgress((int) originalFeed.getTotalProgress());
        }

        bindPageThumbnail(h, feed);
        bindActorName(h, feed);
        bindFileName(h, feed, context);
        bindAvatar(h, feed);
        bindCommentCount(h, feed);
        bindPageIndicator(h, feed.getOriginalFeed());
        bindPinAndFavorite(h, feed);

        if (h.note != null)
        {
            h.note.setTag(feed);
        }
    }

    /**
     * Shows a badge for the first page only when hasPageIndicator allows it and the page type is 0
     * (whiteboard badge) or 20 (note badge). Any other type, or no first page, hides it.
     */
    private void bindPageIndicator(ViewHolder h, BinderFeed feed)
    {
        if (h.pageIndicator != null && feed != null)
        {
            if (hasPageIndicator(feed))
            {
                h.pageIndicator.setVisibility(View.VISIBLE);

                // get content type
                BinderPage cpage = feed.getFirstPage();
                if (cpage == null)
                {
                    h.pageIndicator.setVisibility(View.GONE);
                }
                else
                {
                    int boardPageType = cpage.getType();

                    if (boardPageType == 0)
                    {
                        h.pageIndicator.setImageResource(R.drawable.whiteboard_indicator);
                    }
                    else if (boardPageType == 20)
                    {
                        h.pageIndicator.setImageResource(R.drawable.note_indicator);
                    }
                    else
                    {
                        h.pageIndicator.setVisibility(View.GONE);
                    }
                }
            }
            else
            {
                h.pageIndicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Decides from the original feed type whether a page badge applies. Board, page-management,
     * membership and folder events get none. Page creation gets one unless its subtype is 5 or 6.
     * Every other type gets one, and a null feed gives false.
     */
    private boolean hasPageIndicator(BinderFeed feedObject)
    {
        boolean result = false;

        if (feedObject != null)
        {
            int feedType = feedObject.getType();

            switch (feedType)
            {
                case Constants.BinderFeedType.FEED_BOARD_CREATE:
                case Constants.BinderFeedType.FEED_BOARD_NAME_CHANGE:
                case Constants.BinderFeedType.FEED_BOARD_COMMENT:
                case Constants.BinderFeedType.FEED_PAGES_DELETE:
                case Constants.BinderFeedType.FEED_PAGES_RENAME:
                case Constants.BinderFeedType.FEED_PAGES_RECYCLE:
                case Constants.BinderFeedType.FEED_PAGES_MOVE:
                case Constants.BinderFeedType.FEED_RELATIONSHIP_JOIN:
                case Constants.BinderFeedType.FEED_RELATIONSHIP_LEAVE:
                case Constants.BinderFeedType.FEED_RELATIONSHIP_INVITE:
                case Constants.BinderFeedType.FEED_RELATIONSHIP_DECLINE:
                case Constants.BinderFeedType.FEED_RELATIONSHIP_CANCEL:
                case Constants.BinderFeedType.FEED_RELATIONSHIP_REMOVE:
                case Constants.BinderFeedType.FEED_RELATIONSHIP_CHANGE_ROLE:
                case Constants.BinderFeedType.FEED_FOLDER_CREATE:
                case Constants.BinderFeedType.FEED_FOLDER_RENAME:
                case Constants.BinderFeedType.FEED_FOLDER_RECYCLE:
                case Constants.BinderFeedType.FEED_FOLDER_DELETE:
                {
                    result = false;
                    break;
                }
                case Constants.BinderFeedType.FEED_PAGES_CREATE:
                {
                    int subType = BinderFeedUtil.getFeedPageCreateSubType(feedObject);
                    // Subtypes 5 and 6 get no badge; bindFile also treats subtype 5 specially by
                    // showing no progress.
                    if (5 == subType
                            || 6 == subType)
                    {
                        result = false;
                    }
                    else
                    {
                        result = true;
                    }
                    break;
                }
                default:
                {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Shows the page comment count only when it is positive; 0 clears the text, so the badge reads
     * empty.
     */
    private void bindCommentCount(ViewHolder h, DecoratedFeed feed)
    {
        if (h.commentNumber != null)
        {
            int count = feed.getOriginalFeed().getPageCommentCount();
            if (count > 0)
            {
                h.commentNumber.setText(String.valueOf(feed.getOriginalFeed().getPageCommentCount()));
            }
            else
            {
                h.commentNumber.setText("");
            }
        }
    }

    /**
     * Prefers the feed's file name. Without one, a first page of type 0 is labelled Whiteboard
     * using the adapter's own context; otherwise the text is not touched.
     */
    private void bindFileName(ViewHolder h, DecoratedFeed feed, Context context)
    {
        if (h.text != null && feed != null && feed.getOriginalFeed() != null)
        {
            String fileName = feed.getOriginalFeed().getFileName();
            if (!TextUtils.isEmpty(fileName))
            {
                h.text.setText(fileName);
            }
            else
            {
                BinderPage firstPage = feed.getOriginalFeed().getFirstPage();
                if (firstPage != null && firstPage.getType() == 0)
                {
                    h.text.setText(this.context.getString(R.string.Whiteboard));
                }
            }
        }
    }

    /**
     * Chooses the verb phrase that bindActorName appends to the actor name, from the original feed
     * type and, for page creation, the first page type. Without a first page the type defaults to
     * 1, so creation falls through to the plain added phrase. Page type 70 gives the clip phrase
     * and 60 the web-link phrase. Comments are described as voice, deleted or plain, and a page
     * update is described only for web documents.
     */
    private String getActionDescription(DecoratedFeed feed)
    {
        String des = "";
        BinderPage page = feed.getOriginalFeed().getFirstPage();
        int type = 1;
        if (page != null)
        {
            type = page.getType();
        }

        if (feed.getOriginalFeed().getType() == Constants.BinderFeedType.FEED_PAGES_ANNOTATION)
        {
            // no description
        }
        else if (feed.getOriginalFeed().getType() == Constants.BinderFeedType.FEED_PAGES_CREATE
                || feed.getOriginalFeed().getType() == Constants.BinderFeedType.FEED_PAGES_CREATE_WITH_ANNOTATION)
        {
            if (type == 70)
            {
                des = ApplicationDelegate.getString(R.string.created_a_clip__);
            }
            else if (type == 60)
            {
                des = ApplicationDelegate.getString(R.string.added_a_web_link);
            }
            else
            {
                des = ApplicationDelegate.getString(R.string.added);
            }
        }
        else if (feed.getOriginalFeed().getType() == Constants.BinderFeedType.FEED_PAGES_COMMENT)
        {
            BinderComment pageComment = feed.getOriginalFeed().getPageComment();
            if (pageComment != null)
            {
                // Media comments are described as voice comments even when deleted, because
                // hasMedia is checked first.
                if (pageComment.hasMedia())
                {
                    des = ApplicationDelegate.getString(R.string.added_a_voice_comment_);
                }
                else
                {
                    if (pageComment.isDeleted())
                    {
                        des = ApplicationDelegate.getString(R.string.deleted_a_comment);
                    }
                    else
                    {
                        des = ApplicationDelegate.getString(R.string.commented);
                    }
                }
            }
        }
        else if (feed.getOriginalFeed().getType() == Constants.BinderFeedType.FEED_PAGES_UPDATE)
        {
            // A page update gets a description only for web documents; other updates show just the
            // name.
            if (feed.getFeedType() == DecoratedFeed.TYPE_WEB_DOC)
            {
                des = ApplicationDelegate.getString(R.string.updated_a_Note_);
            }
        }

        return des;
    }

    /**
     * Puts the actor's name before the provider's content text, separated by a space: actor X and
     * text T give "X T". The layout for this type has only text and timestamp views.
     */
    private void bindInfoWithActor(ViewHolder h, DecoratedFeed feed, Context context)
    {
        BinderFeed originalFeed = feed.getOriginalFeed();
        String info = chatProvider.getFeedContentText(originalFeed);
        String actorName = BinderFeedUtil.getActorName(originalFeed);
        if (h.text != null)
        {
            h.text.setText(String.format("%s %s", actorName, info));
        }
    }

    /**
     * Shows the provider's text on its own, with the actor in the heading instead, plus avatar and
     * pin state.
     */
    private void bindInfo(ViewHolder h, DecoratedFeed feed, Context context)
    {
        BinderFeed originalFeed = feed.getOriginalFeed();
        String info = chatProvider.getFeedContentText(originalFeed);
        if (h.text != null)
        {
            h.text.setText(info);
        }

        bindActorName(h, feed);
        bindAvatar(h, feed);
        bindPinAndFavorite(h, feed);
    }

    /**
     * Binds a voice comment on a page. A deleted comment hides the bottom buttons; otherwise they
     * and the file name are shown. The playback state comes from an AudioFeedState stored as the
     * feed's tag, defaulting to NORMAL, unlike bindAudioState, which reads getAudioState. Nothing
     * is bound when the feed has no page comment.
     */
    private void bindAudioComment(ViewHolder h, DecoratedFeed feed, Context context)
    {
        BinderComment boardComment = feed.getOriginalFeed().getPageComment();

        if (boardComment != null)
        {
            if (boardComment.isDeleted())
            {
                // attachmentContainer is used without a check, so audio comment layouts must
                // contain layout_bottom_buttons.
                h.attachmentContainer.setVisibility(View.GONE);
            }
            else
            {
                h.attachmentContainer.setVisibility(View.VISIBLE);
                bindFileName(h, feed, context);
            }

            // NORMAL also applies when the feed's tag holds anything other than an AudioFeedState.
            AudioFeedState audiostate = AudioFeedState.NORMAL;
            long mediaLength = boardComment.getMediaDuration();

            Object tag = feed.getTag();
            if (tag instanceof AudioFeedState)
            {
                audiostate = (AudioFeedState) tag;
            }

            if (h.pbSending != null)
                h.pbSending.setVisibility(audiostate == AudioFeedState.DOWNLOAD ? View.VISIBLE : View.GONE);

            if (audiostate == AudioFeedState.NORMAL)
            {
                h.ivPlay.setImageResource(R.drawable.chat_play);

                // Example: a 2,500 ms clip shows "2.5s", and the bar starts from zero.
                String audioLength = DECIMAL_FORMAT.format(mediaLength / 1000f);
                // The length goes into tvMediaLen here, because audio comment rows use text for
                // the file name.
                h.tvMediaLen.setText(audioLength);
                h.pbAudioProgress.setProgress(0);
                h.pbAudioProgress.setTag(feed);
            }
            else if (audiostate == AudioFeedState.DOWNLOAD)
            {
                h.ivPlay.setImageResource(R.drawable.chat_play);

                String audioLength = DECIMAL_FORMAT.format(mediaLength / 1000f);
                h.tvMediaLen.setText(audioLength);
                h.pbAudioProgress.setProgress(0);
                h.pbAudioProgress.setTag(feed);
            }
            else if (audiostate == AudioFeedState.PLAYING)
            {
                h.ivPlay.setImageResource(R.drawable.chat_stop);
                h.pbAudioProgress.setTag(feed);

                // While playing, the listener owns the bar and the time label; the adapter only
                // tags the bar and asks for an update without forcing it.
                if (notification != null)
                    notification.onProgressbarUpdate(h.pbAudioProgress, h.tvMediaLen, false);
            }
            else if (audiostate == AudioFeedState.RECORDING)
            {
                h.ivPlay.setImageResource(R.drawable.chat_recording);

                h.pbAudioProgress.setTag(feed);
                if (notification != null)
                    notification.onProgressbarUpdate(h.pbAudioProgress, h.tvMediaLen, false);
            }
            else
            {
                // Any other state clears the icon and shows 0 as the length.
                h.ivPlay.setImageResource(0);
                h.tvMediaLen.setText("0");
                h.pbAudioProgress.setProgress(0);
            }
            bindCommentCount(h, feed);
            bindActorName(h, feed);
            bindPageThumbnail(h, feed);
            bindAvatar(h, feed);
            // bind note cmd
            if (h.note != null)
                h.note.setTag(feed);
            // bind pin and favorite
            bindPinAndFavorite(h, feed);
        }
    }

    /**
     * Binds a page comment. The info area is a ViewSwitcher: child 1 is the compact deleted form,
     * with a small picture and a "name deleted a comment" line; child 0 is the full comment with
     * file name and thumbnail. Shared steps then set the count, heading, avatar, page badge, note
     * tag and pin state. A missing comment shows an empty comment in the full form.
     */
    private void bindComment(ViewHolder h, DecoratedFeed feed, Context context)
    {
        BinderComment boardComment = feed.getOriginalFeed().getPageComment();
        String comment = "";

        if (boardComment != null)
            comment = boardComment.getText();

        if (boardComment != null && boardComment.isDeleted())
        {
            if (h.layoutInfoHolder != null)
                ((ViewSwitcher) h.layoutInfoHolder).setDisplayedChild(1);

            if (h.commentText != null)
                h.commentText.setText("");

            if (h.textSmall != null)
            {
                String nameplus = BinderFeedUtil.getActorFullName(feed.getOriginalFeed());
                String title = nameplus + " " + context.getString(R.string.deleted_a_comment);
                h.textSmall.setText(title);
            }

            // Only the deleted form uses the small picture; bindPageThumbnail does not run on this
            // path.
            bindSmallPicture(h, feed);
        }
        else
        {
            if (h.layoutInfoHolder != null)
                ((ViewSwitcher) h.layoutInfoHolder).setDisplayedChild(0);

            if (h.commentText != null)
                h.commentText.setText(comment);

            bindFileName(h, feed, context);
            bindPageThumbnail(h, feed);
        }

        bindCommentCount(h, feed);
        bindActorName(h, feed);
        bindAvatar(h, feed);
        bindPageIndicator(h, feed.getOriginalFeed());
        //bind note cmd
        if (h.note != null)
            h.note.setTag(feed);

        //bind pin and favorite
        bindPinAndFavorite(h, feed);
    }

    /**
     * Binds plain voice messages: avatar, playback state, pin state and heading.
     */
    private void bindAudio(ViewHolder h, DecoratedFeed feed)
    {
        bindAvatar(h, feed);
        bindAudioState(h, feed);
        bindPinAndFavorite(h, feed);
        bindActorName(h, feed);
    }

    /**
     * Sets the play icon, length text, progress bar and spinners from the decorated feed's audio
     * state, treating null as NORMAL. The length comes from the feed's binder comment (0 when
     * there is none) and is shown in h.text. ivPlay, text and pbAudioProgress are used without
     * checks, so every layout that reaches this method must contain them.
     */
    private void bindAudioState(ViewHolder h, DecoratedFeed feed)
    {
        long mediaLength = 0;
        BinderComment comment = feed.getOriginalFeed().getBinderComment();
        if (comment != null)
        {
            mediaLength = comment.getMediaDuration();
        }

        AudioFeedState audiostate;

        BinderFeed originalFeed = feed.getOriginalFeed();

        if (feed.getAudioState() == null)
            audiostate = AudioFeedState.NORMAL;
        else
            audiostate = feed.getAudioState();

        if (audiostate == AudioFeedState.NORMAL)
        {
            if (h.slideUpTip != null)
                h.slideUpTip.setVisibility(View.GONE);
            h.ivPlay.setImageResource(R.drawable.chat_play);
            String audioLength = DECIMAL_FORMAT.format(mediaLength / 1000f);
            h.text.setText(audioLength);
            h.pbAudioProgress.setProgress(0);
            h.pbAudioProgress.setTag(feed);

            // Until the server confirms the feed, the sending spinner stays visible even in the
            // idle state.
            if (h.pbSending != null)
                h.pbSending.setVisibility(originalFeed.isServerFeed() ? View.GONE : View.VISIBLE);
        }
        else if (audiostate == AudioFeedState.DOWNLOAD)
        {
            h.ivPlay.setImageResource(R.drawable.chat_play);
            if (h.pbSending != null)
                h.pbSending.setVisibility(View.VISIBLE);
            String audioLength = DECIMAL_FORMAT.format(mediaLength / 1000f);
            h.text.setText(audioLength);
            h.pbAudioProgress.setProgress(0);
            h.pbAudioProgress.setTag(feed);
        }
        else if (audiostate == AudioFeedState.PLAYING)
        {
            h.ivPlay.setImageResource(R.drawable.chat_stop);
            if (h.pbSending != null)
                h.pbSending.setVisibility(View.GONE);
            h.pbAudioProgress.setTag(feed);

            // Passes h.text as the time label, the same view that shows the length in the idle
            // states.
            if (notification != null)
                notification.onProgressbarUpdate(h.pbAudioProgress, h.text, false);

        }
        else if (audiostate == AudioFeedState.RECORDING)
        {
            // The slide-up hint appears only while recording.
            if (h.slideUpTip != null)
                h.slideUpTip.setVisibility(View.VISIBLE);
            h.ivPlay.setImageResource(R.drawable.chat_recording);

            if (h.pbSending != null)
                h.pbSending.setVisibility(View.GONE);
            h.pbAudioProgress.setTag(feed);
            if (notification != null)
                notification.onProgressbarUpdate(h.pbAudioProgress, h.text, false);
        }
        else
        {
            h.ivPlay.setImageResource(0);
            h.text.setText("0");
            h.pbAudioProgress.setProgress(0);
            if (h.pbSending != null)
                h.pbSending.setVisibility(View.GONE);
        }
    }

    /**
     * The pin and star icons mirror the original feed's flags. findAvatarViews hides both when the
     * row is built, so rows that never call this keep them hidden.
     */
    private void bindPinAndFavorite(ViewHolder h, DecoratedFeed feed)
    {
        if (feed != null)
        {
            if (h.pin != null)
                h.pin.setVisibility(feed.getOriginalFeed().isPinned() ? View.VISIBLE : View.GONE);
            if (h.favorite != null)
                h.favorite.setVisibility(
                        feed.getOriginalFeed().isFavorite() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Binds a chat message. Rich text is converted from BBCode to HTML with auto-linking off.
     * Plain text is HTML-escaped first, so characters such as < and & typed by the user display as
     * text. BBCode is then converted, and web and email links are auto-linked. The sending spinner
     * shows until the feed is on the server.
     */
    private void bindText(ViewHolder h, DecoratedFeed feed)
    {
        BinderComment comment = feed.getOriginalFeed().getBinderComment();
        if (comment != null)
        {
            if (comment.hasRichText())
            {
                // The auto-link mask is set on every bind because rows are reused between rich and
                // plain messages.
                h.text.setAutoLinkMask(0);
                String html = BBCodeParse.bbcode2Html(comment.getRichText());
                ((HtmlTextView) h.text).a(html, new HtmlTextView.c());

            }
            else
            {
                if (h.text != null)
                {
                    String originalText = comment.getText();
                    if (originalText != null)
                    {
                        originalText = TextUtils.htmlEncode(originalText);
                        String html = BBCodeParse.bbcode2Html(originalText);

                        h.text.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);// autolink only email and web link
                        ((HtmlTextView) h.text).a(html, new HtmlTextView.c());
                    }
                }
            }
        }
        else if (h.text != null)
            h.text.setText("");

        bindAvatar(h, feed);
        bindActorName(h, feed);

        // upload status
        if (h.pbSending != null)
        {
            h.pbSending.setVisibility(feed.getOriginalFeed().isServerFeed() ? View.GONE : View.VISIBLE);
        }
        // bind pin and favorite
        bindPinAndFavorite(h, feed);
    }

    /**
     * The user's own rows hide the avatar, except email rows, whose sender is shown even when it
     * is the user. Otherwise the avatar gets the actor's picture with the actor's initials and
     * shows online presence.
     */
    private void bindAvatar(ViewHolder h, DecoratedFeed feed)
    {
        if (h.avatar != null)
        {
            if (feed.isMyself() && feed.getFeedType() != DecoratedFeed.TYPE_EMAIL)
            {
                h.avatar.setVisibility(View.GONE);
                return;
            }

            // The tag lets onClick and onLongClick report AVATAR and AVATAR_LONG with this feed.
            h.avatar.setTag(feed);
            BinderFeed originalFeed = feed.getOriginalFeed();
            String path = originalFeed.getActor().getPicture();
            BinderMember user = originalFeed.getActor();
            h.avatar.getAvatarView().setBackgroundResource(R.drawable.avatar_view_background);
            h.avatar.setAvatarPicture(path, UserNameUtil.getInitials(user));

            if (user != null)
            {
                h.avatar.showPresence(user.isUserOnline());
            }
        }
    }

    /**
     * Fills the small picture used by deleted comments: the page thumbnail when a path exists,
     * otherwise a whiteboard placeholder. With no first page the view is hidden. picSmall is used
     * without a check.
     */
    private void bindSmallPicture(ViewHolder h, DecoratedFeed feed)
    {
        BinderPage page = feed.getOriginalFeed().getFirstPage();
        String picPath = null;
        if (page != null)
            picPath = page.getThumbnailPath();

        h.picSmall.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(picPath))
        {
            MXImageLoader.loadPageThumbnail(h.picSmall, picPath);
        }
        else
        {
            if (page != null)
            {
                Drawable placeHolder = BinderPageUtil.createWhiteboardHolder(page);
                h.picSmall.setImageDrawable(placeHolder);
            }
            else
            {
                h.picSmall.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the first page into holder.pic with Glide, hiding the picture when there is no first
     * page. The request uses a signature from PageThumbKey, so the cached image is keyed on more
     * than the page object. It center-crops, shows a whiteboard placeholder while loading and
     * cross-fades in. Afterwards it sets the action buttons' enabled state and tags annotate,
     * comment, share and extra with the feed for onClick. holder.pic must exist in every layout
     * that uses this method.
     */
    private void bindPageThumbnail(ViewHolder holder, DecoratedFeed feed)
    {
        BinderFeed originalFeed = feed.getOriginalFeed();
        BinderPage page = originalFeed.getFirstPage();

        if (page == null)
        {
            holder.pic.setVisibility(View.GONE);
        }
        else
        {
            holder.pic.setVisibility(View.VISIBLE);
            Drawable placeHolder = BinderPageUtil.createWhiteboardHolder(page);
            // The request is tied to the application context, so its lifetime does not follow an
            // activity.
            RequestBuilder<Drawable> requestBuilder = Glide.with(ApplicationDelegate.getContext()).asDrawable().load(page);
            RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE);
            requestBuilder.apply(RequestOptions.signatureOf(PageThumbKey.obtain(page)).centerCrop()
                    .placeholder(placeHolder)).transition(DrawableTransitionOptions.withCrossFade()).into(holder.pic);
        }

        bindActionButtons(holder, originalFeed);
        if (holder.annotate != null)
        {
            holder.annotate.setTag(feed);
        }

        if (holder.comment != null)
        {
            holder.comment.setTag(feed);
        }

        if (holder.share != null)
        {
            holder.share.setTag(feed);
        }

        if (holder.extraButton != null)
        {
            holder.extraButton.setTag(feed);
        }
    }

    /**
     * Annotation permission is asked per feed; commenting and the clip action both depend on
     * binder write permission.
     */
    private void bindActionButtons(ViewHolder h, BinderFeed feed)
    {
        if (feed != null)
        {
            if (h.annotate != null)
                h.annotate.setEnabled(chatProvider.canAnnotate(feed));

            if (h.comment != null)
                h.comment.setEnabled(chatProvider.canWrite());

            if (h.note != null)
                h.note.setEnabled(chatProvider.canWrite());
        }
    }

    /**
     * Shows the time for flagged positions: time only when the item falls on today's day number,
     * otherwise date, time and year. Day numbers add the default time zone's raw offset, which
     * excludes daylight saving, and divide by 86,400,000 ms. Example at a +1 h raw offset: 23:00
     * UTC on day 0 is 82,800,000 ms, and adding 3,600,000 gives 86,400,000, which is day 1.
     * Positions beyond the flag list are left untouched, and feed must be non-null for flagged
     * positions.
     */
    private void bindTimestamp(ViewHolder h, int position, Context context, BinderFeed feed)
    {
        if (h.timestamp != null && position < timestampFlags.size())
        {
            boolean ts = timestampFlags.get(position);
            if (ts)
            {
                long time = feed.getTimestamp();

                long currentTime = System.currentTimeMillis();

                int feedDate = (int) ((TimeZone.getDefault().getRawOffset() + time) / 1000
                        / 60 / 60 / 24);

                int currentDate = (int) ((TimeZone.getDefault().getRawOffset() + currentTime)
                        / 1000 / 60 / 60 / 24);

                String formatedTime;
                if (feedDate == currentDate)
                {
                    formatedTime = DateUtils.formatDateTime(context, time,
                            AndroidUtils.getSystemHourFormat(getContext()) | DateUtils.FORMAT_SHOW_TIME
                                    | DateUtils.FORMAT_CAP_AMPM);
                }
                else
                {
                    formatedTime = DateUtils.formatDateTime(context, time,
                            AndroidUtils.getSystemHourFormat(getContext()) | DateUtils.FORMAT_SHOW_TIME
                                    | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                                    | DateUtils.FORMAT_CAP_AMPM);
                }

                h.timestamp.setText(formatedTime);
                h.timestamp.setVisibility(View.VISIBLE);
            }
            else
            {
                h.timestamp.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Creates the row for an item's view type. It picks a to or from layout by whether the user
     * wrote the feed, looks up the views that type's binder needs, and registers this adapter as
     * listener on the clickable ones. The loading placeholder is a bare ProgressBar and unknown
     * types get an empty RelativeLayout. Both still get an empty ViewHolder, so the cast in
     * bindView holds.
     */
    @Override protected View newView(Context context, int position, ViewGroup parent, int resource)
    {
        DecoratedFeed feed = getItem(position);

        View retView;
        ViewHolder holder = new ViewHolder();

        switch (feed.getFeedType())
        {
            case DecoratedFeed.TYPE_AUDIO:
            {
                if (feed.isMyself())
                {
                    retView = View.inflate(parent.getContext(), R.layout.row_chat_audio_to, null);
                }
                else
                {
                    retView = View.inflate(parent.getContext(), R.layout.row_chat_audio_from, null);
                }

                // The slide-up hint is optional; bindAudioState checks it before use.
                holder.slideUpTip = retView.findViewById(R.id.tv_slide_up_to_cancel);

                holder.ivPlay = (ImageView) retView.findViewById(R.id.iv_play_btn);
                holder.ivPlay.setOnClickListener(this);

                holder.pbSending = (ProgressBar) retView.findViewById(R.id.pb_sending);

                holder.pbAudioProgress = (ProgressBar) retView.findViewById(
                        R.id.pb_audio_progressing);

                // For audio rows the text field is the length and timer label, not a message.
                holder.text = (TextView) retView.findViewById(R.id.tv_timer_conter);

                holder.actorName = (TextView) retView.findViewById(R.id.tv_actor_name);

                findAvatarViews(holder, retView);
                break;
            }
            case DecoratedFeed.TYPE_CHAT:
            {
                if (feed.isMyself())
                {
                    retView = View.inflate(parent.getContext(), R.layout.row_chat_talk_to, null);
                }
                else
                {
                    retView = View.inflate(parent.getContext(), R.layout.row_chat_talk_from, null);
                }

                holder.pbSending = (ProgressBar) retView.findViewById(R.id.pb_sending);

                holder.text = (TextView) retView.findViewById(R.id.tv_talk_content);
                holder.actorName = (TextView) retView.findViewById(R.id.tv_actor_name);

                // LinkMovementMethod makes the links produced during binding respond to taps.
                holder.text.setMovementMethod(LinkMovementMethod.getInstance());
                findAvatarViews(holder, retView);
                break;
            }
            case DecoratedFeed.TYPE_PAGE_COMMENT:
            {
                if (feed.isMyself())
                {
                    retView = View.inflate(parent.getContext(), R.layout.row_chat_comment_to, null);
                }
                else
                {
                    retView = View.inflate(parent.getContext(), R.layout.row_chat_comment_from,
                            null);
                }
                // Both the full and the compact comment pictures are looked up, because
                // bindComment switches between them.
                holder.commentText = (TextView) retView.findViewById(R.id.tv_comment);
                holder.pic = (ImageView) retView.findViewById(R.id.iv_pic_src);
                holder.picSmall = (ImageView) retView.findViewById(R.id.iv_pic_src_small);
                holder.pageIndicator = (ImageView) retView.findViewById(R.id.page_indicator);
                holder.layoutInfoHolder = (ViewGroup) retView.findViewById(
                        R.id.layout_info_container);

                // The info container is both the tap target that opens the item and the long-press
                // target.
                holder.layoutInfoHolder.setOnClickListener(this);
                holder.layoutInfoHolder.setOnLongClickListener(this);
                holder.attachmentContainer = retView.findViewById(R.id.layout_bottom_buttons);

                findExtraButton(holder, retView);
                findAnnotateButton(holder, retView);
                findCommentViews(holder, retView);
                findNoteButton(holder, retView);
                findTextViews(holder, retView);
                findAvatarViews(holder, retView);
                break;
            }
            case DecoratedFeed.TYPE_UNREAD_MESSAGE_LINE:
            {
                retView = View.inflate(parent.getContext(), R.layout.row_chat_unread_message_line,
                        null);
                break;
            }
            case DecoratedFeed.TYPE_INFO:
            {
                retView = View.inflate(parent.getContext(), R.layout.row_chat_info, null);
                // Info rows have no avatar area, so the timestamp is looked up here instead of in
                // findAvatarViews.
                holder.text = (TextView) retView.findViewById(R.id.tv_text_info);
                holder.timestamp = (TextView) retView.findViewById(R.id.tv_timer_stamp);
                break;
            }
            case DecoratedFeed.TYPE_FILE:
            {
                if (feed.isMyself())
                {
                    retView = View.inflate(parent.getContext(), R.layout.row_chat_file_to, null);
                }
                else
                {
                    retView = View.inflate(parent.getContext(), R.layout.row_chat_file_from, null);
                }
                holder.pbUploading = (ProgressBar) retView.findViewById(R.id.pb_uploading);
                holder.pbSending = (ProgressBar) retView.findViewById(R.id.pb_sending);
                holder.pic = (ImageView) retView.findViewById(R.id.iv_file_icon);
                holder.text = (TextView) retView.findViewById(R.id.tv_file_name);
                holder.actorName = (TextView) retView.findViewById(R.id.tv_actor_name);
                holder.layoutInfoHolder = (ViewGroup) retView.findViewById(
                        R.id.layout_info_container);

                holder.layoutInfoHolder.setOnClickListener(this);
                holder.layoutInfoHolder.setOnLongClickListener(this);

                findExtraButton(holder, retView);

                findAvatarViews(holder, retView);
                break;
            }

            case DecoratedFeed.TYPE_VIDEO:
            {
                if (feed.isMyself())
                {
                    retView = View.inflate(parent.getContext(), R.layout.row_chat_video_to, null);
                }
                else
                {
                    retView = View.inflate(parent.getContext(), R.layout.row_chat_video_from, null);
                }
                holder.pbUploading = (ProgressBar) retView.findViewById(R.id.pb_uploading);
                holder.pbSending = (ProgressBar) retView.findViewById(R.id.pb_sending);
                holder.playButton = (ImageView) retView.findViewById(R.id.iv_video_play_btn);
                holder.playButton.setOnClickListener(this);
                holder.pic = (ImageView) retView.findViewById(R.id.iv_video_src);
                holder.layoutInfoHolder = (ViewGroup) retView.findViewById(
                        R.id.layout_info_container);

                holder.layoutInfoHolder.setOnClickListener(this);
                holder.layoutInfoHolder.setOnLongClickListener(this);

                holder.actorName = (TextView) retView.findViewById(R.id.tv_actor_name);

                findTextViews(holder, retView);
                findExtraButton(holder, retView);
                findAnnotateButton(holder, retView);
                findCommentViews(holder, retView);

                findAvatarViews(holder, retView);
                break;
            }
            case DecoratedFeed.TYPE_ANNOTATION:
            {
                if (feed.isMyself())
                {
                    retView = View.inflate(parent.getContext(), R.layout.row_chat_annotation_to,
                            null);
                }
                else
                {
                    retView = View.inflate(parent.getContext(), R.layout.row_chat_annotation_from,
                            null);
                }

                holder.pic = (ImageView) retView.findViewById(R.id.iv_pic_src);
                holder.layoutInfoHolder = (ViewGroup) retView.findViewById(
                        R.id.layout_info_container);

                holder.layoutInfoHolder.setOnClickListener(this);
                holder.layoutInfoHolder.setOnLongClickListener(this);

                holder.text = (TextView) retView.findViewById(R.id.tv_text_info);
                holder.actorName = (TextView) retView.findViewById(R.id.tv_actor_name);

                findAvatarViews(holder, retView);
                break;
            }
            case DecoratedFeed.TYPE_BOOKMARK:
            {
                if (feed.isMyself())
                {
                    retView = View.inflate(parent.getContext(), R.layout.row_chat_book_mark_to,
                            null);
                }
                else
                {
                    retView = View.inflate(parent.getContext(), R.layout.row_chat_book_mark_from,
                            null);
                }

                holder.text = (TextView) retView.findViewById(R.id.tv_book_mark);
                if (holder.text != null)
                {
                    holder.text.setOnClickListener(this);
                    holder.text.setOnLongClickListener(this);
                }
                holder.actorName = (TextView) retView.findViewById(R.id.tv_actor_name);

                findAvatarViews(holder, retView);
                break;
            }
            case DecoratedFeed.TYPE_WEB_DOC:
            case DecoratedFeed.TYPE_PAGE:
            {
                if (feed.isMyself())
                {
                    retView = View.inflate(parent.getContext(), R.layout.row_chat_pic_to, null);
                }
                else
                {
                    retView = View.inflate(parent.getContext(), R.layout.row_chat_pic_from, null);
                }
                holder.pbSending = (ProgressBar) retView.findViewById(R.id.pb_sending);
                holder.pbUploading = (ProgressBar) retView.findViewById(R.id.pb_uploading);
                holder.layoutInfoHolder = (ViewGroup) retView.findViewById(
                        R.id.layout_info_container);

                holder.layoutInfoHolder.setOnClickListener(this);
                holder.layoutInfoHolder.setOnLongClickListener(this);
                holder.pic = (ImageView) retView.findViewById(R.id.iv_pic_src);
                holder.pageIndicator = (ImageView) retView.findViewById(R.id.page_indicator);

                findTextViews(holder, retView);
                findExtraButton(holder, retView);
                findAnnotateButton(holder, retView);
                findCommentViews(holder, retView);
                findNoteButton(holder, retView);
                findAvatarViews(holder, retView);
                break;
            }

            case DecoratedFeed.TYPE_MEET:
            {
                if (feed.isMyself())
                {
                    retView = View.inflate(parent.getContext(), R.layout.row_chat_meet_to, null);
                }
                else
                {
                    retView = View.inflate(parent.getContext(), R.layout.row_chat_meet_from, null);
                }
                holder.layoutInfoHolder = (ViewGroup) retView.findViewById(
                        R.id.layout_info_container);

                holder.layoutInfoHolder.setOnClickListener(this);
                holder.layoutInfoHolder.setOnLongClickListener(this);

                holder.actorName = (TextView) retView.findViewById(R.id.tv_actor_name);
                holder.text = (TextView) retView.findViewById(R.id.tv_text_info);
                holder.subtext = (TextView) retView.findViewById(R.id.tv_sub_info);
                holder.meetScheduledTime = (TextView) retView.findViewById(R.id.tv_scheduled_time);
                holder.actionButton = (Button) retView.findViewById(R.id.btn_action);
                // Hidden until bindMeet decides whether the meet event offers an action.
                holder.actionButton.setVisibility(View.GONE);
                holder.actionButton.setOnClickListener(this);

                findAvatarViews(holder, retView);
                break;
            }

            case DecoratedFeed.TYPE_EMAIL:
            {
                // Email rows always use the from layout, whoever sent them.
                retView = View.inflate(parent.getContext(), R.layout.row_chat_email_from, null);
                holder.actorName = (TextView) retView.findViewById(R.id.tv_actor_name);
                holder.text = (TextView) retView.findViewById(R.id.tv_email);
                holder.pic = (ImageView) retView.findViewById(R.id.iv_pic_src);
                holder.layoutInfoHolder = (ViewGroup) retView.findViewById(
                        R.id.layout_info_container);

                holder.layoutInfoHolder.setOnClickListener(this);
                holder.layoutInfoHolder.setOnLongClickListener(this);
                holder.dropdownButton = (ImageView) retView.findViewById(
                        R.id.iv_email_attachment_dropdown);
                holder.attachmentLayout = (ViewGroup) retView.findViewById(R.id.layout_attachment);
                // The attachment layout is the expand control; onClick handles its id before any
                // of the type mapping.
                holder.attachmentLayout.setOnClickListener(this);
                holder.attachmentContainer = retView.findViewById(R.id.layout_attachment_container);

                findAvatarViews(holder, retView);
                break;
            }

            case DecoratedFeed.TYPE_TODO:
            {
                if (feed.isMyself())
                {
                    retView = View.inflate(parent.getContext(), R.layout.row_chat_todo_to, null);
                }
                else
                {
                    retView = View.inflate(parent.getContext(), R.layout.row_chat_todo_from, null);
                }

                holder.todoActivities = (TextView) retView.findViewById(R.id.tv_todo_activities);
                holder.todoActivities.setOnClickListener(this);
                holder.todoContent = (TodoContent) retView.findViewById(
                        R.id.layout_todo_text_content);
                holder.todoActionContent = (TodoActionContent) retView.findViewById(
                        R.id.tv_todo_comments);
                holder.actorName = (TextView) retView.findViewById(R.id.tv_actor_name);
                holder.todoContainer = (RelativeLayout) retView.findViewById(
                        R.id.layout_todo_container);

                if (holder.todoContainer != null)
                {
                    holder.todoContainer.setOnClickListener(this);
                    holder.todoContainer.setOnLongClickListener(this);
                }

                findAvatarViews(holder, retView);
                break;
            }

            case DecoratedFeed.TYPE_DUMMY_FEED_LOADING:
            {
                retView = new ProgressBar(context);
                break;
            }
            case DecoratedFeed.TYPE_BEGINNING:
            {
                // The header row has no avatar or timestamp views, so bindTimestamp does nothing
                // for it.
                retView = View.inflate(parent.getContext(), R.layout.row_chat_beginning, null);

                holder.tvBinderTopic = (TextView) retView.findViewById(R.id.tv_binder_topic);
                holder.tvDescription = (TextView) retView.findViewById(R.id.tv_description);
                holder.ivEdit = (ImageView) retView.findViewById(R.id.iv_edit);
                holder.tvAddMembers = (TextView) retView.findViewById(R.id.tv_add_members);
                holder.tvAddMembers.setOnClickListener(this);
                holder.tvAddService = (TextView) retView.findViewById(R.id.tv_add_service);
                holder.tvAddService.setOnClickListener(this);
                holder.tvEmailToBinder = (TextView) retView.findViewById(R.id.tv_email_to_binder);
                holder.tvEmailToBinder.setOnClickListener(this);
                holder.ivEdit.setOnClickListener(this);

                holder.lineView = retView.findViewById(R.id.separator);
                break;
            }

            case DecoratedFeed.TYPE_PAGE_AUDIO_COMMENT:
            {
                if (feed.isMyself())
                {
                    retView = View.inflate(parent.getContext(), R.layout.row_chat_audio_comment_to,
                            null);
                }
                else
                {
                    retView = View.inflate(parent.getContext(), R.layout.row_chat_audio_comment_from, null);
                }

                holder.ivPlay = (ImageView) retView.findViewById(R.id.iv_play_btn);
                holder.ivPlay.setOnClickListener(this);
                holder.pic = (ImageView) retView.findViewById(R.id.iv_pic_src);
                holder.pbAudioProgress = (ProgressBar) retView.findViewById(
                        R.id.pb_audio_progressing);
                holder.pbSending = (ProgressBar) retView.findViewById(R.id.pb_sending);
                holder.tvMediaLen = (TextView) retView.findViewById(R.id.tv_timer_conter);

                holder.layoutInfoHolder = (ViewGroup) retView.findViewById(
                        R.id.layout_info_container);

                holder.layoutInfoHolder.setOnClickListener(this);
                holder.layoutInfoHolder.setOnLongClickListener(this);
                holder.attachmentContainer = retView.findViewById(R.id.layout_bottom_buttons);

                findAnnotateButton(holder, retView);
                findCommentViews(holder, retView);
                findNoteButton(holder, retView);
                findTextViews(holder, retView);

                findAvatarViews(holder, retView);
                break;
            }

            case DecoratedFeed.TYPE_PIN:
            {
                if (feed.isMyself())
                    retView = View.inflate(parent.getContext(), R.layout.row_chat_pin_to, null);
                else
                    retView = View.inflate(parent.getContext(), R.layout.row_chat_pin_from, null);

                // Pin rows combine the pin text views with the views bindAudioState needs, since a
                // pinned message can be a voice message.
                holder.tvAllPinnedItems = (TextView) retView.findViewById(R.id.tv_all_pinned_items);
                holder.tvAllPinnedItems.setOnClickListener(this);

                holder.tvPinTitle = (TextView) retView.findViewById(R.id.tv_pin_title);
                holder.tvPinSubtitle = (TextView) retView.findViewById(R.id.tv_pin_subtitle);

                holder.tvPinContent = (TextView) retView.findViewById(R.id.tv_pin_content);
                holder.pinContainer = (LinearLayout) retView.findViewById(R.id.layout_pin_container);
                holder.pinContainer.setOnClickListener(this);

                holder.pinAudioContainer = (ViewGroup) retView.findViewById(
                        R.id.layout_audio_content);
                holder.pinPicContainer = (ViewGroup) retView.findViewById(R.id.pic_container);

                holder.pic = (ImageView) retView.findViewById(R.id.iv_pic_src);
                holder.ivPlay = (ImageView) retView.findViewById(R.id.iv_play_btn);
                holder.ivPlay.setOnClickListener(this);
                // The timer label serves as text, so bindAudioState can write the length into it.
                holder.text = (TextView) retView.findViewById(R.id.tv_timer_conter);
                holder.actorName = (TextView) retView.findViewById(R.id.tv_actor_name);
                holder.pbAudioProgress = (ProgressBar) retView.findViewById(
                        R.id.pb_audio_progressing);

                findAvatarViews(holder, retView);

                break;
            }

            case DecoratedFeed.TYPE_OPERATION_INFO:
            {
                if (feed.isMyself())
                    retView = View.inflate(parent.getContext(), R.layout.row_chat_info_to, null);
                else
                    retView = View.inflate(parent.getContext(), R.layout.row_chat_info_from, null);

                holder.text = (TextView) retView.findViewById(R.id.tv_text_info);
                holder.actorName = (TextView) retView.findViewById(R.id.tv_actor_name);

                findAvatarViews(holder, retView);
                break;
            }

            default:
            {
                // Unknown types get an empty container, so the list never receives a null view.
                retView = new RelativeLayout(parent.getContext());
                break;
            }
        }

        // The holder becomes the row's tag and bindView reads it back; individual widgets carry
        // the feed in their own tags.
        retView.setTag(holder);
        ImageRecycler.addAdapterView(this, retView);
        return retView;
    }

    /**
     * Sets actorName, text and textSmall from the generic ids, replacing any value set earlier for
     * the same holder.
     */
    private void findTextViews(ViewHolder holder, View view)
    {
        holder.actorName = (TextView) view.findViewById(R.id.tv_actor_name);
        holder.text = (TextView) view.findViewById(R.id.tv_title);
        holder.textSmall = (TextView) view.findViewById(R.id.tv_title_small);
    }

    /**
     * Requires the layout to contain iv_annotate_button; unlike the extra and note lookups, there
     * is no null check.
     */
    private void findAnnotateButton(ViewHolder holder, View view)
    {
        holder.annotate = (ImageView) view.findViewById(R.id.iv_annotate_button);
        holder.annotate.setOnClickListener(this);
    }

    /**
     * Requires iv_comment_button. The count label may be absent, which bindCommentCount tolerates.
     */
    private void findCommentViews(ViewHolder holder, View view)
    {
        holder.comment = (ImageView) view.findViewById(R.id.iv_comment_button);
        holder.comment.setOnClickListener(this);
        holder.commentNumber = (TextView) view.findViewById(R.id.tv_comment_number);
    }

    private void findExtraButton(ViewHolder holder, View view)
    {
        holder.extraButton = (ImageView) view.findViewById(R.id.iv_extra_button);
        if (holder.extraButton != null)
        {
            holder.extraButton.setOnClickListener(this);
        }
    }

    /**
     * The clip button is hidden at creation when the UI customizer forces it off; bindVideo
     * repeats the same check at bind time.
     */
    private void findNoteButton(ViewHolder holder, View view)
    {
        holder.note = (ImageView) view.findViewById(R.id.iv_note_button);
        if (holder.note != null)
        {
            holder.note.setOnClickListener(this);
            holder.note.setVisibility(MXUICustomizer.isClipForceInvisible() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Looks up the avatar, timestamp, pin and favorite views shared by most rows. The avatar gets
     * a white border of width 2 and both listeners. Pin and favorite start hidden until
     * bindPinAndFavorite shows them.
     */
    private void findAvatarViews(ViewHolder holder, View view)
    {
        holder.avatar = (MXAvatarImageView) view.findViewById(R.id.avatar);

        if (holder.avatar != null)
        {
            holder.avatar.setBorder(2, getContext().getResources().getColor(R.color.white));
            holder.avatar.setOnClickListener(this);
            holder.avatar.setOnLongClickListener(this);
        }

        holder.timestamp = (TextView) view.findViewById(R.id.tv_timer_stamp);
        holder.pin = (ImageView) view.findViewById(R.id.iv_pin);
        if (holder.pin != null)
            holder.pin.setVisibility(View.GONE);

        holder.favorite = view.findViewById(R.id.iv_favorite);
        if (holder.favorite != null)
        {
            holder.favorite.setOnClickListener(this);
            holder.favorite.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a tapped view to a notification type. The feed comes from the view's tag, set during
     * binding, and a tap on a feed whose progress is not done is ignored. Branches for to-do,
     * header, meet button, pin list and favorite notify directly with their own arguments and
     * return. The rest set a type and fall through to one call that needs a listener, a feed and a
     * type.
     */
    @Override public void onClick(View v)
    {
        int id = v.getId();

        DecoratedFeed feed = null;
        Object tag = v.getTag();
        // Views whose tag is not a feed, such as the edit icon holding a description string, leave
        // feed null.
        if (tag instanceof DecoratedFeed)
            feed = (DecoratedFeed) v.getTag();

        if (feed != null)
        {
            if (!feed.isProgressDone())
            {
                return;
            }
        }

        ChatListViewAdapterNotificationType type = null;

        // Expanding attachments happens here: the flag is set and the list redrawn, after which
        // bindEmail builds the attachment rows. No event is sent because type stays null.
        if (id == R.id.layout_attachment)
        {
            feed.setShowingAttachment(true);
            this.notifyDataSetChanged();
        }
        else if (id == R.id.iv_play_btn)
        {
            type = ChatListViewAdapterNotificationType.AUDIO;
        }
        else if (id == R.id.iv_video_play_btn)
        {
            type = ChatListViewAdapterNotificationType.VIDEO;
        }
        else if (id == R.id.iv_pic_src || id == R.id.iv_video_src || id == R.id.tv_book_mark
                || id == R.id.tv_file_name || id == R.id.layout_info_container)
        {
            // A tap on the content reports COMMENT for page comments, SHOW_MEET_INFO for meet rows
            // and PAGE for everything else.
            if (feed.getFeedType() == DecoratedFeed.TYPE_PAGE_COMMENT)
            {
                type = ChatListViewAdapterNotificationType.COMMENT;
            }
            else if (feed.getFeedType() == DecoratedFeed.TYPE_MEET)
            {
                type = ChatListViewAdapterNotificationType.SHOW_MEET_INFO;
            }
            else
            {
                type = ChatListViewAdapterNotificationType.PAGE;
            }
        }
        else if (id == R.id.iv_extra_button)
        {
            type = ChatListViewAdapterNotificationType.EXTRA;
        }
        else if (id == R.id.avatar)
        {
            type = ChatListViewAdapterNotificationType.AVATAR;
        }
        else if (id == R.id.iv_annotate_button)
        {
            // Annotate becomes EDIT for web documents and for page comments on a type 20 page, the
            // type bindPageIndicator marks with the note badge. All other pages report ANNOTATE.
            if (feed.getFeedType() == DecoratedFeed.TYPE_WEB_DOC)
            {
                type = ChatListViewAdapterNotificationType.EDIT;
            }
            else if (feed.getFeedType() == DecoratedFeed.TYPE_PAGE_COMMENT && feed.getOriginalFeed().getFirstPage() != null
                    && feed.getOriginalFeed().getFirstPage().getType() == 20)
            {
                type = ChatListViewAdapterNotificationType.EDIT;
            }
            else
            {
                type = ChatListViewAdapterNotificationType.ANNOTATE;
            }
        }
        else if (id == R.id.iv_comment_button)
        {
            type = ChatListViewAdapterNotificationType.COMMENT;
        }
        else if (id == R.id.iv_note_button)
        {
            type = ChatListViewAdapterNotificationType.NOTE;
        }
        else if (id == R.id.layout_todo_container)
        {
            // Taps on deleted feeds are dropped. The event carries the BinderTodo as its tag and
            // no feed.
            if (feed != null && !feed.isDeleted())
            {
                BinderTodo todo = feed.getOriginalFeed().getTodo();
                if (notification != null) {
                    notification.onItemClick(ChatListViewAdapterNotificationType.TODO, null, v, todo);
                }
            }
            return;
        }
        else if (id == R.id.tv_todo_activities)
        {
            if (feed != null && !feed.isDeleted())
            {
                BinderTodo todo = feed.getOriginalFeed().getTodo();
                if (notification != null) {
                    notification.onItemClick(ChatListViewAdapterNotificationType.TODO_ACTIVITIES, null, v, todo);
                }

            }
            return;
        }
        else if (id == R.id.tv_add_members)
        {
            if (notification != null)
            {
                notification.onItemClick(ChatListViewAdapterNotificationType.BEGINNING_ADD_MEMBERS,
                        null, v, null);
            }
            return;
        }
        else if (id == R.id.tv_add_service)
        {
            if (notification != null)
            {
                notification.onItemClick(ChatListViewAdapterNotificationType.BEGINNING_ADD_SERVICE,
                        null, v, null);
            }
            return;
        }
        else if (id == R.id.tv_email_to_binder)
        {
            if (notification != null)
            {
                notification
                        .onItemClick(ChatListViewAdapterNotificationType.BEGINNING_EMAIL_TO_BINDER,
                                null, v, null);
            }
            return;
        }
        else if (id == R.id.iv_edit)
        {
            if (notification != null)
            {
                // The tag is the description string that bindBeginning stored on the edit icon.
                notification.onItemClick(ChatListViewAdapterNotificationType.BEGINNING_EDIT, feed, v,
                        v.getTag());
            }
            return;
        }
        else if (id == R.id.btn_action)
        {
            if (notification != null && feed != null)
            {
                // The event depends on the original feed type: session start reports JOIN_MEET and
                // recording-ready reports PLAY_MEET_RECORDING. Any other type sends nothing.
                int feedType = feed.getOriginalFeedType();
                if (feedType == Constants.BinderFeedType.FEED_SESSION_START)
                {
                    notification.onItemClick(ChatListViewAdapterNotificationType.JOIN_MEET, feed, v,
                            v.getTag());
                }
                else if (feedType == Constants.BinderFeedType.FEED_SESSION_RECORDING_READY)
                {
                    notification.onItemClick(ChatListViewAdapterNotificationType.PLAY_MEET_RECORDING,
                            feed, v, v.getTag());
                }
            }
            return;
        }
        else if (id == R.id.tv_all_pinned_items)
        {
            if (feed != null && !feed.isDeleted())
            {
                if (notification != null)
                {
                    notification.onItemClick(ChatListViewAdapterNotificationType.ALL_PINNED_ITEMS, null, v, v.getTag());
                }
            }
            return;
        }
        else if (id == R.id.layout_pin_container)
        {
            // Only file pins, content type 200, open as a PAGE event; other pin taps send nothing.
            BinderFeed originalFeed = feed.getOriginalFeed();
            if (originalFeed != null)
            {
                int feedContentType = originalFeed.getPinnedFeedContentType();
                if (feedContentType == 200)
                {
                    type = ChatListViewAdapterNotificationType.PAGE;
                }
            }
        }
        else if (id == R.id.iv_favorite)
        {
            // Tapping the star always reports UNFAVORITE, since bindPinAndFavorite shows it only
            // on favorites.
            if (notification != null)
            {
                notification.onItemClick(ChatListViewAdapterNotificationType.UNFAVORITE, feed, v, v.getTag());
            }
            return;
        }

        // Every fall-through event carries the feed and the view, with a null tag.
        if (notification != null && feed != null && type != null)
            notification.onItemClick(type, feed, v, null);
    }

    /**
     * Casts the tag to DecoratedFeed directly, so every view registered for long press must carry
     * a feed or null as its tag. It always returns true, consuming the press even for ids it does
     * not handle.
     */
    @Override public boolean onLongClick(View v)
    {
        int id = v.getId();
        DecoratedFeed feed = (DecoratedFeed) v.getTag();

        if (id == R.id.avatar)
        {
            if (notification != null)
            {
                notification.onItemClick(ChatListViewAdapterNotificationType.AVATAR_LONG, feed, v,
                        null);
            }
        }
        else if (id == R.id.layout_todo_container)
        {
            // Long presses on to-do delete events are ignored. This check uses the original feed
            // type, while onClick checks the decorated feed's deleted flag.
            if (feed.getOriginalFeed().getType() != Constants.BinderFeedType.FEED_TODO_DELETE)
            {
                BinderTodo todo = feed.getOriginalFeed().getTodo();
                if (notification != null)
                {
                    notification.onItemClick(ChatListViewAdapterNotificationType.TODO_LONG, null, v, todo);
                }
            }
        }
        else if (id == R.id.layout_info_container)
        {
            if (notification != null)
            {
                notification.onItemClick(ChatListViewAdapterNotificationType.CONTAINER_LONG, null, v, null);
            }
        }
        else if (id == R.id.tv_book_mark)
        {
            if (notification != null)
            {
                notification.onItemClick(ChatListViewAdapterNotificationType.CONTAINER_LONG, null, v, null);
            }
        }


        return true;
    }

    /**
     * Finds the item whose original feed is the same object (identity, not equals) and returns the
     * original feed of the item after it. Returns null when the feed is the last item or is not in
     * the list. The scan is linear in the item count.
     */
    public BinderFeed getNextFeed(BinderFeed feed)
    {
        BinderFeed nextFeed = null;
        for (int i = 0; i < getCount(); i++)
        {
            if (feed == getItem(i).getOriginalFeed())
            {
                if (i == getCount() - 1)
                    nextFeed = null;
                else
                    nextFeed = getItem(i + 1).getOriginalFeed();
                break;
            }
        }

        return nextFeed;
    }

    /**
     * Rebuilds the attachment rows for an email. It clears rows left from an earlier binding,
     * marks the feed as showing, then appends one row per resource to the info container in list
     * order, each row holding its index.
     */
    private void bindAttachments(DecoratedFeed feed, ViewHolder h)
    {
        if (feed != null)
        {
            List<BinderResource> resList = feed.getOriginalFeed().getEmailAttachments();
            if (resList != null && resList.size() > 0)
            {
                removeAttachmentViews(h);

                // show attachment views
                feed.setShowingAttachment(true);
                for (int index = 0; index < resList.size(); index++)
                    addAttachmentView(h.layoutInfoHolder, resList.get(index), feed, index);
            }
        }
    }

    /**
     * Attachment rows are always the children after attachmentContainer in layoutInfoHolder, so
     * everything past it is removed. Example: with the container at index 2 of 5 children,
     * removeViews(3, 2) drops indices 3 and 4. Nothing happens when the container is the last
     * child or not a child.
     */
    private void removeAttachmentViews(ViewHolder h)
    {
        if (h != null && h.layoutInfoHolder != null)
        {
            // indexOfChild returns -1 when the container is not a direct child of the info holder.
            int startViewIndex = h.layoutInfoHolder.indexOfChild(h.attachmentContainer);
            if (startViewIndex != -1)
            {
                int lastViewIndex = h.layoutInfoHolder.getChildCount() - 1;
                if (startViewIndex != lastViewIndex)
                    h.layoutInfoHolder.removeViews(startViewIndex + 1,
                            lastViewIndex - startViewIndex);
            }
        }
    }

    /**
     * Inflates one attachment row showing the resource name and appends it to the end of the
     * container. Tapping the name reports EMAIL_RESOURCE and tapping the share icon reports
     * EMAIL_RESOURCE_SHARE, both with the captured feed and index and no view.
     */
    private void addAttachmentView(ViewGroup containerView, BinderResource resource,
            final DecoratedFeed feed, final int index)
    {
        View attachmentView = View.inflate(containerView.getContext(), R.layout.row_attachment,
                null);
        if (attachmentView != null)
        {
            TextView name = attachmentView.findViewById(R.id.tv_attachment_name);
            if (name != null)
            {
                name.setText(resource.getName());
                name.setOnClickListener(new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        notifyResourceOpen(feed, index);
                    }
                });
            }

            ImageView share = attachmentView.findViewById(R.id.iv_attachment_share);
            if (share != null)
            {
                share.setOnClickListener(new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        notifyResourceShare(feed, index);
                    }
                });
            }

            containerView.addView(attachmentView);
        }
    }

    /**
     * The attachment's index travels as the onItemClick tag, with a null view.
     */
    private void notifyResourceShare(DecoratedFeed feed, Integer index)
    {
        if (notification != null && feed != null)
            notification.onItemClick(ChatListViewAdapterNotificationType.EMAIL_RESOURCE_SHARE,
                    feed, null, index);
    }

    private void notifyResourceOpen(DecoratedFeed feed, Integer index)
    {
        if (notification != null && feed != null)
            notification
                    .onItemClick(ChatListViewAdapterNotificationType.EMAIL_RESOURCE, feed, null,
                            index);

    }

    /**
     * Only CHAT narrows the list; NONE passes the empty string, which isMatched accepts for every
     * item.
     */
    public void filter(FilterType type)
    {
        switch (type)
        {
            case CHAT:
                super.filter("chat");
                break;
            default:
                super.filter("");
                break;
        }
    }

    /**
     * Only the exact string "chat" filters, keeping chat feeds; any other prefix matches every
     * item.
     */
    @Override public boolean isMatched(DecoratedFeed object, String prefixString)
    {
        if (prefixString.equals("chat"))
            return object.isChatFeed();

        return true;
    }

    @Override protected Comparator<? super DecoratedFeed> getComparator()
    {
        return null;
    }
}
