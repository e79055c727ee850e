/*
 * Saves and restores SettingsFragment's mPhotoTakenPath in a Bundle under a key prefixed with this
 * class's name, and chains to the parent injector so inherited state is handled too.
 */
package com.belrazo.binder.ui.settings;

import android.os.Bundle;

import icepick.Injector;

public class SettingsFragment$$Icepick<T extends SettingsFragment>
		extends Injector.Object<T> {
	private static final Injector.Helper H =
			new Injector.Helper("com.belrazo.binder.ui.settings.SettingsFragment$$Icepick.");

	@Override
	public void restore(T target, Bundle state) {
		// With a null bundle the field keeps its current value.
		if (state == null) return;

		target.mPhotoTakenPath = H.getString(state, "mPhotoTakenPath");
		super.restore(target, state);
	}

	@Override
	public void save(T target, Bundle state) {
		super.save(target, state);
		H.putString(state, "mPhotoTakenPath", target.mPhotoTakenPath);
	}
}
