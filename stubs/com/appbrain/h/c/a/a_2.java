// Stand-in for the AppBrain SDK: the ad type of a request.
package com.appbrain.h.c.a;

public enum a_2 {
    INTERSTITIAL
}
