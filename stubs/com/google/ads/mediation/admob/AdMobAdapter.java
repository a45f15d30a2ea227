/*
 * Stand-in for Google Mobile Ads (not served here): the AdMob adapter class that keys the
 * network extras of an ad request.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
