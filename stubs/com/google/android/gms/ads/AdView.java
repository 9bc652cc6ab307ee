/*
 * Stand-in for the mobile ads SDK's banner view. No ad service is reached: it shows a plain
 * placeholder with the keywords of the request it was given.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Unlike the ads SDK's AdView, which is a ViewGroup, this one is a TextView.
 */
public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(255, 224, 130));
        setTextColor(Color.BLACK);
        setText("Ad");
    }

    public void loadAd(AdRequest request) {
        setText("Ad: " + String.join(", ", request.keywords));
    }

    public void destroy() {
        setText("");
    }

    /** A still placeholder has nothing to pause. */
    public void pause() {
    }

    /** A still placeholder has nothing to resume. */
    public void resume() {
    }
}
