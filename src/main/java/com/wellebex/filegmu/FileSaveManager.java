package com.wellebex.filegmu;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.GmuLightResource;
import com.wellebex.gmubase.utils.LightResourcePathUtils;
import com.wellebex.gmubase.utils.permission.PermissionCallback;
import com.wellebex.gmubase.utils.permission.PermissionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 将临时文件保存到永久目录，可选同时保存到外部存储
 */
@Deprecated
public class FileSaveManager {

    /**
     * This may be null; every report below checks it first.
     */
    public SaveCallBack saveCallBack;
    private JSONObject mInputParam;

    public interface SaveCallBack {
        void onFail(String errMsg, String errCode);

        void onSuccess(JSONObject result);
    }

    public FileSaveManager(JSONObject paramObject, SaveCallBack callBack) {
        this.mInputParam = paramObject;
        this.saveCallBack = callBack;
    }


    public void saveFile(String savedFilePath) {
        String fileName = "";
        // fileName is kept only if it is a non-empty String other than "null" in any case;
        // otherwise it becomes empty.
        if (mInputParam != null && mInputParam.has("fileName") && (mInputParam.opt("fileName") instanceof String)
                && !TextUtils.isEmpty((fileName = mInputParam.optString("fileName")))
                && !"null".equalsIgnoreCase(fileName)) {
        } else {
            fileName = "";
        }
        // Only one leading slash is stripped, so "/docs/a.pdf" becomes "docs/a.pdf".
        final String reallyFileNameTemp = fileName.startsWith("/") ? fileName.substring(1) : fileName;
        String isolationPath = mInputParam.optString("isolationPath");
        if (hasParentSegment(isolationPath)) {
            if (saveCallBack != null) {
                saveCallBack.onFail("参数格式不正确:[isolationPath]格式不正确", "10002");
            }
            return;
        }
        if (hasParentSegment(reallyFileNameTemp)) {
            if (saveCallBack != null) {
                saveCallBack.onFail("参数格式不正确:[fileName]格式不正确", "10002");
            }
            return;
        }
        // The source path must resolve as a light resource with the "tmp_" prefix; a null result
        // means it did not.
        GmuLightResource gmuLightResource = LightResourcePathUtils.getGmuLightResource(savedFilePath, "tmp_");
        //轻应用资源路径不正确
        if (gmuLightResource == null) {
            if (saveCallBack != null) {
                saveCallBack.onFail("参数格式不正确:[filePath]格式不正确", "10002");
            }
            return;
        }
        //轻应用资源文件到commonTempFile路径
        String newFileName = gmuLightResource.getFileName();
        if (hasParentSegment(newFileName)) {
            if (saveCallBack != null) {
                saveCallBack.onFail("参数格式不正确:[filePath]格式不正确", "10002");
            }
            return;
        }
        // Maps the light resource into the commonTempFile area, where the temp file must already
        // exist.
        final String tempPath = LightResourcePathUtils
                .lightResourceToGmuCustomPath(gmuLightResource, "commonTempFile");
        //原文件
        final File fileCopyFrom = new File(tempPath);
        if (!fileCopyFrom.exists()) {
            if (saveCallBack != null)
                saveCallBack.onFail("没有找到符合条件的数据:该文件不存在！", "10003");
            return;
        }

        //永久保存路径
        String permanentPath;
        if (!TextUtils.isEmpty(isolationPath)) {
            permanentPath = LightResourcePathUtils.getGmuMiniAppFilePath(isolationPath);
        } else {
            permanentPath = LightResourcePathUtils.getGmuCommonFilePath();
        }
        //如果永久保存目录不存在需要创建该文件夹
        File commonTempFile = new File(permanentPath);
        if (!commonTempFile.exists()) {
            commonTempFile.mkdirs();
        }
        // The internal copy always runs first, and its result decides both temp-file deletion and
        // the final outcome in every branch below.
        boolean comResult = saveFileToPermanentPath(fileCopyFrom, permanentPath + File.separator + newFileName,
                newFileName, isolationPath);
        //调起sdcard权限
        if (mInputParam.has("is_save_extern")) {
            try {
                // Permission is requested asynchronously, so the outcome is reported later from
                // the callback rather than from saveFile.
                if (mInputParam.optBoolean("is_save_extern", false)) {
                    PermissionCallback callback = new PermissionCallback() {
                        @Override
                        public void onAllPermissionResult(boolean result) {
                            // On denial the temp file is still deleted if the internal copy
                            // succeeded, yet the call is reported as a failure.
                            if (!result) {
                                //删除文件 避免占用空间
                                if (comResult) {
                                    if (!fileCopyFrom.delete()) {
                                        fileCopyFrom.deleteOnExit();
                                    }
                                }
                                if (null != saveCallBack) {
                                    saveCallBack.onFail("API内部错误:外部存储申请权限失败","10004");
                                }
                                return;
                            }
                            // The external copy needs the caller's fileName, so an empty name
                            // fails here after the internal copy has already been made.
                            if (TextUtils.isEmpty(reallyFileNameTemp)) {
                                if (null != saveCallBack) {
                                    saveCallBack.onFail("参数格式不正确:[fileName]格式不正确", "10002");
                                }
                                return;
                            }

                            String fileSDCard = null;
                            try {
                                fileSDCard = Environment.getExternalStorageDirectory()
                                        .getCanonicalPath()
                                        + "/";
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            String externalFilePath;
                            if (!TextUtils.isEmpty(isolationPath)) {
                                // For example, isolationPath "app1" and fileName "docs/a.pdf" give
                                // <external root>/LightMiniappFile/app1/permanent/docs/a.pdf.
                                externalFilePath = fileSDCard + "LightMiniappFile/" + isolationPath + "/permanent/";
                            } else {
                                externalFilePath = fileSDCard + "LightCommonFile/";
                            }
                            externalFilePath += reallyFileNameTemp;

                            // Takes everything before the last slash, here <external
                            // root>/LightMiniappFile/app1/permanent/docs, and creates it so the
                            // copy has a parent directory.
                            final String beforeLastChar = externalFilePath.substring(0, externalFilePath.lastIndexOf("/"));
                            final File file = new File(beforeLastChar);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            boolean extResult = saveFileToPermanentPath(fileCopyFrom, externalFilePath, newFileName, isolationPath);
                            //存储到内部存储以及外部存储都成功，才删除缓存文件
                            if (comResult && extResult) {
                                // delete can return false, in which case deleteOnExit queues the
                                // file for removal when the VM exits.
                                if (!fileCopyFrom.delete()) {
                                    fileCopyFrom.deleteOnExit();
                                }
                                handleSuccessAction(newFileName, isolationPath);
                            } else if (null != saveCallBack) {
                                saveCallBack.onFail("API内部错误:保存失败", "10004");
                            }
                        }
                    };

                    Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                    PermissionUtils.requestPermission(activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            callback);
                } else {
                    //删除文件 避免占用空间
                    if (comResult) {
                        if (!fileCopyFrom.delete()) {
                            fileCopyFrom.deleteOnExit();
                        }
                    }
                    if (comResult) {
                        handleSuccessAction(newFileName, isolationPath);
                    } else if (saveCallBack != null) {
                        saveCallBack.onFail("API内部错误:保存失败", "10004");
                    }
                }
            } catch (Exception e) {
                if (saveCallBack != null) {
                    saveCallBack.onFail("API内部错误:保存失败:" + e.getMessage(),"10004");
                }
                e.printStackTrace();
            }
        } else {
            //删除文件 避免占用空间
            if (comResult) {
                if (!fileCopyFrom.delete()) {
                    fileCopyFrom.deleteOnExit();
                }
            }
            if (comResult) {
                handleSuccessAction(newFileName, isolationPath);
            } else if (saveCallBack != null) {
                saveCallBack.onFail("API内部错误:保存失败", "10004");
            }
        }

    }


    /**
     * Splits on both slash and backslash and looks for a piece equal to "..". So "a/../b" and
     * "a\\..\\b" are rejected, while "a..b" and an empty or null path pass.
     */
    private static boolean hasParentSegment(String relativePath) {
        if (TextUtils.isEmpty(relativePath)) {
            return false;
        }
        for (String part : relativePath.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the target if needed and streams the source into it in 1 KB chunks, overwriting any
     * existing content. Any exception makes it return false; the last two parameters are not read.
     */
    private boolean saveFileToPermanentPath(File tempFile, String pathName, String fileName, String isolationPath) {
        try {
            File file = new File(pathName);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileInputStream fileInputStream = new FileInputStream(tempFile);
            FileOutputStream fileOutputStream = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int length = -1;
            while (-1 != (length = fileInputStream.read(buffer))) {
                fileOutputStream.write(buffer, 0, length);
            }
            fileInputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    private void handleSuccessAction(String newFileName, String isolationPath) {
        try {
            if (saveCallBack != null) {
                JSONObject output = new JSONObject();
                if (TextUtils.isEmpty(isolationPath)) {
                    output.put("savedFilePath", "LightResource://" + newFileName);
                } else {
                    output.put("savedFilePath", "LightResource://" + "mp_" + isolationPath + "/" + newFileName);
                }
                saveCallBack.onSuccess(output);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
