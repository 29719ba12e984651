package com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * Decodes regions of an image from a {@link Uri}.
 */
public interface ImageRegionDecoder {

    /**
     * Failures come back as a plain Exception, so callers have to catch broadly.
     */
    Point init(Context context, Uri uri) throws Exception;

    Bitmap decodeRegion(Rect sRect, int sampleSize);

    boolean isReady();

    void recycle();


}
