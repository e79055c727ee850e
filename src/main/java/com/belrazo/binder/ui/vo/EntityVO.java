package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.EntityBase;

import org.parceler.Parcel;

/**
 * The ids of a model entity, light enough to pass between screens; the entity is rebuilt from
 * them on the other side.
 */
@Parcel(Parcel.Serialization.BEAN)
public class EntityVO {
    private String itemId;
    private String objectId;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * Takes only the two ids. No other field of the entity is carried.
     */
    public void copyFrom(EntityBase entity) {
        objectId = entity.getObjectId();
        itemId = entity.getId();
    }

    /**
     * Writes both ids into the given entity and returns that same object, so a subclass can create
     * and fill it in one expression.
     */
    protected <T extends EntityBase> T fill(T entity) {
        entity.setObjectId(objectId);
        entity.setId(itemId);
        return entity;
    }
}
