/*
 * Links the meeting's chat provider to a LiveChatView. initialize fetches the provider from
 * LiveMeetManager and subscribes to the meet bus. onViewCreate loads the current messages into the
 * view. Chat events from the bus are then passed to the view as row additions, updates or
 * removals. onViewCreate reads chatProvider without a null check, so it needs initialize to have
 * run first and cleanup not to have run yet.
 */
package com.belrazo.binder.ui.meet.chat;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.SessionError;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveChatPresenterImpl implements LiveChatPresenter {
    private final static Logger logger = LoggerFactory.getLogger(LiveChatPresenterImpl.class);
    private ChatProvider chatProvider;
    private LiveChatView view;

    @Override
    public void initialize(Void basis) {
        chatProvider = LiveMeetManager.getInst().getChatProvider();
        // Registration makes onSubscribeEvent receive every MeetChatEvent posted to the shared
        // bus.
        MxMeetBusProvider.register(this);
    }

    @Override
    public void cleanup() {
        chatProvider = null;
        // The bus provider ignores a second unregister, so cleanup can run more than once.
        MxMeetBusProvider.unregister(this);
    }

    @Override
    public void onViewCreate(LiveChatView v) {
        view = v;
        view.setListItems(chatProvider.getMessages());
    }

    @Override
    public void onViewDestroy() {
        // Once the view is cleared, incoming chat events are still received but skip the view.
        view = null;
    }

    @Override
    public void sendMessage(String msgText) {
        if (chatProvider != null) {
            // The send result is only logged; neither success nor failure touches the view here.
            chatProvider.sendChat(msgText, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean response) {
                    logSendResult(response);
                }

                public void logSendResult(Boolean response) {
                    logger.debug("sendChat(), success={}", response);
                }

                @Override
                public void onFailed(SessionError error) {
                    logger.error("sendChat(), code={}, message={}", error.getErrorCode(), error.getErrorMessage());
                }

            });
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetChatEvent event) {
        // param1 is cast to a List of ChatMessage without a check, so a payload of another type
        // fails only when the view iterates it. Ids other than these three are ignored.
        int what = event.getId();
        switch (what) {
            case MxMeetBusProvider.MeetChatEvent.Callback_onMessagesCreated: {
                if (view != null) {
                    List<ChatMessage> messages = (List<ChatMessage>) event.param1;
                    view.notifyItemsAdded(messages);
                }
            }
            break;
            // Gives the view the updated messages as a List of ChatMessage, taken from param1 the
            // same way as for created messages.
            case MxMeetBusProvider.MeetChatEvent.Callback_onMessagesUpdated: {
                if (view != null) {
                    List<ChatMessage> messages = (List<ChatMessage>) event.param1;
                    view.notifyItemUpdated(messages);
                }
            }
            break;
            // Passes the deleted messages from param1 to the view, which removes each one from its
            // list.
            case MxMeetBusProvider.MeetChatEvent.Callback_onMessagesDeleted: {
                if (view != null) {
                    List<ChatMessage> messages = (List<ChatMessage>) event.param1;
                    view.notifyItemRemoved(messages);
                }
            }
            break;
        }
    }
}
