/*
 * Stand-in for the outside USB camera library's BaseActivity, written from MainActivity's calls:
 * UI and worker-thread posting, and the write-storage permission check.
 */
package com.serenegiant.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class BaseActivity extends Activity {
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 0x12345;
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    private HandlerThread mWorkerThread;
    private Handler mWorkerHandler;

    public final void runOnUiThread(final Runnable task, final long delayMillis) {
        if (delayMillis > 0 || Looper.myLooper() != Looper.getMainLooper()) {
            mUIHandler.postDelayed(task, delayMillis);
        } else {
            task.run();
        }
    }

    protected final synchronized void queueEvent(final Runnable task, final long delayMillis) {
        if (mWorkerHandler == null) {
            mWorkerThread = new HandlerThread("BaseActivity");
            mWorkerThread.start();
            mWorkerHandler = new Handler(mWorkerThread.getLooper());
        }
        mWorkerHandler.postDelayed(task, delayMillis);
    }

    /** true when WRITE_EXTERNAL_STORAGE is granted; otherwise it is asked for and false returned. */
    protected boolean checkPermissionWriteExternalStorage() {
        if (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        synchronized (this) {
            if (mWorkerThread != null) {
                mWorkerThread.quitSafely();
                mWorkerThread = null;
                mWorkerHandler = null;
            }
        }
        super.onDestroy();
    }
}
