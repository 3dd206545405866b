/*
 * initTime fixes the start; startShowTimer shows the view and runs mTick, which redraws and
 * reposts itself on the view every 1000 ms until cancelShowTimer removes it and hides the view.
 */
package com.tony.molink.util;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

/** Shows the time since initTime as REC:hh:mm:ss in a TextView, once a second, until cancelled. */
public class RecordTimer {
    private final TextView mTextView;
    private long mStartTime;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            showTime();
            mTextView.postDelayed(this, 1000);
        }
    };

    public RecordTimer(Activity activity, TextView textView) {
        mTextView = textView;
    }

    public void initTime() {
        mStartTime = SystemClock.elapsedRealtime();
    }

    public void startShowTimer() {
        // Removing a pending tick first keeps a repeated start from running two loops.
        mTextView.removeCallbacks(mTick);
        mTextView.setVisibility(View.VISIBLE);
        mTick.run();
    }

    /** Back to REC:00:00:00. */
    public void clearTime() {
        initTime();
        showTime();
    }

    public void cancelShowTimer() {
        mTextView.removeCallbacks(mTick);
        mTextView.setVisibility(View.INVISIBLE);
    }

    private void showTime() {
        long seconds = (SystemClock.elapsedRealtime() - mStartTime) / 1000;
        // Hours don't wrap: 3661 s gives 3661/3600 = 1, 3661/60 % 60 = 1, 3661 % 60 = 1, so
        // REC:01:01:01.
        mTextView.setText(String.format(Locale.US, "REC:%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }
}
