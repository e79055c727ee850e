/*
 * Sends binder-related requests through the SDK taken from SdkFactory, then turns their JSON
 * responses into UserBinder objects and callback calls. Most public methods follow one pattern.
 * They build a JsonRequest with a random UUID request id, log it, and send it with sendRequest.
 * The response listener then maps SUCCESS to onCompleted and any other code to onError. subscribe
 * registers a listener under a stored subscribeId and sends a long timeline request. Its results
 * and updates flow through handleBindersResponse and handleSubscribeUpdate, which share
 * binderCache, keyed by binder id, and handleSingleBinderResponse also reads it. cleanup empties
 * the cache, ends the subscription and removes the connection-state listener.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.MxBinderSdk.OnResponseListener;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation handling the requests related to the user binders.
 */
public class UserBindersInteractorImpl implements UserBindersInteractor
{
    private static final Logger LOGGER = LoggerFactory.getLogger( UserBindersInteractorImpl.class );

    /**
     * SDK handle set once in the constructor, and every request in this class goes through it.
     * Only subscribe and retrieveBinders check it for null; they throw IllegalStateException
     * before doing anything else.
     */
    private MxBinderSdk binderSdk;

    /**
     * Receives the created, updated and deleted binder lists built by handleSubscribeUpdate. When
     * it is null, subscription updates still change binderCache, but no one is told about them.
     */
    private OnUserBinderCallback userBinderCallback;

    /**
     * Id of the active timeline subscription. It is both the request id of the long request and
     * the key of the registered subscribe listener. Null or empty means not subscribed, which is
     * the test subscribe and unsubscribe use.
     */
    private String subscribeId;

    /**
     * Binders known from the timeline, keyed by binder id. handleBindersResponse and ADD updates
     * fill it, DELETE updates remove entries, handleSingleBinderResponse reads it, and only
     * cleanup empties it. As a HashMap, the values handed to callbacks come in no set order.
     */
    private Map<String, UserBinder> binderCache = new HashMap<String, UserBinder>();

    /**
     * Holds only the listener from the latest registerConnectionStatusCallback call. cleanup
     * removes this one from the SDK and then sets the field to null.
     */
    private MxBinderSdk.OnConnectionStateListener connectionStateListener;

    public UserBindersInteractorImpl()
    {
        // The SDK is fetched once here, so this instance keeps whatever SdkFactory returned at
        // construction time.
        binderSdk = SdkFactory.getBinderSdk();
    }

    /*
     * (non-Javadoc)
     * @see
     * com.belrazo.binder.model.interactor.UserBindersInteractor#setOnUserBinderCallback(com.belrazo
     * .binder.model.interactor.UserBindersInteractor.OnUserBinderCallback)
     */
    @Override
    public void setOnUserBinderCallback( OnUserBinderCallback callback )
    {
        // Replaces any earlier callback. Passing null stops update notifications, while
        // binderCache keeps being changed by subscription updates.
        this.userBinderCallback = callback;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.belrazo.binder.model.interactor.UserBindersInteractor#markBinderAsFavorite(com.belrazo
     * .binder.model.entity.UserBinder, boolean,
     * com.belrazo.binder.model.interactor.Interactor.Callback)
     */
    @Override
    public void markBinderAsFavorite( final UserBinder userBinder, boolean isFavorite,
            final Interactor.Callback<Void> callback )
    {
        LOGGER.info( "markBinderAsFavorite()" );

        // Each request gets a fresh random UUID as its id. The listener's own requestId parameter
        // shadows this local and is not read.
        String requestId = UUID.randomUUID().toString();
        // The flag picks the request type: true sends FAVORITE_BOARD and false sends
        // UNFAVORITE_BOARD. Both use the same request shape.
        String type = isFavorite ? "FAVORITE_BOARD"
                : "UNFAVORITE_BOARD";
        JsonRequest req = new JsonRequest( type );
        req.setRequestId( requestId );
        // The binder is addressed by getObjectId and getId through setObjectId and setItemId.
        // deleteBinder and sendBinderRequest instead send getBinderId in a data item.
        req.setObjectId( userBinder.getObjectId() );
        req.setItemId( userBinder.getId() );

        LOGGER.info( "markBinderAsFavorite(), request={}", req );

        // The result arrives later through the listener, and this method returns as soon as the
        // request is handed to the SDK.
        binderSdk.sendRequest( req, new MxBinderSdk.OnResponseListener()
        {
            @Override
            public void onResponse( JsonResponse response, String requestId )
            {
                LOGGER.info( "markBinderAsFavorite(), response={}", response );

                // Only ResponseCodeType.SUCCESS counts as success. Every other code type goes to
                // onError with the response's own error code and description. A null callback
                // means the outcome is dropped without notice.
                if ( response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS )
                {
                    if ( callback != null )
                    {
                        callback.onCompleted( null );
                    }
                }
                else
                {
                    if ( callback != null )
                    {
                        callback.onError( response.getErrorCode(), response.getErrorDescription() );
                    }
                }
            }
        } );
    }

    /*
     * (non-Javadoc)
     * @see
     * com.belrazo.binder.model.interactor.UserBindersInteractor#markBinderAsRead(com.belrazo.binder
     * .model.entity.UserBinder, com.belrazo.binder.model.interactor.Interactor.Callback)
     */
    @Override
    public void markBinderAsRead( final UserBinder userBinder, final Interactor.Callback<Void> callback )
    {

        String requestId = UUID.randomUUID().toString();

        // Clears the binder's unread badge. The binder is named by the object id plus a
        // userboard_id data item holding getId, not by setItemId as the favorite and mute requests
        // do.
        JsonRequest req = new JsonRequest( "USER_CLEAR_USERBOARD_UNREAD_BADGE" );
        req.setRequestId( requestId );
        req.setObjectId( userBinder.getObjectId() );
        req.addDataItem( "userboard_id", userBinder.getId() );

        LOGGER.info( "markBinderAsRead(), request={}", req );

        binderSdk.sendRequest( req, new MxBinderSdk.OnResponseListener()
        {
            @Override
            public void onResponse( JsonResponse response, String requestId )
            {
                // The response is not logged here. Success and failure reach the callback the same
                // way as in markBinderAsFavorite.
                if ( response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS )
                {
                    if ( callback != null )
                    {
                        callback.onCompleted( null );
                    }
                }
                else
                {
                    if ( callback != null )
                    {
                        callback.onError( response.getErrorCode(), response.getErrorDescription() );
                    }
                }
            }
        } );
    }

    /*
     * (non-Javadoc)
     * @see
     * com.belrazo.binder.model.interactor.UserBindersInteractor#mute(com.belrazo.binder.model.entity
     * .UserBinder, boolean, com.belrazo.binder.model.interactor.Interactor.Callback)
     */
    @Override
    public void mute( final UserBinder userBinder, boolean mute, final Interactor.Callback<Void> callback )
    {
        LOGGER.info( "mute()" );

        String requestId = UUID.randomUUID().toString();

        // true sends MUTE_BOARD and false sends UNMUTE_BOARD. Object id and item id are set the
        // same way as for favorites.
        String type = mute ? "MUTE_BOARD" : "UNMUTE_BOARD";
        JsonRequest req = new JsonRequest( type );
        req.setRequestId( requestId );
        req.setObjectId( userBinder.getObjectId() );
        req.setItemId( userBinder.getId() );

        LOGGER.info( "mute(), request={}", req );

        binderSdk.sendRequest( req, new MxBinderSdk.OnResponseListener()
        {
            @Override
            public void onResponse( JsonResponse response, String requestId )
            {
                LOGGER.info( "mute(), response={}", response );

                if ( response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS )
                {
                    if ( callback != null )
                    {
                        callback.onCompleted( null );
                    }
                }
                else
                {
                    if ( callback != null )
                    {
                        callback.onError( response.getErrorCode(), response.getErrorDescription() );
                    }
                }
            }
        } );
    }

    /*
     * (non-Javadoc)
     * @see com.belrazo.binder.model.interactor.UserBindersInteractor#acceptBinder(com.belrazo.binder
     * .model.entity.UserBinder, com.belrazo.binder.model.interactor.Interactor.Callback)
     */
    @Override
    public void acceptBinder( final UserBinder userBinder, final Interactor.Callback<Void> callback )
    {
        LOGGER.info( "acceptBinder()" );

        // sendBinderRequest builds and sends the request, with the binder id in an id data item
        // and the binder's object id as object id. This listener only maps the outcome to the
        // callback.
        sendBinderRequest( userBinder, "ACCEPT_BOARD",
                new MxBinderSdk.OnResponseListener()
                {
                    @Override
                    public void onResponse( JsonResponse response, String requestId )
                    {
                        LOGGER.info( "acceptBinder(), response={}", response );

                        if ( response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS )
                        {
                            if ( callback != null )
                            {
                                callback.onCompleted( null );
                            }
                        }
                        else
                        {
                            if ( callback != null )
                            {
                                callback.onError( response.getErrorCode(), response.getErrorDescription() );
                            }
                        }
                    }
                } );
    }

    /*
     * (non-Javadoc)
     * @see
     * com.belrazo.binder.model.interactor.UserBindersInteractor#declineBinder(com.belrazo.binder
     * .model.entity.UserBinder, com.belrazo.binder.model.interactor.Interactor.Callback)
     */
    @Override
    public void declineBinder( final UserBinder userBinder, final Interactor.Callback<Void> callback )
    {
        LOGGER.info( "declineBinder()" );

        // Same path as acceptBinder; only the DECLINE_BOARD type and the log text differ.
        sendBinderRequest( userBinder, "DECLINE_BOARD",
                new MxBinderSdk.OnResponseListener()
                {
                    @Override
                    public void onResponse( JsonResponse response, String requestId )
                    {
                        LOGGER.info( "declineBinder(), response={}", response );

                        if ( response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS )
                        {
                            if ( callback != null )
                            {
                                callback.onCompleted( null );
                            }
                        }
                        else
                        {
                            if ( callback != null )
                            {
                                callback.onError( response.getErrorCode(), response.getErrorDescription() );
                            }
                        }
                    }
                } );
    }

    /*
     * (non-Javadoc)
     * @see
     * com.belrazo.binder.model.interactor.UserBindersInteractor#deleteBinder(com.belrazo.binder.
     * model.entity.UserBinder, com.belrazo.binder.model.interactor.Interactor.Callback)
     */
    @Override
    public void deleteBinder( final UserBinder userBinder, final Interactor.Callback<Void> callback )
    {
        LOGGER.info( "deleteBinder()" );

        String requestId = UUID.randomUUID().toString();
        // DELETE_BOARD gets no request object id. The binder is named only by the object_id data
        // item, filled from getBinderId.
        JsonRequest req = new JsonRequest( "DELETE_BOARD" );
        req.setRequestId( requestId );
        req.addDataItem( "object_id", userBinder.getBinderId() );

        LOGGER.info( "deleteBinder(), request={}", req );

        // binderCache is not touched here. Only a DELETE entry in a subscription update, or
        // cleanup, removes a cached binder.
        binderSdk.sendRequest( req, new MxBinderSdk.OnResponseListener()
        {
            @Override
            public void onResponse( JsonResponse response, String requestId )
            {
                LOGGER.info( "deleteBinder(), response={}", response );
                if ( response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS )
                {
                    if ( callback != null )
                    {
                        callback.onCompleted( null );
                    }
                }
                else
                {
                    if ( callback != null )
                    {
                        callback.onError( response.getErrorCode(), response.getErrorDescription() );
                    }
                }
            }
        } );
    }

    /*
     * (non-Javadoc)
     * @see
     * com.belrazo.binder.model.interactor.UserBindersInteractor#subscribe(boolean,
     * com.belrazo.binder.model.interactor.Interactor.Callback)
     */
    @Override
    public void subscribe( boolean excludeMeets, final Interactor.Callback<Collection<UserBinder>> callback )
    {

        // Checked before subscribeId is assigned, so a missing SDK throws without leaving the
        // instance marked as subscribed.
        if ( binderSdk == null )
        {
            throw new IllegalStateException( "mBinderSdk must not be null" );
        }

        // A null or empty subscribeId means no subscription is active. A second call while
        // subscribed only logs a warning, and its callback and excludeMeets are never used.
        if ( StringUtils.isEmpty( subscribeId ) )
        {

            // The id is stored before the listener is registered and the request is sent. The same
            // value is the listener key here, the request id below, and what unsubscribe passes to
            // unregisterSubscribeListener.
            subscribeId = UUID.randomUUID().toString();
            binderSdk.registerSubscribeListener( subscribeId, new MxBinderSdk.OnSubscribeListener()
            {
                @Override
                public void onExecute( JsonResponse response, String requestId )
                {
                    // handleBindersResponse adds the listed boards to binderCache and hands all
                    // cached binders to the callback given to subscribe.
                    handleBindersResponse( response, callback );
                }

                @Override
                public void onResponse( JsonResponse response, String requestId )
                {
                    // Updates go to handleSubscribeUpdate, which reports through
                    // userBinderCallback rather than the subscribe callback.
                    handleSubscribeUpdate( response );
                }
            } );

            // Same RETRIEVE_TIMELINE_V1 request as retrieveBinders, but with the subscribe flag
            // set. It is sent with sendLongRequest, which takes no listener, so the listener
            // registered above under this id is the only one tied to it.
            JsonRequest req = new JsonRequest( "RETRIEVE_TIMELINE_V1" );
            req.setRequestId( subscribeId );
            req.setObjectId( binderSdk.getUserId() );
            req.setSubscribe( true );
            // The except_meet filter is added only when excludeMeets is true; otherwise no filter
            // is set.
            if ( excludeMeets )
            {
                req.addFilter( "except_meet" );
            }
            LOGGER.trace( "subscribe(), request={}", req );

            binderSdk.sendLongRequest( req );
        }
        else
        {
            LOGGER.warn( "subscribe(), it is already subscribed, please call unsubscribe() first!" );
        }
    }

    /*
     * (non-Javadoc)
     * @see com.belrazo.binder.model.interactor.UserBindersInteractor#unsubscribe()
     */
    @Override
    public void unsubscribe()
    {
        // Does nothing when no subscription is active. Clearing subscribeId lets a later subscribe
        // call register again. binderCache is left as it is, so a new subscription's first result
        // merges into entries already cached.
        if ( !StringUtils.isEmpty( subscribeId ) )
        {
            binderSdk.unregisterSubscribeListener( subscribeId );
            subscribeId = null;
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.belrazo.binder.model.interactor.UserBindersInteractor#retrieveBinders(boolean,
     * com.belrazo.binder.model.interactor.Interactor.Callback)
     */
    @Override
    public void retrieveBinders( boolean excludeMeets, final Interactor.Callback<Collection<UserBinder>> callback )
    {

        // Unlike subscribe, this one-shot call keeps no state of its own and may be repeated any
        // number of times.
        if ( binderSdk == null )
        {
            throw new IllegalStateException( "mBinderSdk must not be null" );
        }

        JsonRequest req = new JsonRequest( "RETRIEVE_TIMELINE_V1" );
        req.setRequestId( UUID.randomUUID().toString() );
        req.setObjectId( binderSdk.getUserId() );
        if ( excludeMeets )
        {
            req.addFilter( "except_meet" );
        }

        LOGGER.info( "retrieveBinders(), request={}", req );

        binderSdk.sendRequest( req, new MxBinderSdk.OnResponseListener()
        {

            @Override
            public void onResponse( JsonResponse response, String requestId )
            {
                // Shares handleBindersResponse with subscribe. Results are merged into
                // binderCache, and the callback receives every cached binder, not just those in
                // this response. Example: the cache holds A and B, and the response lists B and C.
                // B is replaced by a new instance, C is added, and the callback gets A, B and C.
                handleBindersResponse( response, callback );
            }
        } );

    }

    /*
     * (non-Javadoc)
     * @see
     * com.belrazo.binder.model.interactor.UserBindersInteractor#retrieveSimilarBinders(com.belrazo
     * .binder.model.vo.InviteesVO, com.belrazo.binder.model.interactor.Interactor.Callback)
     */
    @Override
    public void retrieveSimilarBinders( InviteesVO invitees,
            final Interactor.Callback<List<UserBinder>> callback )
    {
        // A null invitees throws. Empty invitee lists are allowed and simply leave their data
        // items out of the request.
        if ( invitees == null )
        {
            throw new IllegalArgumentException( "<invitees> must not be null" );
        }

        JsonRequest req = new JsonRequest( "GET_SIMILAR_BOARD" );
        req.setRequestId( UUID.randomUUID().toString() );
        req.setObjectId( binderSdk.getUserId() );
        List<String> emails = invitees.getEmails();
        if ( emails != null && !emails.isEmpty() )
        {
            // Here the email list goes under the key email. The conversation, restriction-check
            // and invite requests use emails.
            req.addDataItem( "email", emails );
        }
        // Only emails, user ids and team ids are read for this request; unique ids and org ids in
        // the invitees are not sent.
        List<String> userIds = invitees.getUserIds();
        if ( userIds != null && !userIds.isEmpty() )
        {
            req.addDataItem( "user_ids", userIds );
        }
        List<String> teamIds = invitees.getTeamIds();
        if ( teamIds != null && !teamIds.isEmpty() )
        {
            req.addDataItem( "team_ids", teamIds );
        }

        LOGGER.info( "retrieveSimilarBinders(), req={}", req );

        binderSdk.sendRequest( req, new MxBinderSdk.OnResponseListener()
        {
            @Override
            public void onResponse( JsonResponse response, String requestId )
            {
                ResponseCodeType code = response.getCodeType();
                if ( code == ResponseCodeType.SUCCESS )
                {
                    List<UserBinder> binders = new ArrayList<UserBinder>();
                    JsonResponseData data = response.getDatas();

                    List<JsonResponseData> values = data.datasWithKey( "boards" );
                    if ( values != null )
                    {
                        for ( JsonResponseData value : values )
                        {
                            // Each board becomes a bare UserBinder holding only its id and the
                            // current user id as object id. None of them are added to binderCache.
                            String id = value.stringValueWithKey( "id" );
                            UserBinder userBinder = new UserBinder();
                            userBinder.setId( id );
                            userBinder.setObjectId( binderSdk.getUserId() );
                            binders.add( userBinder );
                        }
                    }
                    // A success with no boards key still calls onCompleted, with an empty list.
                    if ( callback != null )
                    {
                        callback.onCompleted( binders );
                    }
                }
                else
                {
                    if ( callback != null )
                    {
                        callback.onError( response.getErrorCode(), response.getErrorDescription() );
                    }
                }
            }
        } );
    }

    /*
     * (non-Javadoc)
     * @see
     * com.belrazo.binder.model.interactor.UserBindersInteractor#createBinder(java.lang.String,
     * com.belrazo.binder.model.interactor.Interactor.Callback)
     */
    @Override
    public void createBinder( String topic, Interactor.Callback<UserBinder> callback )
    {
        // Delegates with isRestricted false, so no is_restricted item is sent.
        createBinder( topic, false, callback );
    }

    /*
     * (non-Javadoc)
     * @see
     * com.belrazo.binder.model.interactor.UserBindersInteractor#createBinder(java.lang.String,
     * boolean, com.belrazo.binder.model.interactor.Interactor.Callback)
     */
    @Override
    public void createBinder( String topic, boolean isRestricted,
            final Interactor.Callback<UserBinder> callback )
    {
        JsonRequest req = new JsonRequest( "CREATE_BOARD" );
        String requestId = UUID.randomUUID().toString();
        req.setRequestId( requestId );
        // A null topic is sent as the empty string, so CREATE_BOARD always carries a name item.
        req.addDataItem( "name", topic == null ? "" : topic );
        // is_restricted is added only when true; false is expressed by leaving the item out.
        if ( isRestricted )
        {
            req.addDataItem( "is_restricted", isRestricted );
        }

        LOGGER.info( "createBinder(), request={}", req );

        binderSdk.sendRequest( req, new MxBinderSdk.OnResponseListener()
        {
            @Override
            public void onResponse( JsonResponse response, String requestId )
            {
                // handleSingleBinderResponse reads the new id from the response. It returns the
                // cached binder for that id if one exists, otherwise a new bare binder.
                handleSingleBinderResponse( response, callback );
            }
        } );
    }

    /*
     * (non-Javadoc)
     * @see
     * com.belrazo.binder.model.interactor.UserBindersInteractor#startConversation(com.belrazo.binder
     * .model.vo.InviteesVO, com.belrazo.binder.model.interactor.Interactor.Callback)
     */
    @Override
    public void startConversation( InviteesVO invitees, final Interactor.Callback<UserBinder> callback )
    {

        if ( invitees == null )
        {
            // A null invitees throws before any request is built.
            throw new IllegalArgumentException( "invitees must not be null" );
        }

        JsonRequest req = new JsonRequest( "CREATE_CONVERSATION" );
        String requestId = UUID.randomUUID().toString();
        req.setRequestId( requestId );

        // Each invitee list is sent only when non-null and non-empty. An InviteesVO with every
        // list empty yields a CREATE_CONVERSATION request with no invitee items at all.
        List<String> emails = invitees.getEmails();
        if ( emails != null && !emails.isEmpty() )
        {
            req.addDataItem( "emails", emails );
        }
        List<String> userIds = invitees.getUserIds();
        if ( userIds != null && !userIds.isEmpty() )
        {
            req.addDataItem( "user_ids", userIds );
        }
        List<String> uniqueIds = invitees.getUniqueIds();
        if ( uniqueIds != null && !uniqueIds.isEmpty() )
        {
            req.addDataItem( "unique_ids", uniqueIds );
        }
        Map<String, List<String>> orgIds = invitees.getOrgIds();
        if ( orgIds != null && !orgIds.isEmpty() )
        {
            // Org ids become a list of maps, one per organization, each holding org_id and that
            // organization's unique_ids list. Example: {o1=[u1,u2], o2=[u3]} becomes [{org_id=o1,
            // unique_ids=[u1,u2]}, {org_id=o2, unique_ids=[u3]}], in the key iteration order of
            // orgIds.
            List<Map<String, Object>> orgList = new ArrayList<Map<String, Object>>();
            Set<String> keySet = orgIds.keySet();
            for ( String key : keySet )
            {
                Map<String, Object> org = new HashMap<String, Object>();
                org.put( "org_id", key );
                org.put( "unique_ids", orgIds.get( key ) );
                orgList.add( org );
            }
            req.addDataItem( "cross_org_unique_ids", orgList );
        }

        LOGGER.info( "startConversation(), request={}", req );

        binderSdk.sendRequest( req, new MxBinderSdk.OnResponseListener()
        {
            @Override
            public void onResponse( JsonResponse response, String requestId )
            {
                handleSingleBinderResponse( response, callback );
            }
        } );
    }

    @Override public void retrieveConversations( InviteesVO inviteesVO,
            final Interactor.Callback<List<UserBinder>> callback )
    {
        // A null inviteesVO only logs a warning, and the callback is never called in that case.
        if ( inviteesVO == null )
        {
            LOGGER.warn( "retrieveConversations(), <inviteesVO> cannot be null!!" );
        }
        else
        {
            // Builds the same invitee items as startConversation, including the cross-org list,
            // but sends GET_CONVERSATION with the current user's id as object id.
            JsonRequest req = new JsonRequest( "GET_CONVERSATION" );
            req.setRequestId( UUID.randomUUID().toString() );
            req.setObjectId( binderSdk.getUserId() );

            List<String> emails = inviteesVO.getEmails();
            if ( emails != null && !emails.isEmpty() )
            {
                req.addDataItem( "emails", emails );
            }
            List<String> userIds = inviteesVO.getUserIds();
            if ( userIds != null && !userIds.isEmpty() )
            {
                req.addDataItem( "user_ids", userIds );
            }
            List<String> uniqueIds = inviteesVO.getUniqueIds();
            if ( uniqueIds != null && !uniqueIds.isEmpty() )
            {
                req.addDataItem( "unique_ids", uniqueIds );
            }
            Map<String, List<String>> orgIds = inviteesVO.getOrgIds();
            if ( orgIds != null && !orgIds.isEmpty() )
            {
                List<Map<String, Object>> orgList = new ArrayList<Map<String, Object>>();
                Set<String> keySet = orgIds.keySet();
                for ( String key : keySet )
                {
                    Map<String, Object> org = new HashMap<String, Object>();
                    org.put( "org_id", key );
                    org.put( "unique_ids", orgIds.get( key ) );
                    orgList.add( org );
                }
                req.addDataItem( "cross_org_unique_ids", orgList );
            }

            LOGGER.info( "retrieveConversations(), req={}", req );

            binderSdk.sendRequest( req, new OnResponseListener()
            {
                @Override public void onResponse( JsonResponse response, String requestId )
                {
                    ResponseCodeType code = response.getCodeType();
                    if ( code == ResponseCodeType.SUCCESS )
                    {
                        List<UserBinder> binders = new ArrayList<UserBinder>();
                        JsonResponseData data = response.getDatas();

                        // data is checked for null here, so a success without data reports an
                        // empty list. The found conversations are not added to binderCache.
                        if ( data != null )
                        {
                            List<JsonResponseData> dataBinders = data.datasWithKey( "boards" );
                            if ( dataBinders != null )
                            {
                                for ( JsonResponseData binder : dataBinders )
                                {
                                    String id = binder.stringValueWithKey( "id" );
                                    UserBinder userBinder = new UserBinder();
                                    userBinder.setId( id );
                                    userBinder.setObjectId( binderSdk.getUserId() );
                                    binders.add( userBinder );
                                }
                            }
                        }
                        if ( callback != null )
                        {
                            callback.onCompleted( binders );
                        }
                    }
                    else
                    {
                        if ( callback != null )
                        {
                            callback.onError( response.getErrorCode(),
                                    response.getErrorDescription() );
                        }
                    }
                }
            } );

        }
    }

    @Override
    public List<UserBinder> getSharedBinders( String userId )
    {
        // The listener appends to this same list object, which is the one the caller holds. On a
        // non-SUCCESS response nothing is added and no error is reported.
        final List<UserBinder> binders = new ArrayList<UserBinder>();

        JsonRequest req = new JsonRequest( "RETRIEVE_SHARED_BOARDS" );
        String requestId = UUID.randomUUID().toString();
        req.setRequestId( requestId );

        req.setObjectId( binderSdk.getUserId() );
        // The userId argument goes in the user_id data item, while the request object id stays the
        // current user's id.
        req.addDataItem( "user_id", userId );

        LOGGER.info( "retrieveSharedBinders(), request={}", req );

        // the list is filled asynchronously once the response arrives
        binderSdk.sendRequest( req, new OnResponseListener()
        {
            @Override public void onResponse( JsonResponse response, String requestId )
            {

                LOGGER.info( "retrieveSharedBinders(), response={}", response );

                if ( response.getCodeType() == ResponseCodeType.SUCCESS )
                {
                    List<JsonResponseData> boards =
                            response.getDatas().datasWithKey( "boards" );
                    if ( boards != null )
                    {
                        for ( JsonResponseData item : boards )
                        {
                            String id = item.stringValueWithKey( "id" );
                            UserBinder userBinder = new UserBinder();
                            userBinder.setId( id );
                            userBinder.setObjectId( binderSdk.getUserId() );
                            binders.add( userBinder );
                        }
                    }
                }
            }
        } );

        return binders;
    }

    /*
     * (non-Javadoc)
     * @see com.belrazo.binder.model.interactor.UserBindersInteractor#cleanup()
     */
    @Override
    public void cleanup()
    {
        // Resets the cache, the subscription and the connection listener. userBinderCallback is
        // left set. Because unsubscribe clears subscribeId, subscribe can be called again
        // afterwards.
        binderCache.clear();
        unsubscribe();
        if ( connectionStateListener != null )
        {
            binderSdk.removeConnectionStateListener( connectionStateListener );
            connectionStateListener = null;
        }

    }

    @Override public void duplicateBinder( UserBinder userBinder, String newName,
            final Interactor.Callback<UserBinder> callback )
    {
        // A null binder or an empty newName only logs a warning, and the callback is never called.
        if ( userBinder == null )
        {
            LOGGER.warn( "duplicateBinder(), <userBinder> cannot be null!" );
        }
        else if ( StringUtils.isEmpty( newName ) )
        {
            LOGGER.warn( "duplicateBinder(), <newName> cannot be empty!" );
        }
        else
        {
            JsonRequest req = new JsonRequest( "DUPLICATE_BOARD" );
            req.setRequestId( UUID.randomUUID().toString() );
            req.setObjectId( binderSdk.getUserId() );
            req.addDataItem( "name", newName );
            // The source binder is named by getBinderId under id, and the copy's name goes under
            // name.
            req.addDataItem( "id", userBinder.getBinderId() );

            LOGGER.info( "duplicateBinder(), req={}", req );

            binderSdk.sendRequest( req, new OnResponseListener()
            {
                @Override public void onResponse( JsonResponse response, String requestId )
                {
                    ResponseCodeType code = response.getCodeType();
                    if ( code == ResponseCodeType.SUCCESS )
                    {
                        // On success without data, onCompleted receives null instead of a binder.
                        // The new binder is never added to binderCache.
                        UserBinder newBinder = null;
                        JsonResponseData data = response.getDatas();

                        if ( data != null )
                        {
                            String id = data.stringValueWithKey( "id" );
                            newBinder = new UserBinder();
                            newBinder.setId( id );
                            newBinder.setObjectId( binderSdk.getUserId() );
                        }
                        if ( callback != null )
                        {
                            callback.onCompleted( newBinder );
                        }
                    }
                    else
                    {
                        if ( callback != null )
                        {
                            callback.onError( response.getErrorCode(), response.getErrorDescription() );
                        }
                    }
                }
            } );
        }
    }

    @Override
    public void registerConnectionStatusCallback( final Interactor.Callback<Integer> callback )
    {
        // callback must be non-null, because it is called without a check on every mapped state
        // change. Only onCompleted is used here, never onError.
        connectionStateListener = new MxBinderSdk.OnConnectionStateListener()
        {
            @Override public void onConnectionStateChanged( MxBinderSdk.ConnectionState state )
            {
                // 0 = none, 1 = connected, 2 = disconnected, 3 = connecting
                switch ( state )
                {
                    case NONE:
                        callback.onCompleted( 0 );
                        break;
                    case CONNECTED:
                        callback.onCompleted( 1 );
                        break;
                    case DISCONNECTED:
                        callback.onCompleted( 2 );
                        break;
                    case CONNECTING:
                        // FALL THROUGH
                    case RECONNECTING:
                        // CONNECTING and RECONNECTING both report 3, so callers cannot tell them
                        // apart.
                        callback.onCompleted( 3 );
                        break;
                    // Any other state leaves the callback uncalled.
                    default:
                        break;
                }
            }

        };
        // The listener is stored in the field before it is added, so cleanup can remove it later.
        binderSdk.addConnectionStateListener( connectionStateListener );
    }

    /*
     * (non-Javadoc)
     * @see com.belrazo.binder.model.interactor.UserBindersInteractor#inviteMembers ( com.belrazo
     * .binder.model.entity.UserBinder, com.belrazo.binder.model.vo.InviteesVO, int, java.lang
     * .String, boolean, boolean, com.belrazo.binder.model.interactor.Interactor.Callback)
     */
    @Override
    public void inviteMembers( UserBinder binder, InviteesVO invitees, int accessType, String message,
            boolean emailNotificationOff, boolean directly, final Interactor.Callback<Void> callback )
    {
        // A null binder or invitees only logs a warning, and the callback is never called.
        if ( binder == null || invitees == null )
        {
            LOGGER.warn( "inviteMembers(), <binder> or <invitees> cannot be null!" );
        }
        else
        {
            JsonRequest req = new JsonRequest( "BOARD_INVITE" );
            String requestId = UUID.randomUUID().toString();
            req.setRequestId( requestId );
            // Unlike the other requests here, the object id is the binder id, not the user id or
            // the binder's object id.
            req.setObjectId( binder.getBinderId() );

            // When the SDK reports notifications off for this binder, the request is marked
            // silent. This is separate from the emailNotificationOff flag sent below.
            if ( binderSdk.isSendNotificationOff( binder.getBinderId() ) )
            {
                req.setSilent( true );
            }

            // access_type is sent exactly as given; its value is not checked here.
            req.addDataItem( "access_type", accessType );

            // emails
            List<String> emails = invitees.getEmails();
            if ( emails != null && !emails.isEmpty() )
            {
                req.addDataItem( "emails", emails );
            }

            // user ids
            List<String> userIds = invitees.getUserIds();
            if ( userIds != null && !userIds.isEmpty() )
            {
                req.addDataItem( "user_ids", userIds );
            }

            // unique ids
            List<String> uniqueIds = invitees.getUniqueIds();
            if ( uniqueIds != null && !uniqueIds.isEmpty() )
            {
                req.addDataItem( "unique_ids", uniqueIds );
            }

            // team ids
            List<String> teamIds = invitees.getTeamIds();
            if ( teamIds != null && !teamIds.isEmpty() )
            {
                req.addDataItem( "team_ids", teamIds );
            }

            // cross org unique ids
            Map<String, List<String>> orgIds = invitees.getOrgIds();
            if ( orgIds != null && !orgIds.isEmpty() )
            {
                // Same per-organization conversion as in startConversation: one map with org_id
                // and unique_ids per key of orgIds.
                List<Map<String, Object>> orgList = new ArrayList<Map<String, Object>>();
                Set<String> keySet = orgIds.keySet();
                for ( String key : keySet )
                {
                    Map<String, Object> org = new HashMap<String, Object>();
                    org.put( "org_id", key );
                    org.put( "unique_ids", orgIds.get( key ) );
                    orgList.add( org );
                }
                req.addDataItem( "cross_org_unique_ids", orgList );
            }

            // message
            if ( !StringUtils.isEmpty( message ) )
            {
                req.addDataItem( "message", message );
            }

            // email_off and invite_directly are always sent, whether true or false, unlike
            // is_restricted in createBinder.
            req.addDataItem( "email_off", emailNotificationOff );

            req.addDataItem( "invite_directly", directly );

            LOGGER.info( "inviteMembers(), request={}", req );

            binderSdk.sendRequest( req, new MxBinderSdk.OnResponseListener()
            {
                @Override
                public void onResponse( JsonResponse response, String requestId )
                {
                    ResponseCodeType code = response.getCodeType();
                    if ( code == ResponseCodeType.SUCCESS )
                    {
                        if ( callback != null )
                        {
                            callback.onCompleted( null );
                        }
                    }
                    else
                    {
                        if ( callback != null )
                        {
                            callback.onError( response.getErrorCode(), response.getErrorDescription() );
                        }
                    }
                }
            } );
        }
    }

    @Override
    public void checkIfExistExternalMembers( InviteesVO inviteesVO,
            final OnRestrictCallback callback )
    {
        if ( inviteesVO == null )
        {
            LOGGER.warn( "checkIfExistExternalMembers(), <inviteesVO> cannot be null" );
        }
        else
        {
            // Only emails, user ids and unique ids are checked; team ids and org ids in the
            // invitees are not read.
            List<String> emails = inviteesVO.getEmails();
            List<String> userIds = inviteesVO.getUserIds();
            List<String> uniqueIds = inviteesVO.getUniqueIds();

            JsonRequest req = new JsonRequest( "CONVERSATION_CHECK_USER_ISRESTRICT" );
            req.setRequestId( UUID.randomUUID().toString() );
            req.setObjectId( binderSdk.getUserId() );
            boolean hasEmails = emails != null && emails.size() > 0;
            if ( hasEmails )
            {
                req.addDataItem( "emails", emails );
            }
            boolean hasUserIds = userIds != null && userIds.size() > 0;
            if ( hasUserIds )
            {
                req.addDataItem( "user_ids", userIds );
            }
            boolean hasUniqueIds = uniqueIds != null && uniqueIds.size() > 0;
            if ( hasUniqueIds )
            {
                req.addDataItem( "unique_ids", uniqueIds );
            }

            // Logged before the empty check, so this line appears even when no request is sent.
            LOGGER.info( "checkIfExistExternalMembers(), request={}", req );

            // When no emails, user ids or unique ids are given, the callback is reported as not
            // restricted with no invitees, and no request is sent.
            if ( !hasEmails && !hasUserIds && !hasUniqueIds )
            {
                if ( callback != null )
                {
                    callback.onCompleted( true, null );
                }
                return;
            }

            binderSdk.sendRequest( req, new MxBinderSdk.OnResponseListener()
            {
                @Override
                public void onResponse( JsonResponse response, String requestId )
                {
                    // Uses isRequestSuccess instead of the code-type comparison used elsewhere.
                    // Any failure is reported as onCompleted(false, ...) rather than onError,
                    // including one with no data.
                    if ( response.isRequestSuccess() )
                    {
                        if ( callback != null )
                        {
                            callback.onCompleted( true, null );
                        }
                    }
                    else
                    {
                        // The InviteesVO passed on failure holds only the lists the response
                        // names, each set only when non-empty. With no data it is an empty
                        // InviteesVO, never null.
                        InviteesVO unqualifiedInvitees = new InviteesVO();
                        JsonResponseData data = response.getDatas();

                        if ( data != null )
                        {
                            List<String> unqualifiedEmails = data.stringArrayValueWithKey( "emails" );
                            List<String> unqualifiedUserIds = data.stringArrayValueWithKey( "user_ids" );
                            List<String> unqualifiedUniqueIds = data.stringArrayValueWithKey( "unique_ids" );

                            if ( unqualifiedEmails != null && unqualifiedEmails.size() > 0 )
                            {
                                unqualifiedInvitees.setEmails( unqualifiedEmails );
                            }
                            if ( unqualifiedUserIds != null && unqualifiedUserIds.size() > 0 )
                            {
                                unqualifiedInvitees.setUserIds( unqualifiedUserIds );
                            }
                            if ( unqualifiedUniqueIds != null && unqualifiedUniqueIds.size() > 0 )
                            {
                                unqualifiedInvitees.setUniqueIds( unqualifiedUniqueIds );
                            }

                        }

                        if ( callback != null )
                        {
                            callback.onCompleted( false, unqualifiedInvitees );
                        }
                    }
                }
            } );
        }

    }

    /**
     * Puts every listed board into binderCache by id, so a board already cached is replaced by a
     * new bare UserBinder. The callback then gets binderCache.values(), a live view of the map
     * rather than a copy, so later cache changes show through it.
     */
    private void handleBindersResponse( JsonResponse response, Interactor.Callback<Collection<UserBinder>> callback )
    {

        if ( response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS )
        {
            List<JsonResponseData> boards =
                    response.getDatas().datasWithKey( "boards" );
            if ( boards != null )
            {
                for ( JsonResponseData item : boards )
                {
                    String id = item.stringValueWithKey( "id" );
                    UserBinder userBinder = new UserBinder();
                    userBinder.setId( id );
                    userBinder.setObjectId( binderSdk.getUserId() );
                    binderCache.put( id, userBinder );
                }
            }

            if ( callback != null )
            {
                callback.onCompleted( binderCache.values() );
            }
        }
        else
        {
            if ( callback != null )
            {
                // On failure the error code is always 0 and the description is the response's
                // toString. The other handlers use getErrorCode and getErrorDescription instead.
                callback.onError( 0, response.toString() );
            }
        }
    }

    /**
     * Handle the subscription update from the Timeline.<br>
     * If there is any changes, it will callback accordingly.<br>
     * 
     * @param response
     *            The JSON response.<br>
     */
    private void handleSubscribeUpdate( JsonResponse response )
    {
        // Non-SUCCESS updates are dropped without any callback.
        if ( response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS )
        {
            List<JsonResponseData> boards =
                    response.getDatas().datasWithKey( "boards" );

            // The three lists stay null until a matching entry appears, so only operations present
            // in this update produce a callback.
            List<UserBinder> updatedArray = null;
            List<UserBinder> addedArray = null;
            List<UserBinder> deletedArray = null;

            if ( boards != null )
            {
                for ( JsonResponseData item : boards )
                {
                    String id = item.stringValueWithKey( "id" );
                    // Entries whose operation is anything other than ADD, UPDATE or DELETE, or is
                    // missing, are skipped.
                    String operation = item.stringValueWithKey( "operation" );

                    if ( "ADD".equals( operation ) )
                    {
                        // An ADD for an id already cached reuses that instance, so holders of it
                        // keep seeing the same object. Otherwise a bare binder is created and
                        // cached. Either way it is reported as created.
                        UserBinder userBinder = binderCache.get( id );
                        if ( userBinder == null )
                        {
                            userBinder = new UserBinder();
                            userBinder.setId( id );
                            userBinder.setObjectId( binderSdk.getUserId() );
                            binderCache.put( id, userBinder );
                        }
                        if ( addedArray == null )
                        {
                            addedArray = new ArrayList<UserBinder>();
                        }
                        addedArray.add( userBinder );

                    }
                    else if ( "UPDATE".equals( operation ) )
                    {
                        // An UPDATE only reports the cached instance, and no fields are changed
                        // here. Ids not in the cache are skipped.
                        UserBinder userBinder = binderCache.get( id );
                        if ( userBinder != null )
                        {
                            if ( updatedArray == null )
                            {
                                updatedArray = new ArrayList<UserBinder>();
                            }
                            updatedArray.add( userBinder );
                        }
                    }
                    else if ( "DELETE".equals( operation ) )
                    {
                        // remove both drops the entry and returns it. An id that is not cached
                        // returns null and is not reported.
                        UserBinder userBinder = binderCache.remove( id );
                        if ( userBinder != null )
                        {
                            if ( deletedArray == null )
                            {
                                deletedArray = new ArrayList<UserBinder>();
                            }
                            deletedArray.add( userBinder );
                        }
                    }
                }

                // Callbacks fire in the fixed order created, updated, deleted, at most once each
                // per update. Example: entries ADD x, DELETE y (cached) and UPDATE z (not cached)
                // give onUserBindersCreated([x]) then onUserBindersDeleted([y]), with no update
                // call.
                if ( userBinderCallback != null )
                {
                    if ( addedArray != null && !addedArray.isEmpty() )
                    {
                        userBinderCallback.onUserBindersCreated( addedArray );
                    }

                    if ( updatedArray != null && !updatedArray.isEmpty() )
                    {
                        userBinderCallback.onUserBindersUpdated( updatedArray );
                    }

                    if ( deletedArray != null && !deletedArray.isEmpty() )
                    {
                        userBinderCallback.onUserBindersDeleted( deletedArray );
                    }
                }
            }
        }

    }

    /**
     * Shared by acceptBinder and declineBinder. The type is checked before anything is built. The
     * request then uses the binder's object id as object id and getBinderId as the id item. binder
     * must be non-null, since it is dereferenced without a check.
     */
    private <T> void sendBinderRequest( UserBinder binder, String type,
            MxBinderSdk.OnResponseListener listener )
    {
        LOGGER.info( "sendRequest(), type={}", type );

        if ( StringUtils.isEmpty( type ) )
        {
            throw new IllegalArgumentException( "<type> must not be empty" );
        }

        String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest( type );
        req.setRequestId( requestId );
        req.setObjectId( binder.getObjectId() );
        req.addDataItem( "id", binder.getBinderId() );

        LOGGER.info( "sendRequest(), request={}", req );

        binderSdk.sendRequest( req, listener );
    }

    /**
     * On success, the id in the response data picks the cached binder if there is one, otherwise a
     * new bare binder. That new binder is not added to binderCache, which only the timeline
     * handlers fill.
     */
    private void handleSingleBinderResponse( JsonResponse response,
            Interactor.Callback<UserBinder> callback )
    {

        ResponseCodeType code = response.getCodeType();
        if ( code == ResponseCodeType.SUCCESS )
        {
            String id = response.getDatas().stringValueWithKey( "id" );

            UserBinder binder = binderCache.get( id );
            if ( binder == null )
            {
                binder = new UserBinder();
                binder.setId( id );
                binder.setObjectId( binderSdk.getUserId() );
            }

            if ( callback != null )
            {
                callback.onCompleted( binder );
            }
        }
        else
        {
            if ( callback != null )
            {
                callback.onError( response.getErrorCode(), response.getErrorDescription() );
            }
        }

    }

}
