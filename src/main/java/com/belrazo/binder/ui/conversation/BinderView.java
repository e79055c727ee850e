package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpView;

/**
 * The binder screen (tabs Chat, Files, To-Do, Meet) as its presenter drives it.
 */
public interface BinderView extends MvpView {
    void initView();

    void setTitle(String title);

    void onBinderFileCreatedSuccess(BinderFile file);

    void onBinderFileCreatedFailed(int errorCode, String errorMsg);

    void showLargerFileUploadAlert();

    /**
     * Decides from the file at filePath whether to warn; called before each picture or video
     * upload.
     */
    void checkLargeFileToAlert(String filePath);

    void showBinderSetting(boolean isShowSetting);

    /**
     * Opens the to-do picked in the binder search.
     */
    void switchToTodo(BinderTodo todo);

    void onClose();

    void switchToChatTab();
}
