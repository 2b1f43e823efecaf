// Stand-in for the Optimobi ads SDK (not served here): a plain view that a native ad layout can
// hold; it shows nothing of its own.
package com.optimobi.ads.optAdApi.nativeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdIconView extends FrameLayout {
    public AdIconView(Context context) {
        super(context);
    }

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
