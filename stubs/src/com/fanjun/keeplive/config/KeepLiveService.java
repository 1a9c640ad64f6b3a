// Replacement written for this app: callbacks of the keep-alive service.
package com.fanjun.keeplive.config;

public interface KeepLiveService {
    /** Called each time the keep-alive service (re)starts working. */
    void onWorking();

    /** Called when the keep-alive service is destroyed. */
    void onStop();
}
