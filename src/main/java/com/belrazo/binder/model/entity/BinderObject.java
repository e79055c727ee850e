package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.Constants;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class BinderObject extends EntityBase {
	/**<pre>
	 *The newest feed in binder
	 *</pre>
	 */
	private BinderFeed lastFeed;
	/**<pre>
	 *The owner of this Binder
	 *</pre>
	 */
	private BinderMember owner;
	/**<pre>
	 *Binder display name 
	 *</pre>
	 */
    public String getName(){
        return super.getProperty("name");
    }

    /**
     * Each call starts a new list. The listener adds one BinderTag per entry under "tags" only
     * when the request succeeded and both the data and the tag array are present; otherwise the
     * list stays empty. Ids are not deduplicated.
     */
    public List<BinderTag> getTags(){
        List<BinderTag> tags = new ArrayList<BinderTag>();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mObjectId);
        req.addDataItem("property", "tags");
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener(){
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()){
                    JsonResponseData data = response.getDatas();
                    if (data != null){
                        List<JsonResponseData> dataTags = data.datasWithKey("tags");
                        if (dataTags != null){
                            for (JsonResponseData item : dataTags){
                                BinderTag tag = new BinderTag();
                                tag.setId(item.stringValueWithKey("id"));
                                tag.setObjectId(mObjectId);
                                tags.add(tag);
                            }
                        }
                    }
                }
            }

        });
        return tags;
    }
    public long getUpdatedTime(){
    	return 0;
    }
	
    public long getCreatedTime(){
    	return 0;
    }
	
	/**
	 * Reuses the cached BinderFeed while the "last_feed" id is unchanged and rebuilds it when the
	 * id differs. When the property is empty it returns a new BinderFeed with no id set, so the
	 * result is never null and callers must check the id rather than test for null.
	 */
	public BinderFeed getLastFeed(){
		
		String id = super.getProperty("last_feed");
		if (!StringUtils.isEmpty(id)) {
			if (lastFeed == null || !StringUtils.equals(lastFeed.getId(), id)) {
				lastFeed = new BinderFeed();
				lastFeed.setId(id);
				lastFeed.setObjectId(mObjectId);
			}
		} else {
			lastFeed = new BinderFeed();
		}
		
		return lastFeed;
	}

    /**<pre>
     *Is this Binder a group chat(conversation)?
     *</pre>
     */
	public boolean isConversation(){
		return super.getPropertyBoolValue("isconversation");
	}

	public long getRevision(){
		return super.getPropertyLongValue("revision");
	}
	
	private BinderMember myself;

	/**
	 * Same caching as getLastFeed, keyed on "self_member". A new id gives a new BinderMember, and
	 * an empty id gives an id-less member rather than null.
	 */
	public BinderMember getMyself(){
		String id = super.getProperty("self_member");
		if (!StringUtils.isEmpty(id)) {
			if (myself == null || !StringUtils.equals(myself.getId(), id)) {
				myself = new BinderMember();
				myself.setId(id);
				myself.setObjectId(mObjectId);
			}
		} else {
			myself = new BinderMember();
		}
		return myself;
	}
	/**
	 * Caches against the "owner" id the same way, replacing the owner field whenever the id
	 * changes and returning an id-less member when it is empty.
	 */
	public BinderMember getOwner(){
		String id = super.getProperty("owner");
		if (!StringUtils.isEmpty(id)) {
			if (owner == null || !StringUtils.equals(owner.getId(), id)) {
				owner = new BinderMember();
				owner.setId(id);
				owner.setObjectId(mObjectId);
			}
		} else {
			owner = new BinderMember();
		}
		
		return owner;
	}
	
	public boolean isDeleted(){
	    return false;
	}
	
	public String getEmailAddress(){
		return super.getProperty("email_address");
	}
	
	public String getDescription(){
		return super.getProperty("description");
	}
	
	public int getAccessType(){
		return super.getPropertyIntValue("access_type");
	}
	
	/**
	 * The long property is narrowed to int, so counts beyond the int range would wrap.
	 */
	public int getMemberCount(){
	    return (int)super.getPropertyLongValue("members_count");
	}
	
	/**
	 * Compares numerically, so any access type whose code is at or above BOARD_READ_WRITE counts
	 * as writable.
	 */
	public boolean canWrite(){
		return getAccessType() >= Constants.BinderAccessType.BOARD_READ_WRITE;
	}
	
	public boolean isOwner(){
	    return super.getPropertyBoolValue("is_owner");
	}
	
	public List<BinderTodo> getMyTodoList(){
	    final List<BinderTodo> todoList = new ArrayList<BinderTodo>();
	    final JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mObjectId);
        req.addDataItem("property", "todos");
        req.addFilter("assign_to_me");
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener(){
            @Override
            public void onResponse(JsonResponse response, String requestId){
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS){
                    String[] todoIds = response.stringArrayValueWithKey("data");
                    if (todoIds != null){
                        for(String id: todoIds){
                            BinderTodo todo = new BinderTodo();
                            todo.setId(id);
                            todo.setObjectId(mObjectId);
                            todoList.add(todo);
                        }
                    }
                }
            }
        });
	    return todoList;
	}
	
	private UserBinder userBinder;
    /**
     * Caches on the "user_board" id like the other single-entity getters. The difference is that
     * the UserBinder's object id is the SDK's user id rather than this binder's mObjectId.
     */
    public UserBinder getUserBinder(){
        String id = super.getProperty("user_board");
        if (!StringUtils.isEmpty(id)){
            if (userBinder == null || !StringUtils.equals(userBinder.getId(), id)){
                userBinder = new UserBinder();
                userBinder.setId(id);
                userBinder.setObjectId(mBinderSdk.getUserId());
            }
        }else{
            userBinder = new UserBinder();
        }
      return userBinder;
    }  
    
    /**
     * Builds a new list per call from the "users" property. findMember skips an id already added
     * from the same response, so a user listed twice appears once.
     */
    public List<BinderMember> getMembers(){
        final List<BinderMember> members = new ArrayList<BinderMember>();
        String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(requestId);
        req.setObjectId(mObjectId);
        req.addDataItem("property", "users");
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener(){
            @Override
            public void onResponse(JsonResponse response, String requestId){
                if(response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS){
                    List<JsonResponseData> users = response.getDatas().datasWithKey("users");
                    if (users != null){
                        for (JsonResponseData data: users){
                            String id = data.stringValueWithKey("id");
                            BinderMember member = findMember(members, id);
                            if (member == null){
                                member = new BinderMember();
                                member.setId(id);
                                member.setObjectId(mObjectId);
                                members.add(member);
                            }
                        }
                    }    
                }
            }
        }); 
        return members;
    }
    
    /**
     * Linear scan by id that returns null for a null or empty list. StringUtils.equals treats two
     * null ids as equal.
     */
    private BinderMember findMember(List<BinderMember> members, String itemId){
        if(members != null && !members.isEmpty()){
            for (BinderMember member: members){
                if (StringUtils.equals(member.getId(), itemId)){
                    return member;
                }
            }
        }
        return null;
    }
}
