/*
 * Reads a user's binder category and tells its kind by comparing category_type with the
 * Constants.UserCategoryType values. It also carries a binder count that callers set locally.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.Constants;

public class UserCategory extends EntityBase {
    /**
     * Not backed by any property: it starts at 0 and changes only through setBinderCount.
     */
    private int binderCount;

    public String getName() {
        return super.getProperty("name");
    }

    public boolean isDefault() {
        return super.getPropertyIntValue("category_type") == Constants.UserCategoryType.DEFAULT;
    }

    public boolean isOrg() {
        return super.getPropertyIntValue("category_type") == Constants.UserCategoryType.BUSINESS_ORG;
    }

    public boolean isTeam() {
        return super.getPropertyIntValue("category_type") == Constants.UserCategoryType.TEAM;
    }

    /**
     * Reads the id property; no separate team field is consulted.
     */
    public String getTeamId() {
        return super.getProperty("id");
    }

    public int getBinderCount() {
        return binderCount;
    }

    public void setBinderCount(int binderCount) {
        this.binderCount = binderCount;
    }

    public boolean isOrgInvited() {
        return super.getPropertyBoolValue("is_org_invited");
    }

    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }
}
