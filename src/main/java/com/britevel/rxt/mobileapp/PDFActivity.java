/*
 * Downloads the PDF named by the "pdfUrl" extra into the app's external downloads folder, shows a
 * percentage while it loads, then renders the saved file in a PDFView. While in the foreground, a
 * handler ticks once a second and broadcasts the watched seconds; ticking runs between onResume
 * and onPause, and onDestroy broadcasts the final total.
 */
package com.britevel.rxt.mobileapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.britevel.rxt.mobileapp.utils.LogUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;

public class PDFActivity extends AppCompatActivity {
    PDFView mPDFView;
    ProgressBar mProgress;
    TextView mProgressText;

    int mDurationWatchedTime = 0;
    Handler mHandler = new Handler(Looper.myLooper());
    boolean isInPlay = false;
    /**
     * Fixed when the activity is constructed, so every fallback name in one instance is the same.
     */
    String mCurrentTime = ""+System.currentTimeMillis();
    /**
     * Removing pending copies before reposting keeps at most one tick queued; a resume runs it at
     * once, so the count reaches 1 immediately.
     */
    private Runnable mPlayCallbackRunnable = new Runnable() {
        @Override
        public void run() {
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
        setContentView(R.layout.activity_pdfview);

        // Must run before FileDownloader.getImpl is used in downloadFile.
        FileDownloader.setup(this);


        mPDFView = findViewById(R.id.pdfView);
        mProgress = findViewById(R.id.progressBar);
        mProgressText = findViewById(R.id.progressText);
        findViewById(R.id.back).setOnClickListener(v-> finish());

        String url = getIntent().getStringExtra("pdfUrl");
        String name = getFileName(url);
        ((TextView)findViewById(R.id.title)).setText(name);

        if(!TextUtils.isEmpty(url)){
            downloadFile(url,name);
        }
    }

    /**
     * A title extra wins: "Report" becomes "Report.pdf". Otherwise the last path segment is used,
     * so ".../docs/a.pdf" gives "a.pdf". The time-based name is reached only when split returns no
     * elements, for a url made only of slashes, since split drops trailing empty strings.
     */
    private String getFileName(String url){
        String name = getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(name)){
            return name+".pdf";
        }
        String[] title = url.split("/");
        if(title.length>0){
            return title[title.length-1];
        }
        return mCurrentTime +".pdf";
    }

    private boolean isInDirectory(String dir, String path){
        try {
            String base = new File(dir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void downloadFile(String url,String name){
        String dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
        String path = dir + File.separator + name;
        LogUtils.e("path"+path);
        // Rejects names that resolve outside the downloads folder, such as a title of "../x",
        // before anything is shown or written.
        if(!isInDirectory(dir, path)){
            toast("附件下载失败！");
            return;
        }

        // The PDF view stays hidden and the progress shows until the download completes.
        mPDFView.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        mProgressText.setVisibility(View.VISIBLE);

        FileDownloader.getImpl().create(url).addHeader("Referer","https://portal.example/").setPath(path).setListener(new FileDownloadSampleListener() {

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                // total size may be unknown (<= 0) for chunked downloads
                int progress = totalBytes > 0 ? (int) (soFarBytes * 100L / totalBytes) : 0;
                mProgressText.setText(progress+"%");
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                mProgress.setVisibility(View.INVISIBLE);
                mProgressText.setVisibility(View.INVISIBLE);
                mPDFView.setVisibility(View.VISIBLE);
                // Loads the saved file at the same path the download was given.
                loadPDF(path);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                toast("附件下载失败！");
                // The PDF view stays hidden after a failure, so the screen only shows its header.
                mProgress.setVisibility(View.INVISIBLE);
                mProgressText.setVisibility(View.INVISIBLE);
            }
        }).start();
    }

    private void loadPDF(String path){

        // Opens at the first page, draws annotations and puts a 10-unit gap between pages.
        mPDFView.fromFile(new File(path))
                .defaultPage(0)
                .enableAnnotationRendering(true)
                .spacing(10)
                .load();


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
     * Clears the flag and removes the pending tick so that counting stops at once on pause.
     */
    private void stopCallBack() {
        isInPlay = false;
        mHandler.removeCallbacks(mPlayCallbackRunnable);
    }

    @Override
    protected void onDestroy() {
        // The final total goes out before super.onDestroy.
        sendFinishBroadcast();
        super.onDestroy();
    }
}
