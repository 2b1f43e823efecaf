// Stand-in for the Optimobi ads SDK (not served here): the ids that an ad request carries, with no
// advertising-id service behind them.
package com.optimobi.ads.optUtils;

import android.provider.Settings;

import com.blankj.utilcode.util.Utils;

import java.util.UUID;

public class AdIdUtil {
    private static final String UUID_FOR_AD_ID = UUID.randomUUID().toString();

    /** No advertising-id service here: answers as a device without one, with "". */
    public static String getAdId() {
        return "";
    }

    /** A random UUID, made once and kept across calls. */
    public static String getUuIdForAdId() {
        return UUID_FOR_AD_ID;
    }

    /** The device's ANDROID_ID. */
    public static String getDeviceId() {
        return Settings.Secure.getString(Utils.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
