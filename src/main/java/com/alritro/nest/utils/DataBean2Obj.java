package com.alritro.nest.utils;

import com.alritro.meap.core.dmo.DataBean;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * DataBean转对象: fills each declared field of the object from the DataBean value of the same
 * name (the same rule as the list parsers in the *Json classes).
 */
public class DataBean2Obj<T> {

    private final T obj;
    private final DataBean dataBean;

    public DataBean2Obj(T obj, DataBean dataBean) {
        this.obj = obj;
        this.dataBean = dataBean;
    }

    public T bean2Obj() {
        // Only fields declared by the object's own class are filled, not inherited ones.
        for (Field field : obj.getClass().getDeclaredFields()) {
            Object value = dataBean.getEndpointValue(field.getName());
            // Static fields and absent values are skipped, so such fields keep their current
            // value.
            if (Modifier.isStatic(field.getModifiers()) || value == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                // A value of the wrong type makes set throw; that field is left as it was and the
                // rest are still filled.
                field.set(obj, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return obj;
    }
}
