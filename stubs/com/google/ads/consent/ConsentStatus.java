// Stand-in for Google's consent SDK: the user's consent to ads.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, PERSONALIZED, NON_PERSONALIZED
}
