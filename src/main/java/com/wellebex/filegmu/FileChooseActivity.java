/*
 * Opens the system document picker for any file type and sends the choice to one static listener.
 * chooseFile stores the listener and starts this activity, onCreate launches the picker, and
 * onActivityResult reports success, user cancel or error, then finishes. On success, display name
 * and MIME type are read from the content resolver into a FileChooseItem.
 */
package com.wellebex.filegmu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import androidx.fragment.app.FragmentActivity;

public class FileChooseActivity extends FragmentActivity {
    private final String[] FILE_PROJECTION = {OpenableColumns.DISPLAY_NAME, "mime_type"};
    private static final int REQUEST_CODE_FOR_SINGLE_FILE = 100;
    /**
     * Static and overwritten by each chooseFile call, so only the listener from the most recent
     * call is notified.
     */
    public static OnFileChooseListener chooseListener;
    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_USER_CANCEL = 11;
    public static final int RESULT_CODE_ERROR = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the picker was already launched, so it is not started a second time.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, REQUEST_CODE_FOR_SINGLE_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_FOR_SINGLE_FILE:
                if (chooseListener != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (null != data) {
                            Uri uri = data.getData();
                            if (uri != null) {
                                chooseListener.onFileChoose(RESULT_CODE_SUCCESS, getFileChooseItem(uri));
                                finish();
                                return;
                            }
                        }
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        chooseListener.onFileChoose(RESULT_CODE_USER_CANCEL, null);
                        finish();
                        return;
                    }
                    // Reached when RESULT_OK came without data or URI, or on any other result
                    // code; the case then falls through to default and finishes.
                    chooseListener.onFileChoose(RESULT_CODE_ERROR, null);
                }
            default:
                finish();
        }
    }

    /**
     * Returns an item with empty getters when the query yields no row; getColumnIndexOrThrow
     * throws if the provider omits either column.
     */
    private FileChooseItem getFileChooseItem(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, FILE_PROJECTION, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndexOrThrow(FILE_PROJECTION[0]); // 获取文件名在Cursor中的索引位置
            String fileName = cursor.getString(nameIndex);
            int typeIndex = cursor.getColumnIndexOrThrow(FILE_PROJECTION[1]); // 获取文件类型在Cursor中的索引位置
            // Holds the provider's mime_type column, e.g. "application/pdf", not a file-name
            // extension.
            String fileExtension = cursor.getString(typeIndex);

            // 关闭Cursor
            cursor.close();
            return new FileChooseItem(uri, fileName, fileExtension);
        }

        if (cursor != null) {
            cursor.close();
        }
        return new FileChooseItem();
    }

    /**
     * 文件选择
     *
     * @param chooseListener 选择文件回调
     */
    public static void chooseFile(Context context, OnFileChooseListener chooseListener) {
        // The listener must be set before the activity starts, because onActivityResult reads this
        // static field.
        FileChooseActivity.chooseListener = chooseListener;
        Intent mainIntent = new Intent(context, FileChooseActivity.class);
        context.startActivity(mainIntent);
    }

    /**
     * Simple holder for one picked document; its getters return "" in place of a null name or
     * type.
     */
    public static class FileChooseItem {
        private Uri fileUri;
        private String fileName;
        private String fileExtension;

        public FileChooseItem() {
        }

        public FileChooseItem(Uri fileUri, String fileName, String fileExtension) {
            this.fileUri = fileUri;
            this.fileName = fileName;
            this.fileExtension = fileExtension;
        }

        public Uri getFileUri() {
            return fileUri;
        }

        public void setFileUri(Uri fileUri) {
            this.fileUri = fileUri;
        }

        public String getFileName() {
            return fileName != null ? fileName : "";
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFileExtension() {
            return fileExtension != null ? fileExtension : "";
        }

        public void setFileExtension(String fileExtension) {
            this.fileExtension = fileExtension;
        }

        @Override
        public String toString() {
            return "FileChooseItem{" +
                    "fileUri=" + fileUri +
                    ", fileName='" + fileName + '\'' +
                    ", fileExtension='" + fileExtension + '\'' +
                    '}';
        }
    }

    public interface OnFileChooseListener {
        /**
         * 选择回调
         * @param code  回调码
         * @param item  文件信息
         */
        void onFileChoose(int code, FileChooseItem item);
    }
}
