// Replacement written for this app (banner 1.4.x is not served): click on a banner page.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
