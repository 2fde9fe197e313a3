// Stand-in for the youth5201314 Banner 1.4 library (com.youth.banner, not served by any registry):
// the app's loader draws one banner image (path as given to Banner.setImages) into the page view.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, View imageView);
}
