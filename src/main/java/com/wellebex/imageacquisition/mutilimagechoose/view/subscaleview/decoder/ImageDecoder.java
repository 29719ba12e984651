package com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Decodes a whole image from a {@link Uri}.
 */
public interface ImageDecoder {

    /**
     * Failures come back as a plain Exception, so callers must catch broadly.
     */
    Bitmap decode(Context context, Uri uri) throws Exception;

}
