/*
 * Backs an ExpandableListView with feeds grouped by day: each group is a Date key, and each child
 * is a DecoratedFeed from that key's map entry. dates fixes the group order and feedsByDate holds
 * the children, so both must describe the same keys. setAllFeeds replaces both, and remove keeps
 * them in step. Group headers show the date as year-month-day and force their group open. Child
 * rows show the actor avatar, a title line and the mention comment text.
 */
package com.belrazo.binder.ui.search;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MentionsAdapter extends BaseExpandableListAdapter {

    /**
     * Shared by all group headers; with the yyyy-MM-dd pattern, a day key at midnight renders as
     * its date only.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Children per day key. setAllFeeds stores the passed map itself rather than a copy, so remove
     * edits the caller's map as well.
     */
    private Map<Date, List<DecoratedFeed>> feedsByDate;

    /**
     * Group order: index i in this list is group position i.
     */
    private List<Date> dates;

    public static class ViewHolder {
        public MXAvatarImageView avatar;
        public TextView title;
        public TextView content;
    }

    @Override
    public int getGroupCount() {
        // Before setAllFeeds is called there are zero groups.
        return dates == null ? 0 : dates.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int childrenCount = 0;
        if (dates != null && feedsByDate != null) {
            // A group key with no map entry yields zero children instead of failing.
            Date group = dates.get(groupPosition);
            if (group != null) {
                List<DecoratedFeed> children = feedsByDate.get(group);
                if (children != null) {
                    childrenCount = children.size();
                }
            }
        }
        return childrenCount;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return dates == null ? null : dates.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object ret = null;
        if (dates != null && feedsByDate != null) {
            Date group = dates.get(groupPosition);
            if (group != null) {
                List<DecoratedFeed> children = feedsByDate.get(group);
                if (children != null) {
                    ret = children.get(childPosition);
                }
            }
        }
        return ret;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so the list treats them as valid only
        // until the data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of this layout is cast to TextView below, so the layout must have a
            // TextView as its root.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mentioned_me_section_view, null);
        }
        Date group = (Date) getGroup(groupPosition);
        if (group != null) {
            ((TextView) convertView).setText(dateFormat.format(group));
        }
        ExpandableListView mExpandableListView = (ExpandableListView) parent;
        // Each group is expanded as soon as its header is drawn, so all children stay visible. The
        // fragment also consumes group clicks, so a user cannot collapse a group.
        mExpandableListView.expandGroup(groupPosition);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Views are inflated once and their children cached in a ViewHolder tag, so recycled
            // rows skip findViewById.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_mentioned_me, null);
            ViewHolder holder = new ViewHolder();
            holder.avatar = (MXAvatarImageView) convertView.findViewById(R.id.avatar);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();


        DecoratedFeed feed = (DecoratedFeed) getChild(groupPosition, childPosition);
        if (feed != null) {
            bindAvatar(holder, feed);
            BinderFeed originalFeed = feed.getOriginalFeed();
            if (originalFeed != null) {
                BinderComment comment = null;
                if (originalFeed.isTodoFeed()) {
                    comment = originalFeed.getTodoComment();
                } else if (originalFeed.isPageComment()) {
                    comment = originalFeed.getPageComment();
                } else {
                    comment = originalFeed.getBinderComment();
                }
                String text = null;
                if (comment != null) {
                    text = comment.getText();
                }
                if (text == null) {
                    text = "";
                }
                holder.content.setText(text);
                if (holder.title != null) {
                    // The title joins the actor first name, the feed's time of day in the system
                    // hour format, and the display title, separated by bullets.
                    String title = String.format("%s  •  %s  •  %s",
                            BinderFeedUtil.getActorFirstNameFromFeed(originalFeed),
                            DateUtils.formatDateTime(parent.getContext(), originalFeed.getTimestamp(),
                                    DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(parent.getContext())),
                            BinderUtil.getDisplayTitle(originalFeed));
                    holder.title.setText(title);
                }
            }
        }
        return convertView;
    }

    /**
     * Tags the avatar with the feed, then sets the picture and the initials from the actor;
     * presence is shown only when an actor exists.
     */
    private void bindAvatar(ViewHolder holder, DecoratedFeed feed) {
        if (holder.avatar != null) {
            holder.avatar.setTag(feed);
            // The actor may be null, in which case no picture path is passed.
            BinderMember user = feed.getOriginalFeed().getActor();
            String path = user != null ? user.getPicture() : null;
            holder.avatar.getAvatarView().setBackgroundResource(R.drawable.avatar_view_background);
            holder.avatar.setAvatarPicture(path, UserNameUtil.getInitials(user));
            if (user != null) {
                holder.avatar.showPresence(user.isUserOnline());
            }
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Removes the feed from every day list that holds it, then drops any day left empty from both
     * the map and dates. Example: with dates [A, B] and B holding only this feed, the result is
     * dates [A] and no B entry. Removing through the iterator allows changes mid-loop.
     * notifyDataSetChanged is not called here; the fragment calls it right after.
     */
    public void remove(DecoratedFeed feed) {
        if (feedsByDate != null && dates != null) {
            Iterator<Date> itor = dates.iterator();
            while (itor.hasNext()) {
                Date group = itor.next();
                if (group != null) {
                    List<DecoratedFeed> children = feedsByDate.get(group);
                    if (children != null) {
                        boolean removed = children.remove(feed);
                        if (removed) {
                            if (children.isEmpty()) {
                                feedsByDate.remove(group);
                                itor.remove();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Null arguments become empty collections, so later calls see zero groups;
     * notifyDataSetChanged then redraws the list.
     */
    public void setAllFeeds(Map<Date, List<DecoratedFeed>> items, List<Date> groups) {
        this.feedsByDate = items;
        if (this.feedsByDate == null) {
            this.feedsByDate = new HashMap<>();
        }
        this.dates = groups;
        if (this.dates == null) {
            this.dates = new ArrayList<>();
        }
        super.notifyDataSetChanged();
    }
}
