package com.belrazo.binder.ui.page;

/**
 * What every page container shows for its presenter: download progress and the page's background
 * (a local file path).
 */
public interface PageView {
    void showProgress();

    void hideProgress();

    /**
     * value out of total; for example 30 and 120 show a quarter done.
     */
    void setProgress(int value, int total);

    void showBackground(String path);
}
