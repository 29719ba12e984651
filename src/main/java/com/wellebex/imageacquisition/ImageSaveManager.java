/*
 * Saves images into the device photo gallery from data URIs, local file paths or http(s) URLs, and
 * offers helpers to decode or fetch bitmaps, write JPEGs, copy and download files, and register
 * files with MediaStore. saveImageToGallery picks a branch by URL prefix and does the work on a
 * new thread or on HSThreadPool. Results go back through the IPluginCallback, or as toasts in the
 * local-file branch when no callback is given. The data-URI and http branches stream bytes into a
 * row made by createImageStore. The local branch copies into a DCIM path from getAlbumAddress,
 * then notifyGallyUpdate registers it, broadcasts a scan and stamps the EXIF date. The static
 * mPluginCallback and type are shared with myHandler, which runs on the looper of the thread that
 * first initializes the class.
 */
package com.wellebex.imageacquisition;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.HSThreadPool;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.ImageAdapterManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.URLWrapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 图片保存到相册的管理类
 */
public class ImageSaveManager {
    /**
     * One client shared by every http save, so connections and threads are reused across calls
     * instead of being built per request.
     */
    private static OkHttpClient httpClient = new OkHttpClient();
    /**
     * Overwritten by every saveImageToGallery call and read later by the freshAlbumCode handler
     * case, so a newer call replaces the callback that an earlier download will notify.
     */
    private static IPluginCallback mPluginCallback;//保存图片后的回调
    /**
     * Extension read by the no-argument getAlbumAddress; only the downloadCode handler case
     * assigns it, from the message bundle's "imageType".
     */
    private static String type = "";//保存图片的类型 jpg,jpeg,png等

    /**
     * base64格式的字符串转成 bitmap
     */
    public static Bitmap base64ToBitmap(String input, IPluginCallback pluginCallback) {
        try {
            // A malformed Base64 string throws IllegalArgumentException and reaches the catch;
            // bytes that decode but are not an image make decodeByteArray return null with no
            // failure reported.
            byte[] bitmapArray = Base64.decode(input, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            if (pluginCallback != null) {
                pluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:image传递的远程图片地址或base64值不正确");
            }
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取图片的bitmap格式
     *
     * @param imagePath      图片路径
     * @param pluginCallback 回调
     * @return bitmap
     */
    public static Bitmap getBitmap(String imagePath, IPluginCallback pluginCallback) {
        HybridCore.getInstance().getPageManager().getCurrentActivity();
        if (imagePath.startsWith("file://")) {//file协议
            try {
                Bitmap bitmap;
                String path = imagePath.substring(7);
                File file = new File(path);
                bitmap = BitmapFactory.decodeStream(new FileInputStream(file));
                return bitmap;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {//远程图片
            try {
                URLWrapper wrapper = new URLWrapper(imagePath);
                HttpURLConnection httpConn = wrapper.openConnection(
                        "GET", 5 * 1000, null, null, null, true, null, null, null);
                if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    Bitmap bitmap = BitmapFactory.decodeStream(httpConn.getInputStream());
                    return bitmap;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached for a missing local file, a non-200 response or any exception in the remote
        // branch.
        if (pluginCallback != null) {
            pluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:image传递的远程图片地址或base64值不正确");
        }

        return null;
    }

    /**
     * 保存压缩后的bitmap到本地
     */
    public static void saveBitmap(Bitmap bitmap, String targetPath) {
        // Failing to open the target returns silently; once it is open, even a null bitmap leaves
        // the file created or truncated to zero bytes.
        File file = new File(targetPath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fos == null) {
            return;
        }
        try {
            if (bitmap != null) {
                // Always JPEG at quality 90, whatever extension targetPath has.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @param pluginCallback 回调
     * @param url            图片路径
     */
    public static void saveImageToGallery(final Context context, final String url, final IPluginCallback pluginCallback) {
        // Stored statically so that myHandler's freshAlbumCode case can report to it after
        // downloadFile finishes.
        mPluginCallback = pluginCallback;

        // Both the "data:image" prefix and a "base64," marker are required; anything else falls
        // through to the later prefix checks.
        if (url.startsWith("data:image") && url.contains("base64,")) {//base64编码的数据
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final IPluginCallback mPluginCallback = pluginCallback;
                    // Text between the first "/" and the first ";": for
                    // "data:image/png;base64,AAA" this gives "png".
                    String type = url.substring(url.indexOf("/") + 1, url.indexOf(";"));
                    // The prefix up to and including the first comma, "data:image/png;base64," in
                    // the example, which replace then removes to leave "AAA".
                    String base64 = url.substring(0, url.indexOf(",") + 1);
                    String base64Str = url.replace(base64, "");

                    try {
                        byte[] decode = Base64.decode(base64Str, Base64.DEFAULT);
                        // The display name is the current millisecond count plus the type, e.g.
                        // "1234.png"; MediaStore decides folder and MIME type.
                        Uri saveImageToGalleryUri = createImageStore(System.currentTimeMillis() + "." + type);
                        ContentResolver mContentResolver = HybridCore.getInstance().getContext()
                                .getContentResolver();
                        // A null resolver is reported as 10004 before any stream is opened.
                        if (mContentResolver == null) {
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript((JSONObject) null, "10004", "API内部处理失败");
                            }
                            return;
                        }
                        OutputStream outputStream = mContentResolver.openOutputStream(saveImageToGalleryUri);
                        if (outputStream != null) {
                            try {
                                outputStream.write(decode);
                                outputStream.flush();
                                if (mPluginCallback != null) {
                                    // Success is sent after the flush but before the finally block
                                    // closes the stream.
                                    mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
                                }
                            } catch (IOException e) {
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendFailInfoJavascript((JSONObject) null, "10004", "API内部处理失败");
                                }
                            } finally {
                                outputStream.close();
                            }
                        } else {
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript((JSONObject) null, "10004", "API内部处理失败");
                            }
                        }
                    } catch (Exception e) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript((JSONObject) null, "10004", "API内部处理失败");
                        }
                    }

                }
            }).start();
        } else if (url.startsWith("base64://")) {
            if (pluginCallback != null) {
                pluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:image传递的base64值不正确");
            }
        } else if (url.startsWith(AppConfig.QII_LOCAL_FILE_PATH) || url.startsWith("file://")) {//本地图片

            new Thread(new Runnable() {
                @Override
                public void run() {
                    String currentPath = "";
                    if (url.startsWith("file://")) {
                        currentPath = url.substring(7);
                    } else {
                        currentPath = url;
                    }

                    if (GmuUtils.fileIsExists(currentPath)) {
                        // Text after the last dot; a path with no dot yields the whole path, which
                        // fails the extension check and is reported as an unsupported format.
                        String type = currentPath.substring(currentPath.lastIndexOf(".") + 1);
                        if ("jpg".equalsIgnoreCase(type) || "jpeg".equalsIgnoreCase(type)
                                || "png".equalsIgnoreCase(type) || "gif".equalsIgnoreCase(type)) {
                            // The copy gets a millisecond-based name with the same extension under
                            // DCIM. copyFile swallows its errors, so success is judged by
                            // comparing file lengths: a target that was never created has length 0
                            // and fails.
                            String targetPath = getAlbumAddress(type);
                            copyFile(currentPath, targetPath);
                            if (new File(targetPath).length() != new File(currentPath).length()) {
                                if (pluginCallback != null) {
                                    pluginCallback.sendFailInfoJavascript(null, "10004", "API内部处理失败");
                                } else {
                                    // With no callback, the result is shown as a toast posted to
                                    // the current activity's UI thread, since this code runs on a
                                    // worker thread.
                                    HybridCore.getInstance().getPageManager().getCurrentActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(HybridCore.getInstance().getPageManager().getCurrentActivity(), "保存失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                return;
                            }
                            // notifyGallyUpdate sends success or 10004 itself when a callback
                            // exists, so this branch adds only the toast for the no-callback case.
                            notifyGallyUpdate(targetPath, pluginCallback);
                            if (pluginCallback == null) {
                                HybridCore.getInstance().getPageManager().getCurrentActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(HybridCore.getInstance().getPageManager().getCurrentActivity(), "保存成功", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } else {
                            // The extension is not jpg, jpeg, png or gif, compared
                            // case-insensitively.
                            if (pluginCallback != null) {
                                pluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:不支持的图片格式");
                            } else {
                                HybridCore.getInstance().getPageManager().getCurrentActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(HybridCore.getInstance().getPageManager().getCurrentActivity(), "保存失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    } else {
                        // The source file does not exist, reported as 10003.
                        if (pluginCallback != null) {
                            pluginCallback.sendFailInfoJavascript(null, "10003", "没有找到符合条件的数据:[image]图片不存在!");
                        } else {
                            HybridCore.getInstance().getPageManager().getCurrentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(HybridCore.getInstance().getPageManager().getCurrentActivity(), "保存失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            }).start();
        } else if (url.startsWith("http")) {//远程图片
            HSThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final IPluginCallback mPluginCallback = pluginCallback;
                    try {
                        // getHttpFileNameAndMimetype opens its own connection, so the URL is
                        // requested once for headers here and again by OkHttp below; only the name
                        // element is used.
                        String fileName = getHttpFileNameAndMimetype(url)[0];

                        Request request = new Request.Builder().url(url).build();
                        Response response = httpClient.newCall(request).execute();
                        // The response is closed before returning so its connection is released.
                        if (!response.isSuccessful()) {
                            response.close();
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部处理失败");
                            }
                            return;
                        }
                        // The MediaStore row is only created after a successful response.
                        Uri saveImageToGalleryUri = createImageStore(fileName);
                        ResponseBody responseBody = response.body();
                        InputStream inputStream = responseBody.byteStream();
                        BufferedInputStream bf = new BufferedInputStream(inputStream);
                        OutputStream outputStream = HybridCore.getInstance().getContext()
                                .getContentResolver()
                                .openOutputStream(saveImageToGalleryUri);
                        if (outputStream != null) {
                            int b = 0;
                            byte[] buffer = new byte[64 * 1024];
                            try {
                                // Copies in 64 KiB chunks until read returns -1; success is
                                // reported only after the whole body is written.
                                while ((b = bf.read(buffer)) != -1) {
                                    outputStream.write(buffer, 0, b);
                                }
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
                                }
                            } catch (IOException e) {
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部处理失败");
                                }
                            } finally {
                                // Closes both streams; an IOException from close propagates to the
                                // outer catch and is reported as 10004.
                                bf.close();
                                outputStream.close();
                            }
                        }
                    } catch (Exception e) {
                        // Covers network errors, a failing name lookup, insert failures and other
                        // exceptions thrown before the copy loop.
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部处理失败");
                        }
                    }

                }
            });

        } else {
            if (pluginCallback != null) {
                // Any URL matching none of the prefixes above.
                pluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确");
            }
        }
    }


    /**
     * On API 29 and up this inserts into the primary external volume's image collection, and below
     * that into EXTERNAL_CONTENT_URI. Only DISPLAY_NAME is set, so MediaStore chooses folder and
     * MIME type, and the returned Uri is null if the insert fails.
     */
    private static Uri createImageStore(String fileName) {
        Uri saveUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            saveUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        return HybridCore.getInstance().getContext().getContentResolver()
                .insert(saveUri, values);
    }


    /**
     * 图片保存在本地的地址
     *
     * @return 保存图片到本地的地址
     */
    private static String getAlbumAddress() {
        // Depends on the static type field, which the downloadCode message must set before this is
        // called.
        return getAlbumAddress(type);
    }

    private static String getAlbumAddress(String type) {
        // The three brand names compared here, case-insensitively, get DCIM/Camera and every other
        // device gets DCIM; e.g. type "png" gives "<external storage>/DCIM/1234.png", named by the
        // current milliseconds.
        if (Build.BRAND.equalsIgnoreCase("xiaomi") || Build.BRAND.equalsIgnoreCase("Huawei") || Build.BRAND.equalsIgnoreCase("oppo")) {
            return Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + System.currentTimeMillis() + "." + type;
        } else {
            return Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + System.currentTimeMillis() + "." + type;
        }
    }


    /**
     * 把base64编码的图片转成本地图片并返回本地图片的path
     *
     * @param base64:图片的base64值。
     * @return 图片的路径。
     */
    private static String getImagePath(final String base64, final IPluginCallback pluginCallback) {
        // Decodes the Base64 text and hands the bytes to the image loader adapter's getImageFile,
        // returning its canonical path. Any exception, including a null file, reports 10002 and
        // returns null.
        String path = null;
        try {
            File path1 = ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().getImageFile(HybridCore.getInstance().getContext(), Base64.decode(base64, Base64.DEFAULT), null, null);
            path = path1.getCanonicalPath();
        } catch (Exception e) {
            if (pluginCallback != null) {
                pluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:image传递的远程图片地址或base64值不正确");
            }
            e.printStackTrace();
        }
        return path;
    }

    /**
     * java文件操作 复制文件
     */
    public static void copyFile(String source, String target) {
        // A missing source does nothing at all, and errors are only printed, so callers must check
        // the result themselves, as the local-file branch does by comparing lengths.
        try {
            File sourceFile = new File(source);
            if (sourceFile.exists()) {
                int byteread = 0; // 读取的字节数
                InputStream in = new FileInputStream(source);
                // Creates the target or truncates it if it already exists.
                OutputStream out = new FileOutputStream(target);
                byte[] buffer = new byte[1444];
                while ((byteread = in.read(buffer)) != -1) {
                    out.write(buffer, 0, byteread);
                }
                in.close();
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取http请求的文件名称和文件格式
     * [ fileName ,mimeType ]
     */
    public static String[] getHttpFileNameAndMimetype(String url) {
        // Returns null for a null or empty URL; otherwise always a two-element array, whose
        // entries stay "" when an exception is caught.
        HttpURLConnection conn = null;
        String fileName = "";
        String mimeType = "";
        if (url == null || url.length() < 1) {
            return null;
        }
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.connect();
            // Forces the response headers to be read; the status is not checked, so headers of an
            // error response are used as well.
            conn.getResponseCode();
            mimeType = conn.getContentType();

            String disposition = conn.getHeaderField("Content-Disposition");
            if (!TextUtils.isEmpty(disposition)) {  //Content-Disposition存在时优先从Content-Disposition获取文件名
                // The whole header is URL-decoded as UTF-8 before parsing, and the default file
                // name is the entire decoded header.
                disposition = URLDecoder.decode(disposition, "UTF-8");
                fileName = disposition;
                // Each ";" part containing "filename" overwrites the name, so the last one wins.
                // For "filename*=UTF-8''a.png", splitting on the apostrophe gives
                // ["filename*=UTF-8", "", "a.png"] and index 2 is taken; for "filename=a.png" the
                // text after the last "=" is used.
                String[] tmp = disposition.split(";");
                for (String s : tmp) {
                    if (s.contains("filename")) {
                        if (s.contains("*=")) {
                            fileName = s.split("\'")[2];
                        } else {
                            fileName = s.substring(s.lastIndexOf("=") + 1);
                        }
                    }
                }
                //判断从Disposition获取的文件名是否包含识图支持的格式
                if (!TextUtils.isEmpty(fileName) && (fileName.toLowerCase().endsWith(".apng")
                        || fileName.toLowerCase().endsWith(".bmp")
                        || fileName.toLowerCase().endsWith(".jpeg")
                        || fileName.toLowerCase().endsWith(".gif")
                        || fileName.toLowerCase().endsWith(".jpg")
                        || fileName.toLowerCase().endsWith(".png")
                        || fileName.toLowerCase().endsWith(".webp"))) {
                } else {
                    // A name without one of the listed image extensions is discarded, including
                    // the whole-header default when no filename part exists.
                    fileName = ""; //置空从"Content-Disposition"获取的fileName
                }
            }
            if (TextUtils.isEmpty(fileName)) {
                // Falls back to the path of the connection's URL.
                fileName = conn.getURL().getPath();
            }

            Uri uri = Uri.parse(url);
            // Keeps only the last path segment, e.g. "/img/a/b.jpg" becomes "b.jpg"; if the name
            // is still empty, the original URL's path is used instead.
            fileName = TextUtils.isEmpty(fileName) ? uri.getPath().toString().substring(uri.getPath().toString().lastIndexOf("/") + 1,
                    uri.getPath().toString().length()) : fileName.substring(fileName.lastIndexOf("/") + 1,
                    fileName.length());      //我们需要的文件名，是一长串字符的最后一部分

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return new String[]{fileName, mimeType};
    }

    /**
     * 从网络中 下载 图片
     */
    public static void downloadFile(final String url, final String filePath) {
        // Runs the download on an AsyncTask and swallows every exception without reporting
        // anything. It signals completion only by posting freshAlbumCode to myHandler, which then
        // calls notifyGallyUpdate with the static mPluginCallback.
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (TextUtils.isEmpty(url))
                        return null;
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream fis = connection.getInputStream();
                    String sdCard = filePath;
                    File file = new File(sdCard);
                    OutputStream fos = new FileOutputStream(file);

                    BufferedInputStream bf = new BufferedInputStream(fis);
                    int b = 0;
                    int percent = 0;
                    byte[] buffer = new byte[64 * 1024];
                    while ((b = bf.read(buffer)) != -1) {
                        fos.write(buffer, 0, b);
                        // percent holds the running byte total, so a message is sent only when at
                        // least one byte was written.
                        percent += b;
                    }
                    fos.close();
                    bf.close();
                    fis.close();
                    if (percent != 0) {
                        Message msg = Message.obtain();
                        msg.what = freshAlbumCode;
                        msg.obj = filePath;
                        myHandler.sendMessage(msg);
                    }
                } catch (Exception e) {

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

            }
        };
        asyncTask.execute();
    }

    /**
     * Message codes for myHandler: downloadCode starts a download, and freshAlbumCode registers a
     * downloaded file with the gallery.
     */
    private static final int downloadCode = 1;
    private static final int freshAlbumCode = 2;
    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that runs the
     * class's static initialization.
     */
    private static Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case downloadCode:
                    Bundle bundle = msg.getData();
                    // type must be set before getAlbumAddress() on the next line, because that
                    // method builds the target extension from the field.
                    type = bundle.getString("imageType");//获取图片类型
                    String path = bundle.getString("path");
                    // The bundle's "path" is the URL to download. The download, once it has
                    // written bytes, posts freshAlbumCode back to this handler.
                    downloadFile(path, getAlbumAddress());
                    break;
                case freshAlbumCode:
                    notifyGallyUpdate((String) msg.obj, mPluginCallback);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registers the file with MediaStore, broadcasts a scan and then rewrites the EXIF date;
     * success is sent with a null JSON object. Those helpers catch their own IOExceptions, so only
     * unchecked exceptions reach the failure branch here.
     */
    public static void notifyGallyUpdate(final String targetPath, final IPluginCallback pluginCallback) {
        File file = null;
        try {
            file = new File(targetPath);
            savePhotoToMedia(HybridCore.getInstance().getPageManager().getCurrentActivity(), file, targetPath);
            modifTakePhotoTime(targetPath);
            if (pluginCallback != null) {
                pluginCallback.sendSuccessInfoJavascript((JSONObject) null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (pluginCallback != null) {
                pluginCallback.sendFailInfoJavascript(null, "10004", "API内部处理失败");
            }
        }
    }

    /**
     * Android Q的适配方法
     *
     * @return true表示保存成功
     */
    public static boolean saveImageWithAndroidQ(Context context, File file, String fileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        try {
            String canonicalPath = file.getCanonicalPath();
            String mimeType = canonicalPath.substring(canonicalPath.lastIndexOf(".") + 1).toLowerCase();
            // The extension maps to "image/<ext>", with "jpg" rewritten to "jpeg", e.g. "a.JPG"
            // gives "image/jpeg".
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + ("jpg".equals(mimeType) ? "jpeg" : mimeType));
            if (Build.BRAND.equalsIgnoreCase("xiaomi") || Build.BRAND.equalsIgnoreCase("Huawei") || Build.BRAND.equalsIgnoreCase("oppo")) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
            } else {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM");
            }
        } catch (IOException e) {
            return false;
        }

        Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        BufferedInputStream bis = null;
        OutputStream os = null;
        try {
            Uri insertUri = resolver.insert(external, values);
            bis = new BufferedInputStream(new FileInputStream(file));
            if (insertUri != null) {
                os = resolver.openOutputStream(insertUri);
            }
            if (os != null) {
                byte[] buffer = new byte[1024 * 4];
                int len;
                while ((len = bis.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.flush();
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Writes the current local time into DateTimeOriginal in EXIF's "yyyy:MM:dd HH:mm:ss" form;
     * saveAttributes rewrites the file, and any failure is only printed.
     */
    public static void modifTakePhotoTime(String targetPath) {
        try {
            ExifInterface exifInterface = new ExifInterface(targetPath);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            exifInterface.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, sdf.format(new Date()));
            exifInterface.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a row whose "_data" column is the file's canonical path and whose MIME type comes
     * from the extension, reads that path back from the new row, and broadcasts a media scan for
     * it.
     */
    public static void savePhotoToMedia(Context context, File file, String fileName) {
        ContentValues values = new ContentValues();
        try {
            values.put("_data", file.getCanonicalPath());
            String canonicalPath = file.getCanonicalPath();
            String mimeType = canonicalPath.substring(canonicalPath.lastIndexOf(".") + 1).toLowerCase();
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + ("jpg".equals(mimeType) ? "jpeg" : mimeType));
            ContentResolver cr = context.getContentResolver();
            Uri insert = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            File file1 = new File(getRealPathFromURI(insert, context));
            updatePhotoMedia(file1, context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void updatePhotoMedia(File filePath, Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(filePath);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * Reads the DATA column of the first row returned for the given content Uri, which here is the
     * row that savePhotoToMedia just inserted.
     */
    private static String getRealPathFromURI(Uri contentURI, Context context) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentURI, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }

}
