/*
 * Hands out one shared ContactManager and, through it, the contacts service implementation. Each
 * getter returns its cached field when it is set. Otherwise it builds a new object inside a
 * synchronized block on a class lock, stores it in the static or instance field, and returns it.
 */
package com.alritro.nest.contacts.external;

/**
 * ContactManager
 * 
 */
public class ContactManager {
    /**
     * 当前实例对象
     */
    private static ContactManager manager;
    /**
     * 通讯录模块接口服务
     */
    private IContactsCI ci;

    /**
     * 构造
     */
    private ContactManager() {

    }

    /**
     * 获取通讯录接口对象
     * 
     * @return 接口对象
     */
    public IContactsCI getContactCI() {
        if (ci != null) {
            return ci;
        } else {
            // The lock is held on the implementation class, not on this manager.
            synchronized (IContactsCIImp.class) {
                ci = new IContactsCIImp();
                return ci;
            }
        }
    }

    /**
     * 重获得实例对象
     * 
     * @return manager
     */
    public static ContactManager getIntance() {
        if (manager != null) {
            return manager;
        } else {
            synchronized (ContactManager.class) {
                manager = new ContactManager();
                return manager;
            }
        }
    }
}
