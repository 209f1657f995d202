/*
 * Shows the scanned code passed in the "result" extra, prefixed with a label, and closes when the
 * back view is tapped.
 */
package com.britevel.rxt.mobileapp;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class CodeResultActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_code_det);
        // With no "result" extra, the text view keeps whatever its layout gives it.
        if(getIntent().hasExtra("result")){
            String result = getIntent().getStringExtra("result");
            TextView textView = findViewById(R.id.tv_result);
            textView.setText("扫描结果:"+result);
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
