/*
 * Shows a list of pinned or favorite feed rows. newView inflates a row and stores a ViewHolder as
 * its tag, and bindView fills that holder from the DecoratedFeed at each position. Titles and
 * thumbnail decisions come from an OnPinFavoriteProvider, and action text is built in
 * getFeedDescription and getActionDescription. Clicks return to the adapter, which forwards
 * indicator taps to an OnPinFavoriteListener and handles play-button taps through playAudio. All
 * rows share one MediaPlayer, the playingFeed it belongs to, and the progress bar and timer text
 * that progressHandler refreshes while playback runs.
 */
package com.belrazo.binder.ui.search;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PinFavoriteAdapter extends EnhancedArrayAdapter<DecoratedFeed> implements
        View.OnClickListener {

    /**
     * Row kinds that newView and bindView switch on to choose a layout and what to bind.
     * getItemViewType returns only ITEM_TYPE_COMMON, so as written every row is built with the
     * chat layout and shows the feed description.
     */
    public static final int ITEM_TYPE_CHAT = 0;

    public static final int ITEM_TYPE_FILE = 1;

    public static final int ITEM_TYPE_PIC = 2;

    public static final int ITEM_TYPE_AUDIO = 3;

    public static final int ITEM_TYPE_BOOKMARK = 4;

    public static final int ITEM_TYPE_COMMON = 5;

    /**
     * Values for the type passed to the constructor. newView uses them to pick the indicator icon,
     * and any other value keeps whatever icon the row layout already has.
     */
    public static final int PINNED_TYPE = 2;

    public static final int FAVORITE_TYPE = 1;

    /**
     * Prints seconds with at least one integer digit, one decimal and a literal s: 2500 ms divided
     * by 1000f is 2.5 and prints 2.5s, and 300 ms prints 0.3s.
     */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#0.0s");

    /**
     * May be null. bindView then shows a null title and treats every picture row as having a
     * thumbnail.
     */
    private final OnPinFavoriteProvider dataProvider;

    /**
     * Pin or favorite mode given to the constructor, read only when row views are created.
     */
    private int type;

    /**
     * Selects black text and the light-background drawables. newView reads it only when a row view
     * is created, so rows made before a change keep their old colors and progress drawable, while
     * bindView's play icon follows the new value.
     */
    private boolean inverseBackground;

    /**
     * The constructor's context cast to Activity, used to lock and unlock screen rotation around
     * playback.
     */
    private Activity activity;

    /**
     * One player shared by every row. playAudio creates it when needed and resets it before
     * another clip can use it; it is released when a clip stops or completes.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Feed whose clip the player holds. It is set before playback starts and cleared when the clip
     * is stopped, completes or fails to start.
     */
    private DecoratedFeed playingFeed = null;
    /**
     * Bar and timer of the row last passed to progressbarUpdate; progressHandler writes playback
     * progress into these two views.
     */
    private ProgressBar progressBar = null;
    private TextView timeText = null;
    /**
     * Receives indicator taps; may be null, in which case onClick ignores them.
     */
    private OnPinFavoriteListener listener;

    /**
     * Message 1 drives a polling loop: each run redraws the tracked bar and timer and reposts
     * itself 200 ms later. The loop ends once audio stops playing or the bar's tag is no longer
     * the playing feed. The no-argument Handler binds to the looper of the thread that builds the
     * adapter.
     */
    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                if (isAudioPlaying()) {
                    // The bar belongs to the row last handed over as playing; comparing its tag
                    // with playingFeed stops updates once that bar no longer shows the playing
                    // clip.
                    DecoratedFeed curFeed = (DecoratedFeed) progressBar.getTag();
                    if (curFeed == playingFeed) {
                        // Within the last 400 ms the row is drawn as finished: with duration 5000
                        // and position 4700, progress is 5000*100/5000 = 100 and the timer prints
                        // 0.0s.
                        if (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() < 400) {
                            progressBar.setProgress(mediaPlayer.getDuration() * 100
                                    / mediaPlayer.getDuration());
                            timeText.setText(DECIMAL_FORMAT.format((mediaPlayer.getDuration()
                                    - mediaPlayer.getDuration()) / 1000.0f));
                        } else {
                            // Otherwise progress is a percentage and the timer shows time left: at
                            // position 2000 of 5000 the bar gets 40 and the text reads 3.0s.
                            progressBar.setProgress(mediaPlayer.getCurrentPosition() * 100
                                    / mediaPlayer.getDuration());
                            timeText.setText(DECIMAL_FORMAT.format((mediaPlayer.getDuration()
                                    - mediaPlayer.getCurrentPosition()) / 1000.0f));
                        }
                        sendMessageDelayed(obtainMessage(1), 200);
                    }
                }
                break;
            }
        };
    };

    /**
     * Callback for taps on a row's indicator icon; it receives the row's feed, taken from the
     * icon's tag.
     */
    public interface OnPinFavoriteListener {
        void onIndicatorClick(DecoratedFeed feed);
    }

    /**
     * Supplies per-row data the adapter does not compute itself: the row title and whether a
     * picture row has a thumbnail.
     */
    public interface OnPinFavoriteProvider {
        boolean hasThumbnail(DecoratedFeed feed);

        String getTitle(Context context, DecoratedFeed feed);
    }

    /**
     * Child views of one row, found once in newView and kept as the row's tag. Fields that a row's
     * layout lacks stay null.
     */
    public static class ViewHolder {
        ImageView indicatorView;
        TextView titleView;
        TextView contentView;
        ImageView pictureView;
        ImageView audioPlayButton;
        ProgressBar audioProgressBar;
        ProgressBar audioLoadingBar;
        TextView audioTimerText;
    }

    /**
     * context must be an Activity, since it is cast to one for rotation locking; listener and
     * dataProvider may be null.
     */
    public PinFavoriteAdapter(Context context, int type, OnPinFavoriteListener listener,
            OnPinFavoriteProvider dataProvider) {
        super(context);
        this.activity = (Activity) context;
        this.type = type;
        this.listener = listener;
        this.dataProvider = dataProvider;
    }

    /**
     * The adapter is the click listener of every indicator and play button. Each view's tag, set
     * in bindView, carries the row's feed.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.indicator) {
            if (listener != null) {
                listener.onIndicatorClick((DecoratedFeed) v.getTag());
            }
        } else if (v.getId() == R.id.iv_play_btn) {
            playAudio((DecoratedFeed) v.getTag());
        }
    }

    public void setInverseBackground(boolean inverseBackground) {
        this.inverseBackground = inverseBackground;
    }

    /**
     * Puts the newest favorite first by comparing favorite timestamps in descending order: 500
     * against 300 gives -1, so 500 comes first. A null on either side compares as equal.
     */
    private static final Comparator<DecoratedFeed> FAVORITE_TIMESTAMP_COMPARATOR = new Comparator<DecoratedFeed>() {

        @Override
        public int compare(DecoratedFeed lhs, DecoratedFeed rhs) {
            int result = 0;
            if (lhs == null || rhs == null) {
                return result;
            }
            BinderFeed leftFeed = lhs.getOriginalFeed();
            BinderFeed rightFeed = rhs.getOriginalFeed();
            long leftF = leftFeed.getFavoriteTimestamp();
            long rightF = rightFeed.getFavoriteTimestamp();
            if (leftF > rightF) {
                result = -1;
            } else if (leftF < rightF) {
                result = 1;
            }
            return result;
        }
    };

    /**
     * Sorts the items with the favorite comparator, then notifies so the list redraws in the new
     * order.
     */
    public void sort() {
        super.sort(FAVORITE_TIMESTAMP_COMPARATOR);
        super.notifyDataSetChanged();
    }

    /**
     * A single view type matches getItemViewType, which always returns ITEM_TYPE_COMMON, so any
     * recycled row fits any position.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return ITEM_TYPE_COMMON;
    }

    /**
     * Fills a row created by newView. The indicator tag and title are set first, then the parts
     * that depend on the row's item type.
     */
    @Override
    protected void bindView(View view, Context context, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();

        DecoratedFeed feed = getItem(position);
        // indicatorView is null when the row layout has no indicator view, as with the empty
        // default row.
        if (holder.indicatorView != null) {
            holder.indicatorView.setTag(feed);
        }
        BinderFeed feedObject = feed.getOriginalFeed();
        String title = null;
        if (dataProvider != null) {
            title = this.dataProvider.getTitle(context, feed);
        }
        if (holder.titleView != null) {
            holder.titleView.setText(title);
        }

        switch (this.getItemViewType(position)) {
        // Audio rows draw themselves from the feed's AudioFeedState. The media duration is in
        // milliseconds and stays 0 when there is no binder comment.
        case ITEM_TYPE_AUDIO:
            holder.audioPlayButton.setTag(feed);
            long mediaDuration = 0;
            BinderComment comment = feed.getOriginalFeed().getBinderComment();
            if (comment != null) {
                mediaDuration = feed.getOriginalFeed().getBinderComment().getMediaDuration();
            }
            AudioFeedState audioFeedState = feed.getAudioState();
            // A feed with no state is drawn as NORMAL.
            if (audioFeedState == null)
                audioFeedState = AudioFeedState.NORMAL;
            if (AudioFeedState.NORMAL == audioFeedState) {
                holder.audioPlayButton
                        .setImageResource(inverseBackground ? R.drawable.chat_play
                                : R.drawable.pageview_comment_audio_play);
                // Idle rows show the full clip length, so a 12000 ms clip prints 12.0s, and
                // progress starts at 0.
                String duration = DECIMAL_FORMAT.format(mediaDuration / 1000.0f);
                holder.audioTimerText.setText(duration);
                holder.audioProgressBar.setProgress(0);
                holder.audioProgressBar.setTag(feed.getOriginalFeed());
            } else if (AudioFeedState.DOWNLOAD == audioFeedState) {
                holder.audioPlayButton
                        .setImageResource(inverseBackground ? R.drawable.chat_play
                                : R.drawable.pageview_comment_audio_play);
                // A download in progress shows the loading bar when the layout has one; otherwise
                // the row looks like an idle one.
                if (holder.audioLoadingBar != null)
                    holder.audioLoadingBar.setVisibility(View.VISIBLE);
                String duration = DECIMAL_FORMAT.format(mediaDuration / 1000.0f);
                holder.audioTimerText.setText(duration);
                holder.audioProgressBar.setProgress(0);
                holder.audioProgressBar.setTag(feed.getOriginalFeed());
            } else if (AudioFeedState.PLAYING == audioFeedState) {
                holder.audioPlayButton
                        .setImageResource(inverseBackground ? R.drawable.chat_stop
                                : R.drawable.pageview_comment_audio_stop);
                holder.audioProgressBar.setTag(feed.getOriginalFeed());
                progressbarUpdate(holder.audioProgressBar, holder.audioTimerText, false);
            } else {
                // Any other state clears the play icon and shows a zero timer.
                holder.audioPlayButton.setImageResource(0);
                holder.audioTimerText.setText("0");
                holder.audioProgressBar.setProgress(0);
            }
            break;
        case ITEM_TYPE_CHAT:
        // Chat and common rows show the actor and action text built by getFeedDescription.
        case ITEM_TYPE_COMMON:
            if (holder.contentView != null) {
                holder.contentView.setText(getFeedDescription(feedObject));
            }
            break;

        case ITEM_TYPE_FILE:
            if (holder.contentView != null) {
                holder.contentView.setText(feedObject.getFileName());
            }
            break;
        case ITEM_TYPE_PIC:
            // With no provider, every picture row is treated as having a thumbnail. It is loaded
            // from its path when one is set, or else replaced by a placeholder drawable built from
            // the page. A feed with no first page keeps whatever image the view already had.
            if (dataProvider == null || dataProvider.hasThumbnail(feed)) {
                holder.contentView.setVisibility(View.GONE);
                holder.pictureView.setVisibility(View.VISIBLE);
                BinderPage page = feedObject.getFirstPage();
                if (page != null) {
                    String thumbnailPath = page.getThumbnailPath();
                    if (!TextUtils.isEmpty(thumbnailPath)) {
                        MXImageLoader.loadPageThumbnail(holder.pictureView, thumbnailPath);
                    } else {
                        if (page != null) {
                            holder.pictureView.setImageDrawable(BinderPageUtil
                                    .createWhiteboardHolder(page));
                        } else {
                            holder.pictureView.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // Without a thumbnail the file name is shown instead; a null name leaves the
                // previous text in place.
                holder.contentView.setVisibility(View.VISIBLE);
                holder.pictureView.setVisibility(View.GONE);
                if (holder.contentView != null) {
                    String name = feedObject.getFileName();
                    if (name != null) {
                        holder.contentView.setText(name);
                    }
                }
            }

            break;
        // Bookmark rows set no content text.
        case ITEM_TYPE_BOOKMARK:
            if (holder.contentView != null) {
            }
            break;
        default:
            break;
        }

    }

    /**
     * Records pb and timerCounter as the views progressHandler updates. When the feed in pb's tag
     * is tagged PLAYING, it posts message 1 to start the refresh loop. Nothing happens when
     * timerCounter is null.
     */
    public void progressbarUpdate(ProgressBar pb, TextView timerCounter, boolean isChange) {
        if (timerCounter != null) {
            progressBar = pb;
            timeText = timerCounter;
            DecoratedFeed feed = (DecoratedFeed) pb.getTag();
            if (feed.getTag() == AudioFeedState.PLAYING) {
                progressHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Toggles playback for a row's clip, so at most one clip plays at a time. Tapping the row that
     * is playing stops it and releases the player. Tapping another row first resets the player and
     * returns the previous row to NORMAL, then loads the new clip.
     */
    private void playAudio(DecoratedFeed feed) {
        if (feed == null)
            return;
        // The player is created lazily here, because stopping or completing a clip sets the field
        // to null.
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
        if (isFeedPlaying(feed)) {
            // release() frees the player; a new one is created for the next clip. Rotation is
            // unlocked here because it was locked when playback started.
            mediaPlayer.release();
            mediaPlayer = null;
            AndroidUtils.lockScreenRotation(false, activity);
            feed.setAudioState(AudioFeedState.NORMAL);
            notifyDataSetChanged();
            playingFeed = null;
        } else {
            // reset() rather than release() keeps this player usable for the clip about to be set.
            // Rotation is unlocked because a successful start locks it again.
            if (isAudioPlaying()) {
                mediaPlayer.reset();
                AndroidUtils.lockScreenRotation(false, activity);
                playingFeed.setAudioState(AudioFeedState.NORMAL);
                notifyDataSetChanged();
            }
            int type = feed.getFeedType();
            BinderComment comment = null;
            // 102: binder comment feed, 260: page comment feed
            if (type == 102) {
                comment = feed.getOriginalFeed().getBinderComment();
            } else if (type == 260) {
                comment = feed.getOriginalFeed().getPageComment();
            }
            // A comment with media but no local path is marked DOWNLOAD and is not played, while
            // playingFeed still points at it.
            if (comment != null && comment.hasMedia()) {
                playingFeed = feed;
                String path = comment.getMediaPath();
                if (isEmptyPath(path)) {
                    feed.setAudioState(AudioFeedState.DOWNLOAD);
                    notifyDataSetChanged();
                } else {
                    startAudioPlayback(feed, path);
                }
            }
        }
    }

    /**
     * Opens the file, sets it as the player's source, prepares it synchronously and starts it,
     * then marks the feed PLAYING. Every failure clears playingFeed and returns the row to NORMAL
     * so it shows the play icon again. The completion listener is attached in every case except an
     * empty path.
     */
    private void startAudioPlayback(final DecoratedFeed feed, String path) {
        // An empty path shows a failure toast and returns before the player is touched.
        if (TextUtils.isEmpty(path)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Failed);
            return;
        }
        FileInputStream fd = null;
        try {
            fd = new FileInputStream(path);
            mediaPlayer.setDataSource(fd.getFD());
            mediaPlayer.prepare();
            // Rotation is locked only after prepare() succeeds, so failures while opening or
            // preparing the file leave it unlocked.
            AndroidUtils.lockScreenRotation(true, activity);
            mediaPlayer.start();
            feed.setAudioState(AudioFeedState.PLAYING);
            notifyDataSetChanged();
        } catch (FileNotFoundException e) {
            playingFeed = null;
            feed.setAudioState(AudioFeedState.NORMAL);
            notifyDataSetChanged();
        } catch (IllegalArgumentException e) {
            playingFeed = null;
            feed.setAudioState(AudioFeedState.NORMAL);
            notifyDataSetChanged();
        } catch (SecurityException e) {
            playingFeed = null;
            feed.setAudioState(AudioFeedState.NORMAL);
            notifyDataSetChanged();
        } catch (IllegalStateException e) {
            playingFeed = null;
            feed.setAudioState(AudioFeedState.NORMAL);
            notifyDataSetChanged();
        } catch (IOException e) {
            playingFeed = null;
            feed.setAudioState(AudioFeedState.NORMAL);
            notifyDataSetChanged();
        } finally {
            // The stream is closed whatever the outcome; an error while closing is only printed.
            if (fd != null)
                try {
                    fd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        // The listener is set even after a failed start. On completion it releases the player,
        // clears the row and stops the progress loop.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                // The field is cleared only while it still refers to this player, so a newer
                // player assigned meanwhile is not dropped.
                if (mediaPlayer == mp) {
                    mediaPlayer = null;
                }
                feed.setAudioState(AudioFeedState.NORMAL);
                notifyDataSetChanged();
                playingFeed = null;
                // Removing pending message 1 ends the progress loop at once instead of waiting for
                // its own playing check.
                progressHandler.removeMessages(1);
            }
        });
    }

    /**
     * True only for the feed that owns the player, and only while the player is actively playing;
     * a prepared, paused or reset player counts as not playing.
     */
    private boolean isFeedPlaying(DecoratedFeed feed) {
        return feed == playingFeed && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * True while any clip is playing, whichever row it belongs to.
     */
    private boolean isAudioPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    private boolean isEmptyPath(String mediaPath) {
        return TextUtils.isEmpty(mediaPath);
    }

    /**
     * Inflates the layout for the row's item type, collects its child views into a new ViewHolder
     * and applies colors from inverseBackground. The indicator and title are looked up on every
     * layout, so a layout that lacks them leaves null fields, which bindView checks.
     */
    @Override
    protected View newView(Context context, int position, ViewGroup parent, int orientation) {
        ViewHolder holder = new ViewHolder();
        View view;
        switch (this.getItemViewType(position)) {
        case ITEM_TYPE_AUDIO:
            view = View.inflate(parent.getContext(), R.layout.row_pin_favorite_audio, null);
            holder.audioPlayButton = (ImageView) view.findViewById(R.id.iv_play_btn);
            holder.audioPlayButton.setOnClickListener(this);
            holder.audioProgressBar = (ProgressBar) view.findViewById(R.id.pb_audio_progressing);
            holder.audioProgressBar
                    .setProgressDrawable(ApplicationDelegate
                            .getDrawable(inverseBackground ? R.drawable.progress_horizontal
                                    : R.drawable.progress_audio_comment));
            holder.audioLoadingBar = (ProgressBar) view.findViewById(R.id.pb_audio_loading);
            holder.audioTimerText = (TextView) view.findViewById(R.id.tv_timer_conter);
            holder.audioTimerText.setTextColor(inverseBackground ? Color.BLACK : Color.WHITE);
            break;
        case ITEM_TYPE_PIC:
            view = View.inflate(parent.getContext(), R.layout.row_pin_favorite_pic, null);
            holder.pictureView = (ImageView) view.findViewById(R.id.content);
            holder.contentView = (TextView) view.findViewById(R.id.content_name);
            holder.contentView.setTextColor(inverseBackground ? Color.BLACK : Color.WHITE);
            break;
        case ITEM_TYPE_CHAT:
        case ITEM_TYPE_BOOKMARK:
        case ITEM_TYPE_COMMON:
            view = View.inflate(parent.getContext(), R.layout.row_pin_favorite_chat, null);
            holder.contentView = (TextView) view.findViewById(R.id.content);
            holder.contentView.setTextColor(inverseBackground ? Color.BLACK : Color.WHITE);
            break;
        case ITEM_TYPE_FILE:
            view = View.inflate(parent.getContext(), R.layout.row_pin_favorite_file, null);
            holder.contentView = (TextView) view.findViewById(R.id.content);
            holder.contentView.setTextColor(inverseBackground ? Color.BLACK : Color.WHITE);
            break;
        default:
            // An unknown type gets an empty RelativeLayout, so every lookup below returns null.
            view = new RelativeLayout(parent.getContext());
            break;
        }
        holder.indicatorView = (ImageView) view.findViewById(R.id.indicator);
        if (holder.indicatorView != null) {
            holder.indicatorView.setOnClickListener(this);
            // The indicator icon depends on the adapter's pin or favorite mode, not on the row.
            switch (type) {
            case PINNED_TYPE:
                holder.indicatorView.setImageResource(R.drawable.search_pin_button);
                break;
            case FAVORITE_TYPE:
                holder.indicatorView.setImageResource(R.drawable.search_favorite_button);
                break;
            }
        }
        holder.titleView = (TextView) view.findViewById(R.id.title);
        if (holder.titleView != null) {
            holder.titleView.setTextColor(inverseBackground ? Color.BLACK : Color.WHITE);
        }
        view.setTag(holder);
        return view;
    }

    /**
     * Builds the content text for chat and common rows: the actor name, a space and the action
     * text, with null parts replaced by empty strings. For a 102 comment feed only the action,
     * which is the comment text, is used. An empty actor name yields text that begins with a
     * space.
     */
    private String getFeedDescription(BinderFeed feed) {
        int type = feed.getType();
        String actor = BinderFeedUtil.getActorName(feed);
        if (actor == null) {
            actor = "";
        }
        StringBuffer sb = new StringBuffer(10);

        String action = getActionDescription(feed);
        if (action == null) {
            action = "";
        }

        // comment feeds show only the comment text
        if (type == 102) {
            sb.append(action);
        } else {
            sb.append(actor).append(" ").append(action);
        }

        return sb.toString();
    }

    /**
     * Maps a feed type to a localized sentence describing its action, filling format arguments
     * from the feed. A null feed and type 0 both give an empty string, and types not listed fall
     * through to the viewed-page text.
     */
    private static String getActionDescription(BinderFeed feedObject) {
        String result = "";
        if (feedObject != null) {
            int type = feedObject.getType();
            if (0 == type) {
                return result;
            }
            // context is used only by the meet cases, to format their times.
            Application context = ApplicationDelegate.getInstance().getApplication();
            BinderPage page = feedObject.getFirstPage();
            String fileName = null;

            switch (type) {
            case 101:
                result = ApplicationDelegate.getString(R.string.renamed_this_binder_to,
                        feedObject.getBinderName());
                break;
            // In a conversation with exactly two members, the first member whose user id differs
            // from the actor's sets the started-a-chat text; if none differs the result stays
            // empty. Larger conversations get the group-chat text, and other binders get the
            // created-topic text.
            case 100:
                BinderObject binder = feedObject.getBinderObject();
                if (binder.isConversation()) {
                    if (binder.getMemberCount() == 2) {
                        List<BinderMember> members = binder.getMembers();
                        if (members != null) {
                            for (BinderMember member : members) {
                                if (!StringUtils.equals(member.getUserId(), feedObject.getActor()
                                        .getUserId())) {
                                    result = ApplicationDelegate
                                            .getString(R.string.has_started_a_chat);
                                    break;
                                }
                            }
                        }
                    } else {
                        result = ApplicationDelegate.getString(R.string.has_started_a_new_group_chat);
                    }
                } else {
                    result = ApplicationDelegate.getString(R.string.created_this_topic);
                }
                break;
            case 200:
            // The page type chooses the added-item sentence. Types 0, 10, 20, 30, 40, 60 and 70
            // each have one form with the file name and one without, and 90 has a single fixed
            // text. Any other type, or a feed with no first page, falls back to the added-file
            // text.
            case 201:
                fileName = feedObject.getFileName();
                if (page != null) {
                    int pageType = page.getType();
                    if (pageType == 0) {
                        if (!StringUtils.isEmpty(fileName)) {
                            result = ApplicationDelegate.getString(
                                    R.string.added_a_whiteboard_, fileName);
                        } else {
                            result = ApplicationDelegate
                                    .getString(R.string.added_a_whiteboard);
                        }
                    } else if (pageType == 10) {
                        if (!StringUtils.isEmpty(fileName)) {
                            result = ApplicationDelegate.getString(
                                    R.string.added_a_photo_, fileName);
                        } else {
                            result = ApplicationDelegate
                                    .getString(R.string.added_a_photo);
                        }
                    } else if (pageType == 20) {
                        if (!StringUtils.isEmpty(fileName)) {
                            result = ApplicationDelegate.getString(
                                    R.string.added_a_note_, fileName);
                        } else {
                            result = ApplicationDelegate
                                    .getString(R.string.added_a_note);
                        }
                    } else if (pageType == 30) {
                        if (!StringUtils.isEmpty(fileName)) {
                            result = ApplicationDelegate.getString(
                                    R.string.added_a_video_, fileName);
                        } else {
                            result = ApplicationDelegate
                                    .getString(R.string.added_a_video);
                        }
                    } else if (pageType == 40) {
                        if (!StringUtils.isEmpty(fileName)) {
                            result = ApplicationDelegate.getString(
                                    R.string.added_an_audio_, fileName);
                        } else {
                            result = ApplicationDelegate
                                    .getString(R.string.added_an_audio);
                        }
                    } else if (pageType == 60) {
                        if (!StringUtils.isEmpty(fileName)) {
                            result = ApplicationDelegate.getString(
                                    R.string.added_a_link, fileName);
                        } else {
                            result = ApplicationDelegate
                                    .getString(R.string.added_a_link_);
                        }
                    } else if (pageType == 70) {
                        if (!StringUtils.isEmpty(fileName)) {
                            result = ApplicationDelegate.getString(
                                    R.string.recorded_a_video_clip_, fileName);
                        } else {
                            result = ApplicationDelegate
                                    .getString(R.string.recorded_a_video_clip);
                        }
                    } else if (pageType == 90) {
                        result = ApplicationDelegate
                                .getString(R.string.shared_you_a_location_f7c6ff528d9270f157fef2e3b4b4d90e);
                    } else {
                        if (!StringUtils.isEmpty(fileName)) {
                            result = ApplicationDelegate.getString(
                                    R.string.added_a_file_, fileName);
                        } else {
                            result = ApplicationDelegate.getString(R.string.added_a_file);
                        }
                    }
                } else {
                    if (!StringUtils.isEmpty(fileName)) {
                        result = ApplicationDelegate.getString(
                                R.string.added_a_file_, fileName);
                    } else {
                        result = ApplicationDelegate.getString(R.string.added_a_file);
                    }
                }
                break;
            // Moving, renaming and recycling a file each add the file name when it is not empty.
            case 272:
                fileName = feedObject.getFileName();
                if (!StringUtils.isEmpty(fileName)) {
                    result = ApplicationDelegate.getString(R.string.moved_a_file_, fileName);
                } else {
                    result = ApplicationDelegate.getString(R.string.moved_a_file);
                }
                break;
            case 270:
                fileName = feedObject.getFileName();
                if (!StringUtils.isEmpty(fileName)) {
                    result = ApplicationDelegate.getString(R.string.renamed_a_file_, fileName);
                } else {
                    result = ApplicationDelegate.getString(R.string.renamed_a_file);
                }
                break;
            case 271:
                fileName = feedObject.getFileName();
                if (!StringUtils.isEmpty(fileName)) {
                    result = ApplicationDelegate.getString(R.string.recycled_a_file_, fileName);
                } else {
                    result = ApplicationDelegate.getString(R.string.recycled_a_file);
                }
                break;
            case 260:
                // A deleted comment takes precedence over its content. Otherwise media or a
                // positive duration marks a voice comment, and only plain comments include their
                // text.
                BinderComment comment = feedObject.getPageComment();
                if (comment.isDeleted()) {
                    result = ApplicationDelegate
                            .getString(R.string.deleted_a_comment_b41284a6020807dd924dbffb916e551a);
                } else {
                    if (comment.hasMedia() || comment.getMediaDuration() > 0) {
                        result = ApplicationDelegate.getString(R.string.added_a_voice_comment);
                    } else {
                        result = ApplicationDelegate.getString(R.string.commented_on_a_page,
                                comment.getText());
                    }
                }
                break;
            // Binder comments use their own text as the action; a missing comment leaves the empty
            // string.
            case 102:
                BinderComment bc = feedObject.getBinderComment();
                if (bc != null) {
                    result = bc.getText();
                }
                break;
            case 230:
                result = ApplicationDelegate.getString(R.string.annotated_a_page_);
                break;
            // Only a note page (type 20) produces text here; other pages leave the result empty.
            case 240:
                fileName = feedObject.getFileName();
                if (page != null && 20 == page.getType()) {
                    if (!StringUtils.isEmpty(fileName)) {
                        result = ApplicationDelegate.getString(R.string.updated_a_note, fileName);
                    } else {
                        result = ApplicationDelegate.getString(R.string.updated_a_Note);
                    }
                }
                break;
            case 506:
                // Access type 100 gives the viewer text, 200 the editor text, and any other value
                // the generic role-change text.
                int effectUserAccessType = feedObject.getEffectedUser().getAccessType();
                if (100 == effectUserAccessType) {
                    result = ApplicationDelegate.getString(R.string.changed_role_to_viewer,
                            BinderFeedUtil.getEffectedUser(feedObject));
                } else if (200 == effectUserAccessType) {
                    result = ApplicationDelegate.getString(R.string.changed_role_to_editor,
                            BinderFeedUtil.getEffectedUser(feedObject));
                } else {
                    result = ApplicationDelegate.getString(R.string.changed_roles,
                            BinderFeedUtil.getEffectedUser(feedObject));
                }
                break;
            case 500:
                result = ApplicationDelegate.getString(R.string.joined);
                break;
            case 501:
                if (feedObject.getBinderObject().isConversation()) {
                    result = ApplicationDelegate.getString(R.string.left_this_conversation);
                } else {
                    result = ApplicationDelegate.getString(R.string.left,
                            BinderUtil.getDisplayTitle(feedObject));
                }
                break;
            case 505:
                if (feedObject.getBinderObject().isConversation()) {
                    result = ApplicationDelegate.getString(
                            R.string.removed_from_this_conversation,
                            BinderFeedUtil.getEffectedUser(feedObject));
                } else {
                    result = ApplicationDelegate.getString(R.string.removed_from,
                            BinderFeedUtil.getEffectedUser(feedObject),
                            BinderUtil.getDisplayTitle(feedObject));
                }
                break;
            // Invited users are listed by first name, joined with a comma and a space, so two
            // names x and y become x, y.
            case 502:
                List<String> effectUserNameArray = BinderFeedUtil.getEffectedUsersWithFirstName(feedObject);
                if (feedObject.getBinderObject().isConversation()) {
                    result = ApplicationDelegate.getString(
                            R.string.invited_to_join_this_conversation,
                            StringUtils.join(effectUserNameArray, ", "));
                } else {
                    result = ApplicationDelegate.getString(R.string.invited_to_join,
                            StringUtils.join(effectUserNameArray, ", "),
                            BinderUtil.getDisplayTitle(feedObject));
                }
                break;

            case 504:
                result = ApplicationDelegate.getString(R.string.cancelled_the_invitation_to,
                        BinderFeedUtil.getEffectedUser(feedObject));
                break;

            case 503:
                result = ApplicationDelegate.getString(R.string.declined_to_join);
                break;

            case 300:
                result = ApplicationDelegate.getString(R.string.sent_a_message_via_email);
                break;

            // Start and end are formatted as times of day and joined as start - end before being
            // placed in the message.
            case 800:
                String strStartTime = DateUtils.formatDateTime(context,
                        feedObject.getMeetScheduledStartTime(), DateUtils.FORMAT_SHOW_TIME
                                | AndroidUtils.getSystemHourFormat(context));
                String strEndTime = DateUtils.formatDateTime(context,
                        feedObject.getMeetScheduledEndTime(), DateUtils.FORMAT_SHOW_TIME
                                | AndroidUtils.getSystemHourFormat(context));
                result = ApplicationDelegate.getString(R.string.scheduled_a_Meet_on,
                        String.format("%s - %s", strStartTime, strEndTime));
                break;
            case 801: {
                strStartTime = DateUtils.formatDateTime(context,
                        feedObject.getMeetScheduledStartTime(), DateUtils.FORMAT_SHOW_TIME
                                | AndroidUtils.getSystemHourFormat(context));
                strEndTime = DateUtils.formatDateTime(context,
                        feedObject.getMeetScheduledEndTime(), DateUtils.FORMAT_SHOW_TIME
                                | AndroidUtils.getSystemHourFormat(context));
                result = ApplicationDelegate.getString(R.string.updated_Meet_time,
                        String.format("%s - %s", strStartTime, strEndTime));
            }
                break;
            case 802:
                result = ApplicationDelegate.getString(R.string.started_the_Meet,
                        feedObject.getMeetTopic());
                break;
            case 803:
                result = ApplicationDelegate.getString(R.string.ended_the_Meet,
                        feedObject.getMeetTopic());
                break;
            case 804:
                result = ApplicationDelegate.getString(R.string.Meet_recording_is_ready_for_the_Meet,
                        feedObject.getMeetTopic());
                break;
            case 805:
                result = ApplicationDelegate.getString(R.string.canceled_the_Meet,
                        feedObject.getMeetTopic());
                break;
            case 806:
                result = ApplicationDelegate.getString(R.string.updated_Meet_name,
                        feedObject.getMeetTopic());
                break;

            // Folder feeds take the folder name, not the file name, as their argument.
            case 700:
                fileName = feedObject.getFolderName();
                if (!StringUtils.isEmpty(fileName)) {
                    result = ApplicationDelegate.getString(R.string.created_a_folder_, fileName);
                } else {
                    result = ApplicationDelegate.getString(R.string.created_a_folder);
                }
                break;
            case 701:
                fileName = feedObject.getFolderName();
                if (!StringUtils.isEmpty(fileName)) {
                    result = ApplicationDelegate
                            .getString(R.string.renamed_a_folder_to, fileName);
                } else {
                    result = ApplicationDelegate.getString(R.string.renamed_a_folder);
                }
                break;
            case 702:
                fileName = feedObject.getFolderName();
                if (!StringUtils.isEmpty(fileName)) {
                    result = ApplicationDelegate.getString(R.string.recycled_a_folder_, fileName);
                } else {
                    result = ApplicationDelegate
                            .getString(R.string.recycled_a_folder, fileName);
                }
                break;
            case 703:
                fileName = feedObject.getFolderName();
                if (!StringUtils.isEmpty(fileName)) {
                    result = ApplicationDelegate.getString(R.string.deleted_a_folder_, fileName);
                } else {
                    result = ApplicationDelegate.getString(R.string.deleted_a_folder, fileName);
                }
                break;
            case 250:
                // A count of 0 or 1 is treated as a single file and named when a name exists.
                // Larger counts show the number, so 3 deleted files pass 3 to the plural text.
                int fileCount = feedObject.getFileCount();
                if (fileCount <= 1) {
                    fileName = feedObject.getFileName();
                    if (!StringUtils.isEmpty(fileName)) {
                        result = ApplicationDelegate.getString(R.string.deleted_a_file_, fileName);
                    } else {
                        result = ApplicationDelegate.getString(R.string.deleted_a_file);
                    }
                } else {
                    result = ApplicationDelegate.getString(R.string.deleted_files, fileCount);
                }
                break;
            case 600:
                result = ApplicationDelegate.getString(R.string.added_a_to_do_item);
                break;
            case 602:
                result = ApplicationDelegate.getString(R.string.updated_a_to_do_item);
                break;
            case 603:
                result = ApplicationDelegate.getString(R.string.deleted_a_to_do_item);
                break;
            case 604:
                BinderMember bm = feedObject.getEffectedUser();
                if (bm != null) {
                    String firstname = UserNameUtil.getActorFirstName(bm);
                    // An empty first name selects the removed-assignee text, and a non-empty one
                    // selects the assigned-to text with that name.
                    if (StringUtils.isEmpty(firstname)) {
                        result = ApplicationDelegate.getString(
                                R.string.removed_the_assignee_from_a_todo_item, firstname);
                    } else {
                        result = ApplicationDelegate.getString(R.string.assigned_a_to_do_item_to_,
                                firstname);
                    }
                } else {
                    result = ApplicationDelegate
                            .getString(R.string.removed_the_assignee_from_a_todo_item);
                }
                break;
            case 606:
                result = ApplicationDelegate
                        .getString(R.string.updated_the_attachment_to_a_to_do_item);
                break;
            case 607:
                result = ApplicationDelegate.getString(R.string.set_due_date_to_a_to_do_item);
                break;
            case 608:
                result = ApplicationDelegate.getString(R.string.completed_a_to_do_item);
                break;
            case 609:
                result = ApplicationDelegate.getString(R.string.reopened_a_to_do_item);
                break;
            case 610:
                result = ApplicationDelegate.getString(R.string.is_due);
                break;
            case 605:
                // Without a comment, or without its text, the result stays empty.
                BinderComment todo_comment = feedObject.getTodoComment();
                if (todo_comment != null) {
                    String text = todo_comment.getText();
                    if (text != null) {
                        result = ApplicationDelegate.getString(R.string.commented_on_a_to_do_item,
                                text);
                    }
                }
                break;
            case 900:
                // Pinned messages (content type 102) are checked first, then web links as detected
                // by BinderFeedUtil, and anything else counts as a file.
                int pinnedType = feedObject.getPinnedFeedContentType();
                if (pinnedType == 102) {
                    result = ApplicationDelegate.getString(R.string.Pinned_a_message);
                } else if (BinderFeedUtil.isWebUrlLFeed(feedObject)) {
                    result = ApplicationDelegate.getString(R.string.Pinned_a_link);
                } else {
                    result = ApplicationDelegate.getString(R.string.Pinned_a_file);
                }
                break;
            default:
                // More than one page shows the page count, so 4 pages gives the plural text with
                // 4. A null, empty or single-page list shows the single viewed-page text.
                List<BinderPage> pages = feedObject.getPages();
                if (pages != null && pages.size() > 1) {
                    result = ApplicationDelegate.getString(R.string.viewed_pages_, pages.size());
                } else {
                    result = ApplicationDelegate.getString(R.string.viewed_page);
                }
                break;
            }
        }
        return result;
    }
}
