// Stand-in for the Unity Ads SDK: the ad service is not available here, so no ad is ever loaded
// or shown and no listener is ever called. Only the calls that GameActivity makes.
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {
    public enum UnityAdsError {}

    public enum FinishState {}

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener,
                                  boolean testMode, boolean perPlacementLoad) {
    }

    public static void initialize(Activity activity, String gameId, boolean testMode) {
    }

    public static void addListener(IUnityAdsListener listener) {
    }

    public static void removeListener(IUnityAdsListener listener) {
    }

    /**
     * Does nothing, unlike the real SDK, which shows the placement's ad.
     */
    public static void show(Activity activity, String placementId) {
    }
}
