/*
 * Opens the page named by the "h5Url" extra in a WebView, adding a fixed Referer header, and shows
 * the "title" extra in the header bar. While the activity is in the foreground, a handler ticks
 * once a second and broadcasts the count of watched seconds; the ticking starts in onResume and
 * stops in onPause. onDestroy sends one final broadcast with the total. A download helper can save
 * a page under the app's external downloads folder and then show the local copy.
 */
package com.britevel.rxt.mobileapp;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class H5Activity extends AppCompatActivity {
    WebView mWebView ;

        /**
         * Seconds counted while in the foreground, summed across every resume; it is not reset on
         * pause.
         */
        int mDurationWatchedTime = 0;
        Handler mHandler = new Handler(Looper.myLooper());
        boolean isInPlay = false;
        boolean isNeedDownload = false;


        /**
         * Each run first removes any pending copy of itself and then reposts, so at most one tick
         * is queued at a time. A resume runs it at once, so the count is 1 at resume, 2 one second
         * later, and so on.
         */
        private Runnable mPlayCallbackRunnable = new Runnable() {
            @Override
            public void run() {
                // When isInPlay is false the runnable does not repost itself, which ends the
                // ticking.
                if (isInPlay) {
                    mHandler.removeCallbacks(this);

                    mDurationWatchedTime++;
                    mHandler.postDelayed(this, 1000);

                    // 发送广播
                    Intent intent = new Intent("BROADCAST_ACTION_FILE_MODE");
                    intent.putExtra("ACTION_TYPE", "ACTION_TYPE_PLAY");
                    intent.putExtra("durationWatched", mDurationWatchedTime);

                    sendBroadcast(intent);
                }
            }
        };

        /**
         * The same action as the play ticks but with the finish type, so a receiver can tell the
         * final total apart from progress updates.
         */
        private void sendFinishBroadcast() {
            // 发送Finish广播
            Intent intent = new Intent("BROADCAST_ACTION_FILE_MODE");
            intent.putExtra("ACTION_TYPE", "ACTION_TYPE_FINISH");
            intent.putExtra("durationWatched", mDurationWatchedTime);

            sendBroadcast(intent);
        }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);


        mWebView = findViewById(R.id.webView);
        findViewById(R.id.back).setOnClickListener(v-> finish());

        webViewProperty();

        String url = getIntent().getStringExtra("h5Url");
        String name = getIntent().getStringExtra("title");
        // Without a title, the current time in milliseconds becomes the shown title.
        if(TextUtils.isEmpty(name)){
            name = ""+ System.currentTimeMillis();

        }
        ((TextView)findViewById(R.id.title)).setText(name);
        String filePath = null;
        if(url.toLowerCase().endsWith("html")){
            filePath = name+".html";
        }else if(url.toLowerCase().endsWith("htm")){
            filePath = name+".htm";
        }
        // The Referer header from getReferer goes only with this first request.
        mWebView.loadUrl(url,getReferer());
    }

    private HashMap<String,String> getReferer(){
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Referer","https://portal.example/");
        return headers;
    }


    /**
     * Canonical paths resolve "..", so a name such as "../x" under dir/Download becomes dir/x and
     * fails the test. The separator is appended so that a sibling such as dir/Download2 does not
     * pass as a prefix of dir/Download. An IOException counts as outside.
     */
    private boolean isInDirectory(String dir, String path){
        try {
            String base = new File(dir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void downloadHTML(String url,String name){
        String dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
        String filePath = dir + File.separator + name;
        // Rejects names that would resolve outside the downloads folder before any file is
        // written.
        if(!isInDirectory(dir, filePath)){
            toast("网页下载失败！");
            return;
        }
        FileDownloader.getImpl().create(url).addHeader("Referer","https://portal.example/").setPath(filePath).setListener(new FileDownloadSampleListener() {

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                // The saved copy is loaded by its absolute path with the file scheme.
                mWebView.loadUrl("file:"+filePath);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                toast("网页下载失败！");
            }
        }).start();
    }

    private void webViewProperty(){

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // JavaScript, DOM storage and automatic window opening are enabled for the loaded pages.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.getSettings().setDisplayZoomControls(false);
        }
        mWebView.getSettings().setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 on, an HTTPS page will not load HTTP subresources.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Every load goes to the network instead of using the WebView cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Used only for pages that declare no charset.
        mWebView.getSettings().setDefaultTextEncodingName("gb2312");
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setDrawingCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // Both overloads return false, so links open inside this WebView rather than in another
        // app; the String overload is the one older platforms call.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

    }


    public void toast(String content){
        Toast.makeText(this,content,Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeCallBack();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopCallBack();
    }

    private void resumeCallBack() {
        isInPlay = true;
        mHandler.post(mPlayCallbackRunnable);
    }

    /**
     * Removing the pending runnable along with clearing the flag stops the tick at once rather
     * than after one more second.
     */
    private void stopCallBack() {
        isInPlay = false;
        mHandler.removeCallbacks(mPlayCallbackRunnable);
    }

    @Override
    protected void onDestroy() {
        // Sent before super.onDestroy so the final total goes out while the activity still exists.
        sendFinishBroadcast();
        super.onDestroy();
    }
}
