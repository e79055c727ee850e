/*
 * Displays video drawn by a native renderer inside an OpenGL ES 2.0 surface that redraws only on
 * request. A caller registers a native render object handle; the GL thread's renderer forwards
 * surface size changes and draw calls to it through MXGLRenderJNI while registered. A lock guards
 * the handle and its registered flag, which the caller's thread and the GL thread both touch, so
 * deregistration waits for any frame in progress. RequestRender does nothing while the view is
 * detached.
 */
package com.belrazo.mxvideo.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MXGLView extends GLSurfaceView {

	private int mWidth = 0;
	private int mHeight = 0;
	private boolean mDetached = true;

	private long mRenderHandle;

	private static GLSurfaceView.Renderer renderer = null;
    /* native library name, loaded as lib + NAME + .so */
    private static final String MXVIDEO_SO = "mxvideo";
	static {
	    try {
			System.loadLibrary(MXVIDEO_SO);
	    }
	    catch (Exception e) {
			Log.w(MXVIDEO_SO, "Failed to load native library: "
					+ e.toString());
	    }
	}

	public MXGLView(Context context) {
		super(context);
		init(true, 16, 0);
	}
	
	public MXGLView(Context context, AttributeSet attrib) {
		super(context, attrib);
		init(true, 16, 0);
	}

	/**
	 * Stored and returned for callers only; drawing uses mRenderHandle instead.
	 */
	private long deliverHandle;

	public long getRenderHandle() {
		Log.d("Render Info", "getRenderHandle deliverHandle is "
				+ deliverHandle);
		return deliverHandle;
	}

	public void setRenderHandle(long renderHandle) {
		Log.d("Render Info", "setRenderHandle deliverHandle is " + renderHandle);
		deliverHandle = renderHandle;
	}
	
	private boolean nativeFunctionsRegisted = false;
	private ReentrantLock nativeFunctionLock = new ReentrantLock();
	
	/**
	 * Taking the lock means registration cannot change while a frame is being drawn on the GL
	 * thread.
	 */
	public void RegisterNativeObject(long nativeObject){
		nativeFunctionLock.lock();
		mRenderHandle = nativeObject;
		nativeFunctionsRegisted = true;
		nativeFunctionLock.unlock();
	}
	public void DeRegisterNativeObject(){
		nativeFunctionLock.lock();
		nativeFunctionsRegisted = false;
		mRenderHandle = 0;
		nativeFunctionLock.unlock();
	}
	public void RequestRender(){
		if(!mDetached){
			requestRender();
		}
	}

	private void init(boolean translucent, int depth, int stencil) {
		setEGLContextClientVersion(2);
		Log.d("Render Info", "FlatVideoView, init");
		setDebugFlags(DEBUG_CHECK_GL_ERROR);
		if(renderer == null){
			setRenderer(new VideoPlayerRender());
		}else{
			setRenderer(renderer);
		}
		// Request to render only when we must
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		return;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("Render Info", "FlatVideoView, SurfaceCreated");
		super.surfaceCreated(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("Render Info", "FlatVideoView, SurfaceDestroyed");
		super.surfaceDestroyed(holder);
	}

	@Override
	protected void onAttachedToWindow() {
		// render requests are only honoured while attached
		super.onAttachedToWindow();
		mDetached = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		Log.d("Render Info", "FlatVideoView, onDetachedFromWindow");
		mDetached = true;
		super.onDetachedFromWindow();
	}

	private class VideoPlayerRender implements Renderer {
		private long mStartTime = 0;
		private int mFrames = 0;

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			Log.d("Render Info", "FlatVideoView, Callback-onSurfaceCreated");
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			Log.d("Render Info", "FlatVideoView, Callback-onSurfaceChanged");
			// The size is stored for onDrawFrame, which passes it on each frame, so an object
			// registered after this call still gets the current size.
			mWidth = width;
			mHeight = height;
			nativeFunctionLock.lock();
			if(nativeFunctionsRegisted){
				MXGLRenderJNI.glRenderOnSurfaceChanged(mRenderHandle, width, height);
			}
			nativeFunctionLock.unlock();
		}
		
		@Override
		public void onDrawFrame(GL10 gl) {
			nativeFunctionLock.lock();
			if(!nativeFunctionsRegisted){
				// The lock must be released on this early return, or the next register call and
				// every later frame would block.
				nativeFunctionLock.unlock();
				return;
			}
			try {
				MXGLRenderJNI.glRenderDrawScene(mRenderHandle, 0, mWidth, mHeight);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Rebinds the default framebuffer so whatever the native draw left bound does not
			// carry over into the next frame.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

			mFrames++;
			long time = SystemClock.uptimeMillis();
			if (mStartTime == 0) {
				mStartTime = time;
			} else {
				// calculate actual "openGL render" fps.
				if (time - mStartTime > 2000) {
					// Frames are counted over windows longer than 2 seconds, e.g. 120 frames in
					// 2400 ms give 50 fps, after which the count restarts.
					double fRenderFps = (1000.0 * mFrames) / (time - mStartTime);
					Log.d("Render Info", "FlatVideoView, RenderFps is "
							+ fRenderFps + " and View width is " + mWidth
							+ ", View height is " + mHeight);
					mFrames = 0;
					mStartTime = time;
				}
			}
			nativeFunctionLock.unlock();
		}
	}
}
