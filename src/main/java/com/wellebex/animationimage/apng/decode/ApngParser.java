package com.wellebex.animationimage.apng.decode;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * APNG 文件识别：PNG 签名之后、第一个 IDAT 之前出现 acTL（动画控制）块的 PNG 即为 APNG
 */
public class ApngParser {

    private static final byte[] PNG_SIGNATURE = {
            (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'
    };

    private static final int CHUNK_ACTL = 0x6163544C; // "acTL"
    private static final int CHUNK_IDAT = 0x49444154; // "IDAT"
    private static final int CHUNK_IEND = 0x49454E44; // "IEND"

    public static boolean isApng(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return false;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            byte[] signature = new byte[PNG_SIGNATURE.length];
            in.readFully(signature);
            if (!Arrays.equals(signature, PNG_SIGNATURE)) {
                return false;
            }
            while (true) {
                // 块结构：长度(4) 类型(4) 数据(长度) CRC(4)
                int length = in.readInt();
                int type = in.readInt();
                if (type == CHUNK_ACTL) {
                    return true;
                }
                if (type == CHUNK_IDAT || type == CHUNK_IEND || length < 0) {
                    return false;
                }
                skipFully(in, length + 4L);
            }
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

    private static void skipFully(DataInputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                // skip 不前进时读一个字节判断是否到了文件尾
                if (in.read() == -1) {
                    throw new IOException("unexpected end of png");
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }
}
