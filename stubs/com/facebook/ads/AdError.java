/*
 * Stand-in for Facebook Audience Network (not served here): why an ad did not load.
 */
package com.facebook.ads;

public class AdError {
}
