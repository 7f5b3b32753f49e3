// Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: it lets Main's code run and shows no ads.
// The banner is a plain blank band of its AdSize's width and height.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private static final String TAG = "Ads";
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        if (adSize == null)
            setMeasuredDimension(0, 0);
        else
            setMeasuredDimension(Math.round(adSize.getWidth() * density), Math.round(adSize.getHeight() * density));
    }

    /**
     * Only logs the unit id; the SDK's loadAd fetches an ad and reports to its AdListener.
     */
    public void loadAd(AdRequest request) {
        Log.d(TAG, "Banner loaded: " + adUnitId);
    }

    public void pause() {
        Log.d(TAG, "Banner paused");
    }

    public void resume() {
        Log.d(TAG, "Banner resumed");
    }

    public void destroy() {
        Log.d(TAG, "Banner destroyed");
    }
}
