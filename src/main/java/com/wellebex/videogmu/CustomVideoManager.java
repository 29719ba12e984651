package com.wellebex.videogmu;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.permission.PermissionCallback;
import com.wellebex.gmubase.utils.permission.PermissionUtils;
import com.wellebex.videogmu.media.ConfigManager;
import com.wellebex.videogmu.media.Media;
import com.wellebex.videogmu.media.MediaContentActivity;
import com.wellebex.videogmu.media.MediaController;
import com.wellebex.videogmu.media.MediaHelper;
import com.wellebex.videogmu.media.MediaManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 拍摄/选择视频（choose）和选择图片视频（chooseMedia）的入口：
 * 拍摄交给系统相机，choose 的相册交给系统相册，chooseMedia 的相册为 MediaContentActivity；
 * 结果经 MediaController 压缩（或复制）后回调
 */
public class CustomVideoManager {

    private static final String TAG = "CustomVideoManager";
    private static final String RESULT_FRAGMENT_TAG = "hlvd_video_result";

    private static final int REQUEST_CAPTURE_VIDEO = 0x5601;
    private static final int REQUEST_CAPTURE_IMAGE = 0x5602;
    private static final int REQUEST_PICK_VIDEO = 0x5603;
    private static final int REQUEST_CHOOSE_MEDIA = 0x5604;

    /**
     * 转换后视频的短边上限、帧率上限
     */
    private static final int MAX_SHORT_SIDE = 720;
    private static final int MAX_FPS = 30;

    private static volatile CustomVideoManager instance;

    private CustomVideoCallback mPluginCallback;
    private MediaManager.MeidaCallback mMediaCallback;
    private Uri mCaptureImageUri;

    public interface CustomVideoCallback {
        void onSuccess(VideoBean bean);

        void onError(String errorMsg);
    }

    private CustomVideoManager() {
    }

    public static CustomVideoManager getInstance() {
        if (instance == null) {
            synchronized (CustomVideoManager.class) {
                if (instance == null) {
                    instance = new CustomVideoManager();
                }
            }
        }
        return instance;
    }

    public void setPluginCallback(CustomVideoCallback callback) {
        this.mPluginCallback = callback;
    }

    public void setMediaCallBack(MediaManager.MeidaCallback callback) {
        this.mMediaCallback = callback;
    }

    /**
     * @param maxDuration 毫秒
     */
    public void setMaxDuration(int maxDuration) {
        ConfigManager.getInstance().setMaxDuration(maxDuration);
    }

    public void setCompressed(boolean compressed) {
        ConfigManager.getInstance().setVideoCompressed(compressed);
    }

    public void setCameraType(String cameraType) {
        ConfigManager.getInstance().setCameraType(cameraType);
    }

    public void setMediaMode(boolean mediaMode) {
        ConfigManager.getInstance().setMediaMode(mediaMode);
    }

    public void setMediaTypeList(ArrayList<String> mediaTypeList) {
        ConfigManager.getInstance().setShowMode(mediaTypeList);
    }

    public void setMaxCount(int maxCount) {
        ConfigManager.getInstance().setMaxCount(maxCount);
    }

    public void setSizeTypeList(ArrayList<String> sizeTypeList) {
        ConfigManager.getInstance().setSizeTypeList(sizeTypeList);
    }

    /**
     * 短边超过720需要缩小（只在要求压缩时）
     */
    public boolean needCompressedByHW(int height, int width) {
        return ConfigManager.getInstance().isVideoCompressed() && Math.min(height, width) > MAX_SHORT_SIDE;
    }

    /**
     * 帧率超过30需要降到30（只在要求压缩时）
     */
    public boolean needCompressedByFps(int fps) {
        return ConfigManager.getInstance().isVideoCompressed() && fps > MAX_FPS;
    }

    /**
     * 要求压缩时按输出宽高和帧率重新计算码率
     */
    public boolean needCompressedByBits() {
        return ConfigManager.getInstance().isVideoCompressed();
    }

    /**
     * sourceTypeList 同时有 camera 和 album 时先让用户选择，否则直接打开对应的一个
     */
    public void showPickVideoMenu(final Activity activity, ArrayList<String> sourceTypeList) {
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            sendError("no active page");
            return;
        }
        boolean camera = sourceTypeList.contains("camera");
        boolean album = sourceTypeList.contains("album");
        if (camera && album) {
            String[] items = {activity.getString(R.string.text_menu_camera), activity.getString(R.string.text_menu_album)};
            new AlertDialog.Builder(activity)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                openCamera((FragmentActivity) activity);
                            } else {
                                openAlbum((FragmentActivity) activity);
                            }
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            sendError("cancel");
                        }
                    })
                    .show();
        } else if (camera) {
            openCamera((FragmentActivity) activity);
        } else {
            openAlbum((FragmentActivity) activity);
        }
    }

    private boolean onlyImage() {
        return ConfigManager.getInstance().isMediaMode()
                && ConfigManager.getInstance().getSelectionMode() == ConfigManager.SELECT_MODE_SINGLEIMAGE;
    }

    private void openCamera(final FragmentActivity activity) {
        requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 0, new Runnable() {
            @Override
            public void run() {
                Intent intent;
                int requestCode;
                if (onlyImage()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    mCaptureImageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (mCaptureImageUri == null) {
                        sendError("can't create image file");
                        return;
                    }
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureImageUri);
                    requestCode = REQUEST_CAPTURE_IMAGE;
                } else {
                    intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, ConfigManager.getInstance().getMaxDuration() / 1000);
                    if ("front".equals(ConfigManager.getInstance().getCameraType())) {
                        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                        intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                        intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
                    }
                    requestCode = REQUEST_CAPTURE_VIDEO;
                }
                startForResult(activity, intent, requestCode);
            }
        });
    }

    private void openAlbum(final FragmentActivity activity) {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= 33) {
            int mode = ConfigManager.getInstance().isMediaMode() ? ConfigManager.getInstance().getSelectionMode() : ConfigManager.SELECT_MODE_SINGLEVIDEO;
            if (mode == ConfigManager.SELECT_MODE_SINGLEIMAGE) {
                permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
            } else if (mode == ConfigManager.SELECT_MODE_SINGLEVIDEO) {
                permissions = new String[]{Manifest.permission.READ_MEDIA_VIDEO};
            } else {
                permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
            }
        } else {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        requestPermissions(activity, permissions, 0, new Runnable() {
            @Override
            public void run() {
                if (ConfigManager.getInstance().isMediaMode()) {
                    startForResult(activity, new Intent(activity, MediaContentActivity.class), REQUEST_CHOOSE_MEDIA);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
                    startForResult(activity, intent, REQUEST_PICK_VIDEO);
                }
            }
        });
    }

    private void requestPermissions(final FragmentActivity activity, final String[] permissions, final int index, final Runnable granted) {
        if (index >= permissions.length) {
            granted.run();
            return;
        }
        PermissionUtils.requestPermission(activity, permissions[index], new PermissionCallback() {
            @Override
            public void onAllPermissionResult(boolean isSuccess) {
                if (isSuccess) {
                    requestPermissions(activity, permissions, index + 1, granted);
                } else {
                    sendError("permission denied: " + permissions[index]);
                }
            }
        });
    }

    private void startForResult(FragmentActivity activity, Intent intent, int requestCode) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment old = fm.findFragmentByTag(RESULT_FRAGMENT_TAG);
        ResultFragment fragment;
        if (old instanceof ResultFragment) {
            fragment = (ResultFragment) old;
        } else {
            fragment = new ResultFragment();
            fm.beginTransaction().add(fragment, RESULT_FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "no app for " + intent.getAction());
            sendError("no app to handle " + intent.getAction());
        }
    }

    private void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAPTURE_IMAGE && mCaptureImageUri != null) {
                context.getContentResolver().delete(mCaptureImageUri, null, null);
                mCaptureImageUri = null;
            }
            sendError("cancel");
            return;
        }
        switch (requestCode) {
            case REQUEST_CHOOSE_MEDIA: {
                ArrayList<Media> medias = data == null ? null : data.<Media>getParcelableArrayListExtra("backMedia");
                if (medias == null || medias.isEmpty()) {
                    sendError("no media chosen");
                    return;
                }
                MediaManager.getInstance().handleMedias(medias, data.getBooleanExtra("originalImage", false), mMediaCallback);
                break;
            }
            case REQUEST_CAPTURE_IMAGE: {
                Media media = MediaHelper.queryMedia(context, mCaptureImageUri);
                mCaptureImageUri = null;
                handleSingleMedia(media);
                break;
            }
            case REQUEST_CAPTURE_VIDEO:
            case REQUEST_PICK_VIDEO:
                handleSingleMedia(data == null ? null : MediaHelper.queryMedia(context, data.getData()));
                break;
            default:
                break;
        }
    }

    private void handleSingleMedia(Media media) {
        if (media == null) {
            sendError("media not found");
            return;
        }
        if (ConfigManager.getInstance().isMediaMode()) {
            ArrayList<String> sizeTypeList = ConfigManager.getInstance().getSizeTypeList();
            boolean original = sizeTypeList != null && !sizeTypeList.contains("compressed");
            MediaManager.getInstance().handleMedias(Collections.singletonList(media), original, mMediaCallback);
            return;
        }
        if (!media.isVideo()) {
            sendError("not a video");
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (mPluginCallback == null) {
                    return;
                }
                if (msg.what == 1001) {
                    Bundle bundle = msg.getData();
                    bundle.setClassLoader(Media.class.getClassLoader());
                    List<Media> list = bundle.getParcelableArrayList("videoConvertList");
                    if (list != null && !list.isEmpty()) {
                        Media video = list.get(0);
                        mPluginCallback.onSuccess(new VideoBean(video.getTempFilePath(), video.getDuration(), video.getSize(),
                                video.getWidth(), video.getHeight()));
                        return;
                    }
                }
                mPluginCallback.onError("video handle failed");
            }
        };
        ArrayList<Media> videos = new ArrayList<>();
        videos.add(media);
        MediaController.getInstance().handlevideoConverEvent(videos, handler, false);
    }

    private void sendError(String errorMsg) {
        if (ConfigManager.getInstance().isMediaMode()) {
            if (mMediaCallback != null) {
                mMediaCallback.onError(errorMsg);
            }
        } else if (mPluginCallback != null) {
            mPluginCallback.onError(errorMsg);
        }
    }

    /**
     * 接收相机、相册、媒体选择页结果的无界面Fragment
     */
    public static class ResultFragment extends Fragment {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            CustomVideoManager.getInstance().onActivityResult(requireContext().getApplicationContext(), requestCode, resultCode, data);
        }
    }
}
