/*
 * Drives a tree-shaped business directory screen: it loads the root level's units and members,
 * opens sub-units, fetches further member pages, and runs keyword searches, then hands each
 * level's page to the attached view. Requests go through the interactor with callbacks, and each
 * callback adds its entries to the page it captured when the request began, refreshing the view
 * only if that page is still on top. initialize must run before onViewCreate, because loads return
 * silently while the interactor is null. Invitee add and remove actions are posted on the event
 * bus, and invitee state-change events are passed on to the view.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.BizGroupUnit;
import com.belrazo.binder.model.interactor.BizGroupInteractor;
import com.belrazo.binder.model.interactor.BizGroupInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.BizPageInfo;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps one BizPageInfo per level on a stack. The bottom entry is the root level, and each opened
 * unit or active search pushes a page on top. Every response is appended to the page that was on
 * top when its request started.
 */
public class BizDirectoryPresenterImpl implements BizDirectoryPresenter {

    /**
     * Used both as the request limit and as the load-more threshold: a response of 200 or more
     * members enables load-more, and 150 members means the list has ended.
     */
    public static final int PAGE_SIZE = 200;

    /**
     * Null from onViewDestroy until the next onViewCreate; every UI call checks it, so responses
     * that arrive in that window still fill page data but skip the UI.
     */
    private BizDirectoryView view;
    private BizGroupInteractor interactor;

    private Stack<BizPageInfo> pageInfoStack = new Stack<>();

    private boolean excludePendingMember;

    @Override
    public void initialize(Void data) {
        // Registration lets onSubscribeEvent receive bus events; cleanup undoes it.
        BusProvider.getInstance().register(this);
        interactor = new BizGroupInteractorImpl();
    }

    @Override
    public void setExcludePendingMember(boolean exclude) {
        this.excludePendingMember = exclude;
    }

    @Override
    public void onViewCreate(BizDirectoryView view) {
        this.view = view;
        loadRootLevel();
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            // With the interactor cleared, later load and search calls return early, though
            // callbacks already issued can still fire.
            interactor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    private void loadRootLevel() {
        if (null == interactor) {
            return;
        }

        if(view != null) {
            view.showProgress();
        }

        // Clearing then pushing leaves exactly one page, which the size() == 1 checks treat as the
        // root level.
        pageInfoStack.clear();
        pageInfoStack.push(new BizPageInfo());

        // Captured before the request so a late response fills this page even after the user has
        // navigated elsewhere.
        final BizPageInfo page = pageInfoStack.peek();
        // Root units and root members are requested side by side; each response adds its entries
        // to the same page when it arrives.
        interactor.retrieveRootGroupUnits(new Interactor.Callback() {

            @Override
            public void onCompleted(Object result) {
                handleUnitsResponse((Collection<BizGroupUnit>) result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }

            public void handleUnitsResponse(Collection<BizGroupUnit> units) {
                ArrayList<BizGroupUnit> list = new ArrayList<BizGroupUnit>(units);
                showUnits(page, list);
            }
        });

        // A null unit requests members at the root level, starting from the fresh page's start
        // value.
        loadGroupMembers(null, pageInfoStack.peek().getStart());
    }


    @Override
    public void loadMore(String key) {
        // Works only on the top page; the key is used only when that page is a search.
        List<ContactInfo<?>> listData = pageInfoStack.peek().getListData();

        long end = pageInfoStack.peek().getStart();
        // The next page starts at the last member entry's sequence, for example a last member with
        // sequence 4812 gives start 4812. Unit entries may follow the members and are skipped.
        for (int i = listData.size() - 1; i >= 0; i--) {
            Object userObject = listData.get(i).getUserObject();
            if (userObject instanceof BizGroupMember) {
                end = ((BizGroupMember) userObject).getSequence();
                break;
            }
        }

        pageInfoStack.peek().setStart((int) end);

        // Search pages continue through searchGroupMembers with the keyword, and other pages
        // continue through retrieveGroupMembers.
        if (pageInfoStack.peek().isSearch()) {
            searchUnitMembers(pageInfoStack.peek().getGroupUnit(), pageInfoStack.peek().getStart(), key);
        } else {
            loadGroupMembers(pageInfoStack.peek().getGroupUnit(), pageInfoStack.peek().getStart());
        }
    }

    @Override
    public void getSubLevelData(ContactInfo<?> item) {
        // The new page is pushed first so that the member callback captures the sub-level page,
        // not the parent.
        pageInfoStack.push(new BizPageInfo());

        // The item must wrap a BizGroupUnit, or this cast throws.
        BizGroupUnit unit = (BizGroupUnit) item.getUserObject();
        pageInfoStack.peek().setGroupUnit(unit);

        // Retrieve sub units
        List<BizGroupUnit> units = unit.getSubUnits();

        // Sub-units are already held by the unit object, so they are shown at once with no
        // request; a null or empty list adds nothing.
        showUnits(units);

        // Retrieve the members
        loadGroupMembers(unit, pageInfoStack.peek().getStart());

        pageInfoStack.peek().setTitle(unit.getName());
    }

    private void loadGroupMembers(BizGroupUnit unit, int start) {
        if (null == interactor) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        final BizPageInfo page = pageInfoStack.peek();
        this.interactor.retrieveGroupMembers(unit, start, PAGE_SIZE, new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                handleMembersResponse((List<BizGroupMember>) result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Even on failure the view is refreshed, so the progress indicator goes away and
                // the entries already loaded are shown.
                if (view != null) {
                    view.hideProgress();
                    if (page == pageInfoStack.peek()) {
                        view.updateUI(page, pageInfoStack.size() == 1);
                    }
                }
            }

            public void handleMembersResponse(List<BizGroupMember> members) {
                showMembers(page, members);
            }
        });
    }

    private void searchUnitMembers(BizGroupUnit unit, int offset, String keyword) {
        if (null == interactor) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        final BizPageInfo page = pageInfoStack.peek();
        this.interactor.searchGroupMembers(unit, keyword, offset, PAGE_SIZE, new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                handleMembersResponse((List<BizGroupMember>) result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }

            public void handleMembersResponse(List<BizGroupMember> members) {
                showMembers(page, members);
            }
        });
    }


    private void searchSubUnits(BizGroupUnit unit, String keyword) {
        if (null == interactor) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        final BizPageInfo page = pageInfoStack.peek();
        this.interactor.searchGroupUnits(unit, keyword, new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                handleUnitsResponse((List<BizGroupUnit>) result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }

            public void handleUnitsResponse(List<BizGroupUnit> units) {
                showUnits(page, units);
            }
        });
    }

    private void showUnits(List<BizGroupUnit> units) {
        showUnits(pageInfoStack.peek(), units);
    }

    /**
     * Null entries are skipped; a null or empty list returns before hiding progress, leaving that
     * to another response.
     */
    private void showUnits(BizPageInfo page, List<BizGroupUnit> units) {
        if (units == null || units.isEmpty())
            return;

        List<ContactInfo<?>> contactInfos = new ArrayList<ContactInfo<?>>();
        for (BizGroupUnit unit : units) {
            if (unit == null) continue;

            ContactInfo<BizGroupUnit> wrapper = ContactInfo.wrap(unit);
            contactInfos.add(wrapper);
        }

        page.addAll(contactInfos);

        if (view != null) {
            view.hideProgress();
            //pageInfoStack.size() == 1, is Root Unit.
            if (page == pageInfoStack.peek()) {
                view.updateUI(page, pageInfoStack.size() == 1);
            }
        }
    }

    private void showMembers(List<BizGroupMember> members) {
        showMembers(pageInfoStack.peek(), members);
    }

    private void showMembers(BizPageInfo page, List<BizGroupMember> members) {
        // A null list changes nothing, but an empty list turns off load-more and still refreshes
        // the view.
        if (members == null)
            return;
        boolean isLoadMoreEnable = false;

        if (members != null && !members.isEmpty()) {
            List<ContactInfo<?>> contactInfos = new ArrayList<ContactInfo<?>>();
            for (BizGroupMember member : members) {
                if (member == null) continue;

                ContactInfo<BizGroupMember> wrapper = ContactInfo.wrap(member);
                contactInfos.add(wrapper);
            }
            page.addAll(contactInfos);

            isLoadMoreEnable = members.size() >= PAGE_SIZE;
            // The sort flag is set only when the page began at 0 and fit in one response: start 0
            // with 150 members gives true, while start 0 with 200 members, or any later page,
            // gives false. An empty list leaves it unchanged.
            if (!(page.getStart() == 0 && members.size() < PAGE_SIZE)) {
                page.setIsSort(false);
            } else {
                page.setIsSort(true);
            }
        }

        page.setIsLoadMoreEnable(isLoadMoreEnable);

        if (view != null) {
            view.hideProgress();
            if (page == pageInfoStack.peek()) {
                view.updateUI(page, pageInfoStack.size() == 1);
            }
        }
    }

    /**
     * The first search pushes a search page above the current level, and later keywords reuse that
     * page.
     */
    @Override
    public void searchUnitsAndUserByKeywords(String key) {
        if (null == interactor) {
            return;
        }

        //first search, push the search item.
        boolean push = pageInfoStack.peek().isSearch() ? false : true;
        BizGroupUnit unit = pageInfoStack.peek().getGroupUnit();// aquire the parent unit
        if (push) {
            pageInfoStack.push(new BizPageInfo());
            pageInfoStack.peek().setIsLoadMoreEnable(false);
            pageInfoStack.peek().setIsSearch(true);
            pageInfoStack.peek().setGroupUnit(unit);
        } else {
            // Reusing the page drops the earlier results and resets start, so the new keyword is
            // searched from its first page.
            pageInfoStack.peek().clearListData();
            pageInfoStack.peek().setStart(0);
        }
        pageInfoStack.peek().setKeywords(key);

        //search the biz units and users.
        unit = pageInfoStack.peek().getGroupUnit(); //reacquire the parent unit
        // Units and members are searched side by side and both fill the same search page.
        this.searchSubUnits(unit, key);
        this.searchUnitMembers(unit, pageInfoStack.peek().getStart(), key);
        if (push) {
            // At the root the group unit is null, so the title is empty.
            pageInfoStack.peek().setTitle(unit != null ? unit.getName() : "");
        }
    }

    @Override
    public void clearSearchText() {
        //already in searching mode.
        if (pageInfoStack != null && pageInfoStack.peek().isSearch()) {
            popPageInfo(false);
        }
    }

    @Override
    public void onBackBtnPressed() {
        if (pageInfoStack != null) {
            // At the root, or while searching directly on the root, back closes the screen instead
            // of popping.
            if (!pageInfoStack.isEmpty() && pageInfoStack.size() == 1) {
                if (view != null) {
                    view.popFragment();
                }
            } else if (!pageInfoStack.isEmpty() && pageInfoStack.size() == 2 && pageInfoStack.peek().isSearch()) {
                if (view != null) {
                    view.popFragment();
                }
            } else {
                // In every other case one level is popped, or two when a search page sits on a
                // sub-level.
                popPageInfo(true);
            }
        } else {
            logger.error("onBack(), mPageInfoStack is null");
        }
    }

    private void popPageInfo(boolean isBack) {
        if (pageInfoStack != null && !pageInfoStack.isEmpty()) {
            // Back from a search page removes the search and the level it was opened on, while
            // clearSearchText passes false and returns to the level that was searched.
            if (pageInfoStack.peek().isSearch() && isBack) {
                pageInfoStack.pop();
            }

            pageInfoStack.pop();

            if (view != null) {
                // Redraws the new top page from its stored entries without reloading it.
                view.updateUI(pageInfoStack.peek(), pageInfoStack.size() == 1);
            }
        }
    }


    @Override
    public void notifyInviteeAdded(ContactInfo contact) {
        // Wraps the contact with the add action and publishes it on the shared bus.
        ActionEvent evt = new ActionEvent(contact, ActionEvent.ACTION_ADD_INVITEE);
        BusProvider.getInstance().post(evt);
    }

    @Override
    public void notifyInviteeRemoved(ContactInfo contact) {
        ActionEvent evt = new ActionEvent(contact, ActionEvent.ACTION_REMOVE_INVITEE);
        BusProvider.getInstance().post(evt);
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        int actionId = event.getId();
        switch (actionId) {
            case ActionEvent.ACTION_INVITEE_STATE_CHANGED: {
                ContactInfo contact = (ContactInfo) event.getSource();
                if (view != null) {
                    view.onInviteeStateChanged(contact);
                }
            }
            default:
                break;
        }
    }


    /**
     * Used only by onBackBtnPressed.
     */
    private static final Logger logger = LoggerFactory.getLogger(BizDirectoryPresenterImpl.class);
}
