package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderTodo;

import org.parceler.Parcel;

/**
 * The ids of a BinderTodo.
 */
@Parcel(Parcel.Serialization.BEAN)
public class BinderTodoVO extends EntityVO {
    public BinderTodo toBinderTodo() {
        // Each call builds a new BinderTodo from these ids.
        return fill(new BinderTodo());
    }
}
