/*
 * Builds a JSON description of the app, device and ad identifiers, then signs it. The signed text
 * joins the base JSON, a random nonce and the current time, in sorted key order, and appends the
 * key. That text is digested and upper-cased. All results are public fields set once in the
 * constructor. Any exception is only printed, so fields not yet reached keep their defaults.
 */
package app.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.optimobi.ads.optUtils.AdIdUtil;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import app.util.CommonUtils;
import app.util.TelephonyUtils;

public class SignedAdRequest {

    public String baseJson;
    public long timestamp;
    public String nonce;
    public String signature;

    public SignedAdRequest(Context context, String key, String host, String iv, String appId) {
        try {
            JSONObject baseObj = new JSONObject();
            int version = 2;
            baseObj.put("v", version);
            baseObj.put("app_id", appId);
            int os = 1;
            baseObj.put("os", os);
            baseObj.put("brand", Build.BRAND.toLowerCase());
            int apiLevel = Build.VERSION.SDK_INT;
            baseObj.put("api_level", apiLevel);
            baseObj.put("model", Build.MODEL);
            baseObj.put("lang", CommonUtils.getLanguage());
            baseObj.put("sdkvcode", 102070105);
            baseObj.put("sdkv", "2.7.1.5");
            baseObj.put("appvcode", CommonUtils.getAppVersionCode(context));
            baseObj.put("appv", CommonUtils.getAppVersionName(context));
            // JSONObject.put replaces the earlier int entry, so the final JSON carries api_level
            // as a string.
            baseObj.put("api_level", String.valueOf(apiLevel));
            baseObj.put("osv", Build.VERSION.RELEASE);
            baseObj.put("bundle", context.getPackageName());
            baseObj.put("screen_width", CommonUtils.getScreenWidth());
            baseObj.put("screen_height", CommonUtils.getScreenHeight());
            baseObj.put("mccmnc", TelephonyUtils.getMccMnc(context));
            baseObj.put("gaid", AdIdUtil.getAdId());
            baseObj.put("uuid", AdIdUtil.getUuIdForAdId());
            baseObj.put("device_id", AdIdUtil.getDeviceId());
            // The JSON is turned into text once, so the stored baseJson and the signed text are
            // exactly the same string.
            String baseStr = baseObj.toString();
            this.baseJson = baseStr;

            // The timestamp is in milliseconds, and the same value is both stored and signed.
            long time = System.currentTimeMillis();
            this.timestamp = time;
            String nonceStr = CommonUtils.randomString(10);
            this.nonce = nonceStr;
            // TreeMap sorts keys, so the signed text always orders base, nonce, timestamp. For
            // example: base={...}&nonce=abcdefghij&timestamp=1234&key=K.
            TreeMap<String, Object> treeMaps = new TreeMap<>();
            treeMaps.put("base", baseStr);
            treeMaps.put("nonce", nonceStr);
            treeMaps.put("timestamp", time);

            // Signature over the sorted parameters followed by the key
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> entry : treeMaps.entrySet()) {
                String k = entry.getKey();
                Object value = entry.getValue();
                // Every key except "content" is appended. With the three keys here, all three go
                // into the text, each followed by "&".
                if (TextUtils.isEmpty(k) || !k.equals("content")) {
                    sb.append(k).append("=").append(value).append("&");
                }
            }
            // The key is only part of the signed text and is not kept on the object.
            String s = sb.append("key").append("=").append(key).toString();
            this.signature = CommonUtils.digest(s).toUpperCase();
        } catch (Exception e) {
            // If, for example, a JSON put throws, baseJson stays null, timestamp stays 0, and
            // nonce and signature stay null.
            e.printStackTrace();
        }
    }

    public String getBaseJson() {
        return baseJson;
    }

    public String getNonce() {
        return nonce;
    }

    public String getSignature() {
        return signature;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
