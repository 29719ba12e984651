package com.wellebex.videogmu.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.wellebex.gmubase.manager.HSThreadPool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.videogmu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从系统媒体库读取目录和图片/视频（按选择模式过滤，分页加载）
 */
public class MediaHelper {

    private static final String TAG = "MediaHelper";
    private static final int PAGE_SIZE = 80;
    private static final long ALL_BUCKET_ID = -1;

    private static final String COLUMN_BUCKET_ID = "bucket_id";
    private static final String COLUMN_BUCKET_NAME = "bucket_display_name";
    private static final String COLUMN_DURATION = "duration";
    private static final String COLUMN_WIDTH = "width";
    private static final String COLUMN_HEIGHT = "height";

    private static Uri filesUri() {
        return MediaStore.Files.getContentUri("external");
    }

    /**
     * 选择模式对应的媒体类型条件：单图只要图片，单视频只要视频，其余两者都要
     */
    private static String selection(int selectionMode) {
        String image = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        String video = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        String type;
        if (selectionMode == ConfigManager.SELECT_MODE_SINGLEIMAGE) {
            type = image;
        } else if (selectionMode == ConfigManager.SELECT_MODE_SINGLEVIDEO) {
            type = video;
        } else {
            type = "(" + image + " OR " + video + ")";
        }
        return type + " AND " + MediaStore.MediaColumns.SIZE + ">0";
    }

    private static String sortOrder() {
        return MediaStore.MediaColumns.DATE_MODIFIED + " DESC";
    }

    public static void loadFolder(final Context context, final int selectionMode, final MediaCallback callback) {
        HSThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<MediaFolder> folders = queryFolders(context, selectionMode);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.mediaFolderCallback(folders);
                    }
                });
            }
        });
    }

    public static void loadMedia(final Context context, final long bucketId, final int page, final int selectionMode, final MediaCallback callback) {
        HSThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<Media> medias = queryMedias(context, bucketId, page, selectionMode);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.mediasCallback(bucketId, page, medias);
                    }
                });
            }
        });
    }

    private static List<MediaFolder> queryFolders(Context context, int selectionMode) {
        List<MediaFolder> folders = new ArrayList<>();
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE, COLUMN_BUCKET_ID, COLUMN_BUCKET_NAME};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(filesUri(), projection, selection(selectionMode), null, sortOrder());
            if (cursor == null || !cursor.moveToFirst()) {
                return folders;
            }
            Map<Long, String> names = new LinkedHashMap<>();
            Map<Long, Uri> covers = new LinkedHashMap<>();
            Map<Long, Integer> counts = new LinkedHashMap<>();
            Uri allCover = null;
            int total = 0;
            do {
                Uri uri = contentUri(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE)));
                long bucketId = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_BUCKET_ID));
                if (allCover == null) {
                    allCover = uri;
                }
                total++;
                Integer count = counts.get(bucketId);
                if (count == null) {
                    names.put(bucketId, cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_BUCKET_NAME)));
                    covers.put(bucketId, uri);
                    counts.put(bucketId, 1);
                } else {
                    counts.put(bucketId, count + 1);
                }
            } while (cursor.moveToNext());
            folders.add(new MediaFolder(ALL_BUCKET_ID, context.getString(R.string.text_all_media), allCover, total));
            for (Map.Entry<Long, Integer> entry : counts.entrySet()) {
                long bucketId = entry.getKey();
                folders.add(new MediaFolder(bucketId, names.get(bucketId), covers.get(bucketId), entry.getValue()));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "query folders failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return folders;
    }

    private static List<Media> queryMedias(Context context, long bucketId, int page, int selectionMode) {
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE, COLUMN_DURATION, COLUMN_WIDTH, COLUMN_HEIGHT};
        String selection = selection(selectionMode);
        String[] args = null;
        if (bucketId != ALL_BUCKET_ID) {
            selection += " AND " + COLUMN_BUCKET_ID + "=?";
            args = new String[]{String.valueOf(bucketId)};
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(filesUri(), projection, selection, args, sortOrder());
            if (cursor == null) {
                return null;
            }
            List<Media> medias = new ArrayList<>();
            if (!cursor.moveToPosition(page * PAGE_SIZE)) {
                return medias;
            }
            do {
                medias.add(readMedia(cursor));
            } while (medias.size() < PAGE_SIZE && cursor.moveToNext());
            return medias;
        } catch (Exception e) {
            LogUtils.e(TAG, "query medias failed: " + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static Uri contentUri(long id, int mediaType) {
        Uri base = mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return ContentUris.withAppendedId(base, id);
    }

    private static Media readMedia(Cursor cursor) {
        int mediaType = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE));
        Uri uri = contentUri(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)), mediaType);
        String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
        if (mimeType == null || !mimeType.contains("/")) {
            mimeType = mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? "video/*" : "image/*";
        }
        return new Media(uri,
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)),
                mimeType,
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_DURATION)),
                cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_WIDTH)),
                cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_HEIGHT)));
    }

    /**
     * 拍摄或系统相册返回的一个uri对应的媒体信息；媒体库查不到时按文件读取
     */
    public static Media queryMedia(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE,
                    COLUMN_DURATION, COLUMN_WIDTH, COLUMN_HEIGHT};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                    if (mimeType == null) {
                        mimeType = context.getContentResolver().getType(uri);
                    }
                    return new Media(uri,
                            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)),
                            mimeType,
                            cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)),
                            cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_DURATION)),
                            cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_WIDTH)),
                            cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_HEIGHT)));
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "query media failed: " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }
        File file = new File(uri.getPath());
        if (!file.exists()) {
            return null;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        long duration = 0;
        int width = 0;
        int height = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            if (mimeType == null) {
                mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            }
            duration = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            width = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Exception e) {
            LogUtils.e(TAG, "read media file failed: " + e.getMessage());
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (mimeType == null) {
            return null;
        }
        return new Media(uri, file.getAbsolutePath(), mimeType, file.length(), duration, width, height);
    }

    private static long parseLong(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
