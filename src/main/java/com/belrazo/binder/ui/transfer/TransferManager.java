/*
 * Keeps one process-wide TransferManager that holds the currently selected
 * TransferManagerInterface implementation. setCurManager replaces that implementation and
 * getCurInstance reads it, so it returns null until some caller has set one.
 */
package com.belrazo.binder.ui.transfer;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;

public class TransferManager {

	private static volatile TransferManager instance = null;
	private TransferManagerInterface curManager = null;
	
	public static TransferManager getInstance() {
		// Double-checked locking on the volatile field ensures that concurrent first callers
		// create only one instance.
		if (instance == null) {
			synchronized (TransferManager.class) {
				if (instance == null) {
					instance = new TransferManager();
				}
			}
		}
		return instance;
	}	
	
	public void setCurManager(TransferManagerInterface manager) {
		curManager = manager;
	}
	
	public static TransferManagerInterface getCurInstance() {
		return getInstance().curManager;
	}
	
	public interface TransferManagerInterface {
		
		public String getName();
		
		public TransferAPI getAPI(TransferFileListFragment fragment);
		
	    public void reLogin(FragmentManager manager, Context context, String user, String password);
	    
	    public void logout(Activity activity);
	    
	    public int getSignOutNameRes();
	}
}
