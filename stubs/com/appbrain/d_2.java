// Stand-in for the AppBrain SDK's start-up call; ad services are not rebuilt here. It counts the
// starts and does nothing else.
package com.appbrain;

import android.content.Context;

public final class d_2 {
    public static int starts;

    public static void a(Context context) {
        starts++;
    }
}
