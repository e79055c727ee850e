package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.BizGroupUnit;

import java.util.Collection;
import java.util.List;

/**
 * This interactor deals with business group units and their members
 */
public interface BizGroupInteractor extends Interactor {
    /**
     * Retrieve all root group units from server
     *
     * @param callback This callback is used to return the result
     */
    void retrieveRootGroupUnits(Callback<Collection<BizGroupUnit>> callback);

    /**
     * Retrieve group members from the group unit
     *
     * @param unit      The group unit which owns the group members to retrieve
     * @param startFrom The index to start retrieving the members
     * @param limit     The count of members to retrieve
     * @param callback  This callback is used to return the result
     */
    void retrieveGroupMembers(BizGroupUnit unit, int startFrom, int limit, Callback<List<BizGroupMember>> callback);

    /**
     * Search target group units with <keyword>
     *
     * @param unit     the unit to search the subunits
     * @param keyword  keyword
     * @param callback This callback is used to return the result
     */
    void searchGroupUnits(BizGroupUnit unit, String keyword, Callback<List<BizGroupUnit>> callback);

    /**
     * Search target group members with <keyword>
     *
     * @param unit      the unit to search the members
     * @param keyword   keyword
     * @param startFrom index to start searching
     * @param limit     member count limit to search
     * @param callback  This callback is used to return the result
     */
    void searchGroupMembers(BizGroupUnit unit, String keyword, int startFrom, int limit, Callback<List<BizGroupMember>> callback);
}
