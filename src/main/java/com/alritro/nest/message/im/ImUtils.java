package com.alritro.nest.message.im;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.message.model.MessageItem;
import com.alritro.model.User;
import com.alritro.stubs.location.MapLocationProvider;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.obvivex.betalksdk.BTAccountManager;
import com.obvivex.betalksdk.BTChatManager;
import com.obvivex.betalksdk.BTGroupChatSession;
import com.obvivex.betalksdk.BTGroupChatSessionCallback;
import com.obvivex.betalksdk.BTSDKConfig;
import com.obvivex.betalksdk.BTSDKException;
import com.obvivex.betalksdk.notification.BTChatNotificationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The portal app's bridge to the chat SDK (the betalksdk facade): it starts the SDK, links the
 * portal user (their NID as the chat account's unique id), lists the user's chat sessions as
 * message rows (type 0) and follows their changes, opens and creates chats and meets, and shows the
 * SDK's push notices.
 */
public class ImUtils {
    private static final String TAG = "ImUtils";

    /** deleteLocalSession: the session is gone */
    public static final int DELETE_OK = 50401;
    /** deleteLocalSession: it could not be deleted */
    public static final int DELETE_FAILED = 50400;

    /** onFailure codes: "2" no such chat, "4" the chat account is not linked */
    private static final String NO_CHAT = "2";
    private static final String NOT_LOGGED_IN = "4";

    private static final String CHANNEL = "belrazo_chat";
    /** the app's push intent service, which hands the notices back here */
    private static final String PUSH_INTENT_SERVICE = "com.alritro.park.MXPushIntentService";

    private static ImUtils instance;

    private SessionChangeListener sessionChangeListener;

    public interface OptionListener {
        void onSuccess(String... info);

        void onFailure(String... info);
    }

    public interface SessionChangeListener {
        void onCreate(MessageItem messageItem);

        void onUpdate(MessageItem messageItem);

        void onDelete(MessageItem messageItem);
    }

    public static synchronized ImUtils getInstance() {
        if (instance == null) {
            instance = new ImUtils();
        }
        return instance;
    }

    private ImUtils() {
    }

    /**
     * Starts the chat SDK with the app's client (the manifest's BELRAZO_CLIENT_ID and
     * BELRAZO_CLIENT_SECRET) and its notice service, whose notices reach MXPushIntentService.
     */
    public void registe(Application application) {
        try {
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            String clientId = meta == null ? null : meta.getString("BELRAZO_CLIENT_ID");
            String clientSecret = meta == null ? null : meta.getString("BELRAZO_CLIENT_SECRET");
            BTAccountManager.createInstance(application, clientId, clientSecret, false);
            // the map service that the chat's location picker hands its work to
            ApplicationDelegate.getInstance().setLocationServiceFactory(MapLocationProvider::new);
            BTChatManager.getInstance().setRemoteNotificationType(BTChatManager.PushNotificationType.LONG_CONNECTION,
                    PUSH_INTENT_SERVICE);
        } catch (PackageManager.NameNotFoundException | BTSDKException.InvalidParameter e) {
            NSMeapLogger.e(TAG, "chat SDK not started: " + e);
        }
    }

    /**
     * Links the portal user to their chat account; the user's name becomes the chat profile's.
     */
    public void login(String nid, final OptionListener listener, String userName) {
        BTAccountManager accountManager = BTAccountManager.getInstance();
        if (accountManager == null) {
            listener.onFailure(NOT_LOGGED_IN);
            return;
        }
        BTSDKConfig.UserInfo user = new BTSDKConfig.UserInfo(nid, BTSDKConfig.UserIdentityType.IdentityUniqueId);
        // the portal's real name ("Li Si") is the first name, then the last
        int space = userName == null ? -1 : userName.indexOf(' ');
        BTSDKConfig.ProfileInfo profile = space < 0 ? new BTSDKConfig.ProfileInfo(userName, "", (String) null)
                : new BTSDKConfig.ProfileInfo(userName.substring(0, space), userName.substring(space + 1), (String) null);
        accountManager.setupUser(user, profile, null, null, new BTAccountManager.AccountLinkListener() {
            @Override
            public void onLinkAccountDone(boolean success) {
                if (success) {
                    listener.onSuccess(nid);
                } else {
                    listener.onFailure(NOT_LOGGED_IN);
                }
            }
        });
    }

    /**
     * Hands the chat session changes on to the session change listener.
     */
    public void initListener() {
        BTChatManager.getInstance().setGroupChatSessionCallback(new BTGroupChatSessionCallback() {
            @Override
            public void onGroupChatSessionCreated(BTGroupChatSession session) {
                if (sessionChangeListener != null) {
                    sessionChangeListener.onCreate(toMessageItem(session));
                }
            }

            @Override
            public void onGroupChatSessionUpdated(BTGroupChatSession session) {
                if (sessionChangeListener != null) {
                    sessionChangeListener.onUpdate(toMessageItem(session));
                }
            }

            @Override
            public void onGroupChatSessionDeleted(BTGroupChatSession session) {
                if (sessionChangeListener != null) {
                    sessionChangeListener.onDelete(toMessageItem(session));
                }
            }
        });
    }

    public void setOnSessionChangeListener(SessionChangeListener listener) {
        sessionChangeListener = listener;
    }

    /**
     * Unlinks the chat account.
     */
    public void exit() {
        BTAccountManager accountManager = BTAccountManager.getInstance();
        if (accountManager != null && accountManager.isLinked()) {
            accountManager.unlinkAccount(null);
        }
    }

    /**
     * The linked account's token; "" while none is linked.
     */
    public String getToken() {
        BTAccountManager accountManager = BTAccountManager.getInstance();
        String token = accountManager == null || !accountManager.isLinked() ? null : accountManager.getMyToken();
        return token == null ? "" : token;
    }

    /**
     * The user's chat sessions as message rows, none while no account is linked.
     */
    public List<MessageItem> getSessionList() {
        BTAccountManager accountManager = BTAccountManager.getInstance();
        List<MessageItem> items = new ArrayList<>();
        if (accountManager == null || !accountManager.isLinked()) {
            return items;
        }
        for (BTGroupChatSession session : BTChatManager.getInstance().getGroupChatSessions()) {
            items.add(toMessageItem(session));
        }
        return items;
    }

    private static MessageItem toMessageItem(BTGroupChatSession session) {
        MessageItem item = new MessageItem();
        item.setType(0);
        item.setId(session.getSessionID());
        item.setTopic(session.getTopic());
        item.setContent(session.getLastFeedContent());
        item.setTime(session.getLastFeedTimeStamp());
        item.setUnreadNum(session.getUnreadFeedCount());
        return item;
    }

    /**
     * Deletes the chat session; DELETE_OK when it is gone.
     */
    public int deleteLocalSession(String id) {
        return BTChatManager.getInstance().deleteChat(id) == 0 ? DELETE_OK : DELETE_FAILED;
    }

    public void openChat(String id, final OptionListener listener) {
        try {
            BTChatManager.getInstance().openChat(id, new BTChatManager.OnOpenChatListener() {
                @Override
                public void onOpenChatSuccess() {
                    listener.onSuccess();
                }

                @Override
                public void onOpenChatFailed(int errorCode, String message) {
                    listener.onFailure(NO_CHAT, message);
                }
            });
        } catch (BTSDKException.AccountManagerIsNotValid e) {
            listener.onFailure(NOT_LOGGED_IN);
        }
    }

    /**
     * A group chat with the users (their NIDs) under the title; it opens when made.
     */
    public void createChat(String title, List<String> ids, OptionListener listener) {
        try {
            BTChatManager.getInstance().createChat(title, ids, createListener(listener));
        } catch (BTSDKException.AccountManagerIsNotValid e) {
            listener.onFailure(NOT_LOGGED_IN);
        }
    }

    /**
     * The one-to-one chat with the user (their NID), started when there is none; it opens.
     */
    public void createIndividualChat(String nid, OptionListener listener) {
        try {
            BTChatManager.getInstance().createIndividualChat(nid, createListener(listener));
        } catch (BTSDKException.AccountManagerIsNotValid e) {
            listener.onFailure(NOT_LOGGED_IN);
        }
    }

    private static BTChatManager.OnCreateChatListener createListener(final OptionListener listener) {
        return new BTChatManager.OnCreateChatListener() {
            @Override
            public void onCreateChatSuccess(String binderId) {
                listener.onSuccess(binderId);
            }

            @Override
            public void onCreateChatFailed(int errorCode, String message) {
                listener.onFailure(String.valueOf(errorCode), message);
            }
        };
    }

    /**
     * Starts a meet with the users and shows it.
     */
    public void openMeeting(List<User> users, final OptionListener listener) {
        List<String> ids = new ArrayList<>();
        StringBuilder topic = new StringBuilder();
        for (User user : users) {
            ids.add(user.getUserNID());
            topic.append(topic.length() > 0 ? ", " : "").append(user.getName());
        }
        try {
            BTChatManager.getInstance().startMeet(topic.toString(), null, ids, new BTChatManager.OnStartMeetListener() {
                @Override
                public void onStartMeetDone(String meetId, String meetUrl) {
                    listener.onSuccess(meetId, meetUrl);
                }

                @Override
                public void onStartMeetFailed(int errorCode, String message) {
                    listener.onFailure(String.valueOf(errorCode), message);
                }
            });
        } catch (BTSDKException.Unauthorized e) {
            listener.onFailure(NOT_LOGGED_IN);
        } catch (BTSDKException.MeetIsInProgress e) {
            listener.onFailure(e.getMessage());
        }
    }

    /**
     * Shows the SDK's push notice as a notification that opens its chat.
     */
    public void sendBelrazoNotification(Intent intent, Context context) {
        if (!BTChatNotificationManager.preProcessChatNotification(context, intent)
                || !intent.getBooleanExtra(BTChatNotificationManager.MESSAGE_SHOW_NOTIFICATION, true)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = intent.getStringExtra("board_id") == null ? 0 : intent.getStringExtra("board_id").hashCode();
        PendingIntent open = BTChatNotificationManager.getChatNotificationIntent(context, intent, id);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(intent.getStringExtra(BTChatNotificationManager.MESSAGE_TITLE_TEXT))
                .setContentText(intent.getStringExtra("body"))
                .setContentIntent(open)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
