package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;

import java.util.List;

/**
 * Loads the stored annotation tools into the picker and stores the user's choice, both through
 * the tools interactor.
 */
public class ToolsPresenterImpl implements ToolsPresenter {
    private ToolsView view;
    private ToolsInteractor toolsInteractor;

    @Override
    public void initialize(Context context) {
        // A new interactor on each initialize; cleanup releases it.
        toolsInteractor = new ToolsInteractorImpl();
        toolsInteractor.initialize(context);
    }

    @Override
    public void cleanup() {
        if (toolsInteractor != null) {
            toolsInteractor.cleanup();
            toolsInteractor = null;
        }
    }

    @Override
    public void onViewCreate(ToolsView view) {
        this.view = view;
        // Requires initialize first, because toolsInteractor is null before it and after cleanup.
        view.setListItems(toolsInteractor.load());
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void save(List<ToolEntry> activeTools) {
        // A save after cleanup is dropped.
        if (toolsInteractor != null) {
            toolsInteractor.save(activeTools);
        }
    }
}
