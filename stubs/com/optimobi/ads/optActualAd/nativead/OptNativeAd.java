// Stand-in for the Optimobi ads SDK (not served here): one ad network's loaded native ad, made from
// its texts; binding writes them into the wrapper's views.
package com.optimobi.ads.optActualAd.nativead;

import app.adapter.NativeAdAdapter;
import app.nativead.NativeAdView;

public class OptNativeAd implements NativeAdAdapter<OptNativeAd> {
    private final String title;
    private final String desc;
    private final String callToAction;

    public OptNativeAd(String title, String desc, String callToAction) {
        this.title = title;
        this.desc = desc;
        this.callToAction = callToAction;
    }

    /** Binds nothing and answers false when the wrapper has no title view to show the ad in. */
    @Override
    public boolean bindAdView(NativeAdView view) {
        if (view == null || view.getTitleView() == null) {
            return false;
        }
        view.setTitle(title);
        view.setDesc(desc);
        view.setcallToActionViewText(callToAction);
        return true;
    }
}
