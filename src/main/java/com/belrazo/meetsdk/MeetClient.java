package com.belrazo.meetsdk;

import android.content.Context;

import com.belrazo.meetsdk.internal.MxClientImpl;

/**
 * Entry of the meet SDK: one client per process, connected to a server account, holding at most
 * one joined session.
 */
public abstract class MeetClient {

    /**
     * Guarded by the class lock through getClient().
     */
    private static MeetClient client;

    public interface OnClientEventListener {
        void onConnected(MeetClient client);

        void onDisconnected(MeetClient client, SessionError error);
    }

    /**
     * The first call creates the client; later calls return that same instance for the life of the
     * process.
     */
    public static synchronized MeetClient getClient() {
        if (client == null) {
            client = new MxClientImpl();
        }
        return client;
    }

    public abstract void setOnClientEventListener(OnClientEventListener listener);

    public abstract void connectWithAccessToken(Context appContext, String accessToken, String domainUrl, ApiCallback<Boolean> callback);

    public abstract void connectWithUniqueId(Context appContext, String clientId, String clientSecret, String orgId,
                                             String uniqueId, String domainUrl, ApiCallback<Boolean> callback);

    /**
     * The callback reports the result; the listener's onDisconnected reports it as well.
     */
    public abstract void disconnect(ApiCallback<Boolean> callback);

    public abstract SessionProvider getSessionProvider();

    public abstract boolean isConnected();

    /**
     * Can throw as well as fail through the callback, so callers handle both.
     */
    public abstract void joinSession(SessionProvider.SessionConfig config, SessionProvider.OnSessionEventListener eventsListener,
                                     SessionProvider.OnRosterEventsListener rosterEventsListener, ApiCallback<Void> callback) throws Exception;

    /**
     * The meet SDK version string.
     */
    public abstract String getVersion();
}
