package com.belrazo.binder.ui.page;

import android.content.Context;

/**
 * Creates the container that shows a page of the given page type; null for a type it does not
 * know.
 */
public abstract class AbsPageContainerFactory {
    /**
     * Callers must handle null for an unknown pageType.
     */
    public abstract PageContainer create(Context context, int pageType);
}
