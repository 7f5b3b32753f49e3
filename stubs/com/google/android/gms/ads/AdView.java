// Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: it lets Main's code run and shows no ads.
// The banner is a plain blank band of its AdSize's height.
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
        int height = adSize == null ? 0 : Math.round(adSize.getHeight() * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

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
