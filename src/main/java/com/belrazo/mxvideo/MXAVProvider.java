/*
 * Wraps a native video engine loaded from the "mxvideo" library behind IAVProvider, as a single
 * process-wide instance. `createInst` loads the library and builds one instance whose constructor
 * creates a native provider and keeps its integer handle. Nearly every public call passes that
 * handle to a matching native method and returns its boolean or int result. The `on*` methods log
 * an event and forward it to the current sink when one is set. `releaseInst` drops the sink,
 * leaves video, destroys the native handle and clears the instance, so `getInst` returns null
 * until the next `createInst`.
 */
package com.belrazo.mxvideo;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.belrazo.util.MXServerLogTracer;
import com.belrazo.util.OnServerLogListener;

public class MXAVProvider implements IAVProvider { 

    private static final String MXVIDEO_SO = "mxvideo";

    private static final String TAG = MXAVProvider.class.getSimpleName();

	/**
	 * Guards loadSharedLibrary so System.loadLibrary runs at most once per process through this
	 * class.
	 */
	private static boolean gIsLibraryLoaded = false;

    private OnServerLogListener mServerLogListener;

	/**
	 * Field initializers run before this body, so mServerLogTracer already exists when it is
	 * handed to the native side; a zero handle is treated as failure and the exception leaves
	 * g_inst unset.
	 */
	private MXAVProvider(Context context, IAVProviderSink pSink) throws Exception {
        mProviderSink = pSink;
        // 1) create mxvideo native provider
        mNativeProviderHandle = CreateNativeAVProvider(context, context.getPackageName(), mServerLogTracer);
        if (0 == mNativeProviderHandle) {
            throw new Exception("Can't Create Native AVProvider");
        }
    }

    /**
     * The sink is cleared before leaving, so any on* notification arriving during teardown finds a
     * null sink and is only logged; the handle is zeroed after destruction.
     */
    private void Release() {
        mProviderSink = null;
        // leave video
        leaveVideo();
        // destroy mxvideo native provider
        DestroyNativeAVProvider(mNativeProviderHandle);
        mNativeProviderHandle = 0;
    }
    
    public void setSink(IAVProviderSink sink){
        mProviderSink = sink;
    }

    @Override
    public void setOnServerLogListener(OnServerLogListener l) {
        // The listener is stored in the tracer that was given to native code at construction, so
        // it can be changed at any time without recreating the native provider.
        mServerLogTracer.setOnServerLogListener(l);
    }

    @Override
    public boolean joinVideo(IMXAVConfig.MXAVVideoConfConfig cfg, IMXAVConfig.MXNetworkProxy proxyCfg) {
        Log.d(TAG, "joinVideo cfg.serverAddr=" + cfg.serverAddr);
        return NJoinVideo(mNativeProviderHandle, cfg, proxyCfg);
    }

    @Override
    public boolean leaveVideo() {
        Log.d(TAG, "leaveVideo");
        return NLeaveVideo(mNativeProviderHandle);
    }

    /**
     * Does not reach native code and always reports false.
     */
    @Override
    public boolean previewCapture(long pwindow) {
        Log.d(TAG, "previewCapture");
        return false;
    }

    @Override
    public boolean startMyVideo(int camerId) {
        Log.d(TAG, "startMyVideo");
        return NStartMyVideo(mNativeProviderHandle, camerId);
    }

    @Override
    public boolean stopMyVideo() {
        Log.d(TAG, "stopMyVideo");
        return NStopMyVideo(mNativeProviderHandle);
    }

    @Override
    public boolean pauseMyVideo() {
        return NPauseMyVideo(mNativeProviderHandle);
    }

    @Override
    public boolean resmueMyVideo() {
        return NResumeMyVideo(mNativeProviderHandle);
    }

    @Override
    public boolean isMyVideoStarted() {
        Log.d(TAG, "isMyVideoStarted");
        return NIsMyVideoStarted(mNativeProviderHandle);
    }

    @Override
    public boolean requestVideo(String rosterID, IMXAVConfig.MXAVMeetVideoQuality videoQuality, ViewGroup attachedView) {
        // An empty roster id or a null view is rejected before the native call and reported as
        // false.
        if (rosterID.isEmpty() || attachedView == null) {
            Log.e(TAG, "requestVideo failed: rosterID is empty or attachedView is null");
            return false;
        } 
        
        return NRequestVideo(mNativeProviderHandle, rosterID, videoQuality, attachedView);
    }

    @Override
    public boolean unRequestVideo(String rosterID, ViewGroup attachedView) {
        // Same guard as requestVideo, and it logs the same requestVideo message text.
        if (rosterID.isEmpty() || attachedView == null) {
            Log.e(TAG, "requestVideo failed: rosterID is empty or attachedView is null");
            return false;
        } 
        
        return NUnRequestVideo(mNativeProviderHandle, rosterID, attachedView);
    }

    @Override
    public IMXAVConfig.MXAVVideoStatus getVideoStatus() {
    	// The native int is used as an index into MXAVVideoStatus.values(); with five constants, 4
    	// gives KAVVideoStatusLeft, while 5 or more is logged and mapped to
    	// kAVVideoStatusUnspecified.
    	int videoStatus = (NGetVideoStatus(mNativeProviderHandle));
    	if (videoStatus >= IMXAVConfig.MXAVVideoStatus.values().length) {
    		Log.e(TAG, "getVideoStatus videoStatus is " + videoStatus + " and MXAVVideoStatus.values().length is " + IMXAVConfig.MXAVVideoStatus.values().length);
    		return IMXAVConfig.MXAVVideoStatus.kAVVideoStatusUnspecified;
    	}
    	
        return IMXAVConfig.MXAVVideoStatus.values()[videoStatus];
    }

    @Override
    public boolean setSpotlight(String rosterID) {
        return NSetSpotlight(mNativeProviderHandle, rosterID);
    }

    @Override
    public boolean appRosterJoined(IMXAVConfig.MXRoster roster) {
    	// A null roster returns false without reaching native code.
    	if (roster == null) {
    		
    		return false;
    	}
    	
    	Log.d(TAG, "appRosterJoined roster=" + roster);
        return NAppRosterJoined(mNativeProviderHandle, roster);
    }

    @Override
    public boolean appRosterUpdated(IMXAVConfig.MXRoster roster) {
    	if (roster == null) {
    		
    		return false;
    	}
    	
    	Log.d(TAG, "appRosterUpdated");
        return NAppRosterUpdated(mNativeProviderHandle, roster);
    }

    @Override
    public boolean appRosterLeft(IMXAVConfig.MXRoster roster) {
    	Log.d(TAG, "appRosterLeave");
    	// Unlike joined and updated, a null roster here is also logged as an error before
    	// returning false.
    	if (roster == null) {
    		Log.e(TAG, "Invalid roster=" + roster);
    		
    		return false;
    	}
    	
        return NAppRosterLeft(mNativeProviderHandle, roster);
    }

    /**
     * The library is loaded before construction because the constructor calls a native method;
     * once an instance exists, later calls ignore their context and sink arguments and return
     * true.
     */
    public static boolean createInst(Context context, IAVProviderSink pSink) throws Exception {
    	loadSharedLibrary();
        
        if (g_inst ==  null) {
            g_inst = new MXAVProvider(context, pSink);
        } 
        
        return g_inst != null;
    }
    
    public static MXAVProvider getInst() {
        return g_inst;
    }

    /**
     * g_inst is nulled even when it was already null, so calling this twice is harmless.
     */
    public static void releaseInst() {
        if (g_inst != null) {
            g_inst.Release();
        }
        g_inst = null;
    }

	public static void loadSharedLibrary() {
		if (!gIsLibraryLoaded) {
			Log.w(TAG, "System.loadLibrary");
			System.loadLibrary(MXVIDEO_SO);
			gIsLibraryLoaded = true;
		}
	}

	@Override
	public int getCurrentCameraType() {
		return NGetGetCurrentCameraId(mNativeProviderHandle);
	}
	
	@Override
	public boolean setCurrentCameraType(int cameraId) {
		return NSetCurrentCameraId(mNativeProviderHandle, cameraId);
	}
	
    public void onAVStatusNotification(int status, boolean broadcasted) {
        Log.d(TAG, "onAVStatusNotification status=" + status + " broadcasted=" + broadcasted);
        if (mProviderSink != null) {
        	// Both ends are checked before indexing values(): with five statuses, only 0 to 4 are
        	// forwarded, so 2 becomes kAVVideoStatusJoined and 5 or -1 is logged and dropped.
        	if (status < 0 || status >= IMXAVConfig.MXAVVideoStatus.values().length) {
        		Log.e(TAG, "onAVStatusNotification, invalid status=" + status);
        	} else {
        		IMXAVConfig.MXAVVideoStatus avStatus = IMXAVConfig.MXAVVideoStatus.values()[status];
        		mProviderSink.onAVStatusNotification(avStatus, broadcasted); 
        	}
        }
    }

    /**
     * Code and codetype are passed through unchanged; when no sink is set, the error is only
     * logged.
     */
    public void onAVStatusErrorNotification(int code, int codetype) {
        Log.d(TAG, "onAVStatusErrorNotification code=" + code + " codetype=" + codetype);
        if (mProviderSink != null) {
        	mProviderSink.onAVStatusErrorNotification(code, codetype); 
        }
    }

    public void onAVVideoBroadcasted(boolean broadcasted, String rosterID) {
        Log.d(TAG, "onAVVideoBroadcasted broadcasted=" + broadcasted + " rosterID=" + rosterID);
        if (mProviderSink != null) {
        	mProviderSink.onAVVideoBroadcasted(broadcasted, rosterID);
        }
    }
    
    public void onAVVideoBlockedStatus(boolean isBlocked, String rosterID) {
        Log.d(TAG, "onAVVideoBlockedStatus isBlocked=" + isBlocked + " rosterID=" + rosterID);
        if (mProviderSink != null) {
        	mProviderSink.onAVVideoBlockedStatus(isBlocked, rosterID);
        }
    }

    public void onAVVideoSizeChanged(int width, int height, String rosterID) {
        Log.d(TAG, "onAVVideoSizeChanged width=" + width + " height=" + height + " rosterID=" + rosterID);
        if (mProviderSink != null) {
        	mProviderSink.onAVVideoSizeChanged(width, height, rosterID);
        }
    }

    public void onAVVideoActiveSpeakerChanged(String rosterID) {
        Log.d(TAG, "onAVVideoActiveSpeakerChanged rosterID=" + rosterID);
        if (mProviderSink != null) {
        	mProviderSink.onAVVideoActiveSpeakerChanged(rosterID);
        }
    }

    public void onAVVideoSpotlightChanged(String rosterID) {
        Log.d(TAG, "onAVVideoSpotlightChanged rosterID=" + rosterID);
        if (mProviderSink != null) {
        	mProviderSink.onAVVideoSpotlightChanged(rosterID);
        }
    }
    
    public void onAVVideoSelfVideoEnabled(boolean isEnabled) {
        Log.d(TAG, "onAVVideoSelfVideoEnabled isEnabled=" + isEnabled);
        if (mProviderSink != null) {
        	mProviderSink.onAVVideoSelfVideoEnabled(isEnabled);
        }
    }

    // native implement
    private native int CreateNativeAVProvider(Object context, String module, Object serverLogTracker);

    /**
     * Every native method below except the creator takes the handle returned by
     * CreateNativeAVProvider; after Release the handle is 0.
     */
    private native void DestroyNativeAVProvider(int providerHandle);

    private native boolean NJoinVideo(int providerHandle, IMXAVConfig.MXAVVideoConfConfig cfg, IMXAVConfig.MXNetworkProxy proxyCfg);

    private native boolean NLeaveVideo(int providerHandle);

    private native boolean NPreviewCatpure(int providerHandle, long pwindow);

    private native boolean NStartMyVideo(int providerHandle, int camerId);

    private native boolean NStopMyVideo(int providerHandle);

    private native boolean NPauseMyVideo(int providerHandle);

    private native boolean NResumeMyVideo(int providerHandle);

    private native boolean NIsMyVideoStarted(int providerHandle);

    private native boolean NRequestVideo(int providerHandle, String rosterID, IMXAVConfig.MXAVMeetVideoQuality videoQuality, ViewGroup attachedView);

    private native boolean NUnRequestVideo(int providerHandle, String rosterID, ViewGroup attachedView);

    private native int NGetVideoStatus(int providerHandle);

    private native boolean NSetSpotlight(int providerHandle, String rosterID);

    private native boolean NAppRosterJoined(int providerHandle, IMXAVConfig.MXRoster roster);

    private native boolean NAppRosterUpdated(int providerHandle, IMXAVConfig.MXRoster roster);

    private native boolean NAppRosterLeft(int providerHandle, IMXAVConfig.MXRoster roster);
    
    private native int NGetGetCurrentCameraId(int providerHandle);
    
    private native boolean NSetCurrentCameraId(int providerHandle, int cameraId);
    
    private native boolean NToogleCamera(int providerHandle);

    // member variables
    private static MXAVProvider g_inst = null;
    /**
     * Zero means no native provider; the constructor rejects a zero result and Release sets it
     * back to zero.
     */
    private int mNativeProviderHandle = 0;
    private MXServerLogTracer mServerLogTracer = new MXServerLogTracer();
    private IAVProviderSink mProviderSink = null;
}
