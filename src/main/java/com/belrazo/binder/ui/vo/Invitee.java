/*
 * Wraps one invitation target, which may be a UserObject, UserTeam, BizGroupUnit, LocalContact or
 * GoogleContact, and answers display questions by checking its runtime type. Each getter picks a
 * branch per type and falls back to a default such as an empty string, 0, false or toString.
 * convert builds these wrappers from mixed view objects, turning VO types into entity forms first.
 * The error flag is independent of the object.
 */
package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BizGroupUnit;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.util.UserNameUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Invitee<T> {
    private T object;
    private boolean errorIndication;    // the flag for error

    public T getObject() {
        return object;
    }

    public void setObject(T mObject) {
        this.object = mObject;
    }

    public boolean hasErrorIndication() {
        return errorIndication;
    }

    public void setErrorIndication(boolean errorIndication) {
        this.errorIndication = errorIndication;
    }

    /**
     * get first name
     */
    public String getFirstName(){
        if(object == null){
            return "";
        }
        // Only users get a first name split out; teams, groups and contacts return their whole
        // name, the same as getDisplayName.
        if (object instanceof UserObject){
           return UserNameUtil.getActorFirstName((UserObject) object);
        }else if(object instanceof UserTeam){
            return ((UserTeam)object).getName();
        }else if(object instanceof BizGroupUnit){
            return ((BizGroupUnit)object).getName();
        }else if(object instanceof com.belrazo.binder.ui.vo.LocalContact){
            return ((LocalContact)object).getName();
        }else if(object instanceof com.belrazo.binder.ui.vo.GoogleContact){
            return ((GoogleContact)object).getName();
        }
        return object.toString();
    }
    /**
     * get email of object
     */
    public String getEmail() {
        // Teams, business groups, null and any other type give an empty string.
        if (object instanceof UserObject) {
            return ((UserObject)object).getEmail();
        } else if (object instanceof LocalContact) {
            return ((LocalContact)object).getEmail();
        } else if (object instanceof GoogleContact) {
            return ((GoogleContact)object).getEmail();
        }

        return "";
    }

    /**
     * get UserID of Object
     */
    public String getUserId() {
        if(object instanceof UserObject){
            return  ((UserObject)object).getUserId();
        }
        return "";
    }

    public boolean isMyself() {
        boolean isMyself = false;
        if (object != null && object instanceof UserObject) {
            UserObject userObject = (UserObject) object;
            isMyself = userObject.isMyself();
        }

        return isMyself;
    }

    /**
     * get Picture of object
     */
    public String getAvatarPath(){
        String picture = "";
        if(object == null){
            return picture;
        }
        // Only users carry a picture; every other type keeps the empty default.
        if(object instanceof UserObject){
            UserObject user = (UserObject) object;
            picture = user.getPicture();
        }

        return picture;
    }

    public int getContactType() {
        // Codes are fixed per type: user 3, team 7, business group 5, local contact 1, Google
        // contact 2. 0 remains for null or any other type.
        int contactType = 0;

        if (object != null) {
            if (object instanceof UserObject) {
                contactType = 3;
            } else if (object instanceof UserTeam) {
                contactType = 7;
            } else if (object instanceof BizGroupUnit) {
                contactType = 5;
            } else if (object instanceof LocalContact) {
                contactType = 1;
            } else if (object instanceof GoogleContact) {
                contactType = 2;
            }
        }

        return contactType;
    }

    public String getDisplayName(){
        if(object == null){
            return "";
        }
        if (object instanceof UserObject){
            return UserNameUtil.getDisplayName((UserObject) object);
        }else if(object instanceof UserTeam){
            return ((UserTeam)object).getName();
        }else if(object instanceof BizGroupUnit){
            return ((BizGroupUnit)object).getName();
        }else if(object instanceof LocalContact){
            return ((LocalContact)object).getName();
        }else if(object instanceof GoogleContact){
            return ((GoogleContact)object).getName();
        }
        return object.toString();
    }

    public boolean isTeam() {
    	return (object != null && object instanceof UserTeam);
    }
    
    public String getInitials() {
    	// Uses the display name, not the first name. For example, "alice" gives "A", and a name
    	// starting with a Chinese character gives the sort letter UserNameUtil returns for it.
    	// "7up" or an empty name gives "#".
    	String firstName = getDisplayName();
        if (TextUtils.isEmpty(firstName)) {
            return "#";
        } else {
            String tmpInitial = firstName.substring(0, 1).toUpperCase();
            if (tmpInitial.matches("[A-Z]")) {
                return tmpInitial.toUpperCase();
            } else if (tmpInitial.matches("[\u4e00-\u9fa5]+")) {
                return UserNameUtil.getChineseSortLetters(tmpInitial);
            } else {
                return "#";
            }
        }
    }
   
    public static List<Invitee> convert(List<Object> list)
    {
    	// A null list yields null rather than an empty list, so callers must check for it.
    	if (list == null) {
    		return null;
    	}
    	
    	List<Invitee> invitees = new ArrayList<Invitee>();
    	for (Iterator iterator = list.iterator(); iterator.hasNext();)
    	{
    		Object object = (Object) iterator.next();
    		// An Invitee is added for every element, so the result keeps the input's size and
    		// order; an element of an unlisted type leaves the object null.
    		Invitee invitee = new Invitee();
    		if (object instanceof UserObjectVO) {
    			// VO types become entity objects so the type checks in the getters recognise them;
    			// contacts are stored as they are.
    			UserObject obj = ((UserObjectVO)object).toUserObject();
                invitee.setObject(obj);
    		} else if (object instanceof UserTeamVO) {
    			UserTeam obj = ((UserTeamVO)object).toUserTeam();
                invitee.setObject(obj);
    		} else if (object instanceof BizGroupUnitVO) {
    			BizGroupUnit obj = ((BizGroupUnitVO)object).toBizGroupUnit();
                invitee.setObject(obj);
    		} else if (object instanceof LocalContact) {
    			invitee.setObject(object);
    		} else if (object instanceof GoogleContact) {
    			invitee.setObject(object);
    		}
    		invitees.add(invitee);
    	}
    	
    	return invitees;
    }
}
