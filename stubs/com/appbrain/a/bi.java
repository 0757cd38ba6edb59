// Stand-in for the AppBrain SDK's remote settings. The settings server can't be had here, so no
// key has a value and each read gives its default.
package com.appbrain.a;

public final class bi {
    private static final bi instance = new bi();

    public static bi a() {
        return instance;
    }

    public static long a(String key, long defaultValue) {
        return defaultValue;
    }
}
