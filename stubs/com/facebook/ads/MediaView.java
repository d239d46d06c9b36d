/* Stand-in for Facebook Audience Network (an ad service, not served): placeholder ads, nothing fetched. */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        // Paints the view grey instead of showing the ad's image or video.
        setBackgroundColor(Color.LTGRAY);
    }
}
