/*
 * Holds one process-wide instance that decodes the centre-button icons for RoundProgressBar on
 * first request and hands back the same Bitmap for later requests with that status.
 * RoundProgressBar.setStatus calls getBitmap on each status change, so views showing the same
 * status share one Bitmap. Nothing in this class releases a decoded image.
 */
package com.alritro.nest.market.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alritro.park.R;

public class RoundProgressBarUtil {
    /**单例*/
    private static RoundProgressBarUtil mRP;
    
    /**
     * One cache slot per icon. Each slot stays null until the first request for a status that uses
     * it.
     */
    private Bitmap mRegisterBitmap ;
    private Bitmap mUpdateBitmap ;
    private Bitmap mOpenBitmap;
    private Bitmap mDownBitmap ;
    private Bitmap mInstallBitmap;
    private Bitmap mContinueBitmap;
    /**
     * DOWN_LOADING and UPDATE_LOADING share this slot because they use the same icon.
     */
    private Bitmap mLoadingBitmap ;
    
    /**
     * The instance is checked once without the lock and again inside it. Callers after the first
     * skip synchronisation, and racing threads still construct the instance at most once.
     */
    public static RoundProgressBarUtil getInstance() {
        if(mRP == null) {
            synchronized (RoundProgressBarUtil.class) {
                if(mRP == null) {
                    mRP = new RoundProgressBarUtil();
                }
            }
        }
        return mRP;
    }
    
    /**
     * The constructor is private, so getInstance is the only way to obtain the cache.
     */
    private RoundProgressBarUtil() {
        
    }
    
    /**
     * 按状态获取中心按钮图片, 首次使用时解码并缓存.
     */
    public Bitmap getBitmap(Resources res, RoundProgressBar.ProgressStatus status){
        // The Resources argument is used only while a slot is still empty; later calls return the
        // cached Bitmap whatever Resources they pass. A null status throws NullPointerException at
        // the switch.
        Bitmap bitMap = null;
	    switch (status) {
	        case REGISTER:
	            if (mRegisterBitmap == null) {
	                mRegisterBitmap = BitmapFactory.decodeResource(res, R.drawable.icon_button_register);
	            }
	            bitMap = mRegisterBitmap;
	            break;
	        case UPDATE:
	            if (mUpdateBitmap == null) {
	                mUpdateBitmap = BitmapFactory.decodeResource(res, R.drawable.icon_button_update);
	            }
	            bitMap = mUpdateBitmap;
	            break;
	        case OPEN:
	            if (mOpenBitmap == null) {
	                mOpenBitmap = BitmapFactory.decodeResource(res, R.drawable.icon_button_open);
	            }
	            bitMap = mOpenBitmap;
	            break;
	        case DOWN:
	            if (mDownBitmap == null) {
	                mDownBitmap = BitmapFactory.decodeResource(res, R.drawable.icon_button_down);
	            }
	            bitMap = mDownBitmap;
	            break;
	        case INSTALL:
	            if (mInstallBitmap == null) {
	                mInstallBitmap = BitmapFactory.decodeResource(res, R.drawable.icon_button_install);
	            }
	            bitMap = mInstallBitmap;
	            break;
	        case DOWN_CONTINUE:
	            if (mContinueBitmap == null) {
	                    mContinueBitmap = BitmapFactory.decodeResource(res, R.drawable.icon_button_continue);
	            }
	            bitMap = mContinueBitmap;
	            break;
	        case DOWN_LOADING:
	            if (mLoadingBitmap == null) {
	                mLoadingBitmap = BitmapFactory.decodeResource(res, R.drawable.icon_button_loading);
	            }
	            bitMap = mLoadingBitmap;
	            break;
	        case UPDATE_LOADING:
	            if (mLoadingBitmap == null) {
	                    mLoadingBitmap = BitmapFactory.decodeResource(res, R.drawable.icon_button_loading);
	            }
	            bitMap = mLoadingBitmap;
	            break;
	        // Statuses without their own case, such as UNINSTALL, get the download icon and share
	        // the DOWN slot.
	        default:
	            if (mDownBitmap == null) {
	                mDownBitmap = BitmapFactory.decodeResource(res, R.drawable.icon_button_down);
	            }
	            bitMap = mDownBitmap;
	        	break;
	    }
	    return bitMap;
    }
}
