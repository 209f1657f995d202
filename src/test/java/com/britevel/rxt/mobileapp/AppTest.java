/*
 * Robolectric checks of app start and crash reporting: the application class and the one
 * AndroidVideoView in the main container, then an uncaught exception going to a Sentry event and
 * on to the handler installed before.
 */
package com.britevel.rxt.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;


import com.britevel.rxt.mobileapp.component.nativecomponent.AndroidVideoView;
import com.britevel.rxt.mobileapp.utils.CrashHandler;

import io.sentry.Sentry;
import io.sentry.SentryEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startsTheApplicationAndShowsTheVideoViewInTheContainer() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof RXTApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout container = activity.findViewById(R.id.container);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AndroidVideoView);
        // A fixed 1080 px width, unlike MATCH_PARENT and WRAP_CONTENT, which are negative.
        assertEquals(1080, container.getChildAt(0).getLayoutParams().width);
    }

    @Test
    public void anUncaughtExceptionGoesToSentryThenToThePreviousHandler() {
        List<SentryEvent> sent = UniHost.initSentry();
        List<Throwable> handedOn = new ArrayList<>();
        // Installed before getInstance, so the CrashHandler keeps this lambda as the handler it
        // passes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        CrashHandler handler = CrashHandler.getInstance(RuntimeEnvironment.getApplication());
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());

        RuntimeException crash = new RuntimeException("boom");
        // Called directly instead of throwing, so the test thread carries on.
        handler.uncaughtException(Thread.currentThread(), crash);

        assertEquals(1, sent.size());
        assertSame(crash, sent.get(0).getThrowable());
        assertEquals(List.of(crash), handedOn);
        // Shuts Sentry down at the end of the test.
        Sentry.close();
    }
}
