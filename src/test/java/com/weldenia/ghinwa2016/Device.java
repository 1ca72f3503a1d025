/*
 * Keeps one instance per service class for the current Application, and run, serveBind and the
 * tests' direct calls all go through service so that they reach that same instance. run drains the
 * intents Robolectric recorded from startService, calls onStartCommand on each target and idles
 * the loopers, so posted work finishes before it returns. describe walks an activity's view tree
 * into plain text for assertions.
 */
package com.weldenia.ghinwa2016;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's part under Robolectric, which runs no service by itself: it creates the app's real
 * services, answers bindService with their binders and hands each started intent to its service.
 */
public final class Device {
    /**
     * The Application the cached services belong to; each test gets a new Application, and that
     * empties the cache.
     */
    private static Application application;
    /**
     * Keyed by class name; each value is built through Robolectric's service controller.
     */
    private static final Map<String, Service> services = new HashMap<>();

    /** The running instance of a service, created on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends Service> T service(Class<T> serviceClass) {
        // Compared by identity, so any change of Application discards services left by an earlier
        // test.
        if (application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            services.clear();
        }
        Service service = services.get(serviceClass.getName());
        if (service == null) {
            // create() runs onCreate once; later calls reuse the same instance.
            service = Robolectric.buildService(serviceClass).create().get();
            services.put(serviceClass.getName(), service);
        }
        return (T) service;
    }

    /** Answers a bindService with this intent (action and component) by the real service's binder. */
    public static <T extends Service> T serveBind(Intent intent) {
        // The intent must name a component, because its class name selects the service.
        ComponentName component = intent.getComponent();
        try {
            @SuppressWarnings("unchecked")
            T service = (T) service(Class.forName(component.getClassName()).asSubclass(Service.class));
            shadowOf(RuntimeEnvironment.getApplication())
                    .setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
            return service;
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Hands every intent started so far to its service, as the device would, and runs the main looper. */
    public static void run() {
        Application app = RuntimeEnvironment.getApplication();
        // Runs pending main-looper work first, so services started by that work are already
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Loops until none are left, so intents started while one is being handled are handled
        // too.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Service service = service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
                // Every intent gets flags 0 and start id 1.
                service.onStartCommand(intent, 0, 1);
                if (service instanceof IntentService) {
                    // An IntentService handles the intent on its own worker looper, read from the
                    // platform's mServiceLooper field; idling that looper finishes the work before
                    // the next intent.
                    shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            // Runs broadcasts and callbacks the service posted to the main thread before the next
            // intent.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The text a person sees on the screen, one view a line. */
    public static String describe(Activity activity) {
        StringBuilder text = new StringBuilder(String.valueOf(activity.getTitle())).append('\n');
        describe(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void describe(View view, StringBuilder text) {
        // Views that are not visible are skipped together with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
