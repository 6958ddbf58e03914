// Stand-in for the Google Mobile Ads SDK's banner view, which no registry here serves: an empty
// view that layouts hold; loading fetches nothing and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
