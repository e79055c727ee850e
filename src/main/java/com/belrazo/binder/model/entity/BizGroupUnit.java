/*
 * Models an organization unit inside a biz group, reading its id, name and parent from the SDK and
 * listing its child units with a RETRIEVE_LIST request for org_units. Child units are kept in one
 * list for the life of this object. Each response adds units whose ids are not yet present, and
 * none are ever removed.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * Entity class to present a biz group unit object.
 * </p>
 */
public class BizGroupUnit extends EntityBase {

    public String getUnitId() {
        return super.getProperty("id");
    }

    public String getName() {
        return super.getProperty("name");
    }

    private List<BizGroupUnit> subUnits;

    /**
     * Returns the same list instance on every call. It is created empty on first use and grows
     * only when the listener runs, so its contents on return depend on when the SDK delivers the
     * response.
     */
    public List<BizGroupUnit> getSubUnits() {

        if (subUnits == null) {
            subUnits = new ArrayList<>();
        }

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(super.getObjectId());
        req.setItemId(super.getId());
        req.addDataItem("property", "org_units");

        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();

                    if (datas != null) {
                        List<JsonResponseData> units = datas.datasWithKey("org_units");

                        if (units != null) {
                            for (JsonResponseData data : units) {
                                String id = data.stringValueWithKey("id");

                                // Looking the id up first keeps repeated calls from adding the
                                // same child twice.
                                BizGroupUnit unit = findSubUnit(id);
                                if (unit == null) {
                                    unit = new BizGroupUnit();
                                    unit.setObjectId(getObjectId());
                                    unit.setId(id);

                                    subUnits.add(unit);
                                }
                            }
                        }
                    }
                }
            }
        });

        return subUnits;
    }

    /**
     * Never returns null: a unit is built from whatever the parent property holds, including an
     * empty or null id.
     */
    public BizGroupUnit getParent() {
        String id = super.getProperty("parent");

        BizGroupUnit unit = new BizGroupUnit();
        unit.setObjectId(getObjectId());
        unit.setId(id);

        return unit;
    }

    /**
     * Does a linear scan comparing ids with StringUtils.equals, so a null id matches a child whose
     * id is also null.
     */
    private BizGroupUnit findSubUnit(String id) {
        if (subUnits == null || subUnits.isEmpty()) {
            return null;
        }

        for (BizGroupUnit unit : subUnits) {
            if (StringUtils.equals(unit.getId(), id)) {
                return unit;
            }
        }

        return null;
    }
}
