/*
 * Downloads a URL to a local path and works out a file name for a URL. downloadFileFromServer runs
 * the transfer on the calling thread, so it cannot run on the Android main thread, where network
 * access is rejected. It reports through the Handler: msg.obj holds the path on success, including
 * when the file already exists, and null on failure. getReallyFileName sends a request and takes
 * the name from the Content-Disposition header, falling back to the final URL path after
 * redirects.
 */
package com.wellebex.share.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.wellebex.gmubase.utils.URLWrapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class DownFileUtil {
    public static void downloadFileFromServer(String urlString, String saveFileName, Handler handler) {
        // Any file already at the path is reported as done, whatever it holds, and no request is
        // made.
        boolean exists = new File(saveFileName).exists();
        if (exists) {
            if (handler != null) {
                Message msg = Message.obtain();
                msg.obj = saveFileName;
                handler.sendMessage(msg);
            }
            return;
        }

        // The connection is opened before the try, so an exception thrown by this call reaches the
        // caller instead of producing a null message.
        HttpURLConnection conn = new URLWrapper(urlString)
                .openConnection(null, 5000, null, null, null, true, null,
                        null, null);
        try {

            // 连接指定的资源
            InputStream is = conn.getInputStream();

            // The directory is everything before the last '/', so "/a/b/c.pdf" gives "/a/b". mkdir
            // creates only that last level, so its parent must already exist. A path with no '/'
            // makes substring throw, which takes the failure branch.
            String path_dir = saveFileName.substring(0, saveFileName.lastIndexOf('/'));
            File dir = new File(path_dir);
            if (!dir.exists()) {
                dir.mkdir();
            }

            File file = new File(saveFileName);

            // Checked again after connecting, in case the file appeared meanwhile.
            if (!file.exists()) {
                // 建立一个新的文件
                FileOutputStream fos = new FileOutputStream(file);

                // 获取网络输入流
                BufferedInputStream bis = new BufferedInputStream(is);

                // 定义数组
                byte[] buffer = new byte[64 * 1024];
                int length = 0;               // 读入到的缓冲区中的数据长度
                // Counts the bytes written. An empty body leaves an empty file, which is still
                // reported with its path.
                Long in = 0L;
                // 从网络流读取内容写入文件
                while ((length = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                    in += length;
                }

                fos.close();
                bis.close();
                is.close();
                if (in == 0L) {
                    if (handler != null) {
                        Message msg = Message.obtain();
                        msg.obj = saveFileName;
                        handler.sendMessage(msg);
                    }
                    return;
                }

                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.obj = saveFileName;
                    handler.sendMessage(msg);
                }
            } else {
                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.obj = saveFileName;
                    handler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            // Deleting the partial file stops the next call from treating it as a finished
            // download.
            new File(saveFileName).delete();
            if (handler != null) {
                Message msg = Message.obtain();
                msg.obj = null;
                handler.sendMessage(msg);
            }
        }

    }

    public static String getReallyFileName(String path) {
        String filename = "";

        if (null == path || path.length() < 1) {
            return null;
        }

        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            // getResponseCode forces the request, so getURL gives the address reached after any
            // redirects that HttpURLConnection followed.
            conn.connect();
            conn.getResponseCode();
            URL realUrl = conn.getURL();

            String str = conn.getHeaderField("Content-Disposition");
            String otherName = "";
            if (!TextUtils.isEmpty(str)) {
                // The whole header is URL-decoded as UTF-8 and then split on ';'. A later part
                // containing "filename" overwrites an earlier one.
                str = URLDecoder.decode(str, "UTF-8");
                String[] split = str.split(";");
                for (String string : split) {
                    if (string.contains("filename")) {
                        if (string.contains("*=")) {
                            // For the extended form, splitting " filename*=UTF-8''report.pdf" on
                            // apostrophes gives [" filename*=UTF-8", "", "report.pdf"], and index
                            // 2 is the name.
                            String[] splitString = string.split("'");
                            str = splitString[2];
                        } else {
                            // Plain form: takes the text after the last '=' and strips the
                            // surrounding quotes, so "filename=\"a b.pdf\"" gives "a b.pdf".
                            str = string.substring(string.lastIndexOf("=") + 1);
                            if (str.startsWith("\"")) {
                                str = str.substring(str.indexOf('\"') + 1, str.lastIndexOf('\"'));
                            }
                        }
                    }
                }

                if (str.contains(".")) {
                    otherName = str.substring(0, str.lastIndexOf("."));
                    filename = str;
                } else {
                    otherName = str;
                }
            }

            // With no name from the header, the final URL path, such as "/files/doc.pdf", is used
            // and later cut to "doc.pdf".
            if (TextUtils.isEmpty(otherName) || otherName.length() < 1) {
                otherName = filename = realUrl.getPath();
            }

            Uri uri = Uri.parse(path);

            // This is reached only when the final URL path is empty too; the last segment of the
            // original path is used then.
            if (TextUtils.isEmpty(otherName)) {
                String uriName = uri.getPath().toString();
                uriName = uriName.substring(uriName.lastIndexOf("/") + 1, uriName.length());
                filename = uriName;
            } else {
                filename = filename.substring(filename.lastIndexOf("/") + 1, filename.length());
                otherName = otherName.substring(otherName.lastIndexOf("/") + 1, otherName.length());

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != conn) {
                conn.disconnect();
            }
        }

        // Null only for a null or empty input. After an exception, the value found before it is
        // returned, which may be empty.
        return filename;
    }
}
