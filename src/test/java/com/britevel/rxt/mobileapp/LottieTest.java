/*
 * Robolectric test for the Lottie component: the type prop loads an animation and the play prop
 * starts and stops it once the page's window counts as visible.
 */
package com.britevel.rxt.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.airbnb.lottie.LottieAnimationView;
import com.britevel.rxt.mobileapp.component.unicomponent.RS_LottieView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LottieTest {

    @Test
    public void theTypeLoadsItsAnimationThatPlayStartsAndStops() throws Exception {
        UniHost host = new UniHost(Robolectric.buildActivity(MainActivity.class).setup().get());
        RS_LottieView component = host.component(new RS_LottieView(host.instance, null, null));
        LottieAnimationView view = component.getHostView();

        host.prop(component, "type", "loading");
        // The composition arrives later, so the test waits for it; 100 is the expected width of
        // the loading animation's bounds.
        UniHost.await(() -> view.getComposition() != null);
        assertEquals(100, view.getComposition().getBounds().width());

        // The window manager's part: it shows the page's window, so the drawable can animate.
        ReflectionHelpers.callInstanceMethod(host.activity.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // Lets pending work run after the window is shown, before play is set.
        UniHost.idleFor(100);
        host.prop(component, "play", true);
        // Checked right after each prop, so play and stop must act at once.
        assertTrue(view.isAnimating());
        host.prop(component, "play", false);
        assertFalse(view.isAnimating());
    }
}
