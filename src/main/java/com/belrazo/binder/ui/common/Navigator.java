/*
 * Starts the app's screens from any Context, either by asking each activity class for its start
 * intent or by looking up an activity class in a registry keyed by small integer codes. Most
 * methods log the request, do nothing when the context is null, and then call startActivity; the
 * page-view methods also reject any entity that is not a BinderPage or BinderFile before building
 * an intent. The registry is a shared static SparseArray filled in the static initializer, and
 * putActivity can add or replace entries later, which changes what navigateToStack and
 * navigateToSplash launch. SPLASH_ACTIVITY is not filled in by default, so navigateToSplash works
 * only after putActivity has registered a class for it.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.billing.BillingActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.imagepicker.MultiImagePickerActivity;
import com.belrazo.binder.ui.invitation.InviteActivity;
import com.belrazo.binder.ui.login.LoginActivity;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.ring.MeetRingActivity;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.search.binder.BinderSearchActivity;
import com.belrazo.binder.ui.search.global.GlobalSearchActivity;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.webclip.WebClipActivity;
import com.belrazo.binder.ui.webnote.WebNoteActivity;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Navigator {
    /**
     * These codes are the keys into activityClasses; the static block registers codes 0 to 10, and
     * code 11 (SPLASH_ACTIVITY) has no default class.
     */
    public final static int BINDER_ACTIVITY = 0;
    public final static int BINDER_SEARCH_ACTIVITY = 1;
    public final static int FILE_BROWSER_ACTIVITY = 2;
    public final static int INVITE_ACTIVITY = 3;
    public final static int LIVE_MEET_ACTIVITY = 4;
    public final static int MEET_RING_ACTIVITY = 5;
    public final static int MULTI_IMAGE_PICKER_ACTIVITY = 6;
    public final static int PAGER_ACTIVITY = 7;
    public final static int STACK_ACTIVITY = 8;
    public final static int WEB_CLIP_ACTIVITY = 9;
    public final static int WEB_NOTE_ACTIVITY = 10;
    public final static int SPLASH_ACTIVITY = 11;

	/**
	 * Static and not synchronized, so every caller in the process sees and changes the same map.
	 */
	private static SparseArray<Class> activityClasses = new SparseArray<Class>();
    private static Logger logger = LoggerFactory.getLogger(Navigator.class);
	
	static {
		activityClasses.put(BINDER_ACTIVITY, BinderActivity.class);
		activityClasses.put(BINDER_SEARCH_ACTIVITY, BinderSearchActivity.class);
		activityClasses.put(FILE_BROWSER_ACTIVITY, MXFileBrowserActivity.class);
		activityClasses.put(INVITE_ACTIVITY, InviteActivity.class);
		activityClasses.put(LIVE_MEET_ACTIVITY, LiveMeetActivity.class);
		activityClasses.put(MEET_RING_ACTIVITY, MeetRingActivity.class);
		activityClasses.put(MULTI_IMAGE_PICKER_ACTIVITY, MultiImagePickerActivity.class);
		activityClasses.put(PAGER_ACTIVITY, PagerActivity.class);
		activityClasses.put(STACK_ACTIVITY, MXStackActivity.class);
		activityClasses.put(WEB_CLIP_ACTIVITY, WebClipActivity.class);
		activityClasses.put(WEB_NOTE_ACTIVITY, WebNoteActivity.class);
	}
	
	/**
	 * Get the Activity Class by the code
	 */
	public static Class getActivity(int activityCode) {
		// SparseArray returns null for a code that was never registered, e.g.
		// getActivity(SPLASH_ACTIVITY) before any putActivity call.
		return activityClasses.get(activityCode);
	}
	
	/**
	 * Put a new activity into the activity group. Then the activity can be returned by get function
	 */
	public static void putActivity(int activityCode, Class theClass) {
		// A code that is already registered is overwritten, which lets the host replace a default
		// screen such as STACK_ACTIVITY with its own class.
		activityClasses.put(activityCode, theClass);
	}
	
    public static void navigateToChat(Context context, UserBinderVO value) {
        logger.info("navigateToBinder, context = {}, value = {}", context, value);
        // Passing null extras makes this the same as the three-argument overload with nothing
        // extra attached.
        Navigator.navigateToChat(context, value, null);
    }
	
	public static void navigateToChat(Context context, UserBinderVO value, Bundle extras) {
        logger.info("navigateToBinder, context = {}, value = {}", context, value);
        if(context != null) {
            Intent i = BinderActivity.getStartIntent(context);
            // The VO is wrapped with Parceler so it can travel in the intent; BinderActivity reads
            // it back under the "UserBinderVO" key.
            i.putExtra("UserBinderVO", Parcels.wrap(value));
            if(extras != null) {
                // putExtras runs after the fixed keys, so an entry in extras named "UserBinderVO"
                // would replace the wrapped VO.
                i.putExtras(extras);
            }
            context.startActivity(i);
        }
    }

    public static void navigateToChat(Context context, UserBinderVO value, int tab, Bundle extras) {
        logger.info("navigateToBinder, context = {}, value = {}", context, value);
        if(context != null) {
            Intent i = BinderActivity.getStartIntent(context);
            i.putExtra("UserBinderVO", Parcels.wrap(value));
            // Names the tab BinderActivity opens on; it is written before extras, so an
            // "arg_jump_to_tab" key in extras would take its place.
            i.putExtra("arg_jump_to_tab", tab);
            if(extras != null) {
                i.putExtras(extras);
            }
            context.startActivity(i);
        }
    }

	/**
	 * navigate to private chat
	 */
	public static void navigateToNewPrivateChat(Context context, InviteesVO inviteesVO) {
        logger.info("navigateToNewPrivateChat, context = {}, inviteesVO = {}", context, inviteesVO);
        if(context != null) {
            // A category sequence of 0 is what the start intent gets when no category is given;
            // navigateToNewPrivateChatWithCategory passes the caller's value instead.
            Intent i = MainActivity.getStartIntentForPrivateChat(context, inviteesVO, 0L);
            context.startActivity(i);
        }
	}
	
	/**
	 * navigate to private chat
	 */
	public static void navigateToNewPrivateChatWithCategory(Context context, InviteesVO inviteesVO, long categorySequence) {
        logger.info("navigateToNewPrivateChatWithCategory, context = {}, inviteesVO = {}, categorySequence = {}", context, inviteesVO, categorySequence);
        if(context != null) {
            Intent i = MainActivity.getStartIntentForPrivateChat(context, inviteesVO, categorySequence);
            context.startActivity(i);
        }
	}
	
	public static void navigateToNewVoiceCall(Context context, InviteesVO inviteesVO) {
		logger.info("navigateToNewVoiceCall, context = {}, inviteesVO = {}", context, inviteesVO);
        if(context != null) {
            Intent i = MainActivity.getStartIntentForVoiceCall(context, inviteesVO);
            context.startActivity(i);
        }
	}
	
	/**
	 * navigate to search result
     * @param feed - feed from search result
     * @param todo - todo from search result
	 */
	public static void navigateToSearchResult(Context context, UserBinder binder, String binderId, int tab,
            BinderFeed feed, BinderTodo todo) {
        logger.info("navigateToSearchResult, context = {}, binder = {}, boardId = {}, tab = {}, feed = {}", context, binder, binderId, tab, todo);
        if(context != null) {
            Intent i = MainActivity.getStartIntentForSearch(context, binder, binderId, tab, feed, todo);
            context.startActivity(i);
        }
	}
	
	/**
	 * navigate to binder
	 */
	public static void navigateToBinder(Context context, UserBinder userBinder) {
        logger.info("navigateToBinder, context = {}", context);
        if(context != null) {
            Intent i = MainActivity.getStartIntentForOpenBinder(context, userBinder);
            context.startActivity(i);
        }
	}
	
	/**
	 * navigate to CreateBinder page of MainActivity
	 */
	public static void navigateToCreateBinder(Context context) {
        logger.info("navigateToCreateBinder, context = {}", context);
        if(context != null) {
            Intent i = MainActivity.getStartIntentForCreateBinder(context);
            context.startActivity(i);
        }
	}
	
	/**
	 * navigate to FirstUserExperience page of MainActivity
	 */
	public static void navigateToFirstUserExperience(Context context) {
        logger.info("navigateToFirstUserExperience, context = {}", context);
        if(context != null) {
            Intent i = MainActivity.getStartIntentForFirstUserExperience(context);
            context.startActivity(i);
        }
	}
	
	public static void navigateToTimeline(Context context, Intent srcIntent) {
		logger.info("navigateToTimeline, context = {}, srcIntent = {}", context, srcIntent);
        if(context != null) {
            Intent i = MainActivity.getStartIntentForTimeline(context, srcIntent);
            context.startActivity(i);
        }
	}
	
	/**
     * start LoginActivity
     */
    public static void navigateToLogin(Context context) {
    	logger.info("navigateToLogin, context = {}", context);
    	if(context != null) {
	    	Intent i = LoginActivity.getStartIntent(context);
	    	context.startActivity(i);
    	}
	}
	
	public static void navigateToLoginAfterSignedOut(Context context, Intent intent) {
		logger.info("navigateToLoginAfterSignedOut, context = {}", context);
        if (context != null) {
            // Without a source intent, LoginActivity builds its own signed-out intent; with one,
            // the source intent is passed on so LoginActivity can use it.
            if (intent == null) {
                context.startActivity(LoginActivity.getStartIntentForSignedOut(context));
            } else {
                context.startActivity(LoginActivity.getStartIntentForSignedOut(context, intent));
            }
        }
	}

    /**
     * start GlobalSearchActivity
     */
    public static void navigateToGlobalSearch(Context context) {
		logger.info("navigateToGlobalSearch, context = {}", context);
        if(context != null) {
            Intent i = GlobalSearchActivity.getStartIntent(context);
            context.startActivity(i);
        }
    }

    /**
     * start page view, this can open BinderPage and BinderFile entity
     */
    public static void navigateToPageView(Context context, BinderObject binder, EntityBase entity) {
        logger.info("navigateToPageView()");
        // A null entity also fails both instanceof tests, so null is rejected here with the
        // warning; this check runs before the context check, so a bad entity is logged even when
        // the context is null.
        if(!(entity instanceof BinderPage) && !(entity instanceof BinderFile)) {
            logger.warn("entity need instanceof BinderPage or BinderFile");
            return;
        }

        if(context != null) {
            Intent i = PagerActivity.getStartIntent(context, binder, entity);
            context.startActivity(i);
        }
    }

    /**
     * start page view for commenting
     */
    public static void navigateToCommentAtPageView(Context context, BinderObject binder, BinderFolder folder,
                                                   EntityBase entity) {
        logger.info("navigateToCommentAtPageView()");
        if(!(entity instanceof BinderPage) && !(entity instanceof BinderFile)) {
            logger.warn("entity need instanceof BinderPage or BinderFile");
            return;
        }

        if(context != null) {
            // The folder is passed on only for this comment entry point; the other page-view entry
            // points go on the binder and entity alone.
            Intent i = PagerActivity.getCommentAtPageStartIntent(context, binder, folder, entity);
            context.startActivity(i);
        }
    }

    /**
     * start page view for annotation
     */
    public static void navigateToAnnotationAtPageView(Context context, BinderObject binder, EntityBase entity,
                                                      boolean callFromAnnotationSDK) {
        logger.info("navigateToAnnotationAtPageView()");
        if(!(entity instanceof BinderPage) && !(entity instanceof BinderFile)) {
            logger.warn("entity need instanceof BinderPage or BinderFile");
            return;
        }

        if(context != null) {
            // callFromAnnotationSDK is passed unchanged to PagerActivity, which decides how the
            // annotation screen behaves.
            Intent i = PagerActivity.getAnnotationAtPageStartIntent(context, binder, entity, callFromAnnotationSDK);
            context.startActivity(i);
        }
    }

    /**
     * start edit page view
     */
    public static void navigateToEditAtPageView(Context context, BinderObject binder, EntityBase entity,
                                                      boolean callFromAnnotationSDK) {
        logger.info("navigateToEditAtPageView()");
        if(!(entity instanceof BinderPage) && !(entity instanceof BinderFile)) {
            logger.warn("entity need instanceof BinderPage or BinderFile");
            return;
        }

        if(context != null) {
            Intent i = PagerActivity.getEditAtPageStartIntent(context, binder, entity, callFromAnnotationSDK);
            context.startActivity(i);
        }
    }

    /**
     * start AutoRecording page view
     */
    public static void navigateToAutoRecordingAtPageView(Context context, BinderObject binder, EntityBase entity) {
        logger.info("navigateToAutoRecordingAtPageView()");
        if(!(entity instanceof BinderPage) && !(entity instanceof BinderFile)) {
            logger.warn("entity need instanceof BinderPage or BinderFile");
            return;
        }

        if(context != null) {
            // Same type gate as the other page-view methods; only the PagerActivity intent builder
            // differs.
            Intent i = PagerActivity.getAutoRecordingAtPageStartIntent(context, binder, entity);
            context.startActivity(i);
        }
    }
	
    public static void navigateToMeet(Context context, Bundle bundle) {
        //Customer host own live meeting by setup OnStartMeetListener
        if(MXUICustomizer.getOnStartMeetListener() != null) {
            return;
        }
        
	    if(context != null) {
            Intent i = LiveMeetActivity.getStartIntent(context, bundle);
            context.startActivity(i);
        }
	}

    public static void navigateToMeet(Context context, int panelId, int orientation) {
        if (context != null) {
            // The panel id and orientation are passed to LiveMeetActivity as they are.
            Intent i = LiveMeetActivity.getStartIntent(context, panelId, orientation);
            context.startActivity(i);
        }
    }

    public static void navigateToBinderSearch(Context context, BinderObject binder) {
        logger.info("navigateToBinderSearch()");
        if(context != null) {
            Intent i = BinderSearchActivity.getStartIntent(context, binder);
            context.startActivity(i);
        }
    }


	public static void navigateToBilling(Context context) {
        logger.info("navigateToBilling()");
        if(context != null) {
            // Goes through UIDevice instead of startActivity, which takes the activity class and
            // not an intent, so how BillingActivity is presented is left to UIDevice.
            UIDevice.showAdaptiveUI(context, BillingActivity.class);
        }
	}

    /**
     * Navigate the given fragment class into {@link MXStackActivity} with specify options
     * @param args: Optional, use this argument to pass additional options
     */
    public static void navigateToStack(Context context, Class<? extends Fragment> fragmentClazz, Bundle args) {
        // Looks the class up through the registry instead of naming MXStackActivity, so a class
        // swapped in with putActivity(STACK_ACTIVITY, ...) is the one launched; unlike most
        // methods here, context is not checked for null.
        final Intent i = new Intent(context, getActivity(STACK_ACTIVITY));
        i.putExtra("force_fullscreen", true);
        // fragmentClazz must be non-null, since getName() is called on it before any check.
        String fragmentClazzName = fragmentClazz.getName();
        if(!TextUtils.isEmpty(fragmentClazzName)) {
            i.putExtra("primary_fragment_clazz", fragmentClazzName);
        }
        if(args != null) {
            // The whole Bundle travels as a single extra, which the stack activity can hand to the
            // fragment it creates.
            i.putExtra("primary_fragment_args", args);
        }
        context.startActivity(i);
    }

    /**
     * navigate to the activity registered as SPLASH_ACTIVITY
     * @param originalIntent: The original intent which user wants to process
     */
    public static void navigateToSplash(Context context, Intent originalIntent) {
        // Returns null unless a class was registered with putActivity(SPLASH_ACTIVITY, ...),
        // because the static initializer never registers one.
        Class splashActivity = getActivity(SPLASH_ACTIVITY);
        if(splashActivity == null) {
            logger.warn("navigateToSplash(), cannot find SPLASH_ACTIVITY!");
        } else {
            Intent i = null;
            // launch the splash activity
            if (originalIntent != null) {
                // Retargets the caller's own Intent object instead of copying it, so its action,
                // data and extras reach the splash screen, and the caller's intent is changed too.
                originalIntent.setClass(context, splashActivity);
                i = originalIntent;
            }

            if (i == null) {
                i = new Intent(context, splashActivity);
            }

            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a Context that is not an
            // Activity, such as a service or the application context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
