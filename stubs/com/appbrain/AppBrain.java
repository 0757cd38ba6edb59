// Stand-in for the AppBrain SDK's start-up call; ad services are not rebuilt here. It counts the
// starts and does nothing else.
package com.appbrain;

import android.content.Context;

public final class AppBrain {
    public static int starts;

    public static void init(Context context) {
        starts++;
    }
}
