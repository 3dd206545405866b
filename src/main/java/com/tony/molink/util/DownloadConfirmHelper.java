package com.tony.molink.util;

import android.app.AlertDialog;

import com.unad.sdk.DownloadConfirmListener;

/**
 * The ad service's downloads wait for the user: DOWNLOAD_CONFIRM_LISTENER asks before an ad's app
 * is fetched.
 */
public class DownloadConfirmHelper {
    public static final DownloadConfirmListener DOWNLOAD_CONFIRM_LISTENER = (activity, appName, download) ->
            new AlertDialog.Builder(activity)
                    .setTitle("下载确认")
                    .setMessage("是否下载 " + appName + "？")
                    .setPositiveButton("下载", (dialog, which) -> download.run())
                    .setNegativeButton("取消", null)
                    .show();
}
