// Stand-in for the AppBrain SDK: the listener of an interstitial, told why no ad came.
package com.appbrain;

public interface i_2 {
    void a(a error);

    enum a {
        NO_FILL
    }
}
