package com.britevel.rxt.mobileapp;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;
import io.sentry.Sentry;
import io.sentry.SentryEvent;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The uni-app host's part in the tests: one page on an activity, with what it receives. */
class UniHost {
    final Activity activity;
    final UniSDKInstance instance;
    final List<String> events = new ArrayList<>();
    final List<Map<String, Object>> details = new ArrayList<>();

    UniHost(Activity activity) {
        this.activity = activity;
        instance = new UniSDKInstance(activity);
        instance.setEventReceiver((type, params) -> {
            events.add(type);
            details.add((Map<String, Object>) params.get("detail"));
        });
    }

    <T extends UniModule> T module(T module) {
        module.mUniSDKInstance = instance;
        return module;
    }

    <T extends UniComponent<?>> T component(T component) {
        component.createView();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(component.getHostView());
        return component;
    }

    /** Sets a prop as the page does: the one setter that carries its name gets the value. */
    void prop(UniComponent<?> component, String name, Object value) throws Exception {
        Method setter = null;
        for (Method method : component.getClass().getMethods()) {
            UniComponentProp prop = method.getAnnotation(UniComponentProp.class);
            if (prop != null && prop.name().equals(name)) {
                assertNull("two setters for " + name, setter);
                setter = method;
            }
        }
        setter.invoke(component, value);
    }

    Map<String, Object> last(String event) {
        return details.get(events.lastIndexOf(event));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until work done on other threads has come back to it. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idleFor(25);
        }
    }

    /** Starts Sentry for a test: the events that it would send are kept, none leaves. */
    static List<SentryEvent> initSentry() {
        List<SentryEvent> sent = new ArrayList<>();
        Sentry.init(options -> {
            options.setDsn("http://key@localhost/1");
            options.setEnableUncaughtExceptionHandler(false);
            options.setBeforeSend((event, hint) -> {
                sent.add(event);
                return null;
            });
        });
        return sent;
    }

    /** A page callback that records what it is given. */
    static class Callback implements UniJSCallback {
        final List<Object> results = new ArrayList<>();
        boolean keptAlive;

        @Override
        public void invoke(Object data) {
            results.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            keptAlive = true;
            results.add(data);
        }
    }
}
