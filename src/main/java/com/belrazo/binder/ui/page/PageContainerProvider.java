package com.belrazo.binder.ui.page;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * The provider of <code>AbsPageContainerFactory</code>. It provides the default implementation of {@link AbsPageContainerFactory}
 * and allows you to design a new factory implementation to override the default properties for the entity views.
 *
 */
public class PageContainerProvider {

    private static final Logger logger = LoggerFactory.getLogger(PageContainerProvider.class);

    private static AbsPageContainerFactory factory;

    private PageContainerProvider() {
    }


    /**
     * You may override this abstract factory to create the page container
     * according to the page type.
     *
     * @return The abstract factory.
     */
    public static AbsPageContainerFactory getPageContainerFactory() {
        if (factory == null) {
            synchronized (PageContainerProvider.class) {
                if (factory == null) {
                    factory = new PageContainerFactory();
                }
            }
        }
        return factory;
    }

    /**
     * Replaces the factory for all later callers. Passing null makes the next get fall back to the
     * default.
     */
    public static void setPageContainerFactory(AbsPageContainerFactory f) {
        PageContainerProvider.factory = f;
    }
}
