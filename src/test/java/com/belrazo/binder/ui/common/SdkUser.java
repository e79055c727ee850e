package com.belrazo.binder.ui.common;

import android.widget.ListView;

import com.alritro.stubs.StandIns;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.ui.adapter.CellMenuRowItem;
import com.belrazo.binder.ui.chat.ChatJobs;

/** A user of the SDK's own screens, signed up by e-mail through the core stand-in. */
public final class SdkUser {
    private SdkUser() {
    }

    /** Signs the user up (the stand-ins started) and waits for the session. */
    public static void signUp(String email, String firstName, String lastName, String password) {
        StandIns.startAll();
        new LoginInteractorImpl().register(email, firstName, lastName, password, "UTC", failOnError());
        ChatJobs.idle();
    }

    /** A callback that fails the test on an error. */
    public static <T> Interactor.Callback<T> failOnError() {
        return new Interactor.Callback<T>() {
            @Override
            public void onCompleted(T response) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Only the message reaches the failure; the error code is dropped.
                throw new AssertionError(errorMessage);
            }
        };
    }

    /** Clicks the settings menu's row with the id. */
    public static void tapRow(ListView list, int id) {
        // Every row with the id is clicked, not just the first; if no row has the id, nothing is
        // clicked and nothing fails. The position is passed as the row id too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof CellMenuRowItem && ((CellMenuRowItem) item).getId() == id) {
                list.performItemClick(null, i, i);
            }
        }
        // Idles once after the loop, so the click's work has run when this returns.
        ChatJobs.idle();
    }
}
