// Stand-in for the youth5201314 Banner 1.4 library (com.youth.banner, not served by any registry):
// the click callback of a banner page.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
