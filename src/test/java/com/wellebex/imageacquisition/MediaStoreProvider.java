package com.wellebex.imageacquisition;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media provider (authority "media", another program) as far as the image jobs use it: rows of images,
 * each a file (_data) in a folder (bucket); insert adds a row with a new file, openFile opens a row's file.
 */
public class MediaStoreProvider extends ContentProvider {

    public static final List<ContentValues> ROWS = new ArrayList<>();

    public static void install() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** A picture the user has in the gallery: returns its content uri. */
    public static Uri add(File file, String bucket) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        ROWS.add(0, row);
        row.put(MediaStore.Images.Media._ID, ROWS.size());
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ROWS.size());
    }

    private static ContentValues row(Uri uri) {
        for (ContentValues row : ROWS) {
            if (row.getAsLong(MediaStore.Images.Media._ID) == ContentUris.parseId(uri)) {
                return row;
            }
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String data = values.getAsString(MediaStore.Images.Media.DATA);
        if (data == null) {
            data = new File(RuntimeEnvironment.getApplication().getCacheDir(), "media/" + ROWS.size() + "_"
                    + values.getAsString(MediaStore.Images.Media.DISPLAY_NAME)).getPath();
        }
        return add(new File(data), "DCIM");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : ROWS) {
            if (uri.getLastPathSegment().equals("media") || row == row(uri)) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(row(uri).getAsString(MediaStore.Images.Media.DATA));
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
