/*
 * Static helpers over the default locale and the AndroidUtilCode AppUtils, ScreenUtils and
 * EncryptUtils classes, plus a random-string generator that draws from one shared SecureRandom.
 */
package app.util;

import android.content.Context;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.ScreenUtils;

import java.security.SecureRandom;
import java.util.Locale;

public class CommonUtils {

    /**
     * There are 62 candidates (26 lower-case letters, 26 upper-case letters and 10 digits), each
     * picked with equal odds by nextInt(62).
     */
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String getLanguage() {
        // Only the language part of the locale is returned, so pt-BR yields "pt" with no region.
        return Locale.getDefault().getLanguage();
    }

    public static int getAppVersionCode(Context context) {
        // Only the context's package name is used; the version is read for this app's own package.
        return AppUtils.getAppVersionCode(context.getPackageName());
    }

    public static String getAppVersionName(Context context) {
        return AppUtils.getAppVersionName(context.getPackageName());
    }

    public static int getScreenWidth() {
        return ScreenUtils.getScreenWidth();
    }

    public static int getScreenHeight() {
        return ScreenUtils.getScreenHeight();
    }

    /**
     * n random letters and digits.
     */
    public static String randomString(int n) {
        // The capacity n avoids regrowth. An n of 0 gives an empty string, and a negative n makes
        // the StringBuilder constructor throw.
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * The MD5 of s as hex.
     */
    public static String digest(String s) {
        return EncryptUtils.encryptMD5ToString(s);
    }
}
