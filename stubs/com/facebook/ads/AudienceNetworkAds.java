/*
 * Stand-in for Facebook Audience Network (not served here): an ad SDK that serves no ad.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }

    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}
