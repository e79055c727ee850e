package com.belrazo.binder.ui.common;

import static org.junit.Assert.assertTrue;

import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.impl.MxBinderSdkImpl;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.UUID;

/** Another phone of a user: its own chat SDK, signed in to the core as the app's client or by its own requests. */
public final class CorePhone {
    /**
     * Each phone has its own SDK instance, separate from the app's.
     */
    public final MxBinderSdk sdk = new MxBinderSdkImpl();

    /** A phone signed in as the portal user with the unique id. */
    public CorePhone(String uniqueId) {
        this();
        // Signs in as the client with the given unique id, and the request must succeed.
        send("LOGIN", null, "type", "client", "client_id", "park-android", "secret", "park-android-secret",
                "unique_id", uniqueId);
    }

    /** A phone not signed in yet. */
    public CorePhone() {
        // A fresh random cache directory for every phone, so two phones never share cached state.
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), UUID.randomUUID().toString());
        cache.mkdirs();
        BinderSdkConfig config = new BinderSdkConfig();
        config.appPackageName = RuntimeEnvironment.getApplication().getPackageName();
        config.cachePath = cache.getAbsolutePath();
        sdk.init(config);
    }

    /** Sends the request (data: name, value, ...) and returns its answer, which must be a success. */
    public JsonResponse send(String type, String objectId, Object... data) {
        JsonRequest request = new JsonRequest(type);
        request.setRequestId(UUID.randomUUID().toString());
        if (objectId != null) {
            request.setObjectId(objectId);
        }
        // The data comes in name and value pairs. An odd count throws on the missing value, and
        // each name must be a String.
        for (int i = 0; i < data.length; i += 2) {
            request.addDataItem((String) data[i], data[i + 1]);
        }
        // A one-element array lets the callback set the answer, which must have arrived by the
        // time the looper has been drained.
        final JsonResponse[] answer = new JsonResponse[1];
        sdk.sendRequest(request, (response, requestId) -> answer[0] = response);
        ChatJobs.idle();
        // A null answer means no callback ran, and the response's text becomes the failure
        // message.
        assertTrue(String.valueOf(answer[0]), answer[0] != null && answer[0].isRequestSuccess());
        return answer[0];
    }
}
