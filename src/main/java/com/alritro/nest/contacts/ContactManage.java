package com.alritro.nest.contacts;

import com.alritro.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用联系人变化的通知：加入或移出常用联系人后告知登记的监听者
 */
public class ContactManage {

    public interface OnContactChangeListener {
        void onContactAdded(User user);

        void onContactDeleted(User user);
    }

    private static final List<OnContactChangeListener> listeners = new ArrayList<OnContactChangeListener>();

    public static synchronized void addListener(OnContactChangeListener listener) {
        // The same listener is registered at most once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeListener(OnContactChangeListener listener) {
        listeners.remove(listener);
    }

    public static synchronized void notifyAddContact(User user) {
        // Callbacks run from a copy, so a listener may remove itself inside one. They run on the
        // caller's thread while holding the class lock.
        for (OnContactChangeListener listener : new ArrayList<OnContactChangeListener>(listeners)) {
            listener.onContactAdded(user);
        }
    }

    public static synchronized void notifyDeleteContact(User user) {
        for (OnContactChangeListener listener : new ArrayList<OnContactChangeListener>(listeners)) {
            listener.onContactDeleted(user);
        }
    }
}
