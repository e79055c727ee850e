/*
 * Runs searches for binders, contacts, teams and business contacts, and reports each result or
 * error through the Callback interface. Binder search sends a SEARCH_BOARD request through the SDK
 * taken from SdkFactory. handleBindersResponse then turns the returned board ids into UserBinder
 * objects, reusing them from an id-keyed cache that lasts as long as this instance. Contact and
 * team search fetch whole lists through other interactors and filter them locally with
 * containsKeyword, a case-insensitive substring test. Business-contact search is passed straight
 * to BizGroupInteractorImpl.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlobalSearchInteractorImpl implements GlobalSearchInteractor {

    private static final Logger logger = LoggerFactory.getLogger(GlobalSearchInteractorImpl.class);

    private MxBinderSdk binderSdk;

    /**
     * Maps board id to the UserBinder built for it, so repeated searches hand back the same object
     * for the same board; entries are added here and never removed.
     */
    private Map<String, UserBinder> userBinderCache;

    public GlobalSearchInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
        userBinderCache = new HashMap<>();
    }

    @Override
    public void searchBinders(String keyword, Callback<List<UserBinder>> callback) {
        // Default paging: up to 100 results starting at index 0.
        searchBinders(keyword, 0, 100, callback);
    }

    @Override
    public void searchBinders(String keyword, int from, int size,
            final Callback<List<UserBinder>> callback) {
        // The request is scoped to the logged-in user, because its object id is the SDK user id,
        // and it is paged by from_index and size; the reply arrives asynchronously and is turned
        // into results by handleBindersResponse.
        JsonRequest req = new JsonRequest("SEARCH_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("keyword", keyword);
        req.addDataItem("from_index", from);
        req.addDataItem("size", size);
        logger.info("searchBinders(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleBindersResponse(response, callback);
            }
        });
    }

    @Override
    public void searchContacts(final String keyword, final Callback<List<UserContact>> callback) {
        // A new contacts interactor is created and initialised with this SDK for every search, so
        // nothing is shared between searches.
        final UserContactsInteractor contactInteractor = new UserContactsInteractorImpl();
        contactInteractor.init(binderSdk, null);
        contactInteractor.retrieveContacts(new Callback<Collection<UserContact>>() {
            @Override
            public void onCompleted(Collection<UserContact> response) {
                filterContacts(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }

            // A contact is kept if the keyword occurs, ignoring case, in any one of seven fields;
            // for example keyword "ann" matches first name "Joanna". A null collection gives an
            // empty list, not an error.
            void filterContacts(Collection<UserContact> response) {
                List<UserContact> result = new ArrayList<>();
                if (response != null) {
                    for (UserContact c : response) {
                        if (containsKeyword(c.getLastName(), keyword) ||
                                containsKeyword(c.getFirstName(), keyword) ||
                                containsKeyword(c.getName(), keyword) ||
                                containsKeyword(c.getEmail(), keyword) ||
                                containsKeyword(c.getDepartment(), keyword) ||
                                containsKeyword(c.getDivision(), keyword) ||
                                containsKeyword(c.getPhoneNum(), keyword)) {
                            result.add(c);
                        }
                    }
                }
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        });
    }

    @Override
    public void searchTeams(final String keyword, final Callback<List<UserTeam>> callback) {
        final UserTeamsInteractor teamsInteractor = new UserTeamsInteractorImpl();
        teamsInteractor.retrieveTeams(new Callback<Collection<UserTeam>>() {
            @Override
            public void onCompleted(Collection<UserTeam> response) {
                filterTeams(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }

            void filterTeams(Collection<UserTeam> response) {
                List<UserTeam> result = new ArrayList<>();
                if (response != null) {
                    for (UserTeam t : response) {
                        // Only groups whose type is TEAM are considered, and only their name is
                        // matched against the keyword.
                        if (t.getType() == Constants.UserGroupType.TEAM) {
                            if (containsKeyword(t.getName(), keyword)) {
                                result.add(t);
                            }
                        }
                    }
                }
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        });
    }

    @Override
    public void searchBusinessContacts(String keyword, Callback<List<BizGroupMember>> callback) {
        BizGroupInteractor interactor = new BizGroupInteractorImpl();
        // The callback is passed through unchanged, so results and errors come directly from
        // BizGroupInteractorImpl; the search covers at most 200 members from index 0.
        interactor.searchGroupMembers(null, keyword, 0, 200, callback);
    }

    private void handleBindersResponse(JsonResponse response,
            final Callback<List<UserBinder>> callback) {
        // Any code other than SUCCESS is reported through onError with the server's error code and
        // description; a null callback is tolerated on both paths.
        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            List<UserBinder> result = new ArrayList<>();
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> binders = data.datasWithKey("boards");
                if (binders != null) {
                    for (JsonResponseData itemData : binders) {
                        String id = itemData.stringValueWithKey("id");
                        // An id already seen is reused from the cache; only a new id creates a
                        // UserBinder, whose object id is set to the current user id.
                        UserBinder userBinder = userBinderCache.get(id);
                        if (userBinder == null) {
                            userBinder = new UserBinder();
                            userBinder.setId(id);
                            userBinder.setObjectId(binderSdk.getUserId());
                            userBinderCache.put(id, userBinder);
                        }
                        result.add(userBinder);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(result);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    private boolean containsKeyword(String actual, String keyword) {
        // A null or empty field or keyword never matches, so an empty keyword returns no contacts
        // or teams rather than all of them. Example: actual "Smith", keyword "MIT" gives
        // "smith".indexOf("mit") = 1, which is a match.
        if (!TextUtils.isEmpty(actual) && !TextUtils.isEmpty(keyword)) {
            String lowerCaseSrcString = actual.toLowerCase();

            return lowerCaseSrcString.indexOf(keyword.toLowerCase()) != -1;
        } else {
            return false;
        }
    }
}
