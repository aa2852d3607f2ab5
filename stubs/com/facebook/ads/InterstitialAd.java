// Stand-in for the Facebook Audience Network interstitial: there is no ad server here, so
// loadAd() reports an error and no ad is ever loaded.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
  private InterstitialAdListener listener;

  public InterstitialAd(Context context, String placementId) {
  }

  public void setAdListener(InterstitialAdListener listener) {
    this.listener = listener;
  }

  public void loadAd() {
    listener.onError(this, new AdError());
  }

  public boolean isAdLoaded() {
    return false;
  }

  public void show() {
  }

  public void destroy() {
  }
}
