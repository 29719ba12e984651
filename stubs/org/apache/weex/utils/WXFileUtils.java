/*
 * Stand-in for Apache Weex's WXFileUtils: reads a bundle as text from a file path, or else from the app's assets;
 * null if neither can be read.
 */
package org.apache.weex.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WXFileUtils {

    public static String loadFileOrAsset(String path, Context context) {
        if (path == null) {
            return null;
        }
        InputStream in = null;
        try {
            File file = new File(path);
            if (file.exists()) {
                in = new FileInputStream(file);
            } else {
                in = context.getAssets().open(path);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            WXLogUtils.e("WXFileUtils", "load " + path + " failed: " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
