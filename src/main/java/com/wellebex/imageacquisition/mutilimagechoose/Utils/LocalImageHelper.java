package com.wellebex.imageacquisition.mutilimagechoose.Utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.imageacquisition.mutilimagechoose.model.ImageBean;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 本地相册索引：从MediaStore读出所有图片，按所在文件夹分组
 */
public class LocalImageHelper {

    /**
     * 包含全部图片的文件夹名
     */
    public static final String ALL_IMAGES = "所有图片";

    private static LocalImageHelper instance;

    private Map<String, CopyOnWriteArrayList<ImageBean>> folderMap = new LinkedHashMap<>();

    private LocalImageHelper() {
    }

    public static synchronized LocalImageHelper getInstance() {
        if (instance == null) {
            instance = new LocalImageHelper();
        }
        return instance;
    }

    /**
     * 扫描相册，耗时操作，需在子线程调用
     */
    public void initImage(Context context) {
        Map<String, CopyOnWriteArrayList<ImageBean>> map = new LinkedHashMap<>();
        CopyOnWriteArrayList<ImageBean> allImages = new CopyOnWriteArrayList<>();
        map.put(ALL_IMAGES, allImages);
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int bucketIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                while (cursor.moveToNext()) {
                    Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(idIndex));
                    ImageBean bean = new ImageBean(uri.toString());
                    allImages.add(bean);
                    String folder = bucketIndex >= 0 ? cursor.getString(bucketIndex) : null;
                    if (!TextUtils.isEmpty(folder) && !ALL_IMAGES.equals(folder)) {
                        CopyOnWriteArrayList<ImageBean> list = map.get(folder);
                        if (list == null) {
                            list = new CopyOnWriteArrayList<>();
                            map.put(folder, list);
                        }
                        list.add(bean);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(LogUtils.LIGHT_TAG, "load album failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        folderMap = map;
    }

    /**
     * @param folderName 文件夹名，为空时为全部图片
     */
    public CopyOnWriteArrayList<ImageBean> getFolder(String folderName) {
        CopyOnWriteArrayList<ImageBean> list = folderMap.get(TextUtils.isEmpty(folderName) ? ALL_IMAGES : folderName);
        return list == null ? new CopyOnWriteArrayList<ImageBean>() : list;
    }

    public Map<String, CopyOnWriteArrayList<ImageBean>> getFolderMap() {
        return folderMap;
    }
}
