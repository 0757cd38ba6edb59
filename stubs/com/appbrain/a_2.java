// Stand-in for the AppBrain SDK: an ad zone, told apart by its name.
package com.appbrain;

public final class a_2 {
    private final String name;

    public a_2(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
