// Stand-in written for this app: an OpenInstall request result (kind, code, message).
package com.fm.openinstall.c;

public class b {
    private final c kind;
    private final int code;
    private String message;

    public b(c kind, int code) {
        this.kind = kind;
        this.code = code;
    }

    public void b(String message) {
        this.message = message;
    }
}
