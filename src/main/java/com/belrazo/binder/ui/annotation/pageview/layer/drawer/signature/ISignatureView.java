/*
 * Contract for a signature surface: init binds a storage folder and user, save persists the
 * drawing.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature;

public interface ISignatureView {

	public void init(String folderPath, String userId);
	
	public void save();

}
