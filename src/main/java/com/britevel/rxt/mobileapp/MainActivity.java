/*
 * Builds a demo screen: it creates an AndroidVideoView in code, sizes it and appends it to the
 * layout's container. It also holds a sample stream address and a sample JSON description of video
 * options.
 */
package com.britevel.rxt.mobileapp;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.britevel.rxt.mobileapp.component.nativecomponent.AndroidVideoView;

public class MainActivity extends AppCompatActivity {

    LinearLayout linearLayout;
    final String URL = "http://gslb.miaopai.com/stream/oxX3t3Vm5XPHKUeTS-zbXA__.mp4";

    /**
     * Quality labels map to a stream address and speed labels to a rate multiplier; the two
     * default fields name entries from those lists.
     */
    final String videoInfoString = "{\n" +
            "\t\"videoQuality\": [{\n" +
            "\t\t\"420p\": \"http://vjs.zencdn.net/v/oceans.mp4\"\n" +
            "\t}, {\n" +
            "\t\t\"720p\": \"http://vjs.zencdn.net/v/oceans.mp4\"\n" +
            "\t}, {\n" +
            "\t\t\"1080p\": \"http://vjs.zencdn.net/v/oceans.mp4\"\n" +
            "\t}],\n" +
            "\t\"videoSpeed\": [{\n" +
            "\t\t\"1.0倍\": \"1.0\"\n" +
            "\t}, {\n" +
            "\t\t\"1.2倍\": \"1.2\"\n" +
            "\t}, {\n" +
            "\t\t\"1.5倍\": \"1.5\"\n" +
            "\t}],\n" +
            "\t\"defaultVideoQuality\": \"1080p\",\n" +
            "\t\"defaultVideoSpeed\": \"1.0倍\",\n" +
            "\t\"markString\": \"ldap-12345\"\n" +
            "}";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AndroidVideoView view = new AndroidVideoView(this);
        // Sized in pixels, not dp; 1080 by 608 is close to 16:9 (1080 / 608 ≈ 1.78).
        view.setLayoutParams(new FrameLayout.LayoutParams(1080,608));

        linearLayout = findViewById(R.id.container);
        linearLayout.addView(view);

    }


}
