/*
 * A RelativeLayout that carries references to the parts of a native ad layout: title, description,
 * call to action, media, ad choices, icon, logo icon and flag. The references are set through
 * plain setters, as NativeAdBinder does after inflating. Text helpers write into the title,
 * description and call-to-action views, whatever their declared View type.
 */
package app.nativead;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.optimobi.ads.optActualAd.nativeadrender.AdChoicesView;
import com.optimobi.ads.optAdApi.nativeview.AdIconView;
import com.optimobi.ads.optAdApi.nativeview.MediaView;

public class NativeAdView extends RelativeLayout {
    public View titleView;
    public View callToActionView;
    public View descView;
    public MediaView mediaView;
    public AdChoicesView adChoicesView;
    public AdIconView adIconView;
    /**
     * Kept apart from adIconView and set only through setAdLogoIconView.
     */
    public AdIconView adLogoIconView;
    public TextView adFlagView;

    /**
     * Sets text only when the stored view is a TextView or Button. A null or any other kind of
     * view is left unchanged without error.
     */
    public void setDesc(String s){
        if (descView instanceof TextView){
            ((TextView) descView).setText(s);
        }else if (descView instanceof Button){
            ((Button) descView).setText(s);
        }
    }
    public void setTitle(String s){
        if (titleView instanceof TextView){
            ((TextView) titleView).setText(s);
        }else if (titleView instanceof Button){
            ((Button) titleView).setText(s);
        }
    }
    /**
     * Follows the same rule as setDesc: only text-capable views are updated.
     */
    public void setcallToActionViewText(String s){
        if (callToActionView instanceof TextView){
            ((TextView) callToActionView).setText(s);
        }else if (callToActionView instanceof Button){
            ((Button) callToActionView).setText(s);
        }
    }

    /**
     * Only a Context constructor exists, so this view is created in code rather than declared in
     * XML.
     */
    public NativeAdView(Context context) {
        super(context);
    }

    public AdChoicesView getAdChoicesView() {
        return adChoicesView;
    }

    public TextView getAdFlagView() {
        return adFlagView;
    }

    public AdIconView getAdIconView() {
        return adIconView;
    }

    public AdIconView getAdLogoIconView() {
        return adLogoIconView;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public View getDescView() {
        return descView;
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public View getTitleView() {
        return titleView;
    }

    public void setAdChoicesView(AdChoicesView adChoicesView) {
        this.adChoicesView = adChoicesView;
    }

    public void setAdFlagView(TextView adFlagView) {
        this.adFlagView = adFlagView;
    }

    public void setAdIconView(AdIconView adIconView) {
        this.adIconView = adIconView;
    }

    public void setAdLogoIconView(AdIconView adLogoIconView) {
        this.adLogoIconView = adLogoIconView;
    }

    public void setCallToActionView(View callToActionView) {
        this.callToActionView = callToActionView;
    }

    public void setDescView(View descView) {
        this.descView = descView;
    }

    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    public void setTitleView(View titleView) {
        this.titleView = titleView;
    }
}
