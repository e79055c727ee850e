package com.belrazo.binder.ui.search.binder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.SearchResult;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchResultsAdapter extends EnhancedArrayAdapter<SearchResult> {
    private static Logger logger = LoggerFactory.getLogger(SearchResultsAdapter.class);

    /**
     * The first visible row after resetRootItems; result rows hang under its id.
     */
    private SearchResult binderSearchRoot;
    /**
     * Every tree row, including rows not yet shown; expandChildren draws from it, and clearAll
     * empties it together with the visible list.
     */
    private List<SearchResult> bindersSection;

    public SearchResultsAdapter(Context context) {
        super(context);
        bindersSection = new ArrayList<SearchResult>();

        createBinderSearchRoot();
    }

    public SearchResult getBinderSearchRoot() {
        return binderSearchRoot;
    }

    public int getBinderRootId() {
        return 2;
    }

    public List<SearchResult> getBindersSection() {
        return bindersSection;
    }

    private void createBinderSearchRoot() {
        binderSearchRoot = new SearchResult(getBinderRootId(), "", false, false, 0, 0, true);
        binderSearchRoot.itemType = SearchResult.E_SearchItemType.ItemBinderSearchRoot;
        binderSearchRoot.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
    }

    /**
     * Removes the given rows from the visible list only; bindersSection keeps them.
     */
    public void removeAll(List<SearchResult> items) {
        for (SearchResult it : items) {
            this.remove(it);
        }
    }

    /**
     * Empties the visible list, then re-adds the root and its descendants from bindersSection; the
     * root is also appended to bindersSection here.
     */
    public void resetRootItems() {
        clear();
        add(binderSearchRoot);

        bindersSection.add(binderSearchRoot);

        checkToExpandBindersSection();
        notifyDataSetChanged();
    }

    /**
     * Inserts the root's children that are not yet shown directly below the root's current row,
     * together with the descendants of expanded children.
     */
    public void checkToExpandBindersSection() {
        int curPosition = getPosition(binderSearchRoot);
        expandChildren(curPosition, binderSearchRoot.getLevel(), binderSearchRoot.getId());
    }

    /**
     * An index-first form of insert, used by expandChildren.
     */
    public void add(int index, SearchResult item) {
        insert(item, index);
    }

    public void clearAll() {
        super.clear();
        bindersSection.clear();
    }

    /**
     * Ids continue from the section size. With only the root in bindersSection the next id is 1 +
     * 3 = 4. A batch of three children then takes 4, 5 and 6, and the next call returns 4 + 3 = 7
     * because the size is now 4.
     */
    public int getNextId() {
        return bindersSection.size() + 3;
    }

    // binders sorted by latest activity first
    private Comparator<SearchResult> comparator = new Comparator<SearchResult>() {

        @Override
        public int compare(SearchResult o1, SearchResult o2) {
            return compareSearchResults(o1, o2);
        }

        public int compareSearchResults(SearchResult u1, SearchResult u2) {
            // Rows that are not binders compare as equal to each other and sort before all
            // binders, so the stable sort keeps their order; only ItemBinder pairs are ordered by
            // time.
            boolean b1 = u1.itemType == SearchResult.E_SearchItemType.ItemBinder;
            boolean b2 = u2.itemType == SearchResult.E_SearchItemType.ItemBinder;
            if (b1 != b2) {
                return b1 ? 1 : -1;
            }
            if (!b1) {
                return 0;
            }

            if (u1.itemType != u2.itemType
                    || u1.itemType != SearchResult.E_SearchItemType.ItemBinder) {
                return 0;
            }

            UserBinder ub1 = (UserBinder) u1.itemObject;
            UserBinder ub2 = (UserBinder) u2.itemObject;

            // A binder without a feed timestamp ranks on its updated time. Example: feed timestamp
            // 0 and updated time 500 give 500; compared with a binder at 800 this returns 1, so
            // the binder at 800 sorts first.
            long t1 = ub1.getLastFeedTimestamp() > 0 ? ub1.getLastFeedTimestamp() : ub1.getUpdatedTime();
            long t2 = ub2.getLastFeedTimestamp() > 0 ? ub2.getLastFeedTimestamp() : ub2.getUpdatedTime();

            if (t1 < t2) {
                return 1;
            } else if (t1 > t2) {
                return -1;
            }

            return 0;
        }
    };

    /**
     * Collections.sort is stable, so rows that compare equal keep their order; the visible list is
     * then rebuilt from the sorted section.
     */
    public void sortBinderSection() {
        Collections.sort(bindersSection, comparator);
        resetRootItems();
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // The holder was attached in newView for the same item type, because getItemViewType gives
        // each type its own pool of recycled views.
        SearchResult item = getItem(position);
        logger.debug("bindView position=" + position + " type=" + item.itemType);
        // newView returns no view for item types it has no layout for, and those rows are left
        // unbound.
        if (view == null)
            return;

        ViewHolder holder = (ViewHolder) view.getTag();
        switch (item.itemType) {
            case ItemBinderFeed:
                bindFeedItem(item, holder);
                break;
            case ItemBinderTodo:
                bindTodoItem(item, holder);
                break;
            case ItemBinderPage:
                bindPageItem(item, holder);
                break;
            case ItemBinderUser:
                bindUserItem(item, holder);
                break;
            default:
                break;
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        SearchResult item = getItem(position);
        logger.debug("newView position=" + position + " type=" + item.itemType);
        View view = null;

        // Feed and page rows share the detail layout; root and ItemNone rows get the empty-item
        // layout.
        switch (item.itemType) {
            case ItemBinderFeed:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderTodo:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_todo, null);
                break;
            case ItemBinderPage:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderUser:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_user, null);
                break;
            case ItemBinderSearchRoot:
                view = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);
                break;
            case ItemNone:
                view = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);
                break;
            default:
                break;
        }

        if (view != null) {
            ViewHolder holder = createHolder(item.itemType, view);
            view.setTag(holder);

            if (holder.actionView != null) {
                holder.actionView.setTag(item);
                holder.actionView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SearchResult item = (SearchResult) v.getTag();
                        int position = getPosition(item);
                    }
                });
            }
        }

        ImageRecycler.addAdapterView(this, view);
        return view;
    }

    /**
     * nameView is looked up for every type, so even types without their own branch get it.
     */
    private ViewHolder createHolder(SearchResult.E_SearchItemType type, View view) {
        ViewHolder holder = new ViewHolder();
        holder.nameView = (TextView) view.findViewById(R.id.tv_display_name);
        switch (type) {
            case ItemBinderFeed:
                holder.spaceView = view.findViewById(R.id.v_space);
                holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                holder.coverView = (ImageView) view.findViewById(R.id.iv_page_cover);
                holder.nameView = (TextView) view.findViewById(R.id.tv_display_name);
                break;
            case ItemBinderTodo:
                holder.spaceView = view.findViewById(R.id.v_space);
                holder.nameView = (TextView) view.findViewById(R.id.tv_display_name);
                break;
            case ItemBinderPage:
                holder.spaceView = view.findViewById(R.id.v_space);
                holder.coverView = (ImageView) view.findViewById(R.id.iv_page_cover);
                holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                holder.nameView = (TextView) view.findViewById(R.id.tv_display_name);
                ViewGroup.LayoutParams lps = holder.spaceView.getLayoutParams();
                lps.width = UIDevice.dip2px(getContext(), 30);
                holder.spaceView.setLayoutParams(lps);
                // Page rows start with the avatar and cover hidden; bindPageItem shows the cover
                // again.
                holder.avatarView.setVisibility(View.GONE);
                holder.coverView.setVisibility(View.GONE);
                break;
            case ItemBinderUser:
                holder.spaceView = view.findViewById(R.id.v_space);
                holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                holder.nameView = (TextView) view.findViewById(R.id.tv_display_name);
                holder.emailView = (TextView) view.findViewById(R.id.tv_email);
                break;
            default:
                break;
        }
        if (holder.spaceView != null) {
            ViewGroup.LayoutParams lps = holder.spaceView.getLayoutParams();
            lps.width = UIDevice.dip2px(getContext(), 5);
            holder.spaceView.setLayoutParams(lps);
        }

        return holder;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per item-type value; the values getItemViewType returns must stay below
        // this count for ListView recycling.
        return SearchResult.E_SearchItemType.ItemMaxId.getVal();
    }

    @Override
    public int getItemViewType(int position) {
        SearchResult item = getItem(position);
        int type = item.itemType.getVal();
        logger.debug("getItemViewType position=" + position + " type=" + type);

        return type;
    }

    class ViewHolder {
        View spaceView;
        MXAvatarImageView avatarView;
        ImageView coverView;
        TextView nameView;
        TextView emailView;
        ImageView actionView;
    }

    private void bindFeedItem(SearchResult item, ViewHolder holder) {
        BinderFeed feed = (BinderFeed) item.itemObject;
        // The title is set only when the feed has a comment; otherwise a recycled view can keep
        // its earlier text.
        if (holder.nameView != null && feed.getBinderComment() != null) {
            holder.nameView.setText(item.getTitle());

            // When the name view is an EditText, the first occurrence of the search string is
            // selected to mark the match. Example: title "weekly plan" and search "plan" select
            // characters 7 to 11.
            if (holder.nameView instanceof EditText) {
                int start = item.getTitle().indexOf(item.searchString);
                if (start != -1) {
                    EditText edt = (EditText) holder.nameView;
                    edt.setSelection(start, start + item.searchString.length());
                    edt.setCursorVisible(false);
                }
            }
        }

        // Feed rows hide the page cover and show the avatar, overriding whatever a recycled view
        // last showed.
        holder.coverView.setVisibility(View.GONE);
        holder.avatarView.setVisibility(View.VISIBLE);

        // The path stays empty when the feed has no actor.
        String path = "";
        if (feed.getActor() != null) {
            path = feed.getActor().getPicture();
        }
        holder.avatarView.setAvatarPicture(path, UserNameUtil.getInitials(feed.getActor()));
    }

    private void bindTodoItem(SearchResult item, ViewHolder holder) {
        BinderTodo todo = (BinderTodo) item.itemObject;
        holder.nameView.setText(todo.getName());
    }

    private void bindPageItem(SearchResult item, ViewHolder holder) {
        BinderPage page = (BinderPage) item.itemObject;
        String path = page.getThumbnailPath();
        // search_page is passed as the default image for the page thumbnail.
        MXImageLoader.loadPageThumbnail(holder.coverView, path, R.drawable.search_page);

        holder.coverView.setVisibility(View.VISIBLE);
        holder.nameView.setText(item.getTitle());
    }

    private void bindUserItem(SearchResult item, ViewHolder holder) {
        BinderMember user = (BinderMember) item.itemObject;

        holder.avatarView.setVisibility(View.VISIBLE);
        String path = user.getPicture();
        holder.avatarView.setAvatarPicture(path, UserNameUtil.getInitials(user));
        // Falls back to the email when the first name is null or empty; the email is also shown in
        // its own field.
        if (!TextUtils.isEmpty(user.getFirstName())) {
            holder.nameView.setText(user.getFirstName());
        } else {
            holder.nameView.setText(user.getEmail());
        }
        holder.emailView.setText(user.getEmail());
    }


    // inserts the children of myId below curPosition; returns how many rows were added
    private int expandChildren(int curPosition, int curLevel, int myId) {
        // Children get level curLevel + 1 on every call. Example: the root is at row 0 and has
        // three children that are not shown yet; each child raises indexExpanded and is inserted
        // at rows 1, 2 and 3, and the method returns 3. A child already in the list keeps its row
        // and adds nothing to the count itself.
        int nextLevel = curLevel + 1;
        int indexExpanded = 0;

        for (SearchResult item : bindersSection) {
            if (item.getParent() != myId) {
                continue;
            }

            item.setLevel(nextLevel);

            int pos = this.getPosition(item);
            if (pos == -1) {
                indexExpanded++;
                add(curPosition + indexExpanded, item);
                pos = curPosition + indexExpanded;
            }

            // Rows added under an expanded child count toward indexExpanded, so the next new
            // sibling goes below them.
            if (item.isExpanded()) {
                int cnt = expandChildren(pos, nextLevel, item.getId());
                indexExpanded += cnt;
            }
        }


        return indexExpanded;
    }
}
