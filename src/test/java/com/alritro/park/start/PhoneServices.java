package com.alritro.park.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The phone's part in the app's own services (the manifest's), for the start and the tests: a
 * service that the app binds is hosted, its binder handed to bindService; an intent that the app
 * starts goes to the service that takes it (by its component, or by its intent filter's action),
 * created at its first start and destroyed once it has stopped itself. Robolectric lists
 * bindService's intents among the started ones, so a bound service also gets its binding intent as
 * a start.
 */
public final class PhoneServices {
    /**
     * Controllers keyed by service class name, one instance per service. It lives from its first
     * bind or start until it stops itself, and bound ones are never ended.
     */
    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();

    /** the services that the app binds (by their class) */
    private static final List<String> BOUND = Arrays.asList("com.alritro.nest.market.service.NSMeapDownLoadService",
            "com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadService",
            "com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadService",
            "com.alritro.nest.light.dowload.NSMeapDownLoadService");

    private PhoneServices() {
    }

    @SuppressWarnings("unchecked")
    private static ServiceController<? extends Service> service(String name) {
        ServiceController<? extends Service> controller = SERVICES.get(name);
        if (controller == null) {
            try {
                // A class name that does not load fails the test rather than dropping the intent.
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            SERVICES.put(name, controller);
        }
        return controller;
    }

    /** hosts the services that the app binds: each created, its binder handed to bindService */
    public static void host() {
        Application app = RuntimeEnvironment.getApplication();
        for (String name : BOUND) {
            Intent intent = new Intent().setClassName(app, name);
            // Robolectric hands this binder to a bindService call with a matching intent, so the
            // intent names the same component the app binds.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    service(name).get().onBind(intent));
        }
    }

    /** hands each intent that the app has started to its service (true if it handed one on); ends those that stopped */
    public static boolean deliverStarted() {
        Application app = RuntimeEnvironment.getApplication();
        boolean delivered = false;
        // Drains Robolectric's queue of started intents, bindService's among them, so each intent
        // is delivered once.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            ResolveInfo taker = app.getPackageManager().resolveService(started, 0);
            // An intent that resolves to no service, or to another package's, is dropped without a
            // delivery.
            if (taker != null && app.getPackageName().equals(taker.serviceInfo.packageName)) {
                // Every delivery passes flags 0 and start id 1.
                service(taker.serviceInfo.name).withIntent(started).startCommand(0, 1);
                delivered = true;
            }
        }
        for (Iterator<Map.Entry<String, ServiceController<? extends Service>>> i = SERVICES.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry<String, ServiceController<? extends Service>> service = i.next();
            // Bound services stay hosted even after stopSelf, since bindService keeps handing out
            // their binder. Removal goes through the iterator so the walk over the map stays
            // valid.
            if (!BOUND.contains(service.getKey()) && shadowOf(service.getValue().get()).isStoppedBySelf()) {
                service.getValue().destroy();
                i.remove();
            }
        }
        return delivered;
    }
}
