/* Stand-in for the ad service's hook that is asked before an ad's app is downloaded. */
package com.unad.sdk;

import android.app.Activity;

public interface DownloadConfirmListener {
    /** Runs download once the user agrees to fetch appName. */
    void onDownloadConfirm(Activity activity, String appName, Runnable download);
}
