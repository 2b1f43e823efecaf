/*
 * One binding contract, so NativeAdBinder can treat every network's native ad the same way.
 */
package app.adapter;

import app.nativead.NativeAdView;

/**
 * A loaded native ad of one ad network. NativeAdBinder hands it the wrapper view; the answer says
 * whether the ad was bound to it.
 */
public interface NativeAdAdapter<T> {
    boolean bindAdView(NativeAdView view);
}
