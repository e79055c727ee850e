/*
 * Hands out one shared MessageManager and, through it, a lazily created IMessageCIImp, so callers
 * reach message navigation via MessageManager.getInstance().getMessageCI().
 */
package com.alritro.nest.message.external;

public class MessageManager {
    private static MessageManager manager;
    private IMessageCI ci;

    public IMessageCI getMessageCI(){
        if (ci == null) {
            synchronized (IMessageCIImp.class) {
                ci = new IMessageCIImp();
            }
        }
        return ci;
    }

    public static MessageManager getInstance(){
        if (manager == null) {
            synchronized (MessageManager.class) {
                manager = new MessageManager();
            }
        }
        return manager;
    }
}
