// Stand-in written for this app: the OpenInstall logger handle, one per class.
package com.fm.openinstall.f;

public class c {
    private final String tag;

    private c(String tag) {
        this.tag = tag;
    }

    public static c a(Class<?> cls) {
        return new c(cls.getSimpleName());
    }
}
