/* Stand-in for Facebook Audience Network (an ad service, not served): placeholder ads, nothing fetched. */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {

    public enum MediaCacheFlag {
        ALL
    }

    public static class Image {
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private AdListener listener;
    private View registeredView;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(MediaCacheFlag flag) {
        handler.post(() -> listener.onAdLoaded(this));
    }

    /**
     * The title, body and call to action are built from the placement id rather than from fetched
     * ad text.
     */
    public String getAdTitle() {
        return "Sample ad (" + placementId + ")";
    }

    public String getAdBody() {
        return "A placeholder ad for the placement " + placementId;
    }

    public String getAdCallToAction() {
        return "Open " + placementId;
    }

    public String getAdSubtitle() {
        return null;
    }

    public Image getAdIcon() {
        return new Image();
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        // Paints the view white instead of downloading the image.
        imageView.setImageDrawable(new ColorDrawable(Color.WHITE));
    }

    public void registerViewForInteraction(View view) {
        registeredView = view;
        view.setOnClickListener(v -> listener.onAdClicked(this));
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }
}
