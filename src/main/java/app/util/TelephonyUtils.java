/*
 * Reads the operator code from TelephonyManager and turns a missing service or a null operator
 * into an empty string.
 */
package app.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyUtils {

    /**
     * The registered network's MCC+MNC, or "" without a network.
     */
    public static String getMccMnc(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperator();
        return operator == null ? "" : operator;
    }
}
