package com.belrazo.binder.model.entity;

/**
 * <p>
 * Entity class to present the biz group member.
 * </p>
 */
public class BizGroupMember extends UserObject {
    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }

    /**
     * A member counts as pending only when status is exactly 30.
     */
    public boolean isPending() {
        return super.getPropertyIntValue("status") == 30;
    }
}
