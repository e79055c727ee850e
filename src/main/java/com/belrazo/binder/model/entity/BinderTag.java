package com.belrazo.binder.model.entity;

/**
 * A tag (name, value) of a binder, item of its "tags" list.
 */
public class BinderTag extends EntityBase {

    /**
     * Name and value come from the entity's properties under these keys.
     */
    public String getName() {
        return getProperty("name");
    }

    public String getValue() {
        return getProperty("value");
    }
}
