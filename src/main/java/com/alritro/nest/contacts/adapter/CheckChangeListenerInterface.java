/*
 * Callback receiving a contact and its new checked state when toggled.
 */
package com.alritro.nest.contacts.adapter;

public interface CheckChangeListenerInterface {

	public void onChecked(ContactItem model, boolean isChecked);

}
