package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps two views of one chat: originalFeeds is the full ordered history, oldest first, and the
 * displayed list is a window at its tail, grown toward older feeds 30 at a time.
 */
public class ChatAdapter extends ChatListViewAdapter {

    /**
     * Shared sentinel placed into originalFeeds to mark where unread messages begin; it is matched
     * by identity, never by equality.
     */
    public static BinderFeed mockUnreadMessageFeed = new BinderFeed();//mock only

    private boolean limitNotified = false;
    /**
     * Counts feeds taken from originalFeeds, shown or hidden by the history limit; showMore stops
     * once it reaches originalFeeds.size().
     */
    private long loadedFeedCount = 0;

    private List<BinderFeed> originalFeeds = new ArrayList<>();

    public void initWithOriginalFeeds(List<BinderFeed> feeds) {
        if (feeds != null) {
            removeAll();
            // The list is kept by reference, not copied, so removeAll on a later call clears the
            // caller's list too.
            originalFeeds = feeds;
            rebuildItems();
        }
    }

    public void initOriginalFeeds(List<BinderFeed> feeds, long newMessageTime) {
        if (feeds != null) {
            removeAll();
            originalFeeds = feeds;
            // The marker goes in before rebuildItems so the first 30-item window can already
            // contain it.
            if (newMessageTime > 0)
                insertUnreadMarker(newMessageTime);
            rebuildItems();
        }
    }

    public void addAll(List<BinderFeed> items) {
        if (items != null) {
            for (BinderFeed feed : items) {
                // Duplicates are skipped by List.contains, which relies on BinderFeed equality.
                if (!exist(feed)) {
                    DecoratedFeed df = DecoratedFeed.wrap(feed);
                    // A feed whose progress bar is not done is flagged as uploading so the row
                    // shows it in progress.
                    if (df.hasProgressBar() && !df.isProgressDone()) {
                        df.setFileUploading(true);
                    }
                    add(df);
                    loadedFeedCount++;
                }
            }
        }
    }

    public void remove(BinderFeed item) {
        if (item != null) {
            originalFeeds.remove(item);
            rebuildItems();
        }
    }

    public void removeAll() {
        loadedFeedCount = 0;
        if (originalFeeds != null) {
            originalFeeds.clear();
        }
        super.clear();
        super.updateTimeStamp();
    }

    public boolean exist(BinderFeed obj) {
        return originalFeeds != null ? originalFeeds.contains(obj) : false;
    }

    public int getPosition(String itemId) {
        if (originalFeeds != null) {
            for (int i = 0; i < originalFeeds.size(); i++) {
                BinderFeed feed = originalFeeds.get(i);
                // A null entry ends the search rather than being skipped.
                if (feed == null)
                    break;

                if (feed != null && TextUtils.equals(feed.getId(), itemId)) {
                    // Returns the distance from the newest end: the last feed gives 1, the first
                    // gives size().
                    return originalFeeds.size() - i;
                }
            }
        }
        return -1;
    }

    public int getDisplayPosition(String itemId) {
        int i = 0;
        for (; i < getCount(); i++) {
            DecoratedFeed df = getItem(i);
            BinderFeed originalFeed = df.getOriginalFeed();
            if ((originalFeed != null) && TextUtils.equals(originalFeed.getId(), itemId)) {
                return i;
            }
        }

        return -1;
    }

    public int getNewMessagesDisplayPosition() {
        int i = 0;
        for (; i < getCount(); i++) {
            DecoratedFeed df = getItem(i);
            if (df.getOriginalFeed() == mockUnreadMessageFeed) {
                return i;
            }
        }
        return -1;
    }

    // first new message show on the end, so when have new message, will show to the first new message.
    public int getNewMessagesScrollToPosition() {
        int position = getNewMessagesDisplayPosition();
        if (position == -1) {
            int i = 0;
            int origCount = originalFeeds.size();
            for (; i < origCount; i++) {
                BinderFeed feed = originalFeeds.get(i);
                if (feed == mockUnreadMessageFeed) {
                    position = i;
                }
            }
            int curShowingCount = super.getCount();
            // If no marker exists, position stays -1, so this asks for one page more than the
            // history length.
            double page = (double) (origCount - curShowingCount - position) / 30;
            int needShowCount = (int) Math.ceil(page);
            while (needShowCount-- > 0) {
                showMore();
            }
            notifyDataSetChanged();
            position = getNewMessagesDisplayPosition();
        }
        return position;
    }

    public void deleteFeed(BinderFeed feed) {
        if (originalFeeds != null) {
            originalFeeds.remove(feed);
        }
        int count = super.getCount();
        for (int i = 0; i < count; i++) {
            DecoratedFeed item = super.getItem(i);
            if (item != null && feed == item.getOriginalFeed()) {
                super.remove(item);
                super.updateTimeStamp();
                break;
            }
        }
    }

    public void showMore() {
        int curShowingCount = super.getCount();
        int count = originalFeeds.size();
        long limitedTime = UserCapUtil.getBoardHistoryMax();

        // Everything is already loaded; only report the history limit, and only when the oldest
        // feed is past it.
        if (count <= loadedFeedCount) {
            boolean isLimitFeed = false;
            if (count > 1 && isOlderThanLimit(originalFeeds.get(0), limitedTime))
                isLimitFeed = true;
            if ((MXUICustomizer.getUserActionExceededCallback() != null) && isLimitFeed)
                MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(UserCapUtil.getOriginalBoardHistoryMaxValue());
            return;
        } else {
            boolean needNotify = false;
            int pos = 0;
            // Fewer than 30 older feeds remain, so take all of them from the start of the list.
            if (count < curShowingCount + 30) {

                for (int i = 0; i < count - curShowingCount; i++) {
                    loadedFeedCount++;
                    BinderFeed feed = originalFeeds.get(i);
                    // Feeds beyond the history limit still count as loaded but are hidden; the
                    // callback fires at most once per call.
                    if (isLimitedFeed(feed, limitedTime)) {
                        if (!needNotify && (MXUICustomizer.getUserActionExceededCallback() != null)) {
                            MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(UserCapUtil.getOriginalBoardHistoryMaxValue());
                            needNotify = true;
                        }
                    } else {
                        DecoratedFeed df = wrapFeed(feed);
                        // Inserting at an increasing pos keeps the older block in its original
                        // order above the rows already shown.
                        super.insert(df, pos++);
                    }
                }
            } else {
                for (int i = 0; i < 30; i++) {
                    loadedFeedCount++;
                    // Takes the 30 feeds just above the shown window. Example: 100 feeds, 30 shown
                    // reads indices 40 to 69.
                    BinderFeed feed = originalFeeds.get(count - curShowingCount - 30 + i);
                    if (isLimitedFeed(feed, limitedTime)) {
                        if (!needNotify && (MXUICustomizer.getUserActionExceededCallback() != null)) {
                            MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(UserCapUtil.getOriginalBoardHistoryMaxValue());
                            needNotify = true;
                        }
                    } else {
                        DecoratedFeed df = wrapFeed(feed);
                        super.insert(df, pos++);
                    }
                }
            }
            // check need show History limit MSG.
            if (needNotify && loadedFeedCount < count) {
                BinderFeed feed = originalFeeds.get(0);
                if (feed.getType() == 100) { // note type
                    super.insert(wrapFeed(feed), 0);
                }
                loadedFeedCount = originalFeeds.size();
            }

            super.updateTimeStamp();
        }
    }

    private DecoratedFeed wrapFeed(BinderFeed feed) {
        // The marker is wrapped with its own display type so it draws as a divider instead of a
        // message.
        return feed == mockUnreadMessageFeed ? DecoratedFeed.wrap(mockUnreadMessageFeed, 16) : DecoratedFeed.wrap(feed);
    }

    public boolean isShown(int position) {
        if (position != -1 && originalFeeds != null) {
            int feedSize = originalFeeds.size();
            // position counts from the newest end as getPosition returns it, so it is shown when
            // the window reaches that far back.
            return getCount() > (feedSize - position);
        }
        return false;
    }

    public void showToPosition(int position) {

        if (position != -1) {
            int curShowingCount = super.getCount();
            int count = originalFeeds.size();
            int pos = 0;
            boolean needNotify = false;

            long limitedTime = UserCapUtil.getBoardHistoryMax();
            // position is a count from the newest end; this loads exactly enough older feeds to
            // reach it.
            int needShowCount = position - curShowingCount;
            for (int i = 0; i < needShowCount; i++) {
                loadedFeedCount++;
                DecoratedFeed feed = wrapFeed(originalFeeds.get(count - curShowingCount - needShowCount + i));
                boolean isLimitedItem = isLimitedItem(feed, limitedTime);
                if (isLimitedItem) {
                    if (!needNotify && (MXUICustomizer.getUserActionExceededCallback() != null)) {
                        MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(UserCapUtil.getOriginalBoardHistoryMaxValue());
                        needNotify = true;
                    }
                } else {
                    super.insert(feed, pos++);
                }
            }
            // check need show History limit MSG.
            if (needNotify && loadedFeedCount < count) {
                BinderFeed feed = originalFeeds.get(0);
                if (feed.getType() == 100) { // note type
                    super.insert(wrapFeed(feed), 0);
                }
                loadedFeedCount = originalFeeds.size();
            }
            super.updateTimeStamp();
        }
    }

    private void rebuildItems() {
        super.clear();
        loadedFeedCount = 0;
        super.updateTimeStamp();

        int count = originalFeeds.size();
        long limitedTime = UserCapUtil.getBoardHistoryMax();

        // Up to 30 feeds are all shown; more than that, only the newest 30 at first.
        if (count > 0 && count < 31) {
            for (BinderFeed feed : originalFeeds) {
                loadedFeedCount++;
                if (isLimitedFeed(feed, limitedTime)) {
                    // limitNotified is never reset, so the callback fires at most once for the
                    // adapter's lifetime.
                    if (!limitNotified && (MXUICustomizer.getUserActionExceededCallback() != null)) {
                        MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(UserCapUtil.getOriginalBoardHistoryMaxValue());
                        limitNotified = true;
                    }
                } else {
                    super.add(wrapFeed(feed));
                }
            }
        } else if (count > 30) {//Only show 30 items at the first time
            for (int i = count - 30; i < count; i++) {
                loadedFeedCount++;
                BinderFeed feed = originalFeeds.get(i);
                if (isLimitedFeed(feed, limitedTime)) {
                    if (!limitNotified && (MXUICustomizer.getUserActionExceededCallback() != null)) {
                        MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(UserCapUtil.getOriginalBoardHistoryMaxValue());
                        limitNotified = true;
                    }
                } else {
                    super.add(wrapFeed(feed));
                }
            }
        }

        // check need show History limit MSG.
        if (limitNotified && loadedFeedCount < count) {
            BinderFeed feed = originalFeeds.get(0);
            if (feed.getType() == 100) { // note type
                super.insert(wrapFeed(feed), 0);
            }
            loadedFeedCount = originalFeeds.size();
        }

        super.updateTimeStamp();
    }

    public ChatAdapter(Context context, BinderChatProvider provider) {
        super(context, provider);
    }

    private boolean isLimitedFeed(BinderFeed feed, long limitedTime) {
        // Note-type feeds are never hidden by the history limit.
        return isOlderThanLimit(feed, limitedTime) && feed.getType() != 100; // note type
    }

    private boolean isOlderThanLimit(BinderFeed feed, long limitedTime) {
        // A zero or negative timestamp counts as unknown and is never limited; the marker is never
        // limited.
        return feed != null && feed != mockUnreadMessageFeed && (feed.getTimestamp() > 0) && (feed.getTimestamp() < limitedTime);
    }

    private boolean isLimitedItem(DecoratedFeed feed, long limitedTime) {
        // Display type 14 is exempt here, matching the note exemption in isLimitedFeed.
        return feed != null && feed.getFeedType() != DecoratedFeed.TYPE_BEGINNING && feed.getOriginalFeed().getTimestamp() > 0 && feed.getOriginalFeed().getTimestamp() < limitedTime;
    }

    @Override
    public void add(DecoratedFeed obj) {
        // Also records the feed in originalFeeds so both lists stay in step.
        if (obj != null)
            originalFeeds.add(obj.getOriginalFeed());
        super.add(obj);
        super.updateTimeStamp();
    }

    private void insertUnreadMarker(long newMessage) {
        if (newMessage == 0) return;

        long limitedTime = UserCapUtil.getBoardHistoryMax();
        // Unread messages older than the history limit are hidden, so the marker is placed no
        // earlier than the limit.
        if (limitedTime > newMessage) {
            newMessage = limitedTime;
        }

        int i = originalFeeds.size() - 1;
        // Walks back from the newest feed to the first one older than the threshold; the marker
        // goes just after it.
        for (; i >= 0; i--) {
            BinderFeed feed = originalFeeds.get(i);
            if (feed == null || feed.getTimestamp() < newMessage)
                break;
        }

        // Nothing is inserted when even the newest feed is older than the threshold.
        if (i < originalFeeds.size() - 1) {
            originalFeeds.add(i + 1, mockUnreadMessageFeed);
        }
    }

    public int getUnreadFeedIndex() {
        int idx = originalFeeds.indexOf(mockUnreadMessageFeed);
        if (idx >= 0)
            idx = originalFeeds.size() - originalFeeds.indexOf(mockUnreadMessageFeed) - 1;
        return idx;
    }

    public int size() {
        return originalFeeds.size();
    }

    public int getOriginalIndex(DecoratedFeed item) {
        return originalFeeds.indexOf(item.getOriginalFeed());
    }

    public void updateFeedAudioState(BinderFeed feed, AudioFeedState state) {
        int count = super.getCount();
        for (int i = 0; i < count; i++) {
            DecoratedFeed item = super.getItem(i);
            if (item != null && feed == item.getOriginalFeed()) {
                item.setAudioState(state);
            }
        }
    }

    public List<BinderFeed> getFeeds() {
        List<BinderFeed> feeds = new ArrayList<BinderFeed>();
        feeds.addAll(originalFeeds);
        // Hands out a copy without the marker, so callers see only real feeds.
        if (feeds.contains(mockUnreadMessageFeed))
            feeds.remove(mockUnreadMessageFeed);
        return feeds;
    }
}
