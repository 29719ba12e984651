package com.wellebex.animationimage.webp.decode;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 动态 WebP 识别：RIFF/WEBP 文件的第一个块是 VP8X（扩展格式）且其标志位中置了动画位
 */
public class WebpParser {

    /** RIFF 头(12) + 块头(8) + VP8X 标志字节(1) */
    private static final int HEADER_LENGTH = 21;

    private static final int VP8X_FLAG_ANIMATION = 0x02;

    public static boolean isAwebp(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] header = new byte[HEADER_LENGTH];
            int read = 0;
            while (read < HEADER_LENGTH) {
                int n = in.read(header, read, HEADER_LENGTH - read);
                if (n == -1) {
                    return false;
                }
                read += n;
            }
            return matches(header, 0, "RIFF")
                    && matches(header, 8, "WEBP")
                    && matches(header, 12, "VP8X")
                    && (header[20] & VP8X_FLAG_ANIMATION) != 0;
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static boolean matches(byte[] data, int offset, String fourCC) {
        for (int i = 0; i < 4; i++) {
            if (data[offset + i] != (byte) fourCC.charAt(i)) {
                return false;
            }
        }
        return true;
    }
}
