package com.belrazo.binder.ui.category;

/**
 * Picks the category of a binder; the choice goes back on event 130.
 */
public class SelectCategoryFragment extends SelectCategoryBaseFragment {
}
