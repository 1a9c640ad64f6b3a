// Stand-in written for this app: the kind of an OpenInstall result.
package com.fm.openinstall.c;

public enum c {
    ERROR
}
