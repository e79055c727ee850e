/*
 * Read-only binder state and a mute toggle that the settings adapter and fragment query to decide
 * which rows to show; BinderSettingsPresenterImpl implements it from its binder and interactor.
 */
package com.belrazo.binder.ui.conversation.settings;

public interface BinderSettingsProvider {
    boolean isBinderOwner();

    boolean isTeamBinder();

    boolean canWrite();

    boolean hasBinderDescription();

    String getTitle();

    String getDescription();

    String getBinderThumbnailPath();

    void setSendNotificationOff(boolean off);

    boolean isNotificationOff();

    boolean isConversation();

    boolean isIndividualConversation();

    boolean hasLeave();

    boolean isEmailVerified();
}
