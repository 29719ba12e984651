/*
 * Stand-in for this customised Weex's ImageUrlHandleHelper: normalises an image URL (trims it, turns a file:// URL
 * into a plain path) and gives the bytes of an inline data: URL (base64), or null for any other URL.
 */
package org.apache.weex.ui.component.helper;

import android.util.Base64;

public class ImageUrlHandleHelper {

    private static final String FILE_PREFIX = "file://";
    private static final String DATA_PREFIX = "data:";
    private static final String BASE64_MARK = ";base64,";

    private static volatile ImageUrlHandleHelper sInstance;

    private ImageUrlHandleHelper() {
    }

    public static ImageUrlHandleHelper getInstance() {
        if (sInstance == null) {
            synchronized (ImageUrlHandleHelper.class) {
                if (sInstance == null) {
                    sInstance = new ImageUrlHandleHelper();
                }
            }
        }
        return sInstance;
    }

    public String handlePrefix(String url) {
        if (url == null) {
            return null;
        }
        String result = url.trim();
        if (result.startsWith(FILE_PREFIX)) {
            result = result.substring(FILE_PREFIX.length());
        }
        return result;
    }

    public byte[] getImageBytes(String url) {
        if (url == null) {
            return null;
        }
        String value = url.trim();
        int mark = value.indexOf(BASE64_MARK);
        if (!value.startsWith(DATA_PREFIX) || mark < 0) {
            return null;
        }
        try {
            return Base64.decode(value.substring(mark + BASE64_MARK.length()), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
