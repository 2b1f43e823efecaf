/*
 * Inflates a native ad layout, wraps it in a NativeAdView and records the title, description,
 * icon, ad choices, button, media and flag views on that wrapper. It then puts the wrapper into
 * the target group in place of the group's old content, and hands the wrapper to the ad adapter to
 * fill.
 */
package app.nativead;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.optimobi.ads.R;
import com.optimobi.ads.optActualAd.nativeadrender.AdChoicesView;
import com.optimobi.ads.optAdApi.nativeview.AdIconView;
import com.optimobi.ads.optAdApi.nativeview.MediaView;

import app.adapter.NativeAdAdapter;

public class NativeAdBinder {

    public static boolean bind(NativeAdAdapter<?> ad, ViewGroup group, int resId) {
        LayoutInflater layoutInflater = LayoutInflater.from(group.getContext());
        // With a null parent, the inflated root gets no layout params from the XML at this point.
        View inflate = layoutInflater.inflate(resId, null);
        NativeAdView ntvView = new NativeAdView(group.getContext());
        TextView adTitle = inflate.findViewById(R.id.ad_title);
        TextView adDesc = inflate.findViewById(R.id.ad_desc);
        Button adBtn = inflate.findViewById(R.id.ad_btn);
        MediaView adMedia = inflate.findViewById(R.id.ad_media);
        AdIconView adIcon = inflate.findViewById(R.id.ad_icon_media);
        AdChoicesView adChoices = inflate.findViewById(R.id.native_ad_choices_view);
        TextView adFlag = inflate.findViewById(R.id.ad_flag);
        ntvView.addView(inflate);
        ntvView.setTitleView(adTitle);
        ntvView.setDescView(adDesc);
        ntvView.setAdIconView(adIcon);
        ntvView.setAdChoicesView(adChoices);
        ntvView.setCallToActionView(adBtn);
        ntvView.setMediaView(adMedia);
        ntvView.setAdFlagView(adFlag);
        // Clears whatever the group showed before, so only this ad remains.
        group.removeAllViews();
        inflate.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        inflate.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.END_OF);
        group.addView(ntvView, lp);
        // The bind result is whatever the adapter's bindAdView reports for this wrapper.
        return ad.bindAdView(ntvView);
    }
}
