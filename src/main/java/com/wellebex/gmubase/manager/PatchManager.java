/*
 * Builds a new file tree from an old tree plus a diff zip. It copies the old tree into a scratch
 * directory, unzips the diff over it, and deletes the files the patch lists. It then checks that
 * total size and file count match the patch before moving the result to the target path. On any
 * failure or mismatch the scratch directory is removed.
 */
package com.wellebex.gmubase.manager;

import com.wellebex.gmubase.bean.PatchBean;
import com.wellebex.gmubase.utils.FileTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;

public class PatchManager {

    private static final String TAG = "PatchManager";

    private PatchManager() {}

    public static PatchManager getInstance() {
        return Inner.instance;
    }

    private static class Inner {
        private static final PatchManager instance = new PatchManager();
    }

    public boolean combinePatchFile(String oldFilePath, String newFilePath, PatchBean patchBean) {
        // The scratch name combines a nanosecond time with the "-lma" flag, so separate runs get
        // separate directories.
        String streamDiffDir = GmuUtils.getSandBoxPathNoSlash() + File.separator + "lightstream" + File.separator + "streamdiff"
                + File.separator + getNextNaos() + getLMAStreamFlag();
        try {
            String diffZipPath = patchBean.getLocalDiffZipPath();
            File diffFile = new File(diffZipPath);
            String[] delFilesList = getDeleteList(patchBean.getDelFilesLsit());
            if (GmuUtils.copyDirectory(oldFilePath, streamDiffDir)) {
                FileTool.unzipFiles(diffFile, streamDiffDir);

                if (delFilesList != null) {
                    File baseDir = new File(streamDiffDir);
                    for (String delFile : delFilesList) {
                        // A null entry can come from getDeleteList when JSON parsing stops
                        // partway, leaving later slots empty.
                        if (delFile == null || !isInsideDir(baseDir, new File(streamDiffDir + "/" + delFile))) {
                            continue;
                        }
                        GmuUtils.deleteFolder(streamDiffDir + "/" + delFile);
                    }
                }
                List<String> fileList = FileTool.fetchFileList(streamDiffDir);
                long newFileSize = patchBean.getNewFileSize();
                int newFileCount = patchBean.getNewFileCount();
                // Both totals must equal the patch's expected values. If newFilePath already
                // exists, the move is skipped and the call still reports success.
                if (fileList != null && newFileSize == getSize(fileList) && newFileCount == fileList.size()
                        && (new File(newFilePath).exists() || GmuUtils.moveDirectory(streamDiffDir, newFilePath))) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
        GmuUtils.deleteFile(new File(streamDiffDir));
        return false;
    }

    private String[] getDeleteList(JSONArray delList) {
        String[] deleteFileList = null;
        try {
            if (delList != null) {
                // A JSONException partway leaves the rest of the array null and still returns it.
                // A missing list gives an empty array.
                deleteFileList = new String[delList.length()];
                for (int i = 0; i < delList.length(); i++) {
                    deleteFileList[i] = delList.getString(i);
                }
            } else {
                deleteFileList = new String[]{};
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deleteFileList;
    }

    /**
     * Canonical paths resolve ".." and symlinks. The trailing separator stops a sibling such as
     * "x-lma2" from passing as inside "x-lma".
     */
    private boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * This is the sum of File.length() over the listed paths; paths that do not exist add 0.
     */
    private long getSize(List<String> files) {
        long newSize = 0l;
        for (int i = 0; i < files.size(); i++) {
            File f = new File(files.get(i));
            newSize += f.length();
        }
        return newSize;
    }

    /**
     * This loops until System.nanoTime() exceeds the counter's value and the compare-and-set
     * succeeds, then returns that time.
     */
    private Long getNextNaos() {
        AtomicLong nano = new AtomicLong(0);
        for (; ; ) {
            long current = System.nanoTime();
            long last = nano.get();
            if (current > last && nano.compareAndSet(last, current)) {
                return current;
            }
        }
    }

    private String getLMAStreamFlag() {
        return "-lma";
    }

}
