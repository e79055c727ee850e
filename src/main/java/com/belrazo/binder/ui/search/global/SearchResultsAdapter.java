/*
 * Shows search results in an Android list as a flattened tree with a contacts section and a
 * binders section, each headed by a root row. Result rows live in the contacts and binders backing
 * lists, each tagged with a parent id and a level. The visible adapter list is built by copying
 * into it those rows whose parent matches a visible row. For binders this recurses into expanded
 * rows, so nested results appear directly below their parent. Sorting reorders a backing list and
 * then rebuilds the visible list through resetRootItems. newView inflates a layout per item type
 * and caches its child views in a ViewHolder; bindView fills those views, and taps on a binder's
 * expand icon go to the registered listener with the row's current position.
 */
package com.belrazo.binder.ui.search.global;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.SearchResult;
import com.belrazo.binder.ui.vo.SearchResult.E_SearchItemStatus;
import com.belrazo.binder.ui.vo.SearchResult.E_SearchItemType;
import com.belrazo.binder.ui.vo.SearchResult.E_SearchSectionType;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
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
     * Fixed ids of the two root rows; result rows match these through their parent id.
     */
    private final int contactSectionId = 1;
    private final int binderSectionId = 2;

    /**
     * Child views for one row, looked up once in createHolder and kept as the view's tag; fields
     * that the row's type does not look up stay null.
     */
    class ViewHolder {
        View spaceView;
        MXAvatarImageView avatarView;
        BinderCoverContainer coverContainer;
        ImageView pageCoverView;
        ImageView expandView;
        TextView displayNameView;
        TextView statusView;
        TextView emailView;
        ProgressBar loadingBar;
    }

    private SearchResult contactsRoot;
    private SearchResult bindersRoot;

    /**
     * Receives expand-icon taps; may be null, in which case taps are ignored.
     */
    private OnItemViewsClickListener listener;

    private boolean autoExpand;

    public SearchResultsAdapter(Context context) {
        super(context);

        autoExpand = true;

        createRootItems();
    }

    public void setOnItemViewsClickListener(OnItemViewsClickListener listener) {
        this.listener = listener;
    }

    public int getContactRootId() {
        return contactSectionId;
    }

    public int getBinderRootId() {
        return binderSectionId;
    }

    /**
     * Next free id for a new result row: the two root ids plus one for each row held. For example,
     * with 2 contacts and 4 binders it returns 9, and with empty lists it returns 3, just above
     * the root ids.
     */
    public int getNextId() {
        return contacts.size() + 3 + binders.size();
    }

    /**
     * Backing list of all binder results at every depth; only the rows copied into the adapter are
     * visible.
     */
    private List<SearchResult> binders = new ArrayList<SearchResult>();

    /**
     * Backing list of contact results, shown one level below the contacts root.
     */
    private List<SearchResult> contacts = new ArrayList<SearchResult>();

    public List<SearchResult> getBindersSection() {
        return binders;
    }

    public List<SearchResult> getContactsSection() {
        return contacts;
    }

    public SearchResult getContactsRoot() {
        return contactsRoot;
    }

    public SearchResult getBindersRoot() {
        return bindersRoot;
    }

    /**
     * Appends every contact whose parent is the contacts root to the end of the visible list, at
     * one level below the root. Because it appends, it has to run right after the contacts root is
     * added and before the binders root. The getPosition check skips rows already shown, so
     * calling it twice adds no duplicates. Afterwards the root is marked loaded.
     */
    public void checkToExpandContactsSection() {
        int nextLevel = contactsRoot.getLevel() + 1;
        for (SearchResult item : contacts) {
            if (item.getParent() == contactsRoot.getId()) {
                item.setLevel(nextLevel);
                if (getPosition(item) == -1) {
                    add(item);
                }
            }
        }

        contactsRoot.itemStatus = E_SearchItemStatus.ItemLoaded;
    }

    /**
     * Appends the binders root's direct children to the end of the visible list without recursing
     * into expanded rows and without changing the root's status; the position check again keeps
     * rows from being added twice.
     */
    public void expandRoot() {
        int curLevel = this.bindersRoot.getLevel();
        int myId = this.bindersRoot.getId();
        int nextLevel = curLevel + 1;
        for (SearchResult item : binders) {
            if (item.getParent() == myId) {
                item.setLevel(nextLevel);
                if (getPosition(item) == -1) {
                    add(item);
                }
            }
        }
    }

    /**
     * Inserts the binder results directly below the binders root, following expanded rows down to
     * any depth.
     */
    public void checkToExpandBindersSection() {
        int curPosition = getPosition(bindersRoot);
        expandBindersAt(curPosition, bindersRoot.getLevel(), bindersRoot.getId());
    }

    // Inserts the children of myId after curPosition, recursing into expanded ones; returns how many rows were added
    private int expandBindersAt(int curPosition, int curLevel, int myId) {
        // Trace: root at 5 with children A (expanded, holding A1 and A2) and B, none shown. A goes
        // in at 6, the recursive call puts A1 at 7 and A2 at 8 and returns 2, so B goes in at 9
        // and the call returns 4.
        int nextLevel = curLevel + 1;
        int indexExpanded = 0;
        for (SearchResult item : binders) {
            if (item.getParent() == myId) {
                item.setLevel(nextLevel);
                int pos = getPosition(item);
                // Rows already shown keep their position and do not move the insert offset;
                // recursion then starts from where the row already sits.
                if (pos == -1) {
                    indexExpanded++;
                    add(curPosition + indexExpanded, item);
                    pos = curPosition + indexExpanded;
                }
                if (item.isExpanded()) {
                    indexExpanded += expandBindersAt(pos, nextLevel, item.getId());
                }
            }
        }

        return indexExpanded;
    }

    /**
     * Inserts the direct children of the given binder row below it, and the children of any
     * expanded descendant below those, without touching rows outside that subtree.
     */
    public void checkToExpandBinderSectionItem(SearchResult curItem) {
        int curPosition = getPosition(curItem);

        int nextLevel = curItem.getLevel() + 1;
        expandBindersAt(curPosition, nextLevel, curItem.getId());

    }

    /**
     * Both roots are ItemNone rows, so newView gives them the null layout and bindView leaves them
     * as they are; the section type tells the two apart.
     */
    private void createRootItems() {
        contactsRoot = new SearchResult(getContactRootId(),
                getContext().getString(R.string.Contacts), false, false, 0, 0, true);
        contactsRoot.itemType = SearchResult.E_SearchItemType.ItemNone;
        contactsRoot.sectionType = E_SearchSectionType.SectionContact;

        bindersRoot = new SearchResult(getBinderRootId(), getContext().getString(R.string.Binders),
                false, true, 0, 0, true);
        bindersRoot.itemType = SearchResult.E_SearchItemType.ItemNone;
        bindersRoot.sectionType = E_SearchSectionType.SectionBinder;
    }

    /**
     * Removes the given rows from the visible list only; the contacts and binders backing lists
     * keep them.
     */
    public void removeAll(List<SearchResult> items) {
        for (SearchResult item : items) {
            remove(item);
        }
    }

    /**
     * Rebuilds the visible list from scratch: contacts root and its children first, then binders
     * root and its children. The binders section expands from the binders root's position, so the
     * contacts section must be added first.
     */
    public void resetRootItems() {
        clear();

        //Just show the loading status
        bindersRoot.itemStatus = E_SearchItemStatus.ItemLoading;

        this.add(contactsRoot);
        checkToExpandContactsSection();

        this.add(bindersRoot);
        checkToExpandBindersSection();

        // One notification after all inserts, so the list redraws once for the whole rebuild.
        notifyDataSetChanged();
    }

    /**
     * Index-first form of insert, as used by expandBindersAt.
     */
    public void add(int index, SearchResult item) {
        insert(item, index);
    }

    /**
     * Empties both the visible list and the backing lists; the root row objects are kept, so a
     * later resetRootItems shows just the two roots.
     */
    public void clearAll() {
        super.clear();

        binders.clear();
        contacts.clear();
    }

    /**
     * Orders binders newest first, by last feed time, or by updated time when there is no feed
     * time yet. Non-binder rows compare as equal to each other and sort before all binders, so
     * the stable sort keeps their relative order.
     */
    private Comparator<SearchResult> binderComparator = new Comparator<SearchResult>() {

        @Override
        public int compare(SearchResult objectA, SearchResult objectB) {

            return compareBinders(objectA, objectB);
        }

        public int compareBinders(SearchResult u1, SearchResult u2) {
            int result = 0;
            // Rows of different types: the binder sorts after the other row; if neither is a
            // binder they compare equal.
            if (u1.itemType != u2.itemType) {
                if (u1.itemType == E_SearchItemType.ItemBinder) {
                    result = 1;
                } else if (u2.itemType == E_SearchItemType.ItemBinder) {
                    result = -1;
                }
            } else if (u1.itemType == u2.itemType && u1.itemType == E_SearchItemType.ItemBinder) {
                UserBinder b1 = (UserBinder) u1.itemObject;
                UserBinder b2 = (UserBinder) u2.itemObject;

                long t1 = 0;
                // A feed time of zero or below falls back to the updated time. For example, b1
                // with feed time 0 and updated time 500 against b2 with feed time 300 gives t1=500
                // and t2=300, so the method returns -1 and b1 comes first.
                t1 = b1.getLastFeedTimestamp() > 0 ? b1.getLastFeedTimestamp() : b1.getUpdatedTime();

                long t2 = 0;
                t2 = b2.getLastFeedTimestamp() > 0 ? b2.getLastFeedTimestamp() : b2.getUpdatedTime();

                if (t1 < t2) {
                    result = 1;
                } else if (t1 > t2) {
                    result = -1;
                }
            }

            return result;
        }

    };

    /**
     * Orders contact rows by name, ignoring case, with arguments swapped so names run from Z to A:
     * for "alice" against "bob" it returns a positive value, so "bob" comes first.
     */
    private Comparator<SearchResult> contactComparator = new Comparator<SearchResult>() {

        @Override
        public int compare(SearchResult objectA, SearchResult objectB) {

            return compareContacts(objectA, objectB);
        }

        public int compareContacts(SearchResult u1, SearchResult u2) {
            int result = 0;
            // Rows of different types, and rows that are not contacts, compare as equal.
            if (u1.itemType == u2.itemType) {
                if (u1.itemType == u2.itemType && u1.itemType == E_SearchItemType.ItemContact) {
                    String name1 = null;
                    String name2 = null;
                    // Both rows must hold the same kind of object; mixed kinds leave both names
                    // null and end in the equal result below.
                    if (u1.itemObject instanceof UserTeam && u2.itemObject instanceof UserTeam) {
                        UserTeam u1Obj = (UserTeam) u1.itemObject;
                        UserTeam u2Obj = (UserTeam) u2.itemObject;

                        name1 = u1Obj.getName();
                        name2 = u2Obj.getName();
                    } else if (u1.itemObject instanceof UserContact && u2.itemObject instanceof UserContact) {
                        UserContact u1Obj = (UserContact) u1.itemObject;
                        UserContact u2Obj = (UserContact) u2.itemObject;

                        name1 = u1Obj.getName();
                        // A contact with no name is sorted by its email instead; teams are
                        // compared by name alone.
                        if (TextUtils.isEmpty(name1)) {
                            name1 = u1Obj.getEmail();
                        }

                        name2 = u2Obj.getName();
                        if (TextUtils.isEmpty(name2)) {
                            name2 = u2Obj.getEmail();
                        }
                    } else if (u1.itemObject instanceof TeamMember && u2.itemObject instanceof TeamMember) {
                        TeamMember u1Obj = (TeamMember) u1.itemObject;
                        TeamMember u2Obj = (TeamMember) u2.itemObject;

                        name1 = u1Obj.getName();
                        if (TextUtils.isEmpty(name1)) {
                            name1 = u1Obj.getEmail();
                        }

                        name2 = u2Obj.getName();
                        if (TextUtils.isEmpty(name2)) {
                            name2 = u2Obj.getEmail();
                        }
                    }
                    // If either name is missing the pair counts as equal, so the stable sort
                    // leaves them in their current order.
                    if (TextUtils.isEmpty(name1) || TextUtils.isEmpty(name2)) {
                        return 0;
                    }
                    result = name2.compareToIgnoreCase(name1);
                }
            }

            return result;
        }
    };

    /**
     * Sorts the backing list, then rebuilds and redraws the whole visible list, the binders
     * section included.
     */
    public void sortContactSection() {
        Collections.sort(contacts, contactComparator);
        resetRootItems();
    }

    /**
     * Sorts the backing binder list and rebuilds the whole visible list; since children are
     * inserted in list order, siblings appear in the sorted order at every depth.
     */
    public void sortBinderSection() {
        Collections.sort(binders, binderComparator);
        resetRootItems();
    }

    @Override
    protected void bindView(View view, Context context, int i) {
        final SearchResult item = getItem(i);

        logger.debug("bindView position=" + i + " type=" + item.itemType);

        // newView returns null for ItemMaxId rows, and such a row has nothing to bind.
        if (view != null) {
            final ViewHolder holder = (ViewHolder) view.getTag();

            if (holder.expandView != null) {
                // Rebinding a recycled view retags its expand icon with the current item, so the
                // click handler set up in newView acts on the row shown now.
                holder.expandView.setTag(item);
            }

            switch (item.itemType) {
                case ItemContact: {
                    bindContact(item, holder);
                    break;
                }
                case ItemBinder: {
                    bindBinder(item, holder);
                    break;
                }
                case ItemBinderFeed: {
                    bindFeed(item, holder);
                    break;
                }
                case ItemBinderTodo: {
                    bindTodo(item, holder);
                    break;
                }
                case ItemBinderPage: {
                    bindPage(item, holder);
                    break;
                }
                case ItemBinderUser: {
                    bindUser(item, holder);
                    break;
                }
                case ItemNone:
                case ItemBinderSearchRoot:
                    //nothing to do
                    break;
                case ItemMaxId:
                    //nothing to do
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The first instanceof test that matches decides which branch fills the row; an object of none
     * of these types gets only its title.
     */
    private void bindContact(SearchResult item, final ViewHolder holder) {
        UserContact contact = null;
        UserTeam team = null;
        UserObject user = null;
        if (item.itemObject instanceof UserContact) {
            contact = (UserContact) item.itemObject;
        } else if (item.itemObject instanceof UserTeam) {
            team = (UserTeam) item.itemObject;
        } else if (item.itemObject instanceof UserObject) {
            user = (UserObject) item.itemObject;
        }

        holder.displayNameView.setText(item.getTitle());

        if (team != null) {
            holder.avatarView.setAvatarPictureResource(R.drawable.contacts_cell_team);

            // For a team, the email line shows the fixed "Team" label and the status line shows
            // the member count, for example "Members(4)".
            holder.emailView.setText(R.string.Team);

            String status_str = getContext().getString(R.string.Members) + "(" + String.valueOf(team.getMemberCount()) + ")";

            holder.statusView.setText(status_str);

            {
                holder.statusView.setVisibility(View.VISIBLE);
            }
        } else if (contact != null) {

            String avatarPath = contact.getPicture2x();
            holder.avatarView.setAvatarPicture2x(avatarPath, UserNameUtil.getInitials(contact));

            holder.emailView.setText(contact.getEmail());

            // The status line reads "(division-department)" and is shown when at least one of the
            // two values is non-empty, otherwise hidden.
            holder.statusView.setText("(" + contact.getDivision() + "-" + contact.getDepartment() + ")");

            if (!TextUtils.isEmpty(contact.getDivision()) || !TextUtils.isEmpty(contact.getDepartment())) {
                holder.statusView.setVisibility(View.VISIBLE);
            } else {
                holder.statusView.setVisibility(View.GONE);
            }
        } else if (user != null) {
            String avatarPath = user.getPicture2x();
            holder.avatarView.setAvatarPicture2x(avatarPath, UserNameUtil.getInitials(user));

            holder.emailView.setText(user.getEmail());

            // The status line is set only for team members, showing their team name in brackets
            // when it is not empty.
            if (user instanceof TeamMember) {
                String team_name = ((TeamMember) user).getTeamName();
                holder.statusView.setText("(" + team_name + ")");
                if (!TextUtils.isEmpty(team_name)) {
                    holder.statusView.setVisibility(View.VISIBLE);
                } else {
                    holder.statusView.setVisibility(View.GONE);
                }
            }
        }

    }


    private void bindBinder(SearchResult item, final ViewHolder holder) {
        holder.displayNameView.setText(item.getTitle());

        UserBinder binder = (UserBinder) item.itemObject;
        if (holder.coverContainer != null) {
            holder.coverContainer.showCover(binder);
        }

        // Rows that are ready to load or already loaded show the expand icon, whose image follows
        // the expanded state. Loaded rows without children hide it again, loading rows show the
        // spinner instead, and any other status hides both.
        if (item.isReadyToLoad() || item.isLoaded()) {
            holder.expandView.setVisibility(View.VISIBLE);
            holder.loadingBar.setVisibility(View.GONE);
            if (item.isExpanded()) {
                holder.expandView.setImageResource(R.drawable.search_expand);
            } else {
                holder.expandView.setImageResource(R.drawable.search_collapse);
            }

            if (item.isLoaded() && !item.isHasChild()) {
                holder.expandView.setVisibility(View.GONE);
            }
        } else if (item.isLoading()) {
            holder.expandView.setVisibility(View.GONE);
            holder.loadingBar.setVisibility(View.VISIBLE);
        } else {
            holder.expandView.setVisibility(View.GONE);
            holder.loadingBar.setVisibility(View.GONE);
        }
    }

    private void bindFeed(SearchResult item, final ViewHolder holder) {
        final BinderFeed feed = (BinderFeed) item.itemObject;

        // The title is set only when the feed has a binder comment.
        if (holder.displayNameView != null && feed.getBinderComment() != null) {
            holder.displayNameView.setText(item.getTitle());

            if (holder.displayNameView instanceof EditText) {

                // Highlight the search string inside the title
                int start = item.getTitle().indexOf(item.searchString);
                if (start != -1) {
                    EditText edt = (EditText) holder.displayNameView;
                    edt.setSelection(start, start + item.searchString.length());
                    // Hiding the cursor leaves only the selection visible as the highlight.
                    edt.setCursorVisible(false);
                }
            }
        }

        // Feed rows share the detail layout with page rows, so the page cover is hidden and the
        // avatar is shown.
        holder.pageCoverView.setVisibility(View.GONE);
        holder.avatarView.setVisibility(View.VISIBLE);

        // An empty path is passed when there is no actor or no picture; the initials go along with
        // it.
        String path = "";
        if (feed.getActor() != null && feed.getActor().getPicture() != null) {
            path = feed.getActor().getPicture();
        }

        holder.avatarView.setAvatarPicture(path, ContactInfo.getInitials(feed.getActor()));
    }

    private void bindUser(SearchResult item, final ViewHolder holder) {
        final BinderMember user = (BinderMember) item.itemObject;

        holder.avatarView.setVisibility(View.VISIBLE);

        String path = "";
        if (user.getPicture() != null) {
            path = user.getPicture();
        }

        holder.avatarView.setAvatarPicture(path, ContactInfo.getInitials(user));

        // Shows the first name as the title, or the email when the first name is empty; the email
        // line always shows the email.
        if (!TextUtils.isEmpty(user.getFirstName())) {
            holder.displayNameView.setText(user.getFirstName());
        } else {
            holder.displayNameView.setText(user.getEmail());
        }

        holder.emailView.setText(user.getEmail());
    }

    private void bindPage(SearchResult item, final ViewHolder holder) {
        BinderPage page = (BinderPage) item.itemObject;

        // The thumbnail path and the search_page drawable are both handed to the image loader for
        // the page cover.
        final String path = page.getThumbnailPath();

        MXImageLoader.loadPageThumbnail(holder.pageCoverView, path, R.drawable.search_page);

        // createHolder hid the cover for page rows; it is made visible once a thumbnail has been
        // requested.
        holder.pageCoverView.setVisibility(View.VISIBLE);

        holder.displayNameView.setText(item.getTitle());
    }

    private void bindTodo(SearchResult item, final ViewHolder holder) {
        BinderTodo todo = (BinderTodo) item.itemObject;

        holder.displayNameView.setText(todo.getName());
    }

    @Override
    protected View newView(Context context, int i, ViewGroup viewGroup, int resource) {
        final SearchResult item = getItem(i);

        logger.debug("newView position=" + i + " type=" + item.itemType);

        View view = null;
        // Feed and page rows share one layout, which createHolder adjusts for pages; ItemMaxId
        // gets no view at all.
        switch (item.itemType) {
            case ItemNone: {
                view = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);
                break;
            }
            case ItemContact: {
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_contact, null);
                break;
            }
            case ItemBinder: {
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder, null);

                break;
            }
            case ItemBinderFeed: {
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail, null);

                break;
            }
            case ItemBinderTodo: {
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_todo, null);

                break;
            }
            case ItemBinderPage: {
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail, null);

                break;
            }
            case ItemBinderUser: {
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_user, null);

                break;
            }
            case ItemBinderSearchRoot: {
                view = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);

                break;
            }
            case ItemMaxId: {
                break;
            }
            default:
                break;
        }

        if (view != null) {
            ViewHolder holder = createHolder(item.itemType, view);

            view.setTag(holder);

            // Only binder rows look up an expand icon, so only they get this listener.
            if (holder.expandView != null) {
                holder.expandView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is read from the icon's tag at click time, and its position
                        // looked up then, so the position matches the current list; a negative
                        // position means the row has left the list and the tap is dropped.
                        SearchResult item = (SearchResult) v.getTag();

                        int position = getPosition(item);

                        if (listener != null && position >= 0) {
                            listener.onExpandViewClicked(v, position);
                        }
                    }
                });
            }
        }

        ImageRecycler.addAdapterView(this, view);

        return view;
    }

    /**
     * The display name is looked up for every type first, so even rows with no other views get it
     * when their layout contains one.
     */
    private ViewHolder createHolder(E_SearchItemType type, View view) {
        ViewHolder holder = new ViewHolder();

        holder.displayNameView = (TextView) view.findViewById(R.id.tv_display_name);

        switch (type) {
            case ItemNone: {
                //nothing
                break;
            }
            case ItemContact: {
                holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                holder.displayNameView = (TextView) view.findViewById(R.id.tv_display_name);
                holder.statusView = (TextView) view.findViewById(R.id.tv_status);
                holder.emailView = (TextView) view.findViewById(R.id.tv_email);
                break;
            }
            case ItemBinder: {
                holder.coverContainer = (BinderCoverContainer) view.findViewById(R.id.avatar_container);
                holder.expandView = (ImageView) view.findViewById(R.id.iv_expand);
                // The expand icon and spinner start hidden; bindBinder shows whichever the row's
                // status calls for.
                holder.expandView.setVisibility(View.GONE); //set default invisible
                holder.loadingBar = (ProgressBar) view.findViewById(R.id.pb_loading);
                holder.loadingBar.setVisibility(View.GONE); //set default invisible
                break;
            }
            case ItemBinderFeed:
                holder.spaceView = view.findViewById(R.id.v_space);
                holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                holder.pageCoverView = (ImageView) view.findViewById(R.id.iv_page_cover);
                holder.displayNameView = (TextView) view.findViewById(R.id.tv_display_name);
                break;
            case ItemBinderTodo:
                holder.spaceView = view.findViewById(R.id.v_space);
                holder.displayNameView = (TextView) view.findViewById(R.id.tv_display_name);
                break;
            case ItemBinderPage:
                holder.spaceView = view.findViewById(R.id.v_space);
                holder.pageCoverView = (ImageView) view.findViewById(R.id.iv_page_cover);
                holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                holder.displayNameView = (TextView) view.findViewById(R.id.tv_display_name);

                // Page rows get a 30dp spacer, converted to pixels for the device, to indent them.
                ViewGroup.LayoutParams lps = holder.spaceView.getLayoutParams();
                lps.width = UIDevice.dip2px(getContext(), 30.0f);
                holder.spaceView.setLayoutParams(lps);

                // Page rows start with avatar and cover hidden; bindPage then shows the cover.
                holder.avatarView.setVisibility(View.GONE);
                holder.pageCoverView.setVisibility(View.GONE);
                break;
            case ItemBinderUser:
                holder.spaceView = view.findViewById(R.id.v_space);
                holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                holder.displayNameView = (TextView) view.findViewById(R.id.tv_display_name);
                holder.emailView = (TextView) view.findViewById(R.id.tv_email);
                break;
            case ItemBinderSearchRoot:
                //nothing
                break;
            case ItemMaxId:
                //nothing
                break;
            default:
                break;
        }

        return holder;
    }

    @Override
    public int getViewTypeCount() {
        // The value of ItemMaxId is used as the number of view types, so every other type's value
        // must lie between zero and one less than it for the list to reuse views.
        return E_SearchItemType.ItemMaxId.getVal();
    }

    @Override
    public int getItemViewType(int position) {
        // The type's value is the view-type id; it must stay below getViewTypeCount, which holds
        // for every type but ItemMaxId itself.
        int type = getItem(position).itemType.getVal();

        logger.debug("getItemViewType position=" + position + " type=" + type);

        return type;
    }

    /**
     * Notified when a binder row's expand icon is tapped, with the row's position in the visible
     * list at that moment.
     */
    public interface OnItemViewsClickListener {
        void onExpandViewClicked(View view, int position);
    }
}
