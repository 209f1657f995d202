/*
 * Launch harness with no assertions: starts MainActivity under Robolectric, prints the laid-out
 * view tree, saves the screen as a PNG, then reads the plugin list from the app's assets and
 * builds each module and component through a UniHost on that activity, printing each. A missing
 * class or constructor, or a failed cast, ends the test with that exception.
 */
package com.britevel.rxt.mobileapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Starts the app under Robolectric (README: mvn -B test -Dtest=AppStart), then does the uni-app
 * host's part: makes each plugin that dcloud_uniplugins.json names on the activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Depth first, two more spaces per level: a grandchild of the decor view prints after four
     * spaces.
     */
    static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void start() throws Exception {
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // setup runs create, start, resume and visible, so the decor view has a measured size
        // before it is printed.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        print(screen, "");
        // createBitmap throws for a zero width or height, so this needs the laid-out size.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The class's NATIVE graphics mode is what makes this draw real pixels.
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-activity.png")) {
            // PNG is lossless, so the quality value 100 is ignored; the relative path resolves
            // against the working directory, whose target folder must exist.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: target/main-activity.png");

        UniHost host = new UniHost(activity);
        String config;
        try (InputStream in = activity.getAssets().open("dcloud_uniplugins.json")) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Expected shape: nativePlugins is an array of entries, each with a plugins array of
        // objects giving name, class and type.
        for (Object entry : JSON.parseObject(config).getJSONArray("nativePlugins")) {
            for (Object item : ((JSONObject) entry).getJSONArray("plugins")) {
                JSONObject plugin = (JSONObject) item;
                Class<?> type = Class.forName(plugin.getString("class"));
                // Any type other than "module", a missing one included, is built as a component.
                if ("module".equals(plugin.getString("type"))) {
                    host.module((UniModule) type.getConstructor().newInstance());
                    System.out.println("module " + plugin.getString("name") + ": " + type.getName());
                } else {
                    // Components need the public constructor taking the instance, a container and
                    // component data; the last two are passed as null.
                    UniComponent<?> component = host.component((UniComponent<?>) type
                            .getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                            .newInstance(host.instance, null, null));
                    System.out.println("component " + plugin.getString("name") + ": " + type.getName()
                            + " with host view " + component.getHostView().getClass().getName());
                }
            }
        }
    }
}
