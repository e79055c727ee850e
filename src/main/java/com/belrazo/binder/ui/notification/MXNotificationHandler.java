/*
 * Routes a push-notification intent by its action_loc_key extra. The key "MIA" leads to a meeting
 * join, listed keys open a binder in its chat or to-do view, and other keys are logged or do
 * nothing. A binder is opened through the host app's open-chat listener when MXUICustomizer has
 * one; otherwise a BinderInteractor loads it behind a progress HUD and navigates to chat. A join
 * waits for the SDK by polling its state through a static Handler every 3 s, for at most ten
 * retries. It then fetches the meeting binder and either joins as host or starts the ring screen.
 */
package com.belrazo.binder.ui.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.ring.RingManager;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.MxBinderSdk;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles intents that come from push notifications.
 */
public class MXNotificationHandler {

    private static Logger logger = LoggerFactory.getLogger(MXNotificationHandler.class);
    /**
     * Extra holding the action key that process and processCallingUI branch on.
     */
    public final static String ACTION_LOC_KEY = "action_loc_key";
    /**
     * Extra with the binder id that openChat and openTodo read.
     */
    public final static String BOARD_ID = "board_id";

    private MXNotificationHandler() {
    }

    /**
     * Only the presence of the is_notification extra counts, whatever its value; a null intent
     * gives false.
     */
    public static boolean isPushNotification(Intent intent) {
        if (null != intent) {
            return intent.hasExtra("is_notification");
        }
        return false;
    }

    /**
     * Narrower form of process for the calling screen: it acts only on the meeting key. The intent
     * must not be null, since getExtras is called on it directly.
     */
    public static void processCallingUI(Context context, Intent intent) {
        logger.debug("processCallingUI");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String action_loc_key = extras.getString(ACTION_LOC_KEY);
            if ("MIA".equals(action_loc_key)) {
                onMiaAction(context, extras);
            }
        }
    }

    public static void process(Context context, Intent i) {
        logger.debug("process(), intent: " + i);
        if (i == null) {
            logger.error("process() invalid intent!");
            return;
        }

        Bundle extras = i.getExtras();
        logger.debug("process(), extras = " + extras);
        if (extras == null) {
            logger.error("process(), extras = null");
            return;
        }

        // The checks below run in sequence rather than as one switch, but each compares the same
        // key with a different literal, so at most one branch acts.
        String action_loc_key = extras.getString(ACTION_LOC_KEY);
        if ("MIA".equals(action_loc_key)) {
            onMiaAction(context, extras);
        } else if ("MVA".equals(action_loc_key)) {
            // A discard flag enabled in Flaggr for MVA, BIA, CIA or TIA returns at once and drops
            // that notification.
            if (Flaggr.getInstance().isEnabled(R.bool.discard_notificaion_MVA)) {
                logger.debug("process(), should not have MVA");
                return;
            }
            onMvaAction(context, extras);
        }

        if ("BIA".equals(action_loc_key)) {
            if (Flaggr.getInstance().isEnabled(R.bool.discard_notification_BIA)) {
                logger.debug("process(), should not have BIA");
                return;
            }
            onBiaAction(context, extras);
        } else if ("CIA".equals(action_loc_key)) {
            if (Flaggr.getInstance().isEnabled(R.bool.discard_notification_CIA)) {
                logger.debug("process(), should not have CIA");
                return;
            }
            onCiaAction(context, extras);
        }

        if ("TIA".equals(action_loc_key)) {
            if (Flaggr.getInstance().isEnabled(R.bool.discard_notification_TIA)) {
                logger.debug("process(), should not have TIA");
                return;
            }
            onTiaAction(context, extras);
        }

        if ("BDA".equals(action_loc_key)) {
        } else if ("CDA".equals(action_loc_key)) {
        }

        // Keys that open a binder in its chat view. They all take the same path, openChat.
        if ("BJA".equals(action_loc_key) || "BLA".equals(action_loc_key)) {
            openChat(context, extras);
        } else {
            if ("CLA".equals(action_loc_key)) {
            }
        }

        // Nine more keys that end in openChat, tried in turn until one matches.
        if ("BCA".equals(action_loc_key) || "BAA".equals(action_loc_key)) {
            openChat(context, extras);
        } else {
            if ("BFA".equals(action_loc_key)) {
                openChat(context, extras);
            } else {
                if ("BFDA".equals(action_loc_key)) {
                    openChat(context, extras);
                } else {
                    if ("BPA".equals(action_loc_key)) {
                        openChat(context, extras);
                    } else {
                        if ("BVA".equals(action_loc_key)) {
                            openChat(context, extras);
                        } else {
                            if ("BMA".equals(action_loc_key)) {
                                openChat(context, extras);
                            } else {
                                if ("BNA".equals(action_loc_key)) {
                                    openChat(context, extras);
                                } else {
                                    if ("BEA".equals(action_loc_key)) {
                                        openChat(context, extras);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Four keys that also end in openChat.
        if ("PA".equals(action_loc_key)) {
            openChat(context, extras);
        } else {
            if ("PDA".equals(action_loc_key)) {
                openChat(context, extras);
            } else {
                if ("PCA".equals(action_loc_key)) {
                    openChat(context, extras);
                } else {
                    if ("PAA".equals(action_loc_key)) {
                        openChat(context, extras);
                    }
                }
            }
        }


        // Ten keys open the binder's to-do view through openTodo.
        if ("TCRA".equals(action_loc_key)) {
            openTodo(context, extras);
        } else {
            if ("TUPA".equals(action_loc_key)) {
                openTodo(context, extras);
            } else {
                if ("TDLA".equals(action_loc_key)) {
                    openTodo(context, extras);
                } else {
                    if ("TASA".equals(action_loc_key)) {
                        openTodo(context, extras);
                    } else {
                        if ("TDDA".equals(action_loc_key)) {
                            openTodo(context, extras);
                        } else {
                            if ("TCPA".equals(action_loc_key)) {
                                openTodo(context, extras);
                            } else {
                                if ("TCMA".equals(action_loc_key)) {
                                    openTodo(context, extras);
                                } else {
                                    if ("TATA".equals(action_loc_key)) {
                                        openTodo(context, extras);
                                    } else {
                                        if ("TRMA".equals(action_loc_key)) {
                                            openTodo(context, extras);
                                        } else {
                                            if ("TRPA".equals(action_loc_key)) {
                                                openTodo(context, extras);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Routes like openChat, but puts 2 under the target-view key for the host listener. Without a
     * listener it falls back to openBinder, which always navigates to chat, so the value is not
     * used there. An empty or missing board_id is only logged.
     */
    private static void openTodo(Context context, Bundle extras) {
        logger.debug("openTodo(), extras = " + extras);
        String boardId = extras.getString(BOARD_ID);
        if (!TextUtils.isEmpty(boardId)) {
            if (MXUICustomizer.getOpenChatEventListener() != null) {
                Bundle args = new Bundle();
                args.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 2);
                MXUICustomizer.getOpenChatEventListener().intentToOpenBinder(boardId, args);
            } else {
                openBinder(context, boardId);
            }
        } else {
            logger.error("openTodo, boardId = " + boardId);
        }
    }

    /**
     * An empty or missing board_id is only logged. With a host listener set, the listener decides
     * how to open the binder and gets 0 under the target-view key; otherwise openBinder loads it
     * here.
     */
    private static void openChat(Context context, Bundle extras) {
        logger.debug("openChat(), " + extras);
        String board_id = extras.getString(BOARD_ID);
        if (TextUtils.isEmpty(board_id)) {
            logger.error("openChat(), binder id is empty");
        } else {
            if (MXUICustomizer.getOpenChatEventListener() != null) {
                Bundle args = new Bundle();
                args.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
                MXUICustomizer.getOpenChatEventListener().intentToOpenBinder(board_id, args);
            } else {
                logger.warn("openChat(), callback listener is null!");
                openBinder(context, board_id);
            }
        }
    }

    /**
     * A null context does nothing. init registers the callback before load starts, so the load
     * results reach it. Only a successful load navigates, copying the loaded binder into a
     * UserBinderVO for the chat screen.
     */
    private static void openBinder(final Context context, final String binderId) {
        if (context != null) {
            final BinderInteractor bi = new BinderInteractorImpl();
            bi.init(new BinderInteractor.OnBinderCallback() {
                @Override
                public void onBinderLoadSuccess(boolean upToDate) {
                    MXProgressHUD.dismiss();
                    UserBinderVO vo = new UserBinderVO();
                    vo.copyFrom(bi.getUserBinder());
                    Navigator.navigateToChat(context, vo);
                }

                @Override
                public void onBinderLoadFailed(int code, String message) {
                    // A failed load only dismisses the HUD; the user sees no message.
                    MXProgressHUD.dismiss();
                }

                @Override
                public void onBinderUpToDate() {
                }

                @Override
                public void onBinderMembersCreated(List<BinderMember> users) {
                }

                @Override
                public void onBinderMembersUpdated(List<BinderMember> users) {
                }

                @Override
                public void onBinderMembersDeleted(List<BinderMember> users) {
                }

                @Override
                public void onBinderThumbnailUpdated() {
                }

                @Override
                public void onBinderUpdated() {
                }

                @Override
                public void onBinderMemberTyping(BinderMember member, long count) {

                }
            });
            // Shown before load and dismissed by either result callback; the other callbacks leave
            // it as is.
            MXProgressHUD.show(context);
            bi.load(binderId);
        }
    }

    private static void onTiaAction(Context context, Bundle extras) {
        logger.debug("onTIA(), " + extras);
    }

    private static void onCiaAction(Context context, Bundle extras) {
    }

    private static void onBiaAction(Context context, Bundle extras) {
        logger.debug("onBIA(), " + extras);
    }

    /**
     * Polls made so far for the pending join; onMiaAction and a successful poll reset it. It is
     * static, so every notification shares it.
     */
    private static int retryCount = 0;
    /**
     * Created with no Looper argument, so it runs on the looper of the thread that first loads
     * this class.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Message 1 polls the SDK state; its obj carries the session key to join.
                    MxBinderSdk.UserState userState = SdkFactory.getBinderSdk().getUserState();
                    //check if sdk is in service...
                    if (userState == MxBinderSdk.UserState.ONLINE){
                        //reset the retry count.
                        retryCount = 0;
                        // Clears any other pending poll before the join.
                        handler.removeMessages(1);
                        joinMeet((String) msg.obj);
                    }
                    else {
                        retryCount++;
                        // Trace: the first poll comes 3 s after onMiaAction and each retry 3 s
                        // later. The count reaches 11 on the eleventh offline poll, about 33 s in,
                        // and then the join-failed toast shows.
                        if (retryCount <= 10) {
                            // The handled message is recycled once handleMessage returns, so a
                            // copy is queued instead.
                            handler.sendMessageDelayed(Message.obtain(msg), 3000);
                        }
                        else{
                            UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Join_Failed);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * A new meeting notification cancels any pending poll and restarts the count, so only the
     * latest session key is retried. Only OFFLINE defers the join; any other state joins at once,
     * while the poll itself waits for ONLINE.
     */
    private static void onMiaAction(Context context, Bundle extras) {
        logger.debug("onMIA(), " + extras);
        retryCount = 0;
        handler.removeMessages(1);
        // A missing session_key gives null, which is passed on to joinMeet as it is.
        String session_key = extras.getString("session_key");
        if (SdkFactory.getBinderSdk().getUserState() == MxBinderSdk.UserState.OFFLINE) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = session_key;
            handler.sendMessageDelayed(msg, 3000);
        } else {
            joinMeet(session_key);
        }
    }

    private static void onMvaAction(Context context, Bundle extras) {
        logger.debug("onMVA(), " + extras);
        String boardId = extras.getString(BOARD_ID);
        if (TextUtils.isEmpty(boardId)) {
        }
    }

    /**
     * Asks LiveMeetManager for the binder behind the session key. All callbacks use the
     * application context, since no activity is kept.
     */
    private static void joinMeet(final String session_key) {
        logger.warn("joinMeet session_key=" + session_key);
        LiveMeetManager.getInst().retrieveMeetBinder(session_key,
                new Interactor.Callback<UserBinder>() {

                    @Override
                    public void onCompleted(UserBinder binder) {
                        handleMeetCompleted(binder);
                    }


                    private void handleMeetCompleted(final UserBinder binder) {
                        logger.info("joinMeet(), onCompleted");
                        // A null result, or a binder that is not a meeting, ends here with no
                        // message to the user.
                        if (null == binder || !binder.isMeet()) {
                            return;
                        }
                        BinderMember host = binder.getInnerBinder().getOwner();
                        // Only the binder's owner joins directly; a missing owner counts as not
                        // the host.
                        boolean joinedAsHost = (null != host && host.isMyself());
                        if (joinedAsHost) {
                            LiveMeetManager.getInst().joinScheduledMeet(binder, new LiveMeetManager.OnMeetJoinCallback() {
                                @Override
                                public void onMeetJoined(String sessionKey) {
                                    Navigator.navigateToMeet(ApplicationDelegate.getContext(), 0, 0);
                                }

                                @Override
                                public void onMeetJoinFailed(int errCode, String errMsg) {
                                    UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Join_Failed);
                                }
                            });
                        } else {
                            // RingManager gets the meeting binder first, so showRing can present
                            // it to a non-host.
                            RingManager.getInstance().setMeetBoard(binder);
                            RingManager.getInstance().showRing(ApplicationDelegate.getContext());
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        logger.error("joinMeet(), onError");
                        // A failed lookup shows the same join-failed toast as a failed join or an
                        // exhausted poll.
                        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Join_Failed);
                    }
                });
    }
}
