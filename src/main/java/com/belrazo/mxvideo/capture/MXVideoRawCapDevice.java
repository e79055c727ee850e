/*
 * Captures raw camera preview frames with the legacy Camera API and forwards each frame, with its
 * size, pixel format and rotation, to a native object identified by an integer handle. The
 * constructor opens the camera through init; setFormat then picks a supported preview size and
 * reports it natively, and startCapture queues reusable byte buffers so frames arrive in
 * onPreviewFrame. stopCapture releases the camera, so a later startCapture reopens it and
 * reapplies the requested size. A null frame marks the current size invalid and restarts the whole
 * open, format and start sequence.
 */
package com.belrazo.mxvideo.capture;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.belrazo.mxvideo.MXCPUMemoryUtil;

import java.util.ArrayList;
import java.util.List;

public class MXVideoRawCapDevice implements Camera.PreviewCallback {
	
	private static final int NUM_CAPTURE_BUFFERS = 3;
	private static final String TAG = MXVideoRawCapDevice.class.getSimpleName();
	
	private final static int[] ROTATION_QUERYTABLE = {
	    /* ROTATION_0   */ 0, 0, 0, 
	    /* ROTATION_90  */ 90, 90, 90, 90, 90, 90, 
	    /* ROTATION_180 */ 180, 180, 180, 180, 180, 180, 
	    /* ROTATION_270 */ 270, 270, 270, 270, 270, 270, 
	    0, 0, 0, 
	};
	
	private Camera mCamera;
	private Context mAppContext;
	private int mNativeRawDeviceHandle;
	private Display mDisplay;
	private int mWidth;
	private int mHeight;
	private int mVideoType;
	private int mFrameRate;
	private SurfaceTexture mDummySurfaceTexture;
	/**
	 * Sizes that delivered a null frame, stored as "width_height" keys and excluded later by
	 * getOptimalCaptureSize.
	 */
	private List<String> mInvalidSizes = new ArrayList<String>();
	private boolean mStartPreview;
	private native void UpdateCaptureData(int handle, byte[] data,
			int width, int height, int vftype, int videoOrientation);
	private native void SetScreenOrientation(int handled, int orientation);
	private native void SetActualCaptureFormat(int handle, int width, int height, int type);
	private int mIntervalMS;
	/**
	 * mNativeWidth and mNativeHeight keep the size the caller requested, while mWidth and mHeight
	 * hold the size actually applied to the camera.
	 */
	private int mNativeHeight;
	private int mNativeWidth;
	private long mLastTick;
	private long mAvgUpdateTicks;
	private int mCameraId;
	private int mDeviceOrientation;
	private int mScreenOrientation;
	private int mCameraFacing;
	
	public MXVideoRawCapDevice(int cameraId, Context context, int handle){
		Log.d(TAG, "MXVideoRawCapDevice cameraId=" + cameraId + " nativeHandle=" + handle);
		mCameraId = cameraId;
		mStartPreview = false;
		mAppContext = context;
		WindowManager wm = (WindowManager)
				mAppContext.getSystemService(Context.WINDOW_SERVICE);
		mDisplay = wm.getDefaultDisplay();
		mNativeRawDeviceHandle = handle;
		mIntervalMS = 0;
		mLastTick = 0;
		mAvgUpdateTicks = 0;
		mDeviceOrientation = 0;
		mCameraFacing = 0;
		init();
	}
	
	/**
	 * Refreshes the screen rotation on every frame, so the orientation sent natively follows the
	 * display as it turns.
	 */
	private void onFrameData(byte[] data) {
		if (data == null) {
			Log.w(TAG, "onFrameData, can't capture frame data");
		}
		else {
			long takeStart = System.currentTimeMillis();
			int rotation = mDisplay.getRotation();
			switch (rotation) {
			case Surface.ROTATION_0:
				mScreenOrientation = 0;
				break;
			case Surface.ROTATION_90:
				mScreenOrientation = 90;
				break;
			case Surface.ROTATION_180:
				mScreenOrientation = 180;
				break;
			case Surface.ROTATION_270:
				mScreenOrientation = 270;
				break;
			default:
				break;
			}
			// Submit raw data.
			UpdateCaptureData(mNativeRawDeviceHandle, data, mWidth, mHeight,
					mVideoType, getVideoOrientation());
			long takeLast = System.currentTimeMillis() - takeStart;
			// Running average that halves the old value each frame, e.g. old 20 ms and take 60 ms
			// give 40 ms; once it reaches mIntervalMS the interval grows to average plus 50, e.g.
			// 45 becomes 95.
			mAvgUpdateTicks += takeLast;
			mAvgUpdateTicks /= 2;
			if (mAvgUpdateTicks >= mIntervalMS) {
				Log.w(TAG, "onFrameData, need update IntervalMS take="
						+ takeLast + " mIntervalMS=" + mIntervalMS
						+ " mAvgUpdateTicks=" + mAvgUpdateTicks);
				mIntervalMS = (int) (mAvgUpdateTicks + 50);
			}
		}
	}
	
	public synchronized void onPreviewFrame(byte[] data, Camera camera) {
		long currentTick = System.currentTimeMillis();
		onFrameData(data);
		mLastTick = currentTick;
		// Handing the buffer back keeps the pool of NUM_CAPTURE_BUFFERS circulating; without it
		// the camera runs out of buffers and frames stop.
		mCamera.addCallbackBuffer(data);
		// A null frame is taken to mean the current size does not work, so it is recorded and a
		// full restart picks another size.
		if (data == null) {
			StringBuilder strCurSize = new StringBuilder();
		    strCurSize.append(mWidth).append("_").append(mHeight);
		    Log.w(TAG, "onPreviewFrame invalid capture size" + strCurSize +  " try next one");
		    mInvalidSizes.add(strCurSize.toString());
		    tryNextAvaiableFormat();
		}
	}
	
	/**
	 * Infers the display's natural orientation: a landscape configuration at 0 or 180 degrees, or
	 * a portrait one at 90 or 270 degrees, means the device is naturally landscape.
	 */
	public int getDeviceDefaultOrientation() {
	    WindowManager wm = (WindowManager) mAppContext.getSystemService(Context.WINDOW_SERVICE);
	    Configuration config = mAppContext.getResources().getConfiguration();
	    int rotation = wm.getDefaultDisplay().getRotation();
	    if ( ( rotation == Surface.ROTATION_0
	    || rotation == Surface.ROTATION_180) &&
	            config.orientation == Configuration.ORIENTATION_LANDSCAPE )
	        return Configuration.ORIENTATION_LANDSCAPE;
	    else if ( ( rotation == Surface.ROTATION_90
	    || rotation == Surface.ROTATION_270) &&
	            config.orientation == Configuration.ORIENTATION_PORTRAIT )
	        return Configuration.ORIENTATION_LANDSCAPE;
	    else
	        return Configuration.ORIENTATION_PORTRAIT;
	}
	
	public boolean init(){
		Log.w(TAG, "init camera: " + mCameraId);
		setFrameRateByCPU();
		// Preview needs a target surface, so an offscreen texture stands in for a visible view.
		mDummySurfaceTexture = new SurfaceTexture(42);
		if (openCamera(mCameraId)) {
			Camera.CameraInfo info = new Camera.CameraInfo();
		    Camera.getCameraInfo(mCameraId, info);
		    // Sensor mounting angle and facing are kept for getVideoOrientation.
		    mDeviceOrientation = info.orientation;
		    mCameraFacing = info.facing;
			return true;
		}
		return false;
	}

	public void uninit()
	{
		Log.w(TAG, "uninit1 mCameraId=" + mCameraId);
		// stopCapture releases the camera only if preview was running, so the release here covers
		// a camera that was opened but never started.
		stopCapture();
		if(mCamera != null){
			mCamera.release();
			mCamera = null;
		}
		Log.w(TAG, "uninit End");
	}
	
	public synchronized boolean startCapture(){
		Log.w(TAG, "startCapture mStartPreview=" + mStartPreview);
		if(mStartPreview){
			Log.w(TAG, "startCapture already started");
			return true;
		}
		// A camera released by stopCapture is reopened here, and the requested size is applied
		// again because the new Camera object has default parameters.
		if (mCamera == null) {
			if (!openCamera(mCameraId)) {
				Log.e(TAG, "startCapture Fali to open camera!!!");
				return false;
			}
			setFormatInternal(mNativeWidth, mNativeHeight);
		}
		try{
			mCamera.setPreviewTexture(mDummySurfaceTexture);
			int format = ImageFormat.getBitsPerPixel(mVideoType);
			// Bits per pixel are rounded up to whole bytes per pixel, e.g. NV21 at 12 bits gives 2
			// bytes, so 640x480 gets 614400-byte buffers.
			int size = mWidth * mHeight * ((format + 7) / 8);
			for (int i = 0; i < NUM_CAPTURE_BUFFERS; ++i) {
				byte[] cb_buffer = new byte[size];
				mCamera.addCallbackBuffer(cb_buffer);
			}
			mCamera.setPreviewCallbackWithBuffer(this);
			mCamera.startPreview();
			mStartPreview = true;
			Log.w(TAG, "startCapture successfully started");
			return true;
		}catch(Throwable t){
			t.printStackTrace();
		}
		return false;
	}
	
	public boolean stopCapture(){
		Log.w(TAG, "stopCapture mStartPreview=" + mStartPreview);
		if(mStartPreview){
			// Clearing the flag first means a second call returns false without touching the
			// camera.
			mStartPreview = false;
			if(mCamera != null){
				try{
					mCamera.setPreviewCallbackWithBuffer(null);
					mCamera.stopPreview();
					mCamera.release();
					mCamera = null;
				}catch(Throwable t){
					t.printStackTrace();
				}
			}
			Log.w(TAG, "stopCapture done");
			return true;
		}
		return false;
	}
	
	private void setFrameRateByCPU() {
		int cpuCount = MXCPUMemoryUtil.getNumCores();
		// Two cores or fewer get 5 fps, everything else 24 fps.
		if (cpuCount <= 2) {
			mFrameRate = 5;
        }
		else {
			mFrameRate = 24;
		}
	}

	/**
	 * Needs an open camera; reads picture sizes rather than preview sizes and returns null when
	 * index is past the end of that list.
	 */
	public MXCameraCapability getCameraCapability(int index){
		MXCameraCapability info = new MXCameraCapability();
		Camera.Parameters params = mCamera.getParameters();
		List<Camera.Size> supportedSizes = params.getSupportedPictureSizes();
		if (supportedSizes.size() > index) {
			info.height = supportedSizes.get(index).height;
			info.width = supportedSizes.get(index).width;
			info.fps = mFrameRate;
			return info;
		}
		return null;
	}
	
	public void setFormat(int format, int width, int height, int frameRate) {
		Log.w(TAG, "setFormat videoType=" + format + " width=" + width
				+ " height=" + height + " frameRate=" + frameRate);
		mNativeWidth = width;
		mNativeHeight = height;
		mVideoType = ImageFormat.NV21;//17
		mVideoType = format;
		mFrameRate = frameRate;
		if (mFrameRate == 0) {
			mFrameRate = 15;
		}
		setFrameRateByCPU();
		// The interval derives from the rate chosen by setFrameRateByCPU, e.g. 24 fps gives 41 ms
		// and 5 fps gives 200 ms.
		mIntervalMS = 1000 / mFrameRate;
		setFormatInternal(mNativeWidth, mNativeHeight);
	}

	/**
	 * With no open camera only the size is stored; startCapture applies it once the camera is
	 * reopened.
	 */
	private void setFormatInternal(int width, int height) {
		mWidth = width;
		mHeight = height;
		if (mCamera != null) {
			Camera.Parameters params = mCamera.getParameters();
			List<Integer> supportedFormats = params.getSupportedPictureFormats();
			Log.d(TAG, "setFormat supportedFormats=" + supportedFormats);
			if(supportedFormats.contains(mVideoType)){
				Log.d(TAG, "The type=" + mVideoType + " is included by current device");
			}
			params.setPreviewFormat(mVideoType);
			List<int[]> fpss = params.getSupportedPreviewFpsRange();
			for (int[] fpsRange : fpss) {
				int minFps = fpsRange[0];
				Log.d(TAG, "L=" + minFps);
			}
			List<Camera.Size> supportedSizes = params.getSupportedPreviewSizes();
			for (Camera.Size size : supportedSizes) {
				Log.d(TAG, "setFormat supportedSize width=" + size.width + " height=" + size.height);
			}
		    // Retries setParameters, dropping each rejected size from the list and picking again.
		    // The loop stops on success, when the list is empty or when no size is left to pick.
		    while(true) {
		        Camera.Size optimalSize = getOptimalCaptureSize(supportedSizes, mWidth, mHeight);
		        // When no size qualifies, the previous mWidth and mHeight are sent unchanged.
		        if (optimalSize != null) {
		            mWidth = optimalSize.width;
		            mHeight = optimalSize.height;
		        }
		        Log.d(TAG, "setFormat last mWidth=" + mWidth + " mHeight=" + mHeight + " frameRate=" + mFrameRate);
		        params.setPreviewSize(mWidth, mHeight);
		        try {
		            mCamera.setParameters(params);
		            break;
		        } catch (RuntimeException r) {
		            r.printStackTrace();
		            if(optimalSize != null && supportedSizes.size() > 0){
		                supportedSizes.remove(optimalSize);
		            }else{
		                break;
		            }
		        }
		    };
		    // The native side is told the final size even if every setParameters attempt failed.
		    SetActualCaptureFormat(mNativeRawDeviceHandle, mWidth, mHeight, mVideoType);
		}
	}
	
	/**
	 * The order matters: the camera is released and reopened before the format is reapplied, so
	 * the size now in mInvalidSizes is skipped when choosing again.
	 */
	private void tryNextAvaiableFormat() {
	    stopCapture();
	    uninit();
	    init();
	    setFormatInternal(mNativeWidth, mNativeHeight);
	    startCapture();
	}
	
	/**
	 * A size qualifies if either side reaches the larger requested side; e.g. for 640x480 the
	 * target is 640, so 320x240 is skipped, and of 1280x720 and 640x480 the narrower 640x480 wins.
	 */
	private Camera.Size getOptimalCaptureSize(List<Camera.Size> supportedSizes, int w, int h) {
	    int targetSizeK = Math.max(w, h);
	    Camera.Size optimalSize = null;
	    // Pick the narrowest valid size that is not smaller than the larger requested dimension
	    for (Camera.Size size : supportedSizes) {
	        if(size.width < targetSizeK && size.height < targetSizeK){
	            continue;
	        }
	        StringBuilder strCurSize = new StringBuilder();
	        strCurSize.append(size.width).append("_").append(size.height);
	        if(mInvalidSizes.indexOf(strCurSize.toString()) != -1){
	            continue;
	        }
	        if ( optimalSize == null || (optimalSize.width > size.width) ) {
	            optimalSize = size;
	        }
	    }
        Log.w(TAG, "optimalSize = " + (optimalSize == null ? "null" : optimalSize.width + "x" + optimalSize.height));
	    return optimalSize;
	}
	
	private boolean openCamera(int index){
		boolean ret = false;
	    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
	    try {
	        // Opening by index needs API level 9; older levels fall back to the default camera and
	        // ignore index.
	        if(currentapiVersion >= android.os.Build.VERSION_CODES.GINGERBREAD){
	        	mCamera = Camera.open(index);
	        }
	        else{
	            mCamera = Camera.open();
	        }
	        ret = true;
	    }
	    catch(Exception e) {
	        Log.e(TAG, e.getMessage());
	    }
	    return ret;
	}
	
    /**
     * Front cameras add the screen angle to the sensor angle, back cameras subtract it, both
     * wrapped into 0 to 359; e.g. back sensor 90 with screen 90 gives 0, and front sensor 270 with
     * screen 90 also gives 0.
     */
    private int getVideoOrientation() {
    	int VideoRot;
    	if (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
    		VideoRot = (mScreenOrientation + mDeviceOrientation + 360) % 360;
    	} else {
    		VideoRot = (mDeviceOrientation - mScreenOrientation + 360) % 360;
    	}
        return VideoRot;
    }
}
