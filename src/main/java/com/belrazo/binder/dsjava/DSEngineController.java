/*
 * Runs one desktop-sharing session in one of two roles, chosen by config.IsPresenter. As presenter
 * it takes captured screen data from DSCaptureProvider and cuts the changed area into blocks. It
 * dedups those blocks through CacheController by MD5 and sends new JPEG caches, then changed block
 * references, through DSTpController. As attendee it takes sharing info, caches, blocks and mouse
 * info from the transport, requests missing caches, and once the keyframe is complete redraws the
 * monitor images and posts updates to the IDSProviderSink. One static instance is handed out by
 * getDSEngineInst and torn down by releaseDSEngineInst, which can finish later through
 * onDSCaptureStopped; most state changes and sink calls are posted to the UI thread.
 */
package com.belrazo.binder.dsjava;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.belrazo.binder.dsjava.DSDefines.Block;
import com.belrazo.binder.dsjava.DSDefines.Cache;
import com.belrazo.binder.dsjava.DSDefines.DSKE_DU_SCREENDATA;
import com.belrazo.binder.dsjava.DSDefines.DSKE_DU_SHARINGINFO;
import com.belrazo.binder.dsjava.DSDefines.MX_DESKTOPSHARINGCONFIG;
import com.belrazo.binder.dsjava.DSDefines.MX_MONITOR;
import com.belrazo.binder.dsjava.DSDefines.MX_MOUSEINFO;
import com.belrazo.binder.dsjava.DSDefines.MouseInfo;
import com.belrazo.binder.dsjava.DSDefines.Size;
import com.belrazo.binder.websocket.MXProxyInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * <code>DSEngineController</code> is a central class of Desktop Sharing SDK,
 * It's responsible to start capturing DP and listen on the change. When the
 * local data changed, send them to attendee. And when receive remote data, update
 * to UI thread.
 * 
 */
public class DSEngineController implements DSCaptureProvider.DSCaptureProviderSink, IDSTpInstanceSink {
	
	private static final String TAG = DSEngineController.class.getSimpleName();
	
	/**
	 * Lifecycle kept in the state field. isInited, isStarted and isProxyAuthError read it, and
	 * stopDs compares it with DS_STOPING. Every stop, close or failure callback writes
	 * DS_NOT_INIT.
	 */
	public enum DSEngineState{
		DS_NOT_INIT,
		DS_JOINED,
		DS_JONING,
		DS_STARTED,
		DS_STARTING,
		DS_STOPING,
		DS_PROXY_AUTH_FAILED,
	}
	
	/**
	 * <code>IDSEngineReleaseSink</code> is the interface to notify the caller that
	 * a delayed release of the engine has finished.
	 */
	public interface IDSEngineReleaseSink{
		/**
		 * This callback is invoked when {@link DSEngineController#releaseDSEngineInst} 
		 * is called, and underlying DSEngine finished releasing.
		 */
		public void OnDSEngineStopped();
	}

	/**
	 * <code>IDSProviderSink</code> MUST be implemented by User
	 */
	public interface IDSProviderSink{		
        /**
		 * Start sharing the whole screen of  a remote MX client.
         * 
		 * @param monitor The detail information of remote monitor.
		 * @param screen The screen data of the remote monitor.
		 */
		public void OnMointorShared(MX_MONITOR monitor, int[] screen);
			
		/**
		 * This callback is invoked when one of the remote MX clients ends sharing 
		 * its screen.
         * 
		 * @param monitor The detail information of the remote monitor that stops
		 *                sharing its screen.
		 */
		public void OnMonitorUnshared(MX_MONITOR monitor);
		
		/**
		 * Update the partial screen of the remote MX client.
         * 
		 * @param monitor The detail information of remote monitor.
		 * @param rect The updated area of the remote monitor.
		 * @param screen The screen data of the remote monitor.
		 */
		public void OnMointorUpdatedWithBuf(MX_MONITOR monitor, Rect rect, int[] screen);
		
		/**
		 * Update the mouse information of remote MX client.
		 *
		 * @param cursorInfo The mouse/cursor information of the remote 
		 *                   shared monitor, or null when the mouse is hidden.
		 */
		public void OnMouseUpdate(MX_MOUSEINFO cursorInfo);
			
		/**
		 * Invoked when starting or joining the desktop sharing succeeded.
		 */
		public void OnConnected();
		
		/**
		 * Invoked when the desktop sharing connection is closed, stopped, or
		 * starting/joining failed.
		 */
		public void OnDisconnected();
		
		/**
		 * When the proxy authentication fails, this callback will be invoked, and should
		 * call setProxyInfo again.
		 */
		public void OnProxyFailed();
	}
	
	
	/**
	 * Lazily created singleton; it is cleared only when releaseDSEngineInst completes a release.
	 */
	private static DSEngineController sInstance=null;
	
	/**
	 * If {@link #releaseDSEngineInst} is called, and the inner releasing process is still 
	 * in progress, then cannot call this method.
	 * 
	 * @return null The caller should stop calling this method, and wait until
	 * 		        callback {@link DSEngineController.IDSEngineReleaseSink#OnDSEngineStopped} 
	 *              is called.
	 * @return sInstance The inner instance of DSEngineController.
	 */
	public static DSEngineController getDSEngineInst(){
		if(sInstance==null){
			sInstance = new DSEngineController();
		}
		
		// While a delayed release is pending, the call below hits the releasing check at once and
		// returns false without touching releaseSink, so the caller just gets null.
		if(sInstance.releasing){
			releaseDSEngineInst(null);
			return null;
		}else{
			return sInstance;
		}
	}
	
	/**
	 * This method is used to release the DSEngine.
	 * 
	 * @param eng The {@link DSEngineController.IDSEngineReleaseSink} to be notified when
	 *            a release that could not finish immediately is done.
	 *            
	 * @return true The DSEngine is released successfully, and you can call getDSEngineInst
	 *              later on and it will return a new instance of DSEngineController.
	 *         false The DSEngine is still releasing, and during this wait,
	 *               {@link #getDSEngineInst} will return null.
	 */
	public static boolean releaseDSEngineInst(IDSEngineReleaseSink eng){
		// With no instance there is nothing to release and the method reports success.
		if(sInstance!=null){
			if(sInstance.releasing){
				//already releasing, and still waiting until the 
				//callback is invoked.
				return false;
			}
			
			// Set before releaseMe so that a second call returns false, and so that
			// onDSKeScreenData, which checks this flag per block, drops a frame in progress.
			sInstance.releasing = true;
			// releaseMe fails when the presenter capture cannot stop synchronously. The sink is
			// kept so that onDSCaptureStopped can notify it and call this method again.
			if(!sInstance.releaseMe()){
				sInstance.releaseSink = eng;
				return false;
			}
			
			// Only a complete release drops the singleton, so the next getDSEngineInst builds a
			// fresh controller with new buffers.
			sInstance.releasing = false;
			sInstance=null;
		}
		
		return true;
	}
	
	/**
	 * Private so that instances come only from getDSEngineInst.
	 */
	private DSEngineController(){
		Log.d(TAG,"DSEngineController");
		
		initFields();
	}
	
	private void initFields(){
		monitorCount=0;
		// Room for 16 monitors; OnDSTpSharingInfo stops adding monitors at this count.
		monitors = new CMonitorData[16];
		
		cacheController = new CacheController();
		keyFrameController = new KeyFrameController();
		
		// dataBuffer holds one compressed cache payload (JPEG block or cursor bits) and is the
		// size limit checked before copying. pixelBuffer holds the ARGB pixels of one block: a
		// 128x128 block (16384 pixels) just fits, while 129x128 is rejected in
		// updateMonitorFromCache.
		dataBuffer= new byte[16*1024];
		pixelBuffer = new int[16*1024];
		// Scratch space handed to CacheController.GetBlockMD5 together with pixelBuffer when the
		// presenter hashes blocks.
		scratchBuffer= new byte[64*1024];
		
		mouseInfo = new MouseInfo();
		mxMouseInfo= null;
		releasing = false;
		
		// Starts at 0, so the first id from nextPduId is 1.
		blockIdSeed = 0;
		
		state = DSEngineState.DS_NOT_INIT;
	}
	
	/**
	 * Sets the sink of this class.
	 * 
	 * @param sink The sink of DSEngine, which will be notified about connection
	 *             state and remote screen updates.
	 */
	public void setSink(IDSProviderSink sink){
		engineSink = sink;
	}
	
	/**
	 * This method tries to release all the resources used by DSEngineController.
	 * 
	 * @return true All the resources are released.
	 *         false Waiting for releasing this DSEngineController.
	 */
	private boolean releaseMe(){
		// Runs in a single-pass do/while so that a pending stop can break out before any resource
		// is freed.
		boolean bRet = true;
		Log.w(TAG, "releaseMe start");
		do{
			// stopDesktopShare resets state and stops presenting or leaves. If the capture
			// provider cannot stop yet, nothing below runs, so the transport and controllers stay
			// alive until the release is retried.
			if(!stopDesktopShare()){
				//Stop not finished yet
				Log.w(TAG, "releaseMe need wait to stop DS");
				bRet = false;
				break;
			}
		
			DSCaptureProvider.destroyInst();
			
			// Cleared early so that runnables already posted to the UI thread find no sink and
			// skip their notifications.
			engineSink = null;
			
			releaseTpController();
			
			//free all
			cacheController = null;
			// Once these are null, onDSKeScreenData returns at its null check, and
			// refreshSharingInfo returns because monitors is null.
			keyFrameController = null;
			monitors = null;
			config = null;
		}while(false);
		return bRet;
	}
	
	private void releaseTpController(){
		if(tpController!=null){
			// Detached before release. The field is then nulled, so leaveDs, OnOpened and the
			// StartDS/JoinDS paths see no transport or create a new one.
			tpController.setSink(null);
			tpController.release();
			tpController = null;
		}
	}
	
	/**
	 * Return whether the desktop sharing SDK is initialized or not.
	 * 
	 * @return true The DSEngine is initialized.
	 *         false The DSEngine isn't initialized.
	 */
	public boolean isInited(){
		// True in every state except DS_NOT_INIT, including DS_STOPING and DS_PROXY_AUTH_FAILED.
		return state != DSEngineState.DS_NOT_INIT;
	}
	
	/**
	 * Whether the desktop sharing SDK is started.
	 * 
	 * @return true Start desktop sharing.
	 *         false Stop desktop sharing.
	 */
	public boolean isStarted(){
		return state == DSEngineState.DS_STARTED;
	}
	
	/**
	 * Check whether the desktop sharing SDK suspends local screen capture or not.
	 * 
	 * @return true If there is no capture provider or the capture is paused.
	 * 		   false If the capture is running.
	 */
	public boolean isCapturePaused(){
		// Having no capture provider, for example on an attendee, counts as paused.
		return captureProvider==null ? true : captureProvider.isCapturePaused();		
	}
	
	/**
	 * Stop presenting or leave the desktop sharing.
	 * 
	 * @return true Stop desktop sharing successfully.
	 *         false Fail to stop desktop sharing or leaving desktop sharing.
	 */
	public boolean stopDesktopShare(){
		boolean bRet =true;
		Log.w(TAG, "stopDesktopShare ");
		
		// Reset before the role check, so isInited and isStarted report false even while the stop
		// is still completing.
		state = DSEngineState.DS_NOT_INIT;
		
		do{
			// Without a config nothing was started or joined, and the call reports success.
			if(config==null){
				break;
			}
			
			// Presenter path: DSStop is sent first, and only stopCapture's result decides the
			// return value.
			if(config.IsPresenter){
				stopDs();
				bRet = stopCapture();
			}else {
				// Attendee path: the result is whatever the transport reports for leaving.
				bRet = leaveDs();
			}
		}while(false);

		return bRet;
	}
	
	private void stopDs(){
		Log.w(TAG, "stopDS mState="+state);
		// Skips sending DSStop only when the state is already DS_STOPING.
		if(state!=DSEngineState.DS_STOPING){
			if(tpController!=null){
				tpController.DSStop();
			}
			
			state = DSEngineState.DS_STOPING;
		}
	}
	
	/**
	 * Whether the local user is the Presenter or not.
	 * @return true The local user is the Presenter.
	 *         false The local user is not a Presenter.
	 */
	public boolean isPresenter(){
		
		return config!=null ? config.IsPresenter:false;
	}
	
	/**
	 * Re-deliver the known remote monitors and mouse information to the engine sink
	 * (attendee only).
	 */
	public void refreshSharingInfo() {
		// Nothing to resend until OnDSTpSharingInfo has stored sharingInfo, and monitors is null
		// after release.
		if(sharingInfo==null || monitors == null) {
			return;
		}
		// Bounded both by the count in the last sharing info and by the length of the monitor
		// array.
		for (int i = 0; i < sharingInfo.Monitors.monitorsCount && i < monitors.length; i++) {
			CMonitorData pMointor = monitors[i];
			// Unlike the other sink calls, these run on the caller's thread. The last mxMouseInfo,
			// possibly null, is sent once for each monitor.
			if (pMointor != null && engineSink != null && !config.IsPresenter) {
				engineSink.OnMointorShared(pMointor.m_Monitor, pMointor.GetScreenDataAsInt());
				engineSink.OnMouseUpdate(mxMouseInfo);
			}
		}
	}
	
	/**
	 * Set the proxy information for desktop sharing SDK. The desktop sharing config must
	 * have been set by calling StartDS or JoinDS before.
	 * 
	 * Depending on the local role, this restarts or rejoins the desktop sharing using
	 * the given proxy information.
	 * 
	 * @param proxyInfo the proxy information like host, userName, password...
	 */
	public void setProxyInfo(MXProxyInfo proxyInfo){
		// Needs an earlier StartDS or JoinDS. The stored config is reused, so the role and DS id
		// stay the same and only the proxy changes.
		if(config == null || proxyInfo==null){
			Log.w(TAG, "setProxyInfo DSConfig isn't set");
			return;
		}
		Log.d(TAG,"setProxyInfo host="+proxyInfo.proxyHost);
		// After onDSProxyFailed the transport was released, so StartDS or JoinDS creates a new
		// DSTpController and initialises it with these proxy settings.
		if(config.IsPresenter){
			StartDS(config, proxyInfo);
		}else{
			JoinDS(config, proxyInfo);
		}
	}
	
	/**
	 * This method should be called by Attendee to join desktop sharing.
	 * 
	 * The desktop shared in {@code dsConfig} will be retrieved, after joining the 
	 * desktop sharing.
	 * 
	 * @param dsConfig The desktop sharing information, including the sharer identifier,
	 * 				   and ds identifier.
	 * @param proxyInfo The proxy information of the WebSocket.
	 */
	public boolean JoinDS(MX_DESKTOPSHARINGCONFIG dsConfig , MXProxyInfo proxyInfo){
		Log.d(TAG, "JoinDS dsConfig="+dsConfig.toString());
		
		// Stored before the transport is initialised, because OnOpened reads it to pick join or
		// start and the DS id.
		config = dsConfig;
		
		// Reuses an existing transport; a new one gets this controller as its sink so the OnDSTp*
		// callbacks arrive here.
		if(tpController==null){
			tpController = new DSTpController();
			tpController.setSink(this);
		}
		
		if(tpController!=null){
			tpController.DSTpInit(config,proxyInfo);
		}
		
		// OnDSTpJoin later moves this to DS_JOINED on success or to DS_NOT_INIT on failure.
		state = DSEngineState.DS_JONING;
		
		// Always true; failures are reported later through the sink.
		return true;
	}
	
	 /**
     * This method should be called by presenter to start desktop sharing.
     * 
     * @param dsConfig The desktop sharing information, including the sharer identifier,
     * 				   and ds identifier.
     * @param proxyInfo The proxy information of the WebSocket.
     */
	public boolean StartDS(MX_DESKTOPSHARINGCONFIG dsConfig,MXProxyInfo proxyInfo){
		Log.d(TAG, "StartDS dsConfig="+dsConfig.toString());
		
		config = dsConfig;
		
		// Only presenters get a capture provider. It calls back into onDSKeSharingInfo,
		// onDSKeScreenData and onDSCaptureStopped.
		if(captureProvider==null){
			captureProvider = DSCaptureProvider.createInst(this);
		}
		
		if(tpController==null){
			tpController = new DSTpController();
			tpController.setSink(this);
		}
		
		if(tpController!=null){
			tpController.DSTpInit(config,proxyInfo);
		}
	
		// OnDSTpStart moves this to DS_STARTED or DS_NOT_INIT.
		state = DSEngineState.DS_STARTING;
		
		return true;
	}

	private boolean leaveDs(){
		Log.w(TAG, "Leave DS ");
		// With no transport there is nothing to leave, which counts as success.
		return tpController!=null ? tpController.DSTpLeave() : true;
	}
	
	public boolean SendCommand(){
		return false;
	}

	/**
	 * If the local user is presenter, he should call this method to attach the DP view.
	 * 
	 * @param useView The view to be shared.
	 * @return true The start capture process begins.
	 * 		  false There is no capture provider, or the capture could not be started.
	 */
	public boolean startCapture(View useView){
		
		Log.w(TAG, "startCapture");
		// Fails when StartDS has not created a provider, for example on an attendee.
		return captureProvider==null ? false : captureProvider.startCapture(useView);
	}
	
	/**
	 * Stop capturing the content of view.
	 * 
	 * @return true The content are no longer shared.
	 *         false The content cannot stop the view sharing.
	 */
	public boolean stopCapture(){
		Log.w(TAG, "stopCapture");
		if(captureProvider!=null){
			// A provider that cannot stop now is kept, so releaseMe reports a pending release and
			// waits for onDSCaptureStopped.
			if(!captureProvider.stopCapture()){
				return false;
			}
			
			// The sink is detached before the reference is dropped, so a later StartDS creates a
			// new provider.
			captureProvider.setSink(null);
			captureProvider = null;
		}
		
		return true;
	}
	
	/**
	 * Pause the local screen capture if the local user is the presenter.
	 */
	public void pauseCapture(){
		Log.w(TAG, "pauseCapture");
		if(captureProvider != null){
			captureProvider.setPauseFlag(true);
		}
	}
	
	/**
	 * Resume the local screen capture if the local user is the presenter.
	 */
	public void resumeCapture(){
		if(captureProvider != null){
			captureProvider.setPauseFlag(false);
		}
	}
	
	@Override
	public void onDSCaptureStopped(){
		Log.w(TAG, "onDSCaptureStopped");
		
		// Posted to the UI thread. It clears releasing so that releaseDSEngineInst will run again,
		// notifies the stored release sink, and then retries the release.
		HandlerOnUIThread.getInstance().post(new Runnable(){
			@Override
			public void run(){
				if(sInstance != null){
					sInstance.releasing = false;
				}
				if(releaseSink != null){
					releaseSink.OnDSEngineStopped();
				}
				DSEngineController.releaseDSEngineInst(null);
			}
		});
		
	}
	
	@Override
	public void onDSKeSharingInfo(DSKE_DU_SHARINGINFO sharingInfo) {
	
		Log.w(TAG, "onDSKeSharingInfo sharingInfo="+sharingInfo.toString());
		
		//must sync locally at first, then send remote
		OnDSTpSharingInfo(sharingInfo);
		// Read once into a local so that a release nulling the field cannot take effect between
		// the null check and the call.
		DSTpController fDSTpCtrl = tpController;
		if(fDSTpCtrl != null){
			fDSTpCtrl.DSSendSharingInfo(sharingInfo);
		}
	}
	
	@Override
	public void onDSKeScreenData(DSKE_DU_SCREENDATA updatedScreen) {
			
		Log.w(TAG, "onDSKeScreenData");
		
		ArrayList<Cache> sendCacheList ;
		ArrayList<Block> sendBlockList;
		
		// All three controllers are taken into locals for the same reason; if any is null the
		// engine is released and the frame is dropped.
		CacheController fCacheCtrl = cacheController;
		KeyFrameController fKeyframeCtrl = keyFrameController;
		DSTpController fDSTpCtrl = tpController;
		
		if(fCacheCtrl == null || fKeyframeCtrl == null || fDSTpCtrl == null){
			return;
		}
	
		// Screen data for a monitor id not in the current sharing info, for example before any
		// sharing info arrived, is ignored.
		CMonitorData monData = findMonitor(updatedScreen.sId);
		if(monData==null){
			return;
		}
				
	    if(!monData.UpdateScreenData(updatedScreen)){
	    	Log.e(TAG, "onDSKeScreenData update screen data failed!");
	        return;
	    }
	            
	    // Monitor size used by blockRectAt to clip edge blocks.
	    int MonitorCX= monData.m_Monitor.rcMonitor.width();
	    int MonitorCY= monData.m_Monitor.rcMonitor.height();
	     
	     
	    sendCacheList = new ArrayList<DSDefines.Cache>();
	    sendBlockList = new ArrayList<DSDefines.Block>();
	   
	    // Starts from rcDest, widened outward to whole blocks and clipped to rcSource's size. With
	    // 64x64 blocks, rcDest (70,10,130,50) becomes (64,0,192,64), and a 150-wide source clips
	    // right to 150.
	    Rect rectChanged = new Rect(updatedScreen.rcDest);
	    alignRectToBlocks(updatedScreen.rcSource, sharingInfo.szBlockSize, rectChanged);
	    for(int top = rectChanged.top; top < rectChanged.bottom;top +=sharingInfo.szBlockSize.cy){
	    	for(int left = rectChanged.left; left < rectChanged.right;left +=sharingInfo.szBlockSize.cx){
	    		
	    		// Checked for every block so that a release started elsewhere abandons the frame
	    		// before anything is sent.
	    		if(releasing){
	    			Log.w(TAG, "onDSKeScreenData engine is releasing, quit");
	    			return;
	    		}
	    		
	    		Rect blkRect = blockRectAt(MonitorCX, MonitorCY, top, left);
	    		
	    		// Leaves the block's pixels in pixelBuffer. compressBlockToJpeg below reads
	    		// pixelBuffer directly, so it must run after this call for the same block.
	    		byte[] md5 = fCacheCtrl.GetBlockMD5(monData, blkRect,scratchBuffer, pixelBuffer);
	    		Cache aCache = fCacheCtrl.getMD5Cache(md5);
	    		// A hash with no cache aborts the whole frame, and no caches or blocks collected
	    		// so far are sent.
	    		if(aCache==null){
	    			//must fail
	    			Log.e(TAG, " onDSKeScreenData Can't find cache for MD5="+md5+ " blockRect="+blkRect.toString());
	    			return;
	    		}
	    		
	    		int blockPos= calcBlockPosition(monData.m_Monitor.MonitorId, blkRect, sharingInfo.szBlockSize);
	    		
	    		// A cachePduId of 0 marks a cache whose data has not been sent. It gets JPEG data
	    		// and a fresh id; if compression fails it is still queued with id 0.
	    		if(aCache.cachePduId==0){
	    			//cache doesn't exist
	    		
	    			byte[] bBufJpeg = compressBlockToJpeg(monData,blkRect,blockPos);
	    			do{
	    				if(bBufJpeg==null){
	    					break;
	    				}
	    			
	    				// JPEG
	    				aCache.cacheType1 = DSDefines.DS_DATA_TYPE_JPEG;
	    				aCache.cachePduId = nextPduId();
	    				aCache.dataSize1 = bBufJpeg.length;
	    				aCache.buf1 = bBufJpeg;
	    			}while(false);
	    			
	    			sendCacheList.add(aCache);
	    		}
	    	
	    		//check against keyFrame
	    		if(!fKeyframeCtrl.isSameCacheInPosition(blockPos, aCache.cachePduId)){
		    			
		    		// Blocks and caches draw ids from the same counter.
		    		int blkPduId = nextPduId();
		    		Block blk = fKeyframeCtrl.getScreenBlock(monData.m_Monitor.MonitorId, 
		    														 blkPduId, 
		    														 blockPos, 
		    														 blkRect, 
		    														 aCache.cacheIndex,
		    														 aCache.cachePduId);
		    		// A null block also abandons the frame without sending anything.
		    		if(blk==null){
		    			return;
		    		}
		    		sendBlockList.add(blk);
	    		}
	    	}
	    }
	   
	    // Caches go out before blocks, so a block's cache data is sent ahead of the block that
	    // refers to it. Every cache the keyframe references is touched in between.
	    if(!releasing){
	    	if(sendCacheList.size()>0){
	    		fDSTpCtrl.DSSendCaches(sendCacheList);
	    	}
	    	
	    	touchCachesInUse();
	    	
	    	if(sendBlockList.size()>0){
	    		fDSTpCtrl.DSSendBlocks(sendBlockList);
	    	}
	    }
	}
	
	/**
	 * Builds the block at (left, top) with the sharing block size, clipped to the monitor: a
	 * 64-wide block at left 1856 on a 1900-wide monitor ends at 1900.
	 */
	private Rect blockRectAt(int MonitorCX, int MonitorCY, int top, int left) {
		Rect blkRect = new Rect();
		blkRect.left = left;
		blkRect.top = top;
		blkRect.right = blkRect.left + (int)sharingInfo.szBlockSize.cx;
		blkRect.bottom = blkRect.top + (int)sharingInfo.szBlockSize.cy;
		
		if(blkRect.right>MonitorCX){
			blkRect.right = MonitorCX;
		}
		if(blkRect.bottom>MonitorCY){
			blkRect.bottom = MonitorCY;
		}
		return blkRect;
	}
	
	private int blockIdSeed;
	/**
	 * Ids run 1, 2, 3 and so on. On int overflow the counter goes on through the negatives and
	 * skips 0, which cachePduId checks treat as no cache.
	 */
	private int nextPduId(){
		blockIdSeed++;
		if(blockIdSeed==0){
			blockIdSeed=1;
		}
		return blockIdSeed;
	}
	
	//position encoded as monitorId*10000 + row*100 + column (1-based)
	int calcBlockPosition(int nMonitorId,Rect lpBlockRect, Size SIZE){
		// Row and column are 1-based, so with a non-negative monitor id the result is never 0, the
		// position OnDSTpMouseInfo reserves for cursor requests. Monitor 2, 64x64 block at
		// (128,64): row 2, col 3, giving 20203.
		int nBlockRow = lpBlockRect.top/(int)SIZE.cy +1;
		int nBlockCol = lpBlockRect.left/(int)SIZE.cx +1;
		
		return nBlockRow*100+nBlockCol + nMonitorId* 10000;
	}
	
	private byte[] compressBlockToJpeg(CMonitorData monData,Rect blockRect ,int blockIndex) {
		byte[] bRet = null;
		// An empty block yields null, and the caller still queues the cache without an id.
		if(blockRect.width()>0 && blockRect.height()>0){	
		
			// pixelBuffer is read as a packed width-by-height ARGB image starting at index 0, the
			// layout GetBlockMD5 left there.
			Bitmap bmpJpeg =  Bitmap.createBitmap(pixelBuffer, blockRect.width(), blockRect.height(), 
					Bitmap.Config.ARGB_8888);
			if(bmpJpeg==null){
				Log.e(TAG,"CompressBlockDataToJpeg fail to create Bitmap by buffer");
				
			}else{
				ByteArrayOutputStream osJpeg = new ByteArrayOutputStream(16*1024);
				// JPEG quality 75; the bitmap is recycled right after compressing because only the
				// byte array is kept.
				bmpJpeg.compress(Bitmap.CompressFormat.JPEG,75, osJpeg);
				bmpJpeg.recycle();
	
				bRet = osJpeg.toByteArray();
			}
		}	
		return bRet;
	} 
	
	boolean alignRectToBlocks(Rect rcMonitor,Size blockSize , Rect rcChanged){
		 // Ensure rcChanged is aligned with blocks
	    if(blockSize.cx >0 && blockSize.cy>0){
	        // Left and top round down to a block edge, while right and bottom always move one
	        // block further, even when already aligned: right 128 with 64-wide blocks becomes 192.
	        rcChanged.left = (int) ((int)(rcChanged.left/blockSize.cx) *blockSize.cx);
	        rcChanged.right = (int) (((int)(rcChanged.right/blockSize.cx)+1) *blockSize.cx);
	        rcChanged.top = (int) ((int)(rcChanged.top/blockSize.cy) * blockSize.cy);
	        rcChanged.bottom = (int) (((int)(rcChanged.bottom/blockSize.cy)+1) * blockSize.cy);
	    }
	        
	    // Only the width and height of rcMonitor are used, not its offset. The method always
	    // returns true.
	    int MonitorCX= rcMonitor.width();
	    int MonitorCY= rcMonitor.height();
	
	    if(rcChanged.right>MonitorCX){
	    	rcChanged.right =MonitorCX;
	    }
	    if(rcChanged.bottom>MonitorCY){
	    	rcChanged.bottom = MonitorCY;
	    }
	    
		return true;
	}

	private DSEngineState state; 
	
	/**
	 * True from the start of releaseDSEngineInst until the release completes or onDSCaptureStopped
	 * clears it. While it is set, getDSEngineInst returns null and onDSKeScreenData stops sending.
	 */
	private boolean releasing;
	
	//control desktop sharing
	private DSTpController tpController;
	private IDSProviderSink engineSink;
	
	/**
	 * Set by StartDS or JoinDS and nulled by releaseMe; it decides the role everywhere.
	 */
	private MX_DESKTOPSHARINGCONFIG config;
	
	//control capture
	private DSCaptureProvider captureProvider;
	
	//monitorInfo
	private int monitorCount;
	/**
	 * Slots below monitorCount are the live monitors that findMonitor searches. Later slots keep
	 * their objects for OnDSTpSharingInfo to reuse.
	 */
	private CMonitorData monitors[];

	//attendee
	private CacheController cacheController;
	private KeyFrameController keyFrameController;
	
	//pre-alloc
	private byte[] dataBuffer;
	private int[] pixelBuffer;
	private byte[] scratchBuffer;
	/**
	 * Last sharing info from either role; its block size defines the presenter's block grid.
	 */
	private DSKE_DU_SHARINGINFO sharingInfo;
	
	/**
	 * Last mouse info received; OnDSTpMouseInfo compares its cachePduId to spot a new cursor
	 * image.
	 */
	private MouseInfo mouseInfo;
	/**
	 * Last value given to the sink and replayed by refreshSharingInfo; null while the cursor is
	 * hidden.
	 */
	private MX_MOUSEINFO mxMouseInfo;
	private IDSEngineReleaseSink releaseSink;

	
	@Override
	public boolean OnOpened() {
		Log.w(TAG,"OnOpened");

		boolean bReturn = false;
		do{
			// Without a transport or config there is nothing to start or join, so false is
			// returned.
			if(tpController== null || config==null){
				break;
			}
			
			// Start or join runs on the UI thread and checks both fields again there, since a
			// release may have nulled them before the runnable runs.
			HandlerOnUIThread.getInstance().post(new Runnable(){

				@Override
				public void run() {
					if(tpController==null || config==null){
						return;
					}
					
					if(config.IsPresenter){
						tpController.DSStart(config.DSId);
					}else{
						tpController.DSTpJoin(config.DSId);
					}
				}
			});
			
			bReturn = true;
		}while(false);

		return bReturn;
	}

	@Override
	public boolean OnClosed(final int errCode) {
		Log.w(TAG,"OnClosed errCode="+errCode);
		
		// Any close, whatever the error code, resets state and reports a disconnect.
		HandlerOnUIThread.getInstance().post(new Runnable(){

			@Override
			public void run() {
				state = DSEngineState.DS_NOT_INIT;
				if (engineSink != null) {
					engineSink.OnDisconnected();
				}
			}
		});

		return true;
	}

	@Override
	public boolean OnDSTpStart(final int errCode) {
		Log.w(TAG, "OnDSTpStart errCode=" + errCode);
		// With no sink set, the result is only logged and the state stays DS_STARTING.
		if(engineSink!=null){
			// Only a positive code counts as failure; zero or a negative code is treated as
			// success.
			if(errCode > 0){
				HandlerOnUIThread.getInstance().post(new Runnable(){
					@Override
					public void run() {
						//start failed
						state = DSEngineState.DS_NOT_INIT;
						if (engineSink != null) {
							engineSink.OnDisconnected();
						}
					}
				});
				
			}else{
				HandlerOnUIThread.getInstance().post(new Runnable(){
					@Override
					public void run() {
						state = DSEngineState.DS_STARTED;
						if(engineSink!=null){
							engineSink.OnConnected();
						}

					}
				});
			}
		}
		return true;
	}
	
	@Override
	public boolean OnDSTpStop() {
		Log.w(TAG,"OnDSTpStop");
		// Resets state on the UI thread and reports the stop as a disconnect.
		HandlerOnUIThread.getInstance().post(new Runnable(){

			@Override
			public void run() {
				state = DSEngineState.DS_NOT_INIT;

				if(engineSink!=null){
					engineSink.OnDisconnected();
				}
			}
		});
		
		return true;
	}
	
	@Override
	public boolean OnDSTpJoin(final int errCode) {
		HandlerOnUIThread.getInstance().post(new Runnable(){

			@Override
			public void run() {

				Log.w(TAG,"OnDSTpJoin errCode="+errCode +" mEngineSink="+engineSink);
				// Same rule as OnDSTpStart, but here the state is updated even when no sink is
				// set.
				if(errCode > 0){		
					//fail handle
					state = DSEngineState.DS_NOT_INIT;
					if(engineSink!=null){
						engineSink.OnDisconnected();
					}
					
				}else{
					//connected and joined
					state=DSEngineState.DS_JOINED;
					if(engineSink!=null){
						engineSink.OnConnected();
					}

					
				}
			}
		});
		
		return true;
	}
	@Override
	public boolean OnDSTpLeave() {
		Log.w(TAG, "OnDSTpLeave");
		// Only the state is reset; the sink is not told about a leave.
		HandlerOnUIThread.getInstance().post(new Runnable(){
			@Override
			public void run() {
				state = DSEngineState.DS_NOT_INIT;
			}
			
		});
			
		return true;
	}
	
	@Override
	public boolean OnDSTpSharingInfo(DSKE_DU_SHARINGINFO dsSharingInfo) {
		Log.w(TAG,"OnDSTpSharingInfo dsSharingInfo="+dsSharingInfo);
		
		// Every known monitor is reported as unshared and monitorCount reset to 0 before the new
		// list is applied.
		unshareMonitors();
		
		//Init KeyFrame
		keyFrameController.Reset();
		//InitRemoteData
		sharingInfo = dsSharingInfo;
		
		// Existing monitor objects are updated in place; missing slots get a new CMonitorData.
		for(int i=0;i< dsSharingInfo.Monitors.monitorsCount;i++){
			
			CMonitorData monData = monitors[i];
			Log.e(TAG,"OnDSTpSharingInfo i=" +i +" monInfo="+dsSharingInfo.Monitors.monitors[i].toString());
		
			if(monData==null){
				monitors[i] = new CMonitorData(dsSharingInfo.Monitors.monitors[i]);
			}else{
				//update only
				monitors[i].update(dsSharingInfo.Monitors.monitors[i]);
			}
			
			// UI Update
			
			final CMonitorData pMointor = monitors[monitorCount];
			// Only attendees are told that a monitor is shared; on the presenter this runs from
			// onDSKeSharingInfo.
			if(engineSink != null && !config.IsPresenter){
				HandlerOnUIThread.getInstance().post(new Runnable(){

					@Override
					public void run() {
						if(engineSink != null){
							engineSink.OnMointorShared(pMointor.m_Monitor, pMointor.GetScreenDataAsInt());
						}
					}
				});
			}
			
			monitorCount++;
			// Capped at 16, the array size; monitors beyond that in the info are ignored.
			if(monitorCount>= 16){
				break;
			}
		}
				
		return true;
	}
	
	@Override
	public boolean OnDSTpCaches(Cache[] arrCaches, int cacheCounts) {
		
		// Caches are only stored here. Drawing waits for OnDSTpBlocks or OnDSTpRequestCaches to
		// call checkPendingKeyframe.
		for(int i=0;i<cacheCounts;i++){
			cacheController.AddCacheToHashMap(arrCaches[i]);
		}
		
		return true;
	}
	
	@Override
	public boolean OnDSTpBlocks(Block[] arrBlocks, int blockCounts) {
		//add blocks to keyframe
		
		int nIndexReq = 0;
		// Sized to the batch because there can be at most one request per block.
		Block[] requestBlocks = new Block[blockCounts];
		boolean bAlreadyAdded;
		
		for(int i = 0;i< blockCounts;i++){
			
			Block aBlock = arrBlocks[i];
			
			// Every block enters the keyframe, even when its cache is missing;
			// checkPendingKeyframe refuses to draw until all caches are present.
			keyFrameController.AttendeePushBlock(aBlock);

			do{
				if(cacheController.GetCacheByIndexAndPduIdFromMap(aBlock.cacheIndex, aBlock.cachePduId)!= null){
					break;
				}
				
				//request caches
				bAlreadyAdded = false;
				// Requests are deduplicated by (cacheIndex, cachePduId), so ten blocks that share
				// one missing cache produce a single request.
				for(int cI=0;cI < nIndexReq;cI++){
					Block aCacheRequest = requestBlocks[cI];
					if(aCacheRequest.cachePduId == aBlock.cachePduId && 
					   aCacheRequest.cacheIndex == aBlock.cacheIndex){
						bAlreadyAdded = true;
						break;
					}
				}
				if(!bAlreadyAdded){
					requestBlocks[nIndexReq] = aBlock;
					nIndexReq++;
				}
			}while(false);			
		}
		
		// If anything was requested, drawing waits until the reply reaches OnDSTpRequestCaches;
		// otherwise the keyframe is drawn now.
		if(nIndexReq > 0 && tpController != null){
			//query cache
			Log.w(TAG, "OnDSTpBlocks miss blocks="+nIndexReq);
			if(!tpController.DSTpRequestCaches(requestBlocks, nIndexReq)){
	
				Log.e(TAG, "OnDSTpBlocks failed to request missed blocks");
			}
			
		}else{
			checkPendingKeyframe();
		}
		
		touchCachesInUse();
		
		return true;
	}
	
	private void touchCachesInUse(){
		if (keyFrameController != null && cacheController != null) {
			// Touches the cache index of every block in the keyframe, after each presenter frame
			// and each received block batch.
			for (int i = 0; i < keyFrameController.GetBlockCount(); i++) {
				Block blk = keyFrameController.GetIndexedBlock(i);
				cacheController.touchCacheByIndex(blk.cacheIndex);
			}
		}
	}
	
	private boolean checkPendingKeyframe(){
		do{
			boolean hasPending = false;
			
			// First pass: the first block whose cache is absent marks the keyframe as pending, and
			// nothing is drawn.
			for(int i = 0; i< keyFrameController.GetBlockCount(); i++){
				Block pBlock = keyFrameController.GetIndexedBlock(i);
				if(pBlock==null){
					continue;
				}
				
				do{
					if(cacheController.GetCacheByIndexAndPduIdFromMap(pBlock.cacheIndex,pBlock.cachePduId)!=null){
						//this cache exist
						break;
					}else{
						// A block with cache index 0 and pdu id 0 refers to no cache and never
						// holds up drawing.
						if(pBlock.cacheIndex==0&&pBlock.cachePduId==0){
							break;
						}else{
							hasPending=true;
						}
					}
					Log.e(TAG, "AttendeeCheckPendingKeyframe have pending request, block="+pBlock.toString());
					
				}while(false);
				
				if(hasPending){
					break;
				}
			}
			
			if(hasPending){
				
				return false;
			}
			
			// no pending cache , can render in UI
			
			Rect updateRect = new Rect(0,0,0,0);
			for(int i = 0; i< keyFrameController.GetBlockCount();i++){
				
				Block pBlock = keyFrameController.GetIndexedBlock(i);
				
				// Second pass: blocks with a zero monitor id, pdu id or cache index are not drawn.
				if(pBlock.monitorId != 0 && pBlock.cachePduId!=0 && pBlock.cacheIndex!=0){
					CMonitorData pMonitorData = findMonitor(pBlock.monitorId);
					if(pMonitorData==null){
						Log.w(TAG, "Not this monitor");
						continue;
					}
					
					Cache pCache = cacheController.GetCacheByIndexAndPduIdFromMap(pBlock.cacheIndex,pBlock.cachePduId);
					
					if(pCache!=null){
						// Decodes the cache's JPEG into the monitor image at the block's rect.
						updateMonitorFromCache(pCache, pMonitorData,pBlock.rcBlock);
					}
					
					// Converted to monitor coordinates so that the union can be intersected with
					// each monitor rect below.
					Rect rc = new Rect(pBlock.rcBlock);
					pMonitorData.ScreenToMonitor(rc);
					
					if(rc.left == 0 && rc.right ==0 && rc.top ==0 && rc.bottom ==0){
						Log.w(TAG, "Empty update block RECT");
					}
					
					// Index 0 starts the union and every later drawn block extends it with
					// Rect.union.
					if(i==0){
						updateRect = rc;
					}else{
						updateRect.union(rc);
					}
				}
			}
			
			// The keyframe is cleared once drawn, even when the union turns out empty, so the next
			// batch starts fresh.
			keyFrameController.AttendeeCleanBlocks();
			
			if(updateRect.right - updateRect.left == 0 
					|| updateRect.bottom - updateRect.top ==0){
				
				Log.w(TAG, "update Rect is zero");
				break;
			}
			
			//update UI
			for(int i = 0; i< monitorCount;i++){
				
				// Clipped to each monitor and converted back to screen coordinates. If there is no
				// overlap, Rect.intersect leaves screenRect unchanged, so that monitor is posted
				// the whole union.
				final Rect screenRect = new Rect(updateRect);
				screenRect.intersect(monitors[i].m_Monitor.rcMonitor);
				monitors[i].MonitorToScreen(screenRect);
				
			
				final CMonitorData monData = monitors[i];
				Log.d(TAG,"AttendeeCheckPendingKeyframe ready to update UI");
				HandlerOnUIThread.getInstance().post(new Runnable(){

					@Override
					public void run() {
						if (engineSink != null) {
							// The whole monitor buffer is passed, and the rect tells the sink
							// which part changed.
							engineSink.OnMointorUpdatedWithBuf(monData.m_Monitor, screenRect ,monData.GetScreenDataAsInt());
						} else {
							Log.e(TAG, "mEngineSink is NULL, fail to update UI");
						}	
					}
				});
			}
		}while(false);
		
		return true;
	}

	private CMonitorData findMonitor(int monitorId) {
		CMonitorData pData = null;
		// Linear search over the live slots; returns null when no monitor has the id.
		for(int i=0;i<monitorCount;i++){
			if(monitors[i].m_Monitor.MonitorId == monitorId){
				pData = monitors[i];
				break;
			}
		}
		return pData;
	}

	private void unshareMonitors() {
		for(int i=0;i<monitorCount;i++){
			CMonitorData monData = monitors[i];
			// Copied so that the posted runnable keeps a snapshot that the in-place update in
			// OnDSTpSharingInfo cannot change.
			final MX_MONITOR mon = new MX_MONITOR(monData.m_Monitor);
			if(engineSink!=null){
				
				HandlerOnUIThread.getInstance().post(new Runnable(){

					@Override
					public void run() {
						
						if(engineSink!=null){
							engineSink.OnMonitorUnshared(mon);
						}
					}
					
				});
			}	
		}
		
		monitorCount = 0;
	}

	private boolean updateMonitorFromCache(Cache pCache,CMonitorData pMonitorData, Rect pRect) {
		int[] pBmpBuf = null;
		boolean bRet = false;
		
		do{
			// JPEG
			if(pCache.cacheType1==DSDefines.DS_DATA_TYPE_JPEG){
				// The payload must fit dataBuffer, 16*1024 bytes, because it is copied there
				// before decoding.
				if(pCache.dataSize1 <= 0 || pCache.dataSize1 > dataBuffer.length){
					Log.e(TAG, "The JPEG data size is out of range, size="+pCache.dataSize1);
					break;
				}
				pCache.dsCache.getCacheData(0).getData().copyTo(dataBuffer, 0);
				// Only dataSize1 bytes are decoded; the rest of dataBuffer holds leftovers from
				// earlier payloads.
				Bitmap bmp = BitmapFactory.decodeByteArray(dataBuffer,
											 0, pCache.dataSize1);
				if(bmp==null){
					Log.e(TAG, "Fail to decode the JPEG data");
					break;
				}
				// The product is computed as a long so it cannot overflow; the image must fit
				// pixelBuffer's 16*1024 pixels.
				if((long)bmp.getWidth() * bmp.getHeight() > pixelBuffer.length){
					Log.e(TAG, "The JPEG image is too large, width="+bmp.getWidth()+" height="+bmp.getHeight());
					bmp.recycle();
					break;
				}
				pBmpBuf = pixelBuffer;
				// Stride equals the width, so the pixels are packed from index 0, the layout
				// UpdateBlockData receives.
				bmp.getPixels(pBmpBuf, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
				
				bmp.recycle();
	
			}else{
				Log.w(TAG, "The data isn't JPEG");
				break;
			}
		}while(false);
		
		// Data that is not JPEG, fails to decode or is too large leaves pBmpBuf null, and the
		// method returns false.
		if(pBmpBuf==null || pMonitorData==null){
			Log.e(TAG, "pBmpBuf is null or pMonitorData is null");
			return bRet;
		}
		
		bRet = pMonitorData.UpdateBlockData(pBmpBuf , pRect);
		if(!bRet){
			Log.e(TAG, "Update Mointor Dta Failed");
			return bRet;
		}	

		return bRet;
	}

	@Override
	public boolean OnDSTpRequestCaches(Block[] arrCaches, int cacheCounts) {
		
		// A single request at position 0 is the cursor request built in OnDSTpMouseInfo; anything
		// else is block caches for the keyframe.
		if(cacheCounts==1 && arrCaches[0].blockPostion ==0){
			Log.w(DSEngineController.TAG, "Mouse cache come back");
			checkPendingMouseInfo();
		}else{
			checkPendingKeyframe();
		}
	
		return true;
	}
	
	
	@Override
	public boolean OnDSTpMouseInfo(MouseInfo pMouseInfo) {
		boolean bReturn = true;
	
		// Monitor id 0 with pdu id 0 means the cursor is hidden. The stored value is cleared and
		// the sink gets null, but only when a sink is set.
		if(pMouseInfo.monitorId==0 && pMouseInfo.cachePduId ==0){
			
			if(engineSink!=null){
				
				mxMouseInfo = null;
				HandlerOnUIThread.getInstance().post(new Runnable(){

					@Override
					public void run() {
						
						if(engineSink!=null){
							engineSink.OnMouseUpdate(null);
						}
					}
					
				});
			}
		}else if(mouseInfo.cachePduId != pMouseInfo.cachePduId && pMouseInfo.cachePduId!=0){
			
			// A new nonzero cursor cache id: it is stored and drawn from the cache if present,
			// otherwise requested through a special one-block request.
			mouseInfo =pMouseInfo; 
			if(!checkPendingMouseInfo()){
				Block[] requests = new Block[1];
				
				requests[0] = new Block();
				//using special block request to handle miss cache
				requests[0].blockIndex = 0;
				requests[0].blockPduId = 0;
				// Position 0 marks the request as the cursor, so OnDSTpRequestCaches sends the
				// reply to checkPendingMouseInfo.
				requests[0].blockPostion =0;
				
				// The request rect covers the cursor: point (100,200) with size 32x32 gives
				// (100,200,132,232).
				int right = (int)(pMouseInfo.mousePoint.x+pMouseInfo.cursorSize.cx);
				int bottom = (int)(pMouseInfo.mousePoint.y+pMouseInfo.cursorSize.cy);
				Rect rc = new Rect(pMouseInfo.mousePoint.x,pMouseInfo.mousePoint.y,
						right,bottom);
				requests[0].rcBlock = rc; 
				
				requests[0].cachePduId = pMouseInfo.cachePduId;
				requests[0].cacheIndex = pMouseInfo.cacheIndex;
				
				DSTpController tpController = this.tpController;
				if(tpController!=null){
					Log.w(TAG, "OnDSTpMouseInfo reqyest cursor");
					tpController.DSTpRequestCaches(requests, 1);
				}
				// False tells the caller the cursor image is still pending.
				bReturn = false;
			}

		}else{
			//update only
			mouseInfo = pMouseInfo;
			
			// Same cursor cache as before, or pdu id 0 on a visible monitor: only the monitor and
			// position are delivered, without the cursor image fields.
			final MX_MOUSEINFO mxMouseInfo = new MX_MOUSEINFO();
			mxMouseInfo.monitorId = mouseInfo.monitorId;
			mxMouseInfo.mousePoint = mouseInfo.mousePoint;
			
			this.mxMouseInfo = mxMouseInfo;
			
			HandlerOnUIThread.getInstance().post(new Runnable(){

				@Override
				public void run() {
					if(engineSink!=null){
						engineSink.OnMouseUpdate(mxMouseInfo);
					}
				}
			});
		}
		return bReturn;
	}
	
	boolean checkPendingMouseInfo(){
		boolean bReturn = false;
		do{
			Cache pCache = cacheController.GetCacheByIndexAndPduIdFromMap(mouseInfo.cacheIndex, mouseInfo.cachePduId);
		
			if(pCache != null){
				// Unlike the JPEG path, a size of 0 is allowed here; only sizes that do not fit
				// dataBuffer are rejected.
				if(pCache.dataSize1 < 0 || pCache.dataSize1 > dataBuffer.length){
					Log.e(TAG, "AttendeeCheckPendingMouseInfo cursor data size is out of range, size="+pCache.dataSize1);
					break;
				}
				final MX_MOUSEINFO mxMouseInfo = new MX_MOUSEINFO();
				mxMouseInfo.monitorId = mouseInfo.monitorId;
				mxMouseInfo.mousePoint = mouseInfo.mousePoint;
					
				mxMouseInfo.cursorInfo.szSize =mouseInfo.cursorSize;
				mxMouseInfo.cursorInfo.ptHotSpot = mouseInfo.cursorHotSpot;
				mxMouseInfo.cursorInfo.nDataType = pCache.cacheType1;
				mxMouseInfo.cursorInfo.nDataSize = pCache.dataSize1;
				
				// The payload goes through the shared dataBuffer and is then cloned, so the sink
				// gets its own 16*1024-byte array; nDataSize gives the valid length.
				pCache.dsCache.getCacheData(0).getData().copyTo(dataBuffer, 0);
				
				mxMouseInfo.cursorInfo.pDataBits =dataBuffer.clone(); 
				
				if(engineSink!=null){
					// The value is recorded for refreshSharingInfo only when a sink is set.
					this.mxMouseInfo = mxMouseInfo;
					HandlerOnUIThread.getInstance().post(new Runnable(){

						@Override
						public void run() {
							if(engineSink!=null){
								engineSink.OnMouseUpdate(mxMouseInfo);
							}
						}
					});
				}
			}else{
				Log.e(TAG, "AttendeeCheckPendingMouseInfo not found");
				break;
			}
			
			// True once the cache is found, whether or not a sink was notified.
			bReturn = true;
		}while(false);

		return bReturn;
	}
	
	
	////////////////////// presentor //////////////////////
	
	/**
	 * This method should be invoked when the shared view changes. If there is no
	 * capture provider yet, it tries to start the capture with the given view.
	 * 
	 * @param sharedView The latest view to be shared.
	 */
	public void onViewChanged(View sharedView) {
		Log.w(TAG, "onViewChanged sharedView=" + sharedView);
		// An existing provider follows the new view; otherwise capture starts with it, which fails
		// when StartDS has not created a provider.
		if (captureProvider != null) {
			captureProvider.onViewChanged(sharedView);
		} else {
			startCapture(sharedView);
		}
	}

	@Override
	public void onDSProxyFailed() {
		//drop the transport before reporting the failure
		if(tpController!=null){
			// Releasing the transport makes the next setProxyInfo build a new DSTpController with
			// the new proxy.
			releaseTpController();
		}
		// Unlike the other callbacks, the state change and the sink call run on the caller's
		// thread.
		state = DSEngineState.DS_PROXY_AUTH_FAILED;
		if (engineSink != null) {
			engineSink.OnProxyFailed();
		}
	}
	
	/**
	 * Return whether the proxy authentication failed.
	 * 
	 * @return true If the proxy authentication failed.
	 *         false Otherwise.
	 */
	public boolean isProxyAuthError(){
		return state == DSEngineState.DS_PROXY_AUTH_FAILED;
	}
	
	/**
	  * Set the views to be ignored by the screen capture.
	  *
	  * @param viewClasses a list of class names of the ignored views.
	  */
	public void setIgnoredViews(List<String> viewClasses) {
		// Applies only to the current provider; with none, the list is dropped.
		if (captureProvider != null) {
			captureProvider.setIgnoredViews(viewClasses);
		}
	}
}
