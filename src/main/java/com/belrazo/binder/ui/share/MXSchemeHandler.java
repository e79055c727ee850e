/*
 * Maps an incoming deep-link intent to a URIAction by reading query parameters of its data URI,
 * then acts on the result. Only JOIN_MEET leads anywhere: it opens MeetJoinFragment through
 * UIDevice, with the session code as the meeting id. getUriAction tests parameters in a fixed
 * order and the first match wins, so a link with both a usable action and a sessioncode is not
 * treated as a meet join. A null intent, or any other action, ends after logging with no effect.
 */
package com.belrazo.binder.ui.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.ui.calendar.MeetJoinFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MXSchemeHandler {
    private static Logger logger = LoggerFactory.getLogger(MXSchemeHandler.class);

    public enum URIAction {
        NONE,
        VIEW,
        JOIN_BINDER,
        JOIN_MEET,
        ADD_CONTACT,
        VIEW_FROM_DIGEST_EMAIL,
        MEET_SCHEDULE
    }

    private MXSchemeHandler() {
    }

    public static void process(Context context, Intent intent) {
        if(intent == null) {
            logger.warn("process(), intent is empty");
            return;
        }
        URIAction action = getUriAction(intent);
        // VIEW, JOIN_BINDER, ADD_CONTACT, MEET_SCHEDULE, VIEW_FROM_DIGEST_EMAIL and NONE all land
        // in default and do nothing here.
        switch (action) {
        case JOIN_MEET:
            joinMeet(context, intent);
            break;
        default:
            break;
        }
    }

    private static void joinMeet(Context context, Intent intent) {
        if(context == null || intent == null) {
            logger.warn("joinMeet(), <context> or <intent> cannot be null!");
            return;
        }
        // joinMeet is reached only after getUriAction found a non-empty sessioncode, so
        // session_key is set on this path.
        Uri uri = intent.getData();
        if(uri == null) {
            return;
        }
        // The meet join screen opens on the session code.
        String session_key = uri.getQueryParameter("sessioncode");
        logger.info("joinMeet(), session_key = {}", session_key);
        Bundle args = new Bundle();
        args.putInt(MeetJoinFragment.ARG_MEET_TYPE, 2);
        args.putString(MeetJoinFragment.ARG_JOIN_MEET_ID, session_key);
        UIDevice.showAdaptiveUI(context, Navigator.getActivity(Navigator.STACK_ACTIVITY),
                MeetJoinFragment.class.getName(), args, MeetJoinFragment.TAG);
    }

    private static URIAction getUriAction(Intent intent) {
        URIAction uriAction = URIAction.NONE;

        Uri uri = intent.getData();
        if(uri == null) {
            return uriAction;
        }
        String action = uri.getQueryParameter("action");
        logger.info("getUriAction(), action = " + action);
        // "view" and "join" match in any case, while "add_contact" and "meetschedule" must be
        // lower case; for example, action=VIEW&token=t gives VIEW, but action=ADD_CONTACT&token=t
        // falls through.
        if("view".equalsIgnoreCase(action)) {
            String token = uri.getQueryParameter("token");
            if(!TextUtils.isEmpty(token)) {
                uriAction = URIAction.VIEW;
                return uriAction;
            }
        }
        // A recognised action with an empty or missing token is not final: action=join with no
        // token drops through to the sessioncode and binderid checks.
        if("join".equalsIgnoreCase(action)) {
            String token = uri.getQueryParameter("token");
            if(!TextUtils.isEmpty(token)) {
                uriAction = URIAction.JOIN_BINDER;
                return uriAction;
            }
        }
        if("add_contact".equals(action)) {
            String token = uri.getQueryParameter("token");
            if(!TextUtils.isEmpty(token)) {
                uriAction = URIAction.ADD_CONTACT;
                return uriAction;
            }
        }

        // meetschedule needs no token and is decided before sessioncode is looked at.
        if("meetschedule".equals(action)) {
            return URIAction.MEET_SCHEDULE;
        }
        String sessioncode = uri.getQueryParameter("sessioncode");
        if(!TextUtils.isEmpty(sessioncode)) {
            uriAction = URIAction.JOIN_MEET;
            return uriAction;
        }
        // Support mapping binderid query parameter to VIEW_FROM_DIGEST_EMAIL
        String binderid = uri.getQueryParameter("binderid");
        if(!TextUtils.isEmpty(binderid)) {
            uriAction = URIAction.VIEW_FROM_DIGEST_EMAIL;
            return uriAction;
        }
        return uriAction;
    }
}
