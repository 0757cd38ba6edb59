// Stand-in for the AppBrain SDK: one entry of a zone's waterfall; c() is its ad network.
package com.appbrain.d.a;

public final class f {
    private final String network;

    public f(String network) {
        this.network = network;
    }

    public String c() {
        return network;
    }

    @Override
    public String toString() {
        return network;
    }
}
