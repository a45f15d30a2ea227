/*
 * Stand-in for Facebook Audience Network (not served here): the type of a loaded ad.
 */
package com.facebook.ads;

public interface Ad {
}
