// Stand-in for the Optimobi ads SDK (not served here): a plain view that a native ad layout can
// hold; it shows nothing of its own.
package com.optimobi.ads.optActualAd.nativeadrender;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context) {
        super(context);
    }

    public AdChoicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
