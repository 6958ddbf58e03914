// Stand-in for the Google Mobile Ads SDK's banner view, which no registry here serves: a view group
// that wraps the ad it holds, so it takes no room; loading fetches nothing and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
