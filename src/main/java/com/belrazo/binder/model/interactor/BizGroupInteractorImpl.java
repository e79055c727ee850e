/*
 * Queries the organization's units and members through the binder SDK's JSON requests. Every
 * request addresses the org id read from the MyProfileInteractorImpl singleton at call time. Each
 * method builds a request with a fresh random id, sends it once, and turns the reply into
 * BizGroupUnit or BizGroupMember objects carrying just the org id and item id. Root units are kept
 * in unitCache across calls, while search results and members are built new per reply; both member
 * requests share handleMembersResponse.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.BizGroupUnit;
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

public class BizGroupInteractorImpl implements BizGroupInteractor {
    private static final Logger logger = LoggerFactory.getLogger(BizGroupInteractorImpl.class);

    private MxBinderSdk binderSdk;
    /**
     * Holds every root unit seen so far, keyed by id. Nothing here clears it, so units from
     * earlier replies stay in it.
     */
    private Map<String, BizGroupUnit> unitCache = new HashMap<>();

    public BizGroupInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void retrieveRootGroupUnits(final Callback<Collection<BizGroupUnit>> callback) {
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());

        req.addDataItem("property", "org_units"); // ORG_UNITS property

        logger.info("retrieveRootGroupUnits(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                JsonResponse.ResponseCodeType code = resp.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = resp.getDatas();
                    if (data != null) {
                        List<JsonResponseData> array = data.datasWithKey("org_units");
                        if (array != null) {
                            for (JsonResponseData unitData : array) {
                                String id = unitData.stringValueWithKey("id");
                                // An existing entry is reused, so a root unit keeps the same
                                // instance across repeated retrievals.
                                BizGroupUnit unit = unitCache.get(id);
                                if (unit == null) {
                                    unit = new BizGroupUnit();
                                    unit.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
                                    unit.setId(id);

                                    unitCache.put(id, unit);
                                }
                            }
                        }
                    }

                    if (callback != null) {
                        // The callback gets the cache's values view: every unit gathered by this
                        // call and earlier ones, not just this reply's units. A success with no
                        // data still returns whatever was cached before.
                        callback.onCompleted(unitCache.values());
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }

            }
        });
    }

    @Override
    public void retrieveGroupMembers(BizGroupUnit unit, int startFrom, int limit, final Callback<List<BizGroupMember>> callback) {
        JsonRequest req = new JsonRequest("SEARCH_ORG_MEMBER");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());

        // With no unit, no item id is set, so only the organization object is addressed.
        if (unit != null) {
            req.setItemId(unit.getId()); // org unit
        }

        req.addDataItem("start", startFrom);
        req.addDataItem("limit", limit);
        // Plain listing never asks for recursion. searchGroupMembers, by contrast, sets
        // recursively to true when no unit is given.
        req.addDataItem("recursively", false);

        logger.info("retrieveGroupMembers(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handleMembersResponse(resp, callback);
            }
        });
    }

    @Override
    public void searchGroupUnits(BizGroupUnit unit, String keyword, final Callback<List<BizGroupUnit>> callback) {
        JsonRequest req = new JsonRequest("SEARCH_ORG_UNIT");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
        // A null unit or keyword is sent as an empty string rather than left out. The member
        // requests, by contrast, omit the item id when unit is null.
        req.setItemId(unit != null ? unit.getId() : ""); // org unit

        req.addDataItem("keyword", keyword != null ? keyword : "");

        logger.info("searchGroupUnits(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                JsonResponse.ResponseCodeType code = resp.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<BizGroupUnit> unitList = new ArrayList<>();

                    JsonResponseData data = resp.getDatas();
                    if (data != null) {
                        List<JsonResponseData> array = data.datasWithKey("org_units");
                        if (array != null) {
                            for (JsonResponseData unitData : array) {
                                // Search results are built fresh and never put into unitCache, so
                                // they are separate instances from the cached root units even when
                                // the ids match.
                                BizGroupUnit unit = new BizGroupUnit();
                                unit.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
                                unit.setId(unitData.stringValueWithKey("id"));

                                unitList.add(unit);
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(unitList);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void searchGroupMembers(BizGroupUnit unit, String keyword, int from, int limit, final Callback<List<BizGroupMember>> callback) {
        JsonRequest req = new JsonRequest("SEARCH_ORG_MEMBER");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());

        if (unit != null) {
            req.setItemId(unit.getId()); // org unit
        }

        req.addDataItem("keyword", keyword != null ? keyword : "");
        req.addDataItem("start", from);
        req.addDataItem("limit", limit);
        // With a unit, the search sends its id and recursively false. With none, no item id is
        // sent and recursively is true.
        req.addDataItem("recursively", unit == null);

        logger.info("searchGroupMembers(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handleMembersResponse(resp, callback);
            }
        });
    }

    /**
     * Shared by both member requests. It reads the group_users array and creates one new
     * BizGroupMember per entry, holding the org id and the entry's id, in reply order. A success
     * without data gives an empty list; any other code goes to onError with the reply's error code
     * and description.
     */
    private void handleMembersResponse(JsonResponse resp, Callback<List<BizGroupMember>> callback) {
        JsonResponse.ResponseCodeType code = resp.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BizGroupMember> memberList = new ArrayList<>();

            JsonResponseData data = resp.getDatas();
            if (data != null) {
                List<JsonResponseData> array = data.datasWithKey("group_users");
                if (array != null) {
                    for (JsonResponseData memberData : array) {
                        String id = memberData.stringValueWithKey("id");

                        BizGroupMember member = new BizGroupMember();
                        member.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
                        member.setId(id);

                        memberList.add(member);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(memberList);
            }
        } else {
            if (callback != null) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

}
