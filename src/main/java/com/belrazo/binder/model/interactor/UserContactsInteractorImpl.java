/*
 * Keeps the user's contact list in contactMap and serves it through the binder SDK passed to init.
 * subscribe registers a listener under a stored requestId and sends a subscribing request: its
 * onExecute replies rebuild the list via handleContactsResponse, and its onResponse replies apply
 * ADD, UPDATE and DELETE entries via handleContactsUpdate and report them to the listener.
 * retrieveContacts sends the same list request once, and addContact creates a contact and caches
 * it. All three share contactMap, so one UserContact object stands for each id. init must run
 * before subscribe or retrieveContacts, which throw IllegalStateException while sdk is null.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.vo.UserContactVO;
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

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interactor class which implementation for user contact management.
 *
 */
public class UserContactsInteractorImpl implements UserContactsInteractor {

    private static final Logger logger = LoggerFactory.getLogger(UserContactsInteractorImpl.class);

    /**
     * Null until init supplies it, because the constructor leaves it unset.
     */
    private MxBinderSdk sdk;

    private OnUserContactCallback listener;

    // <<contactId, UserContact>>
    private Map<String, UserContact> contactMap = new HashMap<>();

    /**
     * Id of the registered subscription listener, or null when there is none; only subscribe sets
     * it.
     */
    private String requestId;

    public UserContactsInteractorImpl() {
    }

    @Override
    public void init(MxBinderSdk sdk, OnUserContactCallback listener) {
        this.sdk = sdk;
        this.listener = listener;
    }

    /**
     * Subscribes the user contact list. When contact list is changed, You can get notified.
     * <p/>
     * You should to {@link #cleanup()} if you don't need this anymore.
     */
    @Override
    public void subscribe(final Callback<Collection<UserContact>> callback) {

        if(sdk == null){
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        // Ends any earlier subscription first, so at most one listener stays registered for each
        // instance.
        unsubscribe();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        requestId = UUID.randomUUID().toString();
        sdk.registerSubscribeListener(requestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleContactsUpdate(response);
            }

            @Override
            public void onExecute(final JsonResponse response, String requestId) {
                handleContactsResponse(response, callback);
            }
        });

        // The same id is set on the request and used for the listener, which ties replies to this
        // subscription.
        request.setRequestId(requestId);
        request.setObjectId(sdk.getUserId());
        request.addDataItem("property", "contacts");
        request.setSubscribe(true);

        sdk.sendLongRequest(request);
    }

    /**
     * Retrieves current user contact list.
     */
    @Override
    public void retrieveContacts(final Callback<Collection<UserContact>> callback) {

        if(sdk == null){
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserId());
        request.addDataItem("property", "contacts");
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(
                    JsonResponse response,
                    String requestId
            ) {
                // Shares the full-list handler with subscribe, so a one-shot retrieval also prunes
                // and refills contactMap.
                handleContactsResponse(response, callback);
            }
        });

    }

    @Override
    public void addContact(UserContactVO vo, final Callback<UserContact> callback) {
        final JsonRequest req = new JsonRequest("ADD_CONTACT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());

        // Each field is sent only when it is non-empty; a VO with no email and no names sends just
        // the request id and user id.
        if (!StringUtils.isEmpty(vo.getEmail())) {
            req.addDataItem("email", vo.getEmail());
        }
        if (!StringUtils.isEmpty(vo.getFirstName())) {
            req.addDataItem("first_name", vo.getFirstName());
        }
        if (!StringUtils.isEmpty(vo.getLastName())) {
            req.addDataItem("last_name", vo.getLastName());
        }

        logger.info("addContact(), request={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(
                    JsonResponse response,
                    String requestId
            ) {
                handleAddContactResponse(response, callback);
            }
        });

    }

    /**
     * Clear the object and make the model as empty.
     */
    @Override
    public void cleanup(){
        // Only ends the subscription; the listener and contactMap are kept, so a later subscribe
        // reuses the cached contacts.
        unsubscribe();
    }

    private void unsubscribe() {
        if(!StringUtils.isEmpty(requestId)) {
            sdk.unregisterSubscribeListener(requestId);
            requestId = null;
        }
    }

    private void handleContactsUpdate(JsonResponse response) {
        if (response == null) {
            logger.warn("handleContactsUpdated(), no response content!!");
            return;
        }

        if (response.isRequestSuccess()) {
            List<JsonResponseData> dataContacts = response.getDatas().datasWithKey("contacts");
            // These lists are created on first use, so a kind with no entries stays null and is
            // skipped below. Example: ADD x (not cached) and DELETE y (cached) put x into
            // contactMap, remove y, and call onContactsCreated([x]) then onContactsDeleted([y]).
            List<UserContact> updatedArray = null;
            List<UserContact> addedArray = null;
            List<UserContact> deletedArray = null;

            if (dataContacts != null) {
                for (JsonResponseData item : dataContacts) {
                    String id = item.stringValueWithKey("id");
                    String operation = item.stringValueWithKey("operation");

                    if ("ADD".equals(operation)) {
                        // Check the contact existence.
                        UserContact contact = contactMap.get(id);
                        if (contact == null) {
                            contact = new UserContact();
                            contact.setId(id);
                            contact.setObjectId(sdk.getUserId());
                            contactMap.put(id, contact);
                        }

                        if (addedArray == null) {
                            addedArray = new ArrayList<>();
                        }
                        addedArray.add(contact);

                    } else if ("UPDATE".equals(operation)) {
                        // UPDATE reports the cached object unchanged, since no contact fields are
                        // read from the entry; ids that are not cached are skipped.
                        UserContact contact = contactMap.get(id);
                        if (contact != null) {
                            if (updatedArray == null) {
                                updatedArray = new ArrayList<>();
                            }
                            updatedArray.add(contact);
                        }

                    } else if ("DELETE".equals(operation)) {
                        UserContact contact = contactMap.remove(id);
                        if (contact != null) {
                            if (deletedArray == null) {
                                deletedArray = new ArrayList<>();
                            }
                            deletedArray.add(contact);
                        }
                    }
                }

                // The listener calls sit inside the null check on the entries, so a reply without
                // a contacts list notifies no one.
                if (listener != null) {
                    if (addedArray != null && !addedArray.isEmpty()) {
                        listener.onContactsCreated(addedArray);
                    }

                    if (updatedArray != null && !updatedArray.isEmpty()) {
                        listener.onContactsUpdated(updatedArray);
                    }

                    if (deletedArray != null && !deletedArray.isEmpty()) {
                        listener.onContactsDeleted(deletedArray);
                    }
                }
            }
        }
    }

    private void handleContactsResponse(final JsonResponse response, final Callback<Collection<UserContact>> callback) {

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            final JsonResponseData data = response.getDatas();
            if(data != null) {
                List<JsonResponseData> values = data.datasWithKey("contacts");
                if (values != null) {
                    // Collects every id in this reply so the cache can be cut down to exactly this
                    // set. Example: cache {a, b} and reply [b, c] add c, keep the existing b
                    // object and drop a, leaving {b, c}.
                    List<String> ids = new ArrayList<>();
                    for (final JsonResponseData itemData : values) {
                        String id = itemData.stringValueWithKey("id");
                        ids.add(id);
                        UserContact contact = contactMap.get(id);
                        if (contact == null) {
                            UserContact newContact = new UserContact(
                                    sdk.getUserId(),
                                    id
                            );
                            contactMap.put(id, newContact);
                        }
                    }
                    // Pruning through keySet also removes the matching map entries. It runs only
                    // when the reply has a contacts list, so a success reply without one leaves
                    // the cache as it is and returns it unchanged.
                    contactMap.keySet().retainAll(ids);
                }
            }

            if(callback != null){
                // Passes the map's live values view; cached contact objects are reused for the
                // ids in this response.
                callback.onCompleted(contactMap.values());
            }

        } else if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    private void handleAddContactResponse(JsonResponse response, final Callback<UserContact> callback) {
        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            // The reply's item_id names the new contact. If that id is already cached, the cached
            // object is returned instead of a new one, so callers and list events share it.
            String id = response.getDatas().stringValueWithKey("item_id");

            UserContact userContact = contactMap.get(id);
            if (userContact == null) {
                userContact = new UserContact();
                userContact.setObjectId(sdk.getUserId());
                userContact.setId(id);
                contactMap.put(id, userContact);
            }

            if (callback != null) {
                callback.onCompleted(userContact);
            }

        } else if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

}
