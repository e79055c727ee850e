package com.belrazo.binder.ui.transfer;

/**
 * A transfer source protected by a passcode: checkPassport tells whether the stored passcode has
 * expired, inputPassport asks the user for it.
 */
public interface TransferPassport {
    boolean checkPassport();

    /**
     * Returns nothing, so callers cannot wait here for the passcode.
     */
    void inputPassport();
}
