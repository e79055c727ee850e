/*
 * Drives the review screen. initialize stores the invitees VO, creates the binders interactor and
 * registers on the event bus; onViewCreate then requests similar binders and the category list and
 * hands the results to the view. checkIfExistExternalMember passes the same VO to the interactor
 * and reports the org check back through onRestrictRequestSuccess. Category selections arriving on
 * the bus go to the view while the presenter is registered. cleanup releases the interactor and
 * unregisters, so initialize must come before onViewCreate and the other requests, and cleanup
 * must come last.
 */
package com.belrazo.binder.ui.timeline.create;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.model.vo.UserBinderVO;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.Invitee;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReviewPresenterImpl extends MvpPresenterBase<ReviewView, InviteesVO> implements ReviewPresenter {
    private final static Logger log = LoggerFactory.getLogger(ReviewPresenterImpl.class);

    private UserBindersInteractor mUserBindersInteractor;
    private InviteesVO mInviteesVO;

    /**
     * Package-private factories, so a subclass in this package can supply other interactors.
     */
    UserBindersInteractor createUserBindersInteractor() {
        return new UserBindersInteractorImpl();
    }

    UserCategoriesInteractor createUserCategoriesInteractor() {
        return new UserCategoriesInteractorImpl();
    }

    @Override
    public void initialize(InviteesVO data) {
        // Registering here keeps onSubscribeEvent receiving events until cleanup unregisters it.
        BusProvider.getInstance().register(this);
        this.mInviteesVO = data;
        this.mUserBindersInteractor = createUserBindersInteractor();
    }

    @Override
    public void cleanup() {
        super.cleanup();

        // The interactor is cleaned up and dropped before unregistering; after that,
        // checkIfExistExternalMember finds it null and does nothing.
        if (mUserBindersInteractor != null) {
            mUserBindersInteractor.cleanup();
            mUserBindersInteractor = null;
        }

        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void createBinder(UserBinderVO userBinderVO) {
        // Only the topic is sent to the interactor; success opens the new binder in the view, and
        // failure shows the error message.
        showProgress();
        log.info("Create binder with: {}", userBinderVO);
        mUserBindersInteractor.createBinder(userBinderVO.mTopic, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder response) {
                log.info("onCompleted called with: response = {}", response);
                hideProgress();

                mView.openBinder(response);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                log.error("onError called with: errorCode = {}, message = {}", errorCode, errorMsg);
                hideProgress();

                showError(errorMsg);
            }
        });
    }

    @Override
    public void checkIfExistExternalMember() {
        // Progress is shown and hidden only while a view is attached; the reply is dropped if the
        // view has gone.
        if (mView != null) {
            mView.showProgress();
        }

        if (mUserBindersInteractor != null) {
            mUserBindersInteractor.checkIfExistExternalMembers(mInviteesVO, new UserBindersInteractor.OnRestrictCallback() {
                @Override
                public void onCompleted(boolean isSameOrg, InviteesVO inviteesVO) {
                    if (mView != null) {
                        mView.hideProgress();
                        mView.onRestrictRequestSuccess(isSameOrg, inviteesVO);
                    }
                }
            });
        }
    }

    @Override
    public void deleteExternalInvitee(Invitee invitee) {

    }

    @Override
    public void onViewCreate(ReviewView view) {
        // The base call runs first so the view is attached before the requests start.
        super.onViewCreate(view);
        
        showProgress();
        // Similar binders and categories are requested together; only the similar-binders callback
        // hides the progress shown above.
        mUserBindersInteractor.retrieveSimilarBinders(mInviteesVO, new Interactor.Callback<List<UserBinder>>() {
            @Override
            public void onCompleted(List<UserBinder> response) {
                log.info("retrieveSimilarBinders - onCompleted called with: response = {}", response);
                hideProgress();

                mView.showSimilarBinders(response);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                log.error("retrieveSimilarBinders - onError called with: errorCode = {}, message = {}", errorCode, errorMsg);
                hideProgress();

                showError(errorMsg);
            }
        });

        UserCategoriesInteractor categories = createUserCategoriesInteractor();
        // A fresh categories interactor is created for each view creation and initialized with
        // null.
        categories.init(null);
        categories.retrieveCategories(new Interactor.Callback<List<UserCategory>>() {
            @Override
            public void onCompleted(List<UserCategory> response) {
                // The first category marked default goes to the view; if none is marked, the
                // category row keeps its text.
                for (final UserCategory category : response) {
                    if (category.isDefault()) {
                        if (mView != null) {
                            mView.setUserCategory(category);
                        }

                        break;
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // A category failure is only logged, so the fragment's category may stay null.
                log.error("retrieveCategories(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    /**
     * Otto calls this for each posted ActionEvent while the presenter is registered; ids other
     * than category selection are ignored.
     */
    @Subscribe
    public void onSubscribeEvent(final ActionEvent event) {
        int id = event.getId();

        switch (id) {
            // a category was selected; the event source is the chosen category
            case ActionEvent.ACTION_CATEGORY_SELECTED: {
                UserCategory category = (UserCategory) event.getSource();
                // A null source is ignored.
                if (category != null) {
                    if (mView != null) {
                        mView.setUserCategory(category);
                    }
                }

                break;
            }

            default: {
                break;
            }
        }
    }
}
