package com.belrazo.binder.ui.todo.detail.comment;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TodoActivitiesAdapter extends BaseAdapter {

    /**
     * Several types share an icon: create, create with resource and reopen all use the create
     * drawable. Any type not listed, comments included, leaves resId at 0, and bindActivity passes
     * that 0 on to the indicator as is.
     */
    static int getActivityIconResId(BinderFeed feed) {
        int resId = 0;
        int feedType = feed.getType();
        switch (feedType) {
            case Constants.BinderFeedType.FEED_TODO_CREATE:
            case Constants.BinderFeedType.FEED_TODO_CREATE_WITH_RESOURCE:
            case Constants.BinderFeedType.FEED_TODO_REOPEN:
                resId = R.drawable.todo_activity_create;
                break;
            case Constants.BinderFeedType.FEED_TODO_COMPLETE:
                resId = R.drawable.todo_activity_completed;
                break;
            case Constants.BinderFeedType.FEED_TODO_ASSIGN:
                resId = R.drawable.todo_activity_assign;
                break;
            case Constants.BinderFeedType.FEED_TODO_DUE_DATE:
                resId = R.drawable.todo_activity_due;
                break;
            case Constants.BinderFeedType.FEED_TODO_UPDATE:
                resId = R.drawable.todo_activity_annotation;
                break;
            case Constants.BinderFeedType.FEED_TODO_ATTACHMENT:
                resId = R.drawable.todo_activity_attachment;
                break;
        }
        return resId;
    }

    /**
     * Values returned by getItemViewType. ListView requires them to stay within 0 to
     * getViewTypeCount()-1, because it uses them to pick the pool of recycled rows.
     */
    public final static int VIEW_TYPE_ACTIVITY = 0;
    public final static int VIEW_TYPE_COMMENT = 1;
    /**
     * The adapter's own list. The constructor and resetWith copy into it, so sorting here does not
     * reorder the caller's list, though the feed objects themselves are shared.
     */
    private List<BinderFeed> activities = new ArrayList<>();
    private final Context context;
    /**
     * Orders feeds by created time, oldest first. Times 100 and 200 compare as -1, so 100 comes
     * first. Equal times give 0, and Collections.sort is stable, so such feeds keep their incoming
     * order. A null on either side returns 1.
     */
    private Comparator<BinderFeed> feedTimeComparator = new Comparator<BinderFeed>() {
        @Override
        public int compare(final BinderFeed binderFeed1, final BinderFeed binderFeed2) {
            return compareByCreatedTime(binderFeed1, binderFeed2);
        }

        public int compareByCreatedTime(final BinderFeed lhs, final BinderFeed rhs) {
            if (lhs == null || rhs == null) {
                return 1;
            }
            final long lhsCreatedTime = lhs.getCreatedTime();
            final long rhsCreatedTime = rhs.getCreatedTime();
            return lhsCreatedTime == rhsCreatedTime ? 0 : lhsCreatedTime < rhsCreatedTime ? -1 : 1;
        }

    };

    /**
     * The initial list is copied but not sorted; only resetWith sorts.
     */
    public TodoActivitiesAdapter(List<BinderFeed> activities, Context context) {
        this.context = context;
        this.activities.addAll(activities);
    }

    /**
     * Caching is switched on for each incoming feed only for the length of the sort, which reads
     * each feed's created time across many comparisons. It is switched off again before the list
     * is notified.
     */
    public void resetWith(List<BinderFeed> comments) {
        this.activities.clear();
        this.activities.addAll(comments);
        for (BinderFeed feed : comments) {
            feed.setCacheEnabled(true);
        }
        Collections.sort(this.activities, feedTimeComparator);
        for (BinderFeed feed : comments) {
            feed.setCacheEnabled(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return activities == null ? 0 : activities.size();
    }

    @Override
    public Object getItem(int i) {
        // Out-of-range positions yield null, and getItemViewType treats that null as a comment
        // row.
        return activities != null && i < activities.size() ? activities.get(i) : null;
    }

    /**
     * Every feed type except FEED_TODO_COMMENT uses the activity layout; a missing item falls
     * through to VIEW_TYPE_COMMENT.
     */
    @Override
    public int getItemViewType(int position) {
        Object feed = getItem(position);
        if (feed instanceof BinderFeed) {
            BinderFeed f = (BinderFeed) feed;
            if (f.getType() != Constants.BinderFeedType.FEED_TODO_COMMENT) {
                return VIEW_TYPE_ACTIVITY;
            }
        }
        return VIEW_TYPE_COMMENT;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        CommentViewHolder holder;
        // ListView only hands back a convertView recycled from the same view type as this
        // position, so a view already tagged with a holder can be rebound directly. Otherwise the
        // layout for this position's type is inflated and its holder is stored in the tag.
        if (convertView == null || !(convertView.getTag() instanceof CommentViewHolder)) {
            LayoutInflater vi = LayoutInflater.from(context);
            int viewType = getItemViewType(i);
            if (viewType == VIEW_TYPE_ACTIVITY) {
                convertView = vi.inflate(R.layout.row_todo_activity, null);
            } else {
                convertView = vi.inflate(R.layout.row_todo_comment, null);
            }
            holder = new CommentViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        bindItem(holder, i);

        return convertView;
    }

    private void bindItem(CommentViewHolder holder, int i) {
        // Reads the list directly rather than through getItem; ListView only asks for positions
        // below getCount.
        Object todoFeed = activities.get(i);
        BinderFeed feed = (BinderFeed) todoFeed;
        if (feed == null) {
            return;
        }
        if (feed.getType() == Constants.BinderFeedType.FEED_TODO_COMMENT) {
            holder.bindComment(feed);
        } else {
            holder.bindActivity(feed);
        }
    }

    /**
     * One holder type serves both layouts. findViewById returns null for views a layout lacks,
     * which is why every bind step checks its view first. bindActivity never touches the avatar,
     * and bindComment never touches the indicator.
     */
    public static class CommentViewHolder {
        public MXAvatarImageView ivAvatar;
        public TextView tvTime;
        public EmojiconTextView tvMessage;
        private final ImageView indicatorView;

        public CommentViewHolder(View convertView) {
            indicatorView = (ImageView) convertView.findViewById(R.id.iv_indicator);
            ivAvatar = (MXAvatarImageView) convertView.findViewById(R.id.iv_sender_avatar);
            tvTime = (TextView) convertView.findViewById(R.id.tv_create_date);
            tvMessage = (EmojiconTextView) convertView.findViewById(R.id.tv_comment_content);
        }

        void bindActivity(BinderFeed feed) {
            if (feed == null) {
                return;
            }

            // The actor name is HTML-escaped before being wrapped in bold, while the activity
            // description is inserted unescaped, so any markup in it is rendered by Html.fromHtml.
            String actorFullName = UserNameUtil.getActorFullNameFromFeed(feed);
            String activityDescription = BinderUtil.getTodoActivityDescription(feed);
            if (tvMessage != null) {
                tvMessage.setText(Html.fromHtml(String.format("<b>%s</b> %s",
                        actorFullName == null ? null : TextUtils.htmlEncode(actorFullName),
                        activityDescription)));
            }

            if (tvTime != null) {
                // Activity rows show the feed's timestamp; comment rows use the comment's updated
                // time instead.
                tvTime.setText(AndroidUtils.formatRelativeTimeStampString(ApplicationDelegate.getContext(), feed.getTimestamp()));
            }

            int resId = getActivityIconResId(feed);
            if (indicatorView != null) {
                indicatorView.setImageResource(resId);
            }
        }

        void bindComment(BinderFeed feed) {
            if (feed == null) {
                return;
            }

            // A comment feed without a comment object binds nothing, leaving the row's views as
            // they were.
            BinderComment comment = feed.getTodoComment();
            if (comment == null) {
                return;
            }

            BinderMember commenter = comment.getCommenter();
            // The avatar gets the commenter's picture, or null when there is no commenter, plus
            // initials taken from the feed's actor.
            String picturePath = null;
            if (commenter != null) {
                picturePath = commenter.getPicture();
            }
            if (ivAvatar != null) {
                ivAvatar.setAvatarPicture(picturePath,
                        ContactInfo.getInitials(feed.getActor()));
            }

            String commentText = comment.getText();
            String actorFullName = UserNameUtil.getActorFullNameFromFeed(feed);
            // Both the name and the comment text are escaped, so comment text shows literally even
            // if it contains tags. When either is empty, the message view is not set.
            if (tvMessage != null && !TextUtils.isEmpty(commentText) && !TextUtils.isEmpty(actorFullName)) {
                tvMessage.setText(Html.fromHtml(String.format("<b>%s</b> %s",
                        TextUtils.htmlEncode(actorFullName),
                        TextUtils.htmlEncode(commentText))));
            }

            if (tvTime != null) {
                tvTime.setText(AndroidUtils.formatRelativeTimeStampString(ApplicationDelegate.getContext(), comment.getUpdatedTime()));
            }

        }
    }


}
