/* Stand-in for the ad service's interstitial. The service is not here: no ad is ever valid. */
package com.unad.sdk;

import android.app.Activity;

import com.unad.sdk.dto.UnadError;

public class UNADInterstitial {

    public interface UNADInterstitialListener {
        void onADPresent();

        void onADError(UnadError error);

        void onADReceive();

        void onVideoCached();

        void onADOpened();

        void onADClicked();

        void onADClosed();
    }

    public UNADInterstitial(final Activity activity, final String unitId, final UNADInterstitialListener listener) {
    }

    public void setDownloadConfirmListener(final DownloadConfirmListener listener) {
    }

    public boolean isAdValid() {
        return false;
    }

    public void show() {
    }
}
