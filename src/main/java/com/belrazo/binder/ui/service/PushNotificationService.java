/*
 * Push-notification service contract: initialize, register and destroy each take a Context, and
 * the constant spells out the interface's fully qualified name.
 */
package com.belrazo.binder.ui.service;

import android.content.Context;

public interface PushNotificationService {

    public static final String PUSH_NOTIFICATION_SERVICE = "com.belrazo.binder.ui.service.PushNotificationService";

    public void initialize(Context instance);

    public void register(Context instance);

    public void destroy(Context instance);
}
