package com.wellebex.videogmu;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * The device's media store (another program on a device), as far as the video module uses it: one SQLite "files" table
 * queried with the caller's own selection and order; rows of images/ or video/ URIs; insert, write, update, delete.
 */
public class GalleryStore extends ContentProvider {
    static SQLiteDatabase db;

    public static void install() {
        Robolectric.setupContentProvider(GalleryStore.class, MediaStore.AUTHORITY);
    }

    /** A file of the gallery (bytes given) with its store row; returns its content URI. */
    public static Uri add(String name, byte[] bytes, String mime, long durationMs, int width, int height, long bucket) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        ContentValues v = new ContentValues();
        v.put("_data", file.getAbsolutePath());
        v.put("mime_type", mime);
        v.put("_size", bytes.length);
        v.put("duration", durationMs);
        v.put("width", width);
        v.put("height", height);
        v.put("bucket_id", bucket);
        v.put("bucket_display_name", "album" + bucket);
        v.put("date_modified", System.nanoTime());
        Uri base = mime.startsWith("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return RuntimeEnvironment.getApplication().getContentResolver().insert(base, v);
    }

    private static int typeOf(Uri uri) {
        return uri.getPath().contains("/video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : uri.getPath().contains("/images/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE : 0;
    }

    private static String where(Uri uri, String selection) {
        String where = selection == null ? "1" : "(" + selection + ")";
        if (typeOf(uri) != 0) {
            where += " AND media_type=" + typeOf(uri);
        }
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? where + " AND _id=" + last : where;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, media_type INT, _data TEXT, mime_type TEXT, _size INT,"
                + " duration INT, width INT, height INT, bucket_id INT, bucket_display_name TEXT, date_modified INT,"
                + " _display_name TEXT, relative_path TEXT, is_pending INT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("files", projection, where(uri, selection), args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        v.put("media_type", typeOf(uri));
        if (!v.containsKey("_data")) {
            String folder = v.containsKey("relative_path") ? v.getAsString("relative_path") : "Pictures";
            File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), folder);
            dir.mkdirs();
            v.put("_data", new File(dir, v.getAsString("_display_name")).getAbsolutePath());
        }
        return ContentUris.withAppendedId(uri, db.insert("files", null, v));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
