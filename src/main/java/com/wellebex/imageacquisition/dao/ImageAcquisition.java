package com.wellebex.imageacquisition.dao;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.wellebex.gmubase.manager.HSThreadPool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.permission.PermissionCallback;
import com.wellebex.gmubase.utils.permission.PermissionUtils;
import com.wellebex.imageacquisition.ImageSaveManager;
import com.wellebex.imageacquisition.JSAPI.LightJSAPI;
import com.wellebex.imageacquisition.R;
import com.wellebex.imageacquisition.mutilimagechoose.Bimp;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.ImageUtils;
import com.wellebex.imageacquisition.mutilimagechoose.activity.FirstLoadActivity;
import com.wellebex.imageacquisition.mutilimagechoose.model.ImageBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 拍照、相册选图、裁剪的流程控制，结果经 LightJSAPI 的静态send*Result方法返回给页面。
 * showPhotoMenu：native.chooseImage，结果为base64；
 * showPickPhotoMenu：image.picker / 自定义拍照，结果为LightResource路径。
 */
public class ImageAcquisition {

    private static final String TAG = "ImageAcquisition";
    private static final String FRAGMENT_TAG = "hlig_image_acquisition";

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;
    private static final int REQUEST_CROP = ImageUtils.REQUEST_CODE_CROP;

    /**
     * 返回图片的最大宽高
     */
    private static final int MAX_WIDTH = 1080;
    private static final int MAX_HEIGHT = 1920;

    /**
     * Android 11 以上裁剪结果在相册中的uri
     */
    public static Uri android11Uri;

    private FragmentActivity activity;
    private int aspectX;
    private int aspectY;
    private boolean saveImage = false;
    private boolean cropPhoto = true;
    private boolean forceCropPhoto = false;
    private int maxSideLength;
    private int maxCount = 1;
    private ArrayList<String> sizeTypeList;
    private boolean customCamera = false;
    private HashMap<String, Double> cameraParam;
    private String cameraBgImage;

    /**
     * true：image.picker的流程，返回LightResource路径；false：chooseImage的流程，返回base64
     */
    private boolean pickerMode;
    private File cameraFile;
    private File cropFile;
    private boolean cropFromCamera;

    public ImageAcquisition(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setAspect(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }

    public void setSaveImage(boolean saveImage) {
        this.saveImage = saveImage;
    }

    public void setCropPhote(boolean cropPhoto) {
        this.cropPhoto = cropPhoto;
    }

    public void setForceCropPhoto(boolean forceCropPhoto) {
        this.forceCropPhoto = forceCropPhoto;
    }

    public void setMaxSideLength(int maxSideLength) {
        this.maxSideLength = maxSideLength;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setSizeTypeList(ArrayList<String> sizeTypeList) {
        this.sizeTypeList = sizeTypeList;
    }

    /**
     * 自定义拍照参数
     *
     * @param param swRation：取景框宽占屏幕宽的比例；aspectRatio：取景框宽高比
     */
    public void setCameraParam(boolean customCamera, HashMap<String, Double> param, String bgImage) {
        this.customCamera = customCamera;
        this.cameraParam = param;
        this.cameraBgImage = bgImage;
    }

    /**
     * chooseImage：拍照或从相册选择
     *
     * @param imagePickType camera：直接拍照；album：直接打开相册；其他：弹出选择菜单
     */
    public void showPhotoMenu(FragmentActivity activity, String imagePickType) {
        this.activity = activity;
        this.pickerMode = false;
        if ("camera".equals(imagePickType)) {
            takePhoto();
        } else if ("album".equals(imagePickType)) {
            pickFromAlbum();
        } else {
            showMenu();
        }
    }

    /**
     * image.picker：按sourceType拍照或打开相册多选
     */
    public void showPickPhotoMenu(FragmentActivity activity, ArrayList<String> sourceTypeList) {
        this.activity = activity;
        this.pickerMode = true;
        boolean camera = sourceTypeList != null && sourceTypeList.contains("camera");
        boolean album = sourceTypeList != null && sourceTypeList.contains("album");
        if (camera && album) {
            showMenu();
        } else if (camera) {
            takePhoto();
        } else {
            pickFromAlbum();
        }
    }

    private void showMenu() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final ActionSheet actionSheet = new ActionSheet(activity);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSheet.dismiss();
                if (v.getId() == R.id.hlig_take_photo) {
                    takePhoto();
                } else if (v.getId() == R.id.hlig_pick_photo) {
                    pickFromAlbum();
                }
            }
        };
        actionSheet.addActionItem(new ActionSheet.ActionItem("拍照", R.id.hlig_take_photo, listener));
        actionSheet.addActionItem(new ActionSheet.ActionItem("从相册选择", R.id.hlig_pick_photo, listener));
        actionSheet.show();
    }

    private void takePhoto() {
        PermissionUtils.requestPermission(activity, Manifest.permission.CAMERA, new PermissionCallback() {
            @Override
            public void onPermissionResult(int permissionResult) {
                if (permissionResult == 0) {
                    startCamera();
                } else {
                    LightJSAPI.sendPermissionDenied(":未获取相机权限！");
                }
            }
        });
    }

    private void startCamera() {
        if (customCamera) {
            // 项目中没有带取景框的拍照界面，使用系统相机拍照
            LogUtils.w(TAG, "custom camera frame " + cameraParam + " bg " + cameraBgImage + " shown by the system camera");
        }
        cameraFile = createImageFile(activity, false);
        Uri uri = FileProvider.getUriForFile(activity, getFileProviderAuthority(activity), cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startForResult(intent, REQUEST_CAMERA);
    }

    private void pickFromAlbum() {
        if (!pickerMode && maxCount <= 1) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startForResult(intent, REQUEST_ALBUM);
            return;
        }
        PermissionUtils.requestPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionCallback() {
            @Override
            public void onPermissionResult(int permissionResult) {
                if (permissionResult == 0) {
                    openAlbum();
                } else {
                    LightJSAPI.sendPermissionDenied(":未获取读写权限！");
                }
            }
        });
    }

    /**
     * 打开多选相册
     */
    private void openAlbum() {
        Bimp.tempSelectBitmap.clear();
        FirstLoadActivity.albumInterfaceListener = new FirstLoadActivity.AlbumInterfaceListener() {
            @Override
            public void onReceivedPickPhotos(final boolean original) {
                FirstLoadActivity.albumInterfaceListener = null;
                HSThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        LightJSAPI.sendPickPhotoResult(Bimp.tempSelectBitmap, MAX_WIDTH, MAX_HEIGHT, original);
                    }
                });
            }

            @Override
            public void onReceivedSelectedPhotos() {
                FirstLoadActivity.albumInterfaceListener = null;
                HSThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        LightJSAPI.sendMultiSelectedPhotosResult(Bimp.tempSelectBitmap, MAX_WIDTH, MAX_HEIGHT);
                        Bimp.tempSelectBitmap.clear();
                    }
                });
            }
        };
        Intent intent = new Intent(activity, FirstLoadActivity.class);
        intent.putExtra("maxSelectCount", maxCount);
        intent.putExtra("mAspectX", aspectX);
        intent.putExtra("mAspectY", aspectY);
        intent.putExtra("isCropPhoto", cropPhoto);
        intent.putExtra("isForceCrop", forceCropPhoto);
        intent.putStringArrayListExtra("sizeTypeList", sizeTypeList);
        activity.startActivity(intent);
    }

    private void startCrop(Uri source, boolean fromCamera) {
        cropFromCamera = fromCamera;
        cropFile = createImageFile(activity, true);
        int maxWidth = maxSideLength > 0 ? maxSideLength : MAX_WIDTH;
        int maxHeight = maxSideLength > 0 ? maxSideLength : MAX_HEIGHT;
        startForResult(ImageUtils.getCropIntent(activity, source, cropFile, aspectX, aspectY, maxWidth, maxHeight), REQUEST_CROP);
    }

    private void startForResult(Intent intent, int requestCode) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment old = fm.findFragmentByTag(FRAGMENT_TAG);
        ResultFragment fragment;
        if (old instanceof ResultFragment) {
            fragment = (ResultFragment) old;
        } else {
            fragment = new ResultFragment();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        }
        fragment.acquisition = this;
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "未找到可处理的应用", Toast.LENGTH_SHORT).show();
            removeFragment();
        }
    }

    private void removeFragment() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA || (requestCode == REQUEST_CROP && cropFromCamera)) {
                deleteFile(cameraFile);
            }
            removeFragment();
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            if (saveImage) {
                saveToGallery(cameraFile);
            }
            if (cropPhoto || forceCropPhoto) {
                startCrop(FileProvider.getUriForFile(activity, getFileProviderAuthority(activity), cameraFile), true);
                return;
            }
            sendCameraResult(cameraFile.getPath());
        } else if (requestCode == REQUEST_ALBUM) {
            Uri uri = data == null ? null : data.getData();
            if (uri == null) {
                removeFragment();
                return;
            }
            if (cropPhoto) {
                startCrop(uri, false);
                return;
            }
            String path = ImageBean.getRealPathFromUri(activity, uri);
            Bitmap bitmap = decodeRotated(path);
            if (bitmap != null) {
                LightJSAPI.sendBitmapResult(bitmap, MAX_WIDTH, MAX_HEIGHT, false, true);
            }
        } else if (requestCode == REQUEST_CROP) {
            File result = cropFile;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && android11Uri != null) {
                result = getCropFile(activity, android11Uri);
            }
            if (cropFromCamera) {
                deleteFile(cameraFile);
            }
            if (result != null && result.exists()) {
                if (pickerMode) {
                    LightJSAPI.sendPickerFileResult(result.getPath(), true);
                } else {
                    LightJSAPI.sendFileResult(result.getPath(), true);
                }
            }
        }
        removeFragment();
    }

    private void sendCameraResult(String path) {
        if (pickerMode) {
            if (sizeTypeList != null && sizeTypeList.contains("original") && !sizeTypeList.contains("compressed")) {
                LightJSAPI.sendPickerFileResult(path, true);
            } else {
                Bitmap bitmap = decodeRotated(path);
                if (bitmap != null) {
                    LightJSAPI.sendCameraPhotoResult(bitmap, MAX_WIDTH, MAX_HEIGHT, path, true);
                }
            }
        } else {
            Bitmap bitmap = decodeRotated(path);
            if (bitmap != null) {
                LightJSAPI.sendBitmapResult(bitmap, MAX_WIDTH, MAX_HEIGHT, false, true);
            }
            deleteFile(cameraFile);
        }
    }

    /**
     * 读取图片（短边不超过1080）并按EXIF方向转正
     */
    private static Bitmap decodeRotated(String path) {
        try {
            Bitmap bitmap = Bimp.revitionImageSize(path);
            int degree = getBitmapDegree(path);
            return degree == 0 ? bitmap : rotateBitmapByDegree(bitmap, degree);
        } catch (IOException e) {
            LogUtils.e(TAG, "decode image failed: " + e.getMessage());
            return null;
        }
    }

    private void saveToGallery(File file) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ImageSaveManager.saveImageWithAndroidQ(activity, file, file.getName());
            } else {
                File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), file.getName());
                if (ImageUtils.copyFile(file.getPath(), target.getPath())) {
                    ImageSaveManager.savePhotoToMedia(activity, target, target.getPath());
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "save photo to gallery failed: " + e.getMessage());
        }
    }

    private static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * 读取图片EXIF中的旋转角度
     */
    public static int getBitmapDegree(String path) {
        if (path == null) {
            return 0;
        }
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    public static String bytesToHexString(byte[] src) {
        if (src == null || src.length == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : src) {
            String hex = Integer.toHexString(b & 0xFF).toUpperCase(Locale.US);
            if (hex.length() < 2) {
                builder.append('0');
            }
            builder.append(hex);
        }
        return builder.toString();
    }

    /**
     * 在应用的图片目录下生成拍照或裁剪用的文件
     */
    public static File createImageFile(Context context, boolean isCrop) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String time = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
        return new File(dir, (isCrop ? "CROP_" : "IMG_") + time + ".jpg");
    }

    /**
     * 把相册uri中的裁剪结果复制到应用目录
     */
    public static File getCropFile(Context context, Uri uri) {
        File file = createImageFile(context, true);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file;
        } catch (IOException e) {
            LogUtils.e(TAG, "copy crop result failed: " + e.getMessage());
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ImageFileProvider 的authority
     */
    public static String getFileProviderAuthority(Context context) {
        return context.getPackageName() + ".imageacquisition.fileprovider";
    }

    /**
     * 接收拍照、相册、裁剪结果的无界面Fragment
     */
    public static class ResultFragment extends Fragment {
        ImageAcquisition acquisition;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (acquisition != null) {
                acquisition.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
