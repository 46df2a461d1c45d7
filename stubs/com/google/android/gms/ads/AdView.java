/*
 * Stand-in for Google's mobile ads SDK, which can't be had here: a banner view that, once an ad
 * is requested, shows a plain placeholder instead of fetching one.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The request is ignored and nothing is fetched, unlike Google's AdView, which loads an ad
     * over the network.
     */
    public void loadAd(AdRequest request) {
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(255, 213, 79));
        setTextColor(Color.BLACK);
        setText("Ad");
    }
}
