// Stand-in for the AppBrain SDK: why a waterfall entry gave no ad.
package com.appbrain.b;

public enum h {
    ADAPTER_NOT_FOUND, NO_FILL, ERROR
}
