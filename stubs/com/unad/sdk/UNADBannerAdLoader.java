/* Stand-in for the ad service's banner loader. The service is not here: it serves no ad, and load reports an error. */
package com.unad.sdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.unad.sdk.dto.UnadError;

public class UNADBannerAdLoader {
    public static final int ERROR_NO_AD = 501;

    public interface UNADBannerADListener {
        void onADPresent();

        void onADError(UnadError error);

        void onADReceive();

        void onADClosed();

        void onADClicked();
    }

    private final UNADBannerADListener mListener;

    public UNADBannerAdLoader(final Activity activity, final String unitId, final ViewGroup container,
            final UNADBannerADListener listener) {
        mListener = listener;
    }

    public void setDownloadConfirmListener(final DownloadConfirmListener listener) {
    }

    public void setRefreshTime(final int seconds) {
    }

    public void setAdWidth(final int width) {
    }

    public void load() {
        mListener.onADError(new UnadError(ERROR_NO_AD, "no ad service"));
    }
}
