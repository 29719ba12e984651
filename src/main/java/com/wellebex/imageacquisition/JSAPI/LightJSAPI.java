/*
 * Handles image requests that arrive as JSON parameters, validates them, and either hands the work
 * to other image components or builds JSON replies that go back through an IPluginCallback as
 * success or failure. Request methods such as chooseImage, picker, customcamera, compress and the
 * two watermark methods configure an ImageAcquisition, ImageManager or WaterMarkManager, while the
 * public static send* methods turn picked or captured images into a reply. The static senders
 * reach the page through the static callback field, so setPluginCallback must run before any
 * request whose reply should be delivered, and the callback set last receives every static reply.
 * Several entry points post their work onto the main looper or wait for a runtime permission
 * result before acting.
 */
package com.wellebex.imageacquisition.JSAPI;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.Base64Utils;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.JSONUtil;
import com.wellebex.gmubase.utils.JsApiParamsCheckUtil;
import com.wellebex.gmubase.utils.LightResourcePathUtils;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.utils.permission.PermissionBean;
import com.wellebex.gmubase.utils.permission.PermissionCallback;
import com.wellebex.gmubase.utils.permission.PermissionUtils;
import com.wellebex.imageacquisition.ImageManager;
import com.wellebex.imageacquisition.ImageSaveManager;
import com.wellebex.imageacquisition.dao.ImageAcquisition;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.ImageUtils;
import com.wellebex.imageacquisition.mutilimagechoose.model.ImageBean;
import com.wellebex.imageacquisition.watermark.IWaterMarkCallBack;
import com.wellebex.imageacquisition.watermark.WaterMarkManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances keep only the two callback fields; the request methods create a fresh
 * ImageAcquisition, or call the watermark build step, on each request rather than reusing one.
 */
public class LightJSAPI {

    /**
     * Shared by every instance and read by all the static send* methods; setPluginCallback
     * overwrites it, so static replies go to whichever callback was set last. Most uses test it
     * for null first and drop the reply when it is unset.
     */
    private static IPluginCallback mPluginCallback;
    /**
     * Per-instance copy of the same callback, read only by getImageInfo, so that method's
     * asynchronous replies go to the callback of the instance that received the request.
     */
    private IPluginCallback mNonstaticPluginCallback;


    /**
     * Sets both the shared static callback and this instance's copy; call it before any request so
     * that results and failures have somewhere to go.
     */
    public void setPluginCallback(IPluginCallback pluginCallback) {
        mPluginCallback = pluginCallback;
        mNonstaticPluginCallback = pluginCallback;
    }

    //保存图片到相册
    public void save(JSONObject params) {
        // Saves the image named by the "image" parameter to the gallery once storage permission is
        // granted. The key list is validated first by JsApiParamsCheckUtil, which also receives
        // the callback; on a false result the method returns without asking for permission.
        String[] keys=new String[]{"image"};
        if(!JsApiParamsCheckUtil.checkStringParams(params,mPluginCallback,keys)){
            return;
        }
        // Trimmed and held in a final local so the permission callback, which can run after save
        // has returned, can still read it.
        final String images = params.optString("image").trim();
        // Both storage permissions are requested together in one PermissionBean, and the save
        // itself happens only inside the result callback.
        PermissionUtils.requestPermission(HybridCore.getInstance().getPageManager().getCurrentActivity(), new PermissionBean(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), new PermissionCallback() {
            @Override
            public void onPermissionResult(int permissionResult) {
                // A result of 0 is treated as granted; any other value replies with code 10005,
                // the no read/write permission message, and nothing is saved.
                if (permissionResult == 0) {
                    //通过权限
                    //LightResource协议处理
                    ImageSaveManager.saveImageToGallery(HybridCore.getInstance().getPageManager().getCurrentActivity(), images, mPluginCallback);
                } else {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10005", "无权限访问:未获取读写权限！");
                    }
                }
            }
        });

    }

    //照相或选取图片
    public void chooseImage(final JSONObject param) {

        // Opens the menu for taking or choosing a picture after storage permissions are granted.
        // Every option is optional: a missing key keeps the ImageAcquisition default, and a value
        // that fails to parse is printed and skipped, so a bad option does not stop the menu from
        // opening. A denial replies 10005 and no menu opens.
        PermissionUtils.requestPermission(HybridCore.getInstance().getPageManager().getCurrentActivity(), new PermissionBean(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), new PermissionCallback() {
            @Override
            public void onPermissionResult(int permissionResult) {
                if (permissionResult == 0) {
                    //通过权限
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            // Built inside the posted Runnable so configuration and showPhotoMenu
                            // run on the main thread, which Android requires for opening UI.
                            ImageAcquisition acquisition = new ImageAcquisition(null);
                            if (param != null && param.has("aspectXY")) {
                                try {
                                    String aspectXY = param.getString("aspectXY");
                                    // aspectXY has the form "x:y"; "3:4" gives setAspect(3, 4).
                                    // index > 0 skips values with no colon or a leading colon such
                                    // as ":4", and a non-integer part such as "a:4" throws
                                    // NumberFormatException, which is caught below and leaves the
                                    // aspect unset.
                                    int index = aspectXY.indexOf(":");
                                    if (index > 0) {
                                        int x = Integer.parseInt(aspectXY.substring(0, index));
                                        int y = Integer.parseInt(aspectXY.substring(index + 1));
                                        acquisition.setAspect(x, y);
                                    }

                                } catch (JSONException | NumberFormatException e) {
                                    e.printStackTrace();
                                }

                            }
                            if (param != null && param.has("save")) {
                                try {
                                    boolean aBoolean = param.getBoolean("save");
                                    acquisition.setSaveImage(aBoolean);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Cropping defaults to on and changes only when cropPhoto is present
                            // and getBoolean succeeds, so a cropPhoto that cannot be read as a
                            // boolean leaves it true and maxWidth still applies.
                            boolean isCropPhoto = true;
                            //设置是否需要剪切图片
                            if (param != null && param.has("cropPhoto")) {
                                try {
                                    isCropPhoto = param.getBoolean("cropPhoto");
                                    acquisition.setCropPhote(isCropPhoto);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            //最大边长  裁剪时有效
                            if (isCropPhoto && param != null && param.has("maxWidth")) {
                                try {
                                    // Read only while cropping is on, and handed over as the
                                    // maximum side length.
                                    int i = param.getInt("maxWidth");

                                    acquisition.setMaxSideLength(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            //可选择的最大数
                            if (param != null && param.has("maxCount")) {
                                try {
                                    int i = param.getInt("maxCount");
                                    // Negative counts are ignored and keep the acquisition
                                    // default; 0 is passed through as given.
                                    if(i>=0) {
                                        acquisition.setMaxCount(i);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            // optString returns an empty string when imagePickType is absent, so
                            // null reaches showPhotoMenu only when param itself is null.
                            String imagePickType ;
                            if(param != null) {
                                imagePickType = param.optString("imagePickType");
                            }
                            else {
                                imagePickType = null;
                            }
                            acquisition.showPhotoMenu(HybridCore.getInstance().getPageManager().getCurrentActivity(),imagePickType);
                        }
                    });

                } else {
                    //拒绝，返回提示信息
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10005", "无权限访问:未获取读写权限！");
                    }
                }
            }
        });
    }

    //用户点击图片预览
    public void imagePreview(final JSONObject params) {
        // Validates preview parameters on the main thread and opens the gallery preview page. The
        // text form of images must start with [ and end with ]; a JSON array passes, while a
        // string that merely looks like one passes this test but then fails getJSONArray and is
        // reported as 10004. Every branch that opens the page sits under the callback null test,
        // so nothing opens while the shared callback is unset.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (params != null && params.has("images") && params.optString("images").startsWith("[") && params.optString("images").endsWith("]")) {
                    if (mPluginCallback != null) {
                        try {
                            // Comparing the array's text with "[]" detects an empty list, which
                            // replies 10002 instead of opening the page.
                            if ("[]".equals(params.getJSONArray("images").toString())) {
                                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确：[images不能为空]");
                            } else {
                                if (params.has("selectedIndex")) {
                                    // selectedIndex may be a string or an integer; optString turns
                                    // either into text that must be digits only. The empty-string
                                    // test is needed because isNumeric also accepts "". A negative
                                    // value such as -1 fails the digit test and gets the format
                                    // message, not the range message.
                                    if (!("".equals(params.optString("selectedIndex"))) && isNumeric(params.optString("selectedIndex"))) {
                                        // Range check against the array: with 3 images, "0" to "2"
                                        // open the page and "3" replies with the out-of-range
                                        // message. A digit string too long for an int makes
                                        // parseInt throw, which the catch below reports as 10004.
                                        if (Integer.parseInt(params.optString("selectedIndex")) <= params.getJSONArray("images").length() - 1 && Integer.parseInt(params.optString("selectedIndex")) >= 0) {
                                            openGallyPage(params);
                                        } else {
                                            mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[selectedIndex要在范围内]");
                                        }
                                    } else {
                                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[selectedIndex须为字符串或整数类型的数字,且要从0开始]");
                                    }
                                } else {
                                    // Without selectedIndex the page opens with the parameters
                                    // exactly as given.
                                    openGallyPage(params);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception in this block, including JSON type mismatches and
                            // integer overflow, becomes code 10004 with the exception message
                            // appended.
                            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());

                        }
                    }
                } else {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[images]");
                    }
                }
            }
        });
    }

    /**
     * Encodes a bitmap as JPEG at quality 70 and replies with the Base64 text and the encoded
     * size. Resizing happens only when oldWidth is positive, the bitmap exceeds oldWidth or
     * oldHeight, and its shorter side is above 1080; otherwise the bitmap is encoded at its own
     * size. With isBase64 the text goes into a one-element imageBase64 array, otherwise into
     * result.
     */
    public static void sendBitmapResult(Bitmap bmp, int oldWidth, int oldHeight, boolean isBase64,boolean isDelteFile) {
        if (mPluginCallback == null) {
            return;
        }
        try {
            //压缩图片
            boolean needCompess = false;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // With oldWidth 1080 and oldHeight 1920, a 1200x900 bitmap is wider than 1080, so
            // needCompess becomes true, but its shorter side 900 is not above 1080, so it reaches
            // the plain compress; a 2000x1500 bitmap goes through getResizeBmp. A zero or negative
            // oldWidth turns resizing off.
            if (oldWidth > 0 && (bmp.getWidth() > oldWidth || bmp.getHeight() > oldHeight)) {
                needCompess = true;
            }
            if (needCompess) {
                if (bmp.getWidth() >= bmp.getHeight() && bmp.getHeight() > 1080) {
                    Bitmap resizeBmp = getResizeBmp(bmp, oldWidth, oldHeight);
                    resizeBmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                } else if (bmp.getWidth() <= bmp.getHeight() && bmp.getWidth() > 1080) {
                    Bitmap resizeBmp = getResizeBmp(bmp, oldWidth, oldHeight);
                    resizeBmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                } else {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                }
            } else {
                bmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            }

            // Flag 0 is Base64.DEFAULT, whose output contains line breaks; despite its name,
            // resultPath holds this encoded text and not a path.
            String resultPath = new String(Base64.encode(baos.toByteArray(), 0));
            // The Base64 text is decoded back into a file at this fixed path under external
            // storage, and that file's length becomes imageSize, which is the byte count of the
            // encoded JPEG.
            String path = Environment.getExternalStorageDirectory() + "/temp.fpg";
            Base64Utils.decodeToFile(path, resultPath);
            File file = new File(Environment.getExternalStorageDirectory() + "/temp.fpg");
            long length = file.length();
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray1 = new JSONArray();
            jsonArray1.put(length);
            jsonObject.put("imageSize", jsonArray1);
            if (isBase64) {
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(resultPath);
                jsonObject.put("imageBase64", jsonArray);
            } else {
                jsonObject.put("result", resultPath);
            }
            // The temp file is removed only when isDelteFile is set, through
            // deleteExternImageFile, which tries the MediaStore row first and the file itself
            // second.
            if(isDelteFile) {
                deleteExternImageFile(file.getCanonicalPath());
            }
            mPluginCallback.sendSuccessInfoJavascript(jsonObject);
            // Closed after the reply; closing a ByteArrayOutputStream does not affect the bytes
            // already taken from it.
            baos.close();
        } catch (Exception e) {
            // Any failure, such as a null bitmap or a write error, is reported as 10004 with the
            // exception message.
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            e.printStackTrace();
        }


    }


    /**
     * Replies with a size and a result string supplied by the caller, without reading any image;
     * size goes into a one-element imageSize array and resultPath is sent as result unchanged.
     */
    public static void sendBitmapResult(String size, String resultPath) {
        if (mPluginCallback == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray1 = new JSONArray();
            jsonArray1.put(size);
            jsonObject.put("imageSize", jsonArray1);
            jsonObject.put("result", resultPath);
            mPluginCallback.sendSuccessInfoJavascript(jsonObject);
        } catch (Exception e) {
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Same as the five-argument form with isDelteFile false, so the temp file stays on disk.
     */
    public static void sendBitmapResult(Bitmap bmp, int oldWidth, int oldHeight, boolean isBase64) {
        sendBitmapResult(bmp,oldWidth,oldHeight,isBase64,false);
    }





    /**
     * Reads a whole file, Base64-encodes its bytes unchanged and replies with its length in
     * imageSize and the text in result. A null path or a missing callback returns with no reply at
     * all. The buffer size comes from file.length() cast to int.
     */
    public static void sendFileResult(String filePath,boolean isDelteFile) {
        if (mPluginCallback == null || filePath == null) {
            return;
        }
        try {
            File file = new File(filePath);
            FileInputStream inputFile;
                inputFile = new FileInputStream(file);

            byte[] buffer = new byte[(int) file.length()];
            inputFile.read(buffer);
            inputFile.close();
            String resultPath = new String(Base64.encode(buffer, 0));
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray1 = new JSONArray();
            jsonArray1.put(file.length());
            jsonObject.put("imageSize", jsonArray1);
            jsonObject.put("result", resultPath);
            // The file is deleted after its bytes are read and its length is stored in the array,
            // and before the reply is sent.
            if(isDelteFile) {
                deleteExternImageFile(file.getCanonicalPath());
            }
            mPluginCallback.sendSuccessInfoJavascript(jsonObject);
        } catch (Exception e) {
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Fits the bitmap inside a box taken from oldWidth and oldHeight, swapping the two for
     * landscape bitmaps, while keeping the aspect ratio. A 4000x3000 bitmap with oldWidth 1080 and
     * oldHeight 1920 gets the box 1920x1080, scale = min(1920/4000, 1080/3000) = min(0.48, 0.36) =
     * 0.36, giving 1440x1080. The scale may exceed 1, which enlarges the bitmap; a null bitmap
     * comes back as null.
     */
    private static Bitmap getResizeBmp(Bitmap bmp, int oldWidth, int oldHeight) {
        if (bmp != null) {
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            int realWidth;
            int realHeight;
            if (width > height) {
                realWidth = oldHeight;
                realHeight = oldWidth;
            } else {
                realWidth = oldWidth;
                realHeight = oldHeight;
            }
            float scale = Math.min(realWidth / (1.0f * width), realHeight / (1.0f * height));
            // A scale of exactly 1 returns the same bitmap; otherwise a new filtered bitmap is
            // created with each side truncated and held at no less than 1 pixel.
            if (scale != 1) {
                int dstWidth = (int) (width * scale);
                int dstHeight = (int) (height * scale);
                return Bitmap.createScaledBitmap(bmp, dstWidth > 0 ? dstWidth : 1, dstHeight > 0 ? dstHeight : 1, true);
            }
        }
        return bmp;
    }


    /**
     * Encodes each selected photo's bitmap as JPEG 70 with the same resize rule as
     * sendBitmapResult and replies with parallel imageSize and imageBase64 arrays, one entry per
     * photo in list order. Each bitmap that was encoded is recycled afterwards, so it cannot be
     * drawn again. The list is cleared after a successful reply and in the failure path.
     */
    public static void sendMultiSelectedPhotosResult(CopyOnWriteArrayList<ImageBean> photos, int oldWidth, int oldHeight) {

        try {
            Bitmap bmp;
            ByteArrayOutputStream baos;
            JSONObject jsonObject = new JSONObject();
            JSONObject jsonObjectPhoto = new JSONObject();
            JSONArray jsonArrayPath = new JSONArray();
            JSONArray jsonArraySize = new JSONArray();
            for (int i = 0; i < photos.size(); i++) {
                bmp = photos.get(i).getBitmap();

                // A photo without a bitmap ends the method at once: no reply is sent and the list
                // keeps its entries.
                if (bmp == null) {
                    return;
                }
                boolean needCompess = false;

                baos = new ByteArrayOutputStream();
                if (oldWidth > 0 && (bmp.getWidth() > oldWidth || bmp.getHeight() > oldHeight)) {
                    needCompess = true;
                }
                if (needCompess) {
                    if (bmp.getWidth() >= bmp.getHeight() && bmp.getHeight() > 1080) {
                        // bmp is reassigned to the resized copy, so the recycle below frees that
                        // copy; when a new bitmap was made, the original from the bean is not
                        // recycled here.
                        bmp = getResizeBmp(bmp, oldWidth, oldHeight);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                    } else if (bmp.getWidth() <= bmp.getHeight() && bmp.getWidth() > 1080) {
                        bmp = getResizeBmp(bmp, oldWidth, oldHeight);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                    } else {
                        bmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                    }
                } else {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                }

                // Each photo gets its own stream; its Base64 text goes into imageBase64 and the
                // length of its decoded temp file into imageSize at the same index.
                String resultPath = new String(Base64.encode(baos.toByteArray(), 0));
                String path = Environment.getExternalStorageDirectory() + "/temp.fpg";
                Base64Utils.decodeToFile(path, resultPath);
                File file = new File(Environment.getExternalStorageDirectory() + "/temp.fpg");
                long length = file.length();
                jsonArraySize.put(length);
                jsonArrayPath.put(resultPath);
                bmp.recycle();
            }
            jsonObject.put("imageSize", jsonArraySize);
            jsonObject.put("imageBase64", jsonArrayPath);
            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript(jsonObject);
                // On success the list is cleared only when a callback received the reply; the
                // failure path below clears it regardless.
                photos.clear();
            }
        } catch (Exception e) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
            photos.clear();
            e.printStackTrace();
        }
    }

    /**
     * 判断一个字符串是否都为数字
     *
     * @param strNum
     * @return
     */
    public boolean isNumeric(String strNum) {
        // [0-9]* accepts digits only and also the empty string, since * allows zero characters;
        // imagePreview tests for empty text separately before calling this.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(strNum).matches();
    }

    //自定义拍照
    public void customcamera(final JSONObject params) {
        // Starts the custom camera flow; all validation and setup happen in requestCustomCamera on
        // the main thread.
        requestCustomCamera(params);
    }

    private void requestCustomCamera(final JSONObject param) {
        // Validates the custom camera parameters on the main thread and opens a pick menu with an
        // overlay image. cameraBgImage is required and must be a string. cameraSWRatio and
        // cameraAspectRatio are read only when both keys exist, and each only when it is a number;
        // otherwise the defaults 0.8 and 1.0 apply. Any exception is reported as 10004.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (param != null) {
                        HashMap<String, Double> hashMap = new HashMap<>();
                        if (!param.has("cameraBgImage")) {
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:", "cameraBgImage必须非空");
                            }
                            return;
                        }

                        // A number or object in cameraBgImage is rejected with 10002 rather than
                        // turned into text by getString.
                        if (!(param.get("cameraBgImage") instanceof String)) {
                            mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:", "cameraBgImage必须为String");
                            return;
                        }
                        String cameraBgImage = param.getString("cameraBgImage");
                        double sWidth = 0.8;
                        double aspectRatio = 1.0;
                        if (param.has("cameraSWRatio") && param.has("cameraAspectRatio")) {
                            if (param.get("cameraSWRatio") instanceof Number) {
                                sWidth = param.getDouble("cameraSWRatio");
                            }
                            if (param.get("cameraAspectRatio") instanceof Number) {
                                aspectRatio = param.getDouble("cameraAspectRatio");
                            }
                        }
                        // The ratio must lie strictly between 0 and 1: 0.5 passes, while 0 and 1
                        // reply 10002 and stop before anything opens.
                        if (!(sWidth > 0 && sWidth < 1)) {
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:", "cameraSWRatio要在(0,1)之内");
                            }
                            return;
                        }
                        hashMap.put("swRation", sWidth);

                        // Zero or a negative aspect ratio replies 10002 and stops.
                        if (!(aspectRatio > 0)) {
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:", "cameraAspectRatio必须大于0");
                            }
                            return;
                        }
                        hashMap.put("aspectRatio", aspectRatio);
                        // The camera is configured with cropping off, the two ratios in the map
                        // under keys swRation and aspectRatio, only the compressed size type, and
                        // only the camera source, so the album is not offered.
                        ImageAcquisition acquisition = new ImageAcquisition(null);
                        acquisition.setCropPhote(false);
                        acquisition.setCameraParam(true, hashMap, cameraBgImage);
                        ArrayList<String> arrayList = new ArrayList<>();
                        arrayList.add("compressed");

                        //设置图片尺寸
                        acquisition.setSizeTypeList(arrayList);
                        ArrayList<String> arrayList1 = new ArrayList<>();
                        arrayList1.add("camera");
                        acquisition.showPickPhotoMenu(HybridCore.getInstance().getPageManager().getCurrentActivity(), arrayList1);
                    } else {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[count]");
                        }
                    }
                } catch (Exception e) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                    }
                }
            }
        });
    }

    //多选
    public void picker(final JSONObject param) {
        // Opens a multi-pick menu on the main thread. Defaults are up to 9 images, cropping off
        // with a 1:1 aspect, both size types, both sources, and no saving to the album. Exceptions
        // are only printed, so a failure here sends no reply to the page.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (param != null) {
                        ImageAcquisition acquisition = new ImageAcquisition(null);
                        int count = 9;
                        // count applies only when it is a JSON number from 1 to 9; 12 or 0 keep 9.
                        // optInt truncates a fractional number, so 3.7 becomes 3.
                        if (param.has("count") && param.get("count") instanceof Number) {
                            int countTemp = param.optInt("count", 9);
                            if (countTemp > 0 && countTemp <= 9) {
                                count = countTemp;
                            }
                        }
                        acquisition.setCropPhote(false);
                        acquisition.setAspect(1, 1);
                        // cropperAspectXY uses the "w:h" form; unlike chooseImage, a non-integer
                        // part throws to the outer catch, which prints it and skips the menu
                        // entirely.
                        if (param.has("cropperAspectXY")) {
                            String aspectXY = param.optString("cropperAspectXY");
                            int index = aspectXY.indexOf(":");
                            if (index > 0) {
                                int widthAspect = Integer.parseInt(aspectXY.substring(0, index));
                                int heightAspect = Integer.parseInt(aspectXY.substring(index + 1));
                                acquisition.setAspect(widthAspect, heightAspect);
                            }
                        }
                        // editable switches cropping on or off; forceCrop is forwarded only when
                        // true, so false leaves the acquisition's own setting.
                        if (param.has("editable")) {
                            boolean editable = param.optBoolean("editable", false);
                            acquisition.setCropPhote(editable);
                        }
                        if (param.has("forceCrop")) {
                            boolean forceCrop = param.optBoolean("forceCrop", false);
                            if (forceCrop) {
                                acquisition.setForceCropPhoto(forceCrop);
                            }
                        }
                        String[] sizeType = new String[]{"original", "compressed"};
                        if (param.has("sizeType")) {
                            // optJSONArray returns null for a value that is not an array, which
                            // keeps the defaults; if reading any element throws JSONException, the
                            // whole list goes back to the defaults.
                            JSONArray sizeTypeArr = param.optJSONArray("sizeType");
                            if (sizeTypeArr != null) {
                                sizeType = new String[sizeTypeArr.length()];
                                try {
                                    for (int i = 0; i < sizeTypeArr.length(); i++) {
                                        sizeType[i] = sizeTypeArr.getString(i);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    sizeType = new String[]{"original", "compressed"};
                                }
                            }
                        }
                        String[] sourceType = new String[]{"camera", "album"};
                        if (param.has("sourceType")) {
                            JSONArray sourceTypeArr = param.optJSONArray("sourceType");
                            if (sourceTypeArr != null) {
                                sourceType = new String[sourceTypeArr.length()];
                                try {
                                    for (int i = 0; i < sourceTypeArr.length(); i++) {
                                        sourceType[i] = sourceTypeArr.getString(i);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    sourceType = new String[]{"camera", "album"};
                                }
                            }
                        }
                        ArrayList<String> sourceTypeList = new ArrayList<String>(Arrays.asList(sourceType));
                        ArrayList<String> sizeTypeList = new ArrayList<String>(Arrays.asList(sizeType));
                        // A list with neither recognized value falls back to both; ["thumb"] or an
                        // empty array becomes [original, compressed]. Unknown entries beside a
                        // recognized one are kept and passed on.
                        if (!(sizeTypeList.contains("original") || sizeTypeList.contains("compressed"))) {
                            sizeTypeList.clear();
                            sizeTypeList.add("original");
                            sizeTypeList.add("compressed");
                        }
                        // The same fallback applies to sources: a list with neither camera nor
                        // album offers both.
                        if (!(sourceTypeList.contains("camera") || sourceTypeList.contains("album"))) {
                            sourceTypeList.clear();
                            sourceTypeList.add("camera");
                            sourceTypeList.add("album");
                        }
                        boolean saveToPhotoAlbum = false;
                        // Only a real boolean is accepted; the string "true" leaves album saving
                        // off.
                        if (param.has("saveToPhotoAlbum") && param.opt("saveToPhotoAlbum") instanceof Boolean) {
                            saveToPhotoAlbum = param.optBoolean("saveToPhotoAlbum");

                        }

                        // All settings are applied before showPickPhotoMenu, which receives the
                        // source list that decides what the menu offers.
                        acquisition.setMaxCount(count);
                        acquisition.setSizeTypeList(sizeTypeList);
                        acquisition.setSaveImage(saveToPhotoAlbum);
                        acquisition.showPickPhotoMenu(HybridCore.getInstance().getPageManager().getCurrentActivity(), sourceTypeList);
                    } else {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[count]");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Copies the picked file into common file storage under the "image" category and replies with
     * one-element resourcePaths and sizes arrays. The size is measured on the stored copy, not the
     * source, and the source is deleted only after the copy has been made.
     */
    public static void sendPickerFileResult(String filePath,boolean isDeleteFile) {
        if (mPluginCallback == null || filePath == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonResPathArray = new JSONArray();
            JSONArray jsonArraySize = new JSONArray();
            String resPath = GmuUtils.saveToCommonFileData(filePath, "image");
            if (isDeleteFile) {
                deleteExternImageFile(filePath);
            }
            jsonResPathArray.put(resPath);
            jsonArraySize.put(new File(GmuUtils.getCommonFilePath(resPath)).length());
            jsonObject.put("resourcePaths", jsonResPathArray);
            jsonObject.put("sizes", jsonArraySize);
            mPluginCallback.sendSuccessInfoJavascript(jsonObject);
        } catch (Exception e) {
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            e.printStackTrace();
        }
    }

    //获取图片信息
    public void getImageInfo(JSONObject jsonObject) {
        // Reads image information for a non-blank string src and forwards the ImageUtils result
        // unchanged. An absent or JSON null src gives 10001; a non-string or blank src gives
        // 10002. Replies go to this instance's callback, and failure codes from ImageUtils pass
        // through as given.
        if (jsonObject == null || !jsonObject.has("src") || jsonObject.opt("src") == JSONObject.NULL) {
            if (mNonstaticPluginCallback != null) {
                mNonstaticPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[src]");
            }
            return;
        }
        if (!(jsonObject.opt("src") instanceof String) || jsonObject.optString("src").trim().length() <= 0) {
            if (mNonstaticPluginCallback != null) {
                mNonstaticPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[src]");
            }
            return;
        }
        ImageUtils.getImageInfo(jsonObject.optString("src"), new ImageUtils.ImageInfoCallback() {
            @Override
            public void onSuccess(JSONObject imageInfo) {
                if (mNonstaticPluginCallback != null) {
                    mNonstaticPluginCallback.sendSuccessInfoJavascript(imageInfo);
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                if (mNonstaticPluginCallback != null) {
                    mNonstaticPluginCallback.sendFailInfoJavascript(null, errorCode, errorMsg);
                }
            }
        });
    }

    //图片压缩
    public void compress(JSONObject jsonObject) {
        if (jsonObject == null || !jsonObject.has("src") || jsonObject.opt("src") == JSONObject.NULL) {
            //必要参数缺失
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[src]");
            }
            return;
        }
        Object object = jsonObject.opt("src");
        if (object instanceof String) {
            String filePath = object.toString().trim();
            if (filePath.length() == 0) {
                //参数错误
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[src]为空");
                }
                return;
            }
            if (filePath.startsWith("http") || filePath.contains("..")) {
                //参数错误
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[src]不支持网络图片");
                }
                return;
            }
            if (!LightResourcePathUtils.isLightResourcePath(filePath)) {
                //  不是轻应用内临时url
                if (jsonObject.has("bundleurl")) {
                    String bundleUrl = JSONUtil.optString(jsonObject,"bundleurl");
                    if (bundleUrl.startsWith("http")) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10004", "参数格式不正确:[src]不支持网络图片");
                            return;
                        }
                    }
                    // The two parts are joined directly, with no separator inserted between
                    // bundleurl and src.
                    filePath = bundleUrl + filePath;
                } else {
                    //没有漫游地址
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[src]");
                    }
                    return;
                }
            }
            //先取出来参数，然后处理图片大小
            Integer quality = JSONUtil.optInteger(jsonObject,"quality", 80);
            // quality defaults to 80, and any value outside 0 to 100 is reset to 80, so 150
            // becomes 80.
            if (quality < 0 || quality > 100) {
                quality = 80;
            }
            int compressedWidth = JSONUtil.optInteger(jsonObject,"compressedWidth", -1);
            int compressedHeight = JSONUtil.optInteger(jsonObject,"compressedHeight", -1);
            // wh holds the source width and height; either one being 0 means the image was not
            // found, which replies 10004.
            int[] wh = ImageManager.getSizeByLightRes(filePath);
            if (wh[0] == 0 || wh[1] == 0) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:未找到图片");
                    return;
                }
            }
            // With neither target side set, both sides scale by resolution, which defaults to 1.0
            // and is reset to 1.0 outside (0, 1]. A 4000x3000 image with resolution 0.5 becomes
            // 2000x1500.
            if (compressedWidth <= 0 && compressedHeight <= 0) {
                //长宽都不填，按照相同resolution的compress
                Double resolution = JSONUtil.optDouble(jsonObject,"resolution", 1.0);
                if (resolution <= 0 || resolution > 1) {
                    resolution = 1.0;
                }
                compressedWidth = (int) (wh[0] * resolution);
                compressedHeight = (int) (wh[1] * resolution);
            } else if (compressedWidth > 0 && compressedHeight <= 0) {
                //compressed 重新计算
                compressedHeight = (int) (compressedWidth * (wh[1] * 1.0) / (wh[0] * 1.0d));
            } else if (compressedHeight > 0 && compressedWidth <= 0) {
                // When only one side is given, the other follows the source aspect ratio and is
                // truncated: width 800 on a 4000x3000 image gives height 800*3000/4000 = 600, and
                // height 600 gives width 800. When both are given they are used as they are, even
                // if that changes the ratio.
                compressedWidth = (int) (compressedHeight * (wh[0] * 1.0) / (wh[1] * 1.0d));
            }
            Activity topActivity = HybridCore.getInstance().getPageManager().getCurrentActivity();
            int permStatus = -1;
            // Runtime permission checks exist from API 23; at 22 and below permissions are granted
            // at install time, so status 0, PERMISSION_GRANTED, is assumed.
            if (Build.VERSION.SDK_INT > 22) {
                permStatus = topActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                // 23以下默认获取权限
                permStatus = 0;
            }
            // Final copies let the permission callback use the computed values after compress has
            // returned.
            final int finalQuality = quality;
            final String finalFilePath = filePath;
            final int finalWidth = compressedWidth;
            final int finalHeight = compressedHeight;
            // Without write permission the compression waits for PermissionsHelper, and a denial
            // replies 10005; when permission is already granted, compression runs at once on the
            // calling thread.
            if (permStatus != PackageManager.PERMISSION_GRANTED) {
                //申请权限
                PermissionsHelper.checkPermission(topActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallBack() {
                    @Override
                    public void onSucessed(Bundle result) {
                        compressBySize(finalFilePath, finalQuality, finalWidth, finalHeight);
                    }

                    @Override
                    public void onFailed(Bundle result) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10005", "无权限访问:未获取读写权限！");
                        }
                    }
                });
            } else {
                compressBySize(finalFilePath, finalQuality, finalWidth, finalHeight);
            }
        } else {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[src]");
            }
        }
    }

    private void compressBySize(String filePath, int quality, int compressedWidth, int compressedHeight) {
        // Delegates to ImageManager.compressAndSave with the fixed list 2, 1, 3 and maps its
        // result code: "0000" is success with the output File as data, "C0001" means an
        // unsupported image type, "0100" means the image was not found, and any other code gives a
        // generic 10004.
        ImageManager.ImageResult imageResult = ImageManager.compressAndSave(filePath, quality, compressedWidth, compressedHeight, Arrays.asList(Integer.valueOf(2), Integer.valueOf(1), Integer.valueOf(3)));
        File resultFile = null;
        if ("0000".equals(imageResult.getResultCode())) {
            resultFile = ((File) imageResult.getResultData());
        } else {
            if ("C0001".equals(imageResult.getResultCode())) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:不支持的图片类型");
                }
            } else if ("0100".equals(imageResult.getResultCode())) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:未找到图片");
                }
            } else {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:");
                }
            }
        }
        if (resultFile != null) {
            if (mPluginCallback != null) {
                JSONObject resultJO = new JSONObject();
                try {
                    resultJO.put("tempFilePath", "LightResource://" + resultFile.getName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mPluginCallback.sendSuccessInfoJavascript(resultJO);
            }
        }
    }

    //文本水印
    public void watermarkText(JSONObject jsonObject) {
        if (jsonObject == null) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数");
            }
            return;
        }
        if (!jsonObject.has("sourcePath")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[sourcePath]");
            }
            return;
        }
        Object jo1 = jsonObject.opt("sourcePath");
        String sourcePath = null;
        if (jo1 == null || jo1 == JSONObject.NULL) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[sourcePath]");
            }
            return;
        }

        if (!(jo1 instanceof String)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[sourcePath]");
            }
            return;
        }
        sourcePath = jsonObject.optString("sourcePath").trim();
        if (TextUtils.isEmpty(sourcePath)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[sourcePath]不能为空");
            }
            return;
        }

        if (!sourcePath.startsWith("LightResource://")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[sourcePath]");
            }
            return;
        }

        if (!jsonObject.has("text")) {
            //必要参数缺失
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[text]");
            }
            return;
        }

        Object jo2 = jsonObject.opt("text");
        String text = null;
        if (jo2 == null || jo2 == JSONObject.NULL) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[text]");
            }
            return;
        }

        if (!(jo2 instanceof String)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[text]");
            }
            return;
        }
        text = jsonObject.optString("text").trim();

        if (TextUtils.isEmpty(text)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[text]不能为空");
            }
            return;
        }
        // fillType accepts any number and is truncated to int without a range check; any other
        // type keeps 0.
        int fillType = 0;
        Object jo3 = jsonObject.opt("fillType");

        if (jo3 instanceof Number) {
            fillType = ((Number) jo3).intValue();
        }

        int fillAngle = 0;

        Object jo4 = jsonObject.opt("fillAngle");

        // fillAngle outside -360 to 360 is reset to 0 rather than wrapped, so 400 becomes 0 while
        // -360 is kept.
        if (jo4 instanceof Number) {
            fillAngle = ((Number) jo4).intValue();
            if (fillAngle > 360 || fillAngle < -360) {
                fillAngle = 0;
            }
        }
        int direction = 0;

        Object jo5 = jsonObject.opt("direction");

        // direction, like fillType, takes any number truncated to int and otherwise stays 0.
        if (jo5 instanceof Number) {
            direction = ((Number) jo5).intValue();
        }
        // textSize must be a positive number, else 18; 0 or -5 keep 18, and 12.9 becomes 12.
        int textSize = 18;

        Object jo6 = jsonObject.opt("textSize");
        if (jo6 instanceof Number) {
            int textSizeTemp = ((Number) jo6).intValue();
            if (textSizeTemp > 0) {
                textSize = textSizeTemp;
            }

        }

        // textColor must be exactly # followed by six hex digits; "#FFF", "#FF00FF80" or "red"
        // fall back to white, "#FFFFFF".
        String textColor = "#FFFFFF";
        Object jo7 = jsonObject.opt("textColor");
        if (jo7 instanceof String) {
            textColor = (String) jo7;
            if (!Pattern.matches("^(#[0-9a-fA-F]{6}){1}$", textColor)) {
                textColor = "#FFFFFF";
            }
        }
        float alpha = 1.0f;
        Object jo8 = jsonObject.opt("alpha");

        if (jo8 instanceof Number) {
            // The number is parsed through its text to get a float; a value outside 0 to 1, such
            // as 1.5, keeps the default 1.0.
            float alpha1 = Float.valueOf(String.valueOf(jo8));
            if (alpha1 >= 0f && alpha1 <= 1.0f) {
                alpha = alpha1;
            }
        }


        // The builder is configured in one chain and generateWaterMark answers through
        // IWaterMarkCallBack: on failure its code and message go straight to the page, and on
        // success the file path it supplies is sent as tempFilePath.
        WaterMarkManager.getInstance().build(WaterMarkManager.WATERMARK_TEXT).setText(text).setFillType(fillType)
                .setFillAngle(fillAngle).setAlpha(alpha).setDirection(direction).setTextSize(textSize).setTextColor(textColor)
                .generateWaterMark(sourcePath, new IWaterMarkCallBack() {
                    @Override
                    public void fail(String errCode, String errMsg) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(errCode, errMsg);
                        }
                    }

                    @Override
                    public void success(String filePath) {
                        if (mPluginCallback != null) {
                            JSONObject resultJO = new JSONObject();
                            try {
                                resultJO.put("tempFilePath", filePath);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mPluginCallback.sendSuccessInfoJavascript(resultJO);
                        }
                    }
                });

    }

    //图片水印
    public void watermarkLogo(JSONObject jsonObject) {
        if (jsonObject == null) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数");
            }
            return;
        }
        if (!jsonObject.has("sourcePath")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[sourcePath]");
            }
            return;
        }
        Object jo1 = jsonObject.opt("sourcePath");
        String sourcePath = null;
        if (jo1 == null || jo1 == JSONObject.NULL) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[sourcePath]");
            }
            return;
        }

        if (!(jo1 instanceof String)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[sourcePath]");
            }
            return;
        }
        sourcePath = jsonObject.optString("sourcePath").trim();
        if (TextUtils.isEmpty(sourcePath)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[sourcePath]不能为空");
            }
            return;
        }

        if (!sourcePath.startsWith("LightResource://")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[sourcePath]");
            }
            return;
        }

        if (!jsonObject.has("image")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[image]");
            }
            return;
        }


        Object jo2 = jsonObject.opt("image");
        String image = null;
        if (jo2 == null || jo2 == JSONObject.NULL) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[image]");
            }
            return;
        }

        if (!(jo2 instanceof String)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[image]");
            }
            return;
        }
        image = jsonObject.optString("image").trim();

        if (TextUtils.isEmpty(image)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[image]不能为空");
            }
            return;
        }

        if (!(image.startsWith("LightResource://") || image.startsWith("http") || image.startsWith("base64://"))) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[image]");
            }
            return;
        }

        int fillType = 0;
        Object jo3 = jsonObject.opt("fillType");
        if (jo3 instanceof Number) {
            fillType = ((Number) jo3).intValue();
        }
        int fillAngle = 0;
        Object jo4 = jsonObject.opt("fillAngle");

        if (jo4 instanceof Number) {
            fillAngle = ((Number) jo4).intValue();
            if (fillAngle > 360 || fillAngle < -360) {
                fillAngle = 0;
            }
        }
        int direction = 0;
        Object jo5 = jsonObject.opt("direction");
        if (jo5 instanceof Number) {
            direction = ((Number) jo5).intValue();
        }
        float alpha = 1.0f;
        Object jo8 = jsonObject.opt("alpha");
        if (jo8 instanceof Number) {
            float alpha1 = Float.valueOf(String.valueOf(jo8));
            if (alpha1 >= 0f && alpha1 <= 1.0f) {
                alpha = alpha1;
            }
        }


        // The logo variant of the builder is chosen with WATERMARK_LOG; results are passed to the
        // page exactly as in watermarkText.
        WaterMarkManager.getInstance().build(WaterMarkManager.WATERMARK_LOG).setImage(image).setFillType(fillType)
                .setFillAngle(fillAngle).setAlpha(alpha).setDirection(direction)
                .generateWaterMark(sourcePath, new IWaterMarkCallBack() {
                    @Override
                    public void fail(String errCode, String errMsg) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(errCode, errMsg);
                        }
                    }

                    @Override
                    public void success(String filePath) {
                        if (mPluginCallback != null) {
                            JSONObject resultJO = new JSONObject();
                            try {
                                resultJO.put("tempFilePath", filePath);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mPluginCallback.sendSuccessInfoJavascript(resultJO);
                        }
                    }
                });

    }

    //打开图片预览页面
    private void openGallyPage(JSONObject params) throws JSONException {

        // Wraps the caller's preview parameters under imageparams together with the entry and exit
        // animation names and opens the gallery preview page from the current activity. A
        // JSONException from put propagates to imagePreview, which reports it as 10004.
        JSONObject lunchParams=new JSONObject();
        lunchParams.put("imageparams",params);
        lunchParams.put("prepage_anim_out", "hlig_preview_out_null");
        lunchParams.put("anim_in", "hlig_preview_in_bottom");
        lunchParams.put("nextpage_anim_in", "hlig_preview_out_null");
        lunchParams.put("anim_out", "hlig_preview_out_bottom");
        GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), "gmu://gallery_priview",lunchParams,null);

    }


    //轻应用拍照
    public static void sendCameraPhotoResult(Bitmap bmp, int oldWidth, int oldHeight, String destinationPath, boolean isDelteFile) {
        // Encodes a captured photo as JPEG 70 with the shared resize rule, passes destinationPath
        // and the encoded bytes to saveToCommonFileData, and replies with one-element
        // resourcePaths and sizes arrays. Unlike sendBitmapResult no Base64 text or temp file is
        // involved; the size is the length of the stored copy.
        if (mPluginCallback == null) {
            return;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            boolean needCompess = false;
            if (oldWidth > 0 && (bmp.getWidth() > oldWidth || bmp.getHeight() > oldHeight)) {
                needCompess = true;
            }
            if (needCompess) {
                if (bmp.getWidth() >= bmp.getHeight() && bmp.getHeight() > 1080) {
                    Bitmap resizeBmp = getResizeBmp(bmp, oldWidth, oldHeight);
                    resizeBmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                } else if (bmp.getWidth() <= bmp.getHeight() && bmp.getWidth() > 1080) {
                    Bitmap resizeBmp = getResizeBmp(bmp, oldWidth, oldHeight);
                    resizeBmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                } else {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                }
            } else {
                bmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonResPathArray = new JSONArray();
            JSONArray jsonArraySize = new JSONArray();
            String resPath = GmuUtils.saveToCommonFileData(destinationPath, "image", bais);

            if(isDelteFile) {
                // The file at destinationPath is deleted only when isDelteFile is set, and only
                // after its bytes have been saved.
                deleteExternImageFile(destinationPath);
            }
            jsonResPathArray.put(resPath);
            jsonArraySize.put(new File(GmuUtils.getCommonFilePath(resPath)).length());
            jsonObject.put("resourcePaths", jsonResPathArray);
            jsonObject.put("sizes", jsonArraySize);
            mPluginCallback.sendSuccessInfoJavascript(jsonObject);
            baos.close();
        } catch (Exception e) {
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Removes an image first through MediaStore, matching the DATA column to the exact path; only
     * when no row matched is the file deleted directly, and a successful direct delete also
     * registers deleteOnExit. A path that does not exist is left alone.
     */
    private static void deleteExternImageFile(String destinationPath) {
        File file = new File(destinationPath);
        if (file.exists()) {
            ContentResolver resolver = HybridCore.getInstance().getContext().getContentResolver();
            int count = resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{destinationPath});
            if (count <= 0) {
                if (file.delete()) {
                    file.deleteOnExit();
                }
            }
        }
    }

    /**
     * Replies for picked photos with resourcePaths and sizes arrays built from copies in common
     * file storage. With isNeedRotate, each photo with a non-zero degree from
     * ImageAcquisition.getBitmapDegree is rewritten upright as JPEG 100 before being copied.
     * Otherwise each photo's type is read from its header: GIFs are copied unchanged, and other
     * types are stored as JPEG 70 from the bean's bitmap using the shared resize rule.
     */
    public static void sendPickPhotoResult(CopyOnWriteArrayList<ImageBean> photos, int oldWidth, int oldHeight, boolean isNeedRotate) {

        try {

            JSONObject jsonObject = new JSONObject();
            JSONArray jsonResPathArray = new JSONArray();
            JSONArray jsonArraySize = new JSONArray();


            String resPath;
            if (isNeedRotate) {
                for (int i = 0; i < photos.size(); i++) {
                    // Each bean holds a URI string, resolved to a file path because decodeFile and
                    // the copy need a path.
                    Uri uri = Uri.parse(photos.get(i).getPath());
                    String photoPath = ImageBean.getRealPathFromUri(HybridCore.getInstance().getContext(), uri);
                    int degree = ImageAcquisition.getBitmapDegree(photoPath);
                    if (degree != 0) {
                        Bitmap bitmap;
                        bitmap = BitmapFactory.decodeFile(photoPath);
                        //旋转图片 动作
                        bitmap = ImageAcquisition.rotateBitmapByDegree(bitmap, degree);
                        // The rotated bitmap overwrites the original file, so the photo on disk
                        // changes as well as the stored copy.
                        FileOutputStream out = new FileOutputStream(photoPath);
                        if (bitmap != null) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        }

                    }
                    // Photos with a rotation of 0 are copied as they are.
                    resPath = GmuUtils.saveToCommonFileData(photoPath, "image");
                    jsonResPathArray.put(resPath);
                    jsonArraySize.put(new File(GmuUtils.getCommonFilePath(resPath)).length());
                }
                jsonObject.put("resourcePaths", jsonResPathArray);
                jsonObject.put("sizes", jsonArraySize);
            } else {
                BitmapFactory.Options option = new BitmapFactory.Options();
                // inJustDecodeBounds makes decodeFile read only the header, filling outMimeType
                // and the size without allocating pixels; the same options object is reused for
                // each photo.
                option.inJustDecodeBounds = true;
                for (int i = 0; i < photos.size(); i++) {
                    Uri uri = Uri.parse(photos.get(i).getPath());
                    String photoPath = ImageBean.getRealPathFromUri(HybridCore.getInstance().getContext(), uri);
                    BitmapFactory.decodeFile(photoPath, option);
                    // substring(6) removes the "image/" prefix, so "image/png" gives "png".
                    String photoType = option.outMimeType.substring(6);
                    ByteArrayOutputStream baos;
                    // An empty type skips the photo, so it gets no entry in either array.
                    if (!TextUtils.isEmpty(photoType)) {
                        //jpeg  png  gif
                        if ("gif".equals(photoType)) {
                            // GIFs are copied byte for byte, so their frames are kept rather than
                            // reduced to the single decoded bitmap.
                            resPath = GmuUtils.saveToCommonFileData(photoPath, "image");
                        } else {
                            boolean needCompess = false;
                            baos = new ByteArrayOutputStream();
                            Bitmap bmp = photos.get(i).getBitmap();
                            if (bmp == null) {
                                return;
                            }
                            if (oldWidth > 0 && (bmp.getWidth() > oldWidth || bmp.getHeight() > oldHeight)) {
                                needCompess = true;
                            }
                            if (needCompess) {
                                if (bmp.getWidth() >= bmp.getHeight() && bmp.getHeight() > 1080) {
                                    bmp = getResizeBmp(bmp, oldWidth, oldHeight);
                                    bmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                                } else if (bmp.getWidth() <= bmp.getHeight() && bmp.getWidth() > 1080) {
                                    bmp = getResizeBmp(bmp, oldWidth, oldHeight);
                                    bmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                                } else {
                                    bmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                                }
                            } else {
                                bmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                            }

                            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                            resPath = GmuUtils.saveToCommonFileData(photoPath, "image", bais);
                        }
                        jsonResPathArray.put(resPath);
                        jsonArraySize.put(new File(GmuUtils.getCommonFilePath(resPath)).length());
                        // Both arrays are put on every pass, replacing the same keys with the same
                        // array objects, so the final reply holds every photo added.
                        jsonObject.put("resourcePaths", jsonResPathArray);
                        jsonObject.put("sizes", jsonArraySize);
                    }
                }
            }
            // On success the list is cleared only when a callback received the reply; the failure
            // path clears it regardless.
            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript(jsonObject);
                photos.clear();
            }
        } catch (Exception e) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
            photos.clear();
            e.printStackTrace();
        }
    }


    public static void sendPermissionDenied(String perName) {
        if (mPluginCallback != null) {
            // Replies 10005 with the permission name appended to the no-permission message.
            mPluginCallback.sendFailInfoJavascript(null, "10005", "无权限访问" + perName);
        }
    }


}
