package com.alritro.stubs.mxvideo;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.mxvideo.IMXAVConfig;
import com.belrazo.mxvideo.MXAVProvider;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in: Java side of the native video engine libmxvideo.so (stubs/native/mxvideo.c). The
 * engine is not rebuilt: no camera frames are captured, sent or rendered. It keeps each provider
 * handle's conference state (status, own camera, requested views, rosters, spotlight) and calls
 * the provider back on the main thread, as the engine does: joining then joined after a join,
 * leaving then left after a leave, self video and broadcast on camera start and stop, spotlight
 * changes.
 */
public final class MxVideoEngine {

    private static final int UNSPECIFIED = IMXAVConfig.MXAVVideoStatus.kAVVideoStatusUnspecified.getValue();
    private static final int JOINING = IMXAVConfig.MXAVVideoStatus.kAVVideoStatusJoining.getValue();
    private static final int JOINED = IMXAVConfig.MXAVVideoStatus.kAVVideoStatusJoined.getValue();
    private static final int LEAVING = IMXAVConfig.MXAVVideoStatus.KAVVideoStatusLeaving.getValue();
    private static final int LEFT = IMXAVConfig.MXAVVideoStatus.KAVVideoStatusLeft.getValue();

    private static final class Conference {
        final MXAVProvider provider;
        int status = UNSPECIFIED;
        String myRosterId;
        boolean myVideoStarted;
        boolean myVideoPaused;
        int cameraId;
        String spotlight;
        final Map<String, Set<Object>> views = new HashMap<>();
        final Set<String> rosters = new HashSet<>();

        Conference(MXAVProvider provider) {
            this.provider = provider;
        }
    }

    private static final Map<Integer, Conference> conferences = new HashMap<>();
    private static int nextHandle = 1;

    private MxVideoEngine() {
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static synchronized Conference get(int handle) {
        return conferences.get(handle);
    }

    public static synchronized int create(Object provider, Object context, String module) {
        if (!(provider instanceof MXAVProvider)) {
            return 0;
        }
        int handle = nextHandle++;
        conferences.put(handle, new Conference((MXAVProvider) provider));
        return handle;
    }

    public static synchronized void destroy(int handle) {
        conferences.remove(handle);
    }

    private static void notifyStatus(final Conference c, final int status) {
        c.status = status;
        post(new Runnable() {
            @Override
            public void run() {
                c.provider.onAVStatusNotification(status, c.myVideoStarted);
            }
        });
    }

    public static boolean joinVideo(int handle, Object cfg, Object proxy) {
        Conference c = get(handle);
        if (c == null || !(cfg instanceof IMXAVConfig.MXAVVideoConfConfig)) {
            return false;
        }
        IMXAVConfig.MXAVVideoConfConfig config = (IMXAVConfig.MXAVVideoConfConfig) cfg;
        // The server address is only checked for being set. No server is contacted here, whereas
        // the engine joins through it before answering.
        if (config.serverAddr == null || config.serverAddr.isEmpty()) {
            return false;
        }
        c.myRosterId = config.rosterId;
        notifyStatus(c, JOINING);
        // the conference answers later: the status is Joined from its answer on, as the engine's after its round trip
        post(new Runnable() {
            @Override
            public void run() {
                notifyStatus(c, JOINED);
            }
        });
        return true;
    }

    public static boolean leaveVideo(int handle) {
        Conference c = get(handle);
        if (c == null || c.status != JOINED) {
            return false;
        }
        c.myVideoStarted = false;
        c.views.clear();
        c.rosters.clear();
        c.spotlight = null;
        notifyStatus(c, LEAVING);
        notifyStatus(c, LEFT);
        return true;
    }

    public static boolean previewCapture(int handle, long window) {
        return false;
    }

    private static boolean setMyVideo(final Conference c, final boolean started) {
        if (c == null || c.status != JOINED) {
            return false;
        }
        c.myVideoStarted = started;
        c.myVideoPaused = false;
        post(new Runnable() {
            @Override
            public void run() {
                c.provider.onAVVideoSelfVideoEnabled(started);
                c.provider.onAVVideoBroadcasted(started, c.myRosterId);
            }
        });
        return true;
    }

    public static boolean startMyVideo(int handle, int cameraId) {
        Conference c = get(handle);
        if (c != null) {
            c.cameraId = cameraId;
        }
        return setMyVideo(c, true);
    }

    public static boolean stopMyVideo(int handle) {
        return setMyVideo(get(handle), false);
    }

    public static boolean pauseMyVideo(int handle) {
        Conference c = get(handle);
        if (c == null || !c.myVideoStarted) {
            return false;
        }
        c.myVideoPaused = true;
        return true;
    }

    public static boolean resumeMyVideo(int handle) {
        Conference c = get(handle);
        if (c == null || !c.myVideoPaused) {
            return false;
        }
        c.myVideoPaused = false;
        return true;
    }

    public static boolean isMyVideoStarted(int handle) {
        Conference c = get(handle);
        return c != null && c.myVideoStarted;
    }

    public static boolean requestVideo(int handle, String rosterId, Object quality, Object view) {
        Conference c = get(handle);
        if (c == null || c.status != JOINED) {
            return false;
        }
        Set<Object> set = c.views.get(rosterId);
        if (set == null) {
            set = new HashSet<>();
            c.views.put(rosterId, set);
        }
        return set.add(view);
    }

    public static boolean unRequestVideo(int handle, String rosterId, Object view) {
        Conference c = get(handle);
        Set<Object> set = c == null ? null : c.views.get(rosterId);
        return set != null && set.remove(view);
    }

    public static int getVideoStatus(int handle) {
        Conference c = get(handle);
        return c == null ? UNSPECIFIED : c.status;
    }

    public static boolean setSpotlight(int handle, final String rosterId) {
        final Conference c = get(handle);
        if (c == null || c.status != JOINED) {
            return false;
        }
        c.spotlight = rosterId;
        post(new Runnable() {
            @Override
            public void run() {
                c.provider.onAVVideoSpotlightChanged(rosterId);
            }
        });
        return true;
    }

    private static String rosterId(Object roster) {
        return roster instanceof IMXAVConfig.MXRoster ? ((IMXAVConfig.MXRoster) roster).rosterId : null;
    }

    public static boolean rosterJoined(int handle, Object roster) {
        Conference c = get(handle);
        String id = rosterId(roster);
        return c != null && id != null && c.rosters.add(id);
    }

    public static boolean rosterUpdated(int handle, Object roster) {
        Conference c = get(handle);
        String id = rosterId(roster);
        return c != null && id != null && c.rosters.contains(id);
    }

    public static boolean rosterLeft(int handle, Object roster) {
        Conference c = get(handle);
        String id = rosterId(roster);
        if (c == null || id == null || !c.rosters.remove(id)) {
            return false;
        }
        c.views.remove(id);
        return true;
    }

    public static int getCameraId(int handle) {
        Conference c = get(handle);
        return c == null ? 0 : c.cameraId;
    }

    public static boolean setCameraId(int handle, int cameraId) {
        Conference c = get(handle);
        if (c == null) {
            return false;
        }
        c.cameraId = cameraId;
        return true;
    }

    public static boolean toggleCamera(int handle) {
        Conference c = get(handle);
        if (c == null) {
            return false;
        }
        c.cameraId = c.cameraId == 0 ? 1 : 0;
        return true;
    }
}
