package com.belrazo.binder.model;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.interactor.Interactor;

import java.util.ArrayList;
import java.util.List;

/** What the interactors' callbacks answered, in order: each response ("done" for none) or "error <code>". */
public class InteractorResults {
    /**
     * Callback answers in arrival order; a null response is stored as "done".
     */
    protected final List<Object> results = new ArrayList<>();

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public <T> Interactor.Callback<T> collect() {
        return new Interactor.Callback<T>() {
            @Override
            public void onCompleted(T response) {
                results.add(response == null ? "done" : response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                results.add("error " + errorCode);
            }
        };
    }

    public Object last() {
        // Throws if no callback has answered yet.
        return results.get(results.size() - 1);
    }
}
