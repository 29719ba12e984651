/*
 * Bridges JavaScript plugin calls to native video and media work: recording or picking a video,
 * picking a mix of images and videos, compressing a video file, and saving a video to the gallery.
 * Each public method reads a JSONObject of options, fills in defaults or rejects bad values, and
 * then either configures the shared CustomVideoManager singleton or calls VideoCompress or
 * VideoSaveManager. Results arrive later through listener callbacks, and each one reports back
 * through mPluginCallback. Errors use code 10001 for a missing parameter, 10002 for a badly formed
 * one, 10004 for an internal failure and 10005 for a denied permission. setPluginCallback must run
 * before the other calls, or every result is dropped.
 */
package com.wellebex.videogmu.JSAPI;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.JSONUtil;
import com.wellebex.gmubase.utils.LightResourcePathUtils;
import com.wellebex.gmubase.utils.permission.PermissionCallback;
import com.wellebex.gmubase.utils.permission.PermissionUtils;
import com.wellebex.imageacquisition.dao.ImageAcquisition;
import com.wellebex.imageacquisition.mutilimagechoose.model.ImageBean;
import com.wellebex.videogmu.CustomVideoManager;
import com.wellebex.videogmu.VideoBean;
import com.wellebex.videogmu.listener.ISaveResultListener;
import com.wellebex.videogmu.media.Media;
import com.wellebex.videogmu.media.MediaManager;
import com.wellebex.videogmu.media.MediaUtil;
import com.wellebex.videogmu.util.VideoSaveManager;
import com.wellebex.videogmu.videocompressor.VideoCompress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state except the plugin callback, so the same instance can serve repeated calls; the
 * manager singletons carry the rest of the configuration.
 */
public class LightJSAPI {

    /**
     * Receives every success and failure result. Each sending path checks it for null first, so
     * while it is unset results are silently discarded instead of throwing.
     */
    private IPluginCallback mPluginCallback = null;

    /**
     * Call this before any API method, because the listeners read the field when they fire, not
     * when they are registered.
     */
    public void setPluginCallback(IPluginCallback pluginCallback) {
        this.mPluginCallback = pluginCallback;
    }

    /***
     * 拍摄或从相册选择视频
     */
    public void choose(JSONObject options) {
        // A null options object returns without any callback, so the page gets neither success nor
        // failure.
        if (options != null) {
            try {
                // The source list falls back to camera plus album when the key is absent, when it
                // is not a JSON array, or when any element fails getString.
                String[] sourceTypeArr = null;
                if (options.has("sourceType")) {
                    JSONArray sourceTypes = options.optJSONArray("sourceType");
                    if (sourceTypes != null) {
                        sourceTypeArr = new String[sourceTypes.length()];
                        try {
                            for (int i = 0; i < sourceTypes.length(); i++) {
                                sourceTypeArr[i] = sourceTypes.getString(i);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sourceTypeArr = new String[]{"camera", "album"};
                        }
                    } else {
                        sourceTypeArr = new String[]{"camera", "album"};
                    }
                } else {
                    sourceTypeArr = new String[]{"camera", "album"};
                }
                ArrayList<String> list = new ArrayList<String>(Arrays.asList(sourceTypeArr));
                // Unknown entries are kept when at least one known source is present; for example
                // ["video"] contains neither camera nor album, so it is replaced by both.
                if (!list.contains("camera") && !list.contains("album")) {
                    list.clear();
                    list.add("camera");
                    list.add("album");
                }


                // Only a real JSON boolean overrides the default of true; a string such as "false"
                // is ignored.
                boolean compressed = true;
                Object compressedObj = options.opt("compressed");
                if (compressedObj instanceof Boolean) {
                    compressed = (boolean) compressedObj;
                }

                // The value is taken in seconds without any range check and then converted to
                // milliseconds, so the default 60 becomes 60000 and a passed 15.9 truncates to 15,
                // giving 15000.
                int maxDuration = 60;
                Object maxDurationObj = options.opt("maxDuration");
                if (maxDurationObj instanceof Number) {
                    maxDuration = ((Number) maxDurationObj).intValue();
                }
                maxDuration *= 1000;

                String camera;
                // optString yields an empty string for a missing key, so every value except
                // exactly "front" selects the back camera.
                Object cameraObj = options.optString("camera");
                if ("front".equals(cameraObj)) {
                    camera = "front";
                } else {
                	camera = "back";
                }
                
                // The manager is a shared singleton, and the callback set next replaces any
                // earlier one, so only the most recent caller receives the picked video.
                CustomVideoManager mCustomVideoManager = CustomVideoManager.getInstance();
                mCustomVideoManager.setPluginCallback(new CustomVideoManager.CustomVideoCallback() {
                    @Override
                    public void onSuccess(VideoBean bean) {
                        if (mPluginCallback == null) {
                            return;
                        }
                        try {
                            JSONObject data = new JSONObject();
                            // The success payload copies path, duration, size and dimensions
                            // straight from the VideoBean; a failure while building it is reported
                            // as 10004.
                            data.put("tempFilePath", bean.getTempFilePath());
                            data.put("duration", bean.getDuration());
                            data.put("size", bean.getSize());
                            data.put("height", bean.getHeight());
                            data.put("width", bean.getWidth());
                            mPluginCallback.sendSuccessInfoJavascript(data);
                        } catch (Exception e) {
                            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        if (mPluginCallback == null) {
                            return;
                        }
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + errorMsg);
                    }
                });

                // All settings must be applied before showPickVideoMenu, which presents the
                // choice. Media mode is false here and true in chooseMedia, because the two calls
                // share one manager.
                mCustomVideoManager.setMaxDuration(maxDuration);
                mCustomVideoManager.setCompressed(compressed);
                mCustomVideoManager.setCameraType(camera);
                mCustomVideoManager.setMediaMode(false);
                mCustomVideoManager.showPickVideoMenu(HybridCore.getInstance().getPageManager().getCurrentActivity(), list);
            } catch (Exception e) {
                if (mPluginCallback == null) {
                    return;
                }
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
        }
    }

    public void compress(JSONObject options) {

        // Validation runs in order: null options, then missing src, then a non-string src, then a
        // file that does not exist. The first failure is reported and stops the call.
        if (options == null) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + "unknow");
            }
            return;
        }

        // A key explicitly set to JSON null counts as missing and yields 10001, while a number or
        // object yields 10002 below.
        if (!options.has("src") || JSONObject.NULL == options.opt("src")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:" + "[src必须非空]");
            }
            return;
        }

        Object srcPathObj = options.opt("src");

        if (!(srcPathObj instanceof String)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:" + "[src]");
            }
            return;
        }

        // The src value is a page-side resource path; it is resolved to a real file path before
        // the existence check and before compression.
        String path = GmuUtils.getLightResourceFilePath(srcPathObj.toString());

        File f = new File(path);
        if (!f.exists()) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:file doesn't exist");
            }
            return;
        }

        // newPath is the resource-form path handed back to the page, and newRealPath is the file
        // path the compressor writes. Both are final so the anonymous listeners can capture them.
        final String newPath = LightResourcePathUtils.generateGmuLightResource("tmp_", "CompressedVideo", ".mp4").getSourcePath();
        final String newRealPath = LightResourcePathUtils.lightResourceToGmuCommonTempPath(newPath);

        // Any of bitrate, fps or resolution selects custom mode, but a non-null quality still
        // wins. For example, {quality:"low", bitrate:500} runs the low preset and ignores bitrate.
        if (options.has("bitrate") || options.has("fps") || options.has("resolution")) {

            // This branch does not type-check quality; a non-string value matches none of the
            // presets and falls through to the 10002 message.
            if (options.has("quality") && !options.isNull("quality")) {

                if ("low".equals(options.opt("quality"))) {
                    // The presets receive -1 for bitrate and fps and -1.0F for resolution, the
                    // three values that the custom branch fills in itself.
                    VideoCompress.compressVideoLow(path, newRealPath, -1, -1, -1.0F, new VideoCompress.CompressListener() {

                        // Start and progress events are ignored, so the page only ever sees the
                        // final success or failure.
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess() {
                            handleCompressedSuccess(newPath, newRealPath);
                        }

                        @Override
                        public void onFail() {
                            handleCompressedFail("compressed fail");
                        }

                        @Override
                        public void onProgress(float percent) {

                        }
                    });
                } else if ("medium".equals(options.opt("quality"))) {
                    VideoCompress.compressVideoMedium(path, newRealPath, -1, -1, -1.0F, new VideoCompress.CompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess() {
                            handleCompressedSuccess(newPath, newRealPath);
                        }

                        @Override
                        public void onFail() {
                            handleCompressedFail("compressed fail");
                        }

                        @Override
                        public void onProgress(float percent) {

                        }
                    });
                } else if ("high".equals(options.opt("quality"))) {
                    VideoCompress.compressVideoHigh(path, newRealPath, -1, -1, -1.0F, new VideoCompress.CompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess() {
                            handleCompressedSuccess(newPath, newRealPath);
                        }

                        @Override
                        public void onFail() {
                            handleCompressedFail("compressed fail");
                        }

                        @Override
                        public void onProgress(float percent) {

                        }
                    });
                } else {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:" + "[quality必须为high、medium或low]");
                    }
                }
            } else {

                // Custom mode needs all three values. They are checked in the order bitrate, fps,
                // resolution, and only the first problem is reported.
                if (options.has("bitrate") && !JSONObject.NULL.equals(options.opt("bitrate"))) {

                    if (options.opt("bitrate") instanceof Number) {

                        // Bitrate is given in thousands and scaled by 1000: 800 becomes 800000,
                        // and 1.5 truncates to 1 and becomes 1000. Zero passes, only a negative
                        // result is rejected.
                        int bitrate = ((Number) options.opt("bitrate")).intValue() * 1000;
                        if (bitrate < 0) {
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:" + "[bitrate]");
                            }
                            return;
                        }

                        if (options.has("fps") && !JSONObject.NULL.equals(options.opt("fps"))) {

                            if (options.opt("fps") instanceof Number) {
                                // fps is truncated to an int and passed on without a range check.
                                int fps = ((Number) options.opt("fps")).intValue();

                                if (options.has("resolution") && !JSONObject.NULL.equals(options.opt("resolution"))) {
                                    if (options.opt("resolution") instanceof Number) {
                                        // Resolution must lie in (0, 1]; anything outside is
                                        // replaced by 1. For example 0.5 is kept, while 0 and 2
                                        // both become 1.
                                        float resolution = ((Number) options.opt("resolution")).floatValue();
                                        if (resolution <= 0 || resolution > 1) {
                                            resolution = 1;
                                        }
                                        VideoCompress.compressVideo(path, newRealPath, bitrate, fps, resolution, new VideoCompress.CompressListener() {
                                            @Override
                                            public void onStart() {
                                            }

                                            @Override
                                            public void onSuccess() {
                                                handleCompressedSuccess(newPath, newRealPath);
                                            }

                                            @Override
                                            public void onFail() {
                                                handleCompressedFail("compressed fail");
                                            }

                                            @Override
                                            public void onProgress(float percent) {
                                            }
                                        });
                                    } else {
                                        if (mPluginCallback != null) {
                                            mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:" + "[resolution]");
                                        }
                                    }
                                } else {
                                    if (mPluginCallback != null) {
                                        mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:" + "[resolution必须非空]");
                                    }
                                }
                            } else {
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:" + "[fps]");
                                }
                            }
                        } else {
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:" + "[fps必须非空]");
                            }
                        }
                    } else {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:" + "[bitrate]");
                        }
                    }
                } else {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:" + "[bitrate必须非空]");
                    }
                }
            }
        } else {
            // With no custom values, quality is required and must be a string; this is the only
            // branch that rejects a non-string quality with its own message.
            if (options.has("quality") && !JSONObject.NULL.equals(options.opt("quality"))) {

                if (!(options.opt("quality") instanceof String)) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:" + "[quality]");
                    }
                    return;
                }

                if ("low".equals(options.opt("quality"))) {
                    VideoCompress.compressVideoLow(path, newRealPath, -1, -1, -1.0F, new VideoCompress.CompressListener() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess() {
                            handleCompressedSuccess(newPath, newRealPath);
                        }

                        @Override
                        public void onFail() {
                            handleCompressedFail("compressed fail");
                        }

                        @Override
                        public void onProgress(float percent) {

                        }
                    });
                } else if ("medium".equals(options.opt("quality"))) {
                    VideoCompress.compressVideoMedium(path, newRealPath, -1, -1, -1.0F, new VideoCompress.CompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess() {
                            handleCompressedSuccess(newPath, newRealPath);
                        }

                        @Override
                        public void onFail() {
                            handleCompressedFail("compressed fail");
                        }

                        @Override
                        public void onProgress(float percent) {

                        }
                    });
                } else if ("high".equals(options.opt("quality"))) {
                    VideoCompress.compressVideoHigh(path, newRealPath, -1, -1, -1.0F, new VideoCompress.CompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess() {
                            handleCompressedSuccess(newPath, newRealPath);
                        }

                        @Override
                        public void onFail() {
                            handleCompressedFail("compressed fail");
                        }

                        @Override
                        public void onProgress(float percent) {

                        }
                    });
                } else {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:" + "[quality必须为high、medium或low]");
                    }
                }
            } else {
                // Reached when none of quality, bitrate, fps or resolution is usable, so the page
                // is told quality is required.
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:" + "[quality必须非空]");
                }
            }
        }

    }

    /**
     * Runs from the compressor's success callback. The output file is still checked on disk, so a
     * reported success with no file becomes 10004. The page receives the resource path and the
     * real file's byte length.
     */
    private void handleCompressedSuccess(String newShortPath, String newPath) {
        if (mPluginCallback == null) {
            return;
        }
        try {
            File file = new File(newPath);
            if (!file.exists()) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + "compressed failed");
                }
                return;
            }
            JSONObject jo = new JSONObject();
            jo.put("tempFilePath", newShortPath);
            jo.put("size", file.length());
            mPluginCallback.sendSuccessInfoJavascript(jo);
        } catch (Exception e) {
            // A JSON failure while building the result is reported as an internal error with its
            // message.
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Used by every compress listener's onFail, so all compression failures reach the page as
     * 10004 with the same text.
     */
    private void handleCompressedFail(String errorMsg) {
        if (mPluginCallback == null) {
            return;
        }
        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + errorMsg);
    }

    public void chooseMedia(JSONObject options) {
        // Like choose, a null options object returns with no callback at all.
        if (options != null) {
            try {
            	
            	// Only a JSON number overrides the default of 9, and the result must lie in 1 to
            	// 9. For example 12 and 0 become 9, and 2.7 truncates to 2.
            	int count = 9;
            	if (options.has("count") && options.get("count") instanceof Number){
            		count = options.optInt("count", 9);
             	    if (count > 9 || count <= 0){
              	    	count = 9;
              	    }
            	}
            	
                // mediaType is not checked against known values, unlike sourceType and sizeType
                // below, so any non-empty strings reach the manager.
                ArrayList<String> mediaTypeList = getParamList(options, "mediaType", "image", "video");
                
                ArrayList<String> sourceTypeList  = getParamList(options, "sourceType", "camera", "album");
                ArrayList<String> sizeTypeList = getParamList(options, "sizeType", "original", "compressed");
				
                // Same fallback as choose: a list naming neither camera nor album is replaced by
                // both.
                if (!sourceTypeList.contains("camera") &&!sourceTypeList.contains("album")) {
                	sourceTypeList.clear();
                    sourceTypeList.add("camera");
                    sourceTypeList.add("album");
                }
                
                if (!sizeTypeList.contains("original") &&!sizeTypeList.contains("compressed")) {
                	sizeTypeList.clear();
                	sizeTypeList.add("original");
                	sizeTypeList.add("compressed");
                }
                
                boolean compressed = true;
                Object compressedObj = options.opt("compressed");
                if (compressedObj instanceof Boolean) {
                    compressed = (boolean) compressedObj;
                }
                
                // The default is 300 seconds, and only values from 1 to 300 replace it. For
                // example 600 is ignored and gives 300000 ms after the scaling below, while 45
                // gives 45000.
                int maxDuration = 300;
                Object maxDurationObj = options.opt("maxDuration");
                if (maxDurationObj instanceof Number) {
                    int _maxDuration = ((Number) maxDurationObj).intValue();
                    if (_maxDuration > 0 && _maxDuration <= 300){
                    	maxDuration = _maxDuration;
                    }
                }
				
                maxDuration *= 1000;

                String camera;
                Object cameraObj = options.optString("camera");
                if ("front".equals(cameraObj)) {
                    camera = "front";
                } else {
                	camera = "back";
                }
                
                CustomVideoManager mCustomVideoManager = CustomVideoManager.getInstance();
               
                // Replaces the singleton's media callback, so only the latest chooseMedia caller
                // receives results.
                mCustomVideoManager.setMediaCallBack(new MediaManager.MeidaCallback() {

					@Override
					public void onImageSuccess(List<ImageBean> list, boolean compressed) {
						// Image-only results are encoded by sendPickPhotoResult, using the default
						// bounds held by MediaManager.
						sendPickPhotoResult(list, MediaManager.MAXWIDTHDEFAULT, MediaManager.MAXHEIGHTDEFAULT, compressed);
					}

					@Override
					public void onMediaSuccess(List<Media> list) {
						 if (mPluginCallback == null) {
	                            return;
	                        }
						   try {
	                            JSONObject data = new JSONObject();
	                            JSONArray tempFilesArr = new JSONArray();
	                            
	                            // Only entries typed "image" or "video" are serialized, and videos
	                            // carry extra thumbnail, duration and dimension fields. Any other
	                            // type is left out and shows up in failedCount.
	                            for (Media media : list) {
	                                JSONObject tempFileObj = new JSONObject();
	                                if (media.getFileType().equals("image")) {
	                                    tempFileObj.put("tempFilePath", media.getTempFilePath());
	                                    tempFileObj.put("size", media.getSize());
	                                    tempFileObj.put("fileType", media.getFileType());	                                    
	                                    tempFilesArr.put(tempFileObj);
	                                } else if (media.getFileType().equals("video")) {
	                                    tempFileObj.put("tempFilePath", media.getTempFilePath());
	                                    tempFileObj.put("thumbTempFilePath", media.getThumbTempFilePath());
	                                    tempFileObj.put("duration", media.getDuration());
	                                    tempFileObj.put("height", media.getHeight());
	                                    tempFileObj.put("width", media.getWidth());
	                                    tempFileObj.put("size", media.getSize());
	                                    tempFileObj.put("fileType", media.getFileType());
	                                    tempFilesArr.put(tempFileObj);
	                                }
	                            }	                            
	                            data.put("tempFiles", tempFilesArr);
	                            // The reported type is "mix" whenever mix was requested. Otherwise
	                            // it is the first serialized entry's fileType, or an empty string
	                            // when nothing was serialized. For example, [video, image] without
	                            // mix reports "video".
	                            String returntype = mediaTypeList.contains("mix") ? "mix" : (tempFilesArr.length() > 0 ? tempFilesArr.getJSONObject(0).optString("fileType") : ""); 
	                            data.put("type", returntype);
	                            // The failure count is the manager's total list size minus the
	                            // entries serialized; for example, 5 total with 4 serialized gives
	                            // 1.
	                            data.put("failedCount", MediaManager.getInstance().getTotalMediaListSize() - tempFilesArr.length());
	                            mPluginCallback.sendSuccessInfoJavascript(data);
	                        } catch (Exception e) {
	                            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
	                        }
					}

					@Override
					public void onError(String errorMsg) {
						 if (mPluginCallback == null) {
                             return;
                         }
                         mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + errorMsg);
					}});
                

                // As in choose, all settings must be in place before the menu is shown, and media
                // mode is switched on here.
                mCustomVideoManager.setMaxDuration(maxDuration);
                mCustomVideoManager.setCompressed(compressed);
                mCustomVideoManager.setCameraType(camera);
                mCustomVideoManager.setMediaTypeList(mediaTypeList);
                mCustomVideoManager.setMediaMode(true);
                mCustomVideoManager.setMaxCount(count);
                mCustomVideoManager.setSizeTypeList(sizeTypeList);

                mCustomVideoManager.showPickVideoMenu(HybridCore.getInstance().getPageManager().getCurrentActivity(), sourceTypeList);
            } catch (Exception e) {
                if (mPluginCallback == null) {
                    return;
                }
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
        }
    }
    
	/**
	 * Reads a JSON string array for the key and drops empty entries. The first two default values
	 * are used when the key is missing, when the value is not an array, when an element fails
	 * getString, or when no non-empty entry remains. For example, ["", "video"] gives [video] and
	 * [] gives both defaults. At least two defaults must be passed.
	 */
	private ArrayList<String> getParamList(JSONObject options, String key, String... defaultValue){
		ArrayList<String> sourceTypeList = new ArrayList<String>();
		if (options != null) {
			String[] excludeTypesArr = null;
			if (options.has(key)) {
				JSONArray excludTypeArr = options.optJSONArray(key);
				if (excludTypeArr != null) {
					excludeTypesArr = new String[excludTypeArr.length()];
					try {
						for (int i = 0; i < excludTypeArr.length(); i++) {
							// Skipped entries leave null slots in the array; those slots are
							// filtered out by the emptiness check in the loop below.
							if (!TextUtils.isEmpty(excludTypeArr.getString(i))){
								excludeTypesArr[i] = excludTypeArr.getString(i);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						excludeTypesArr = new String[]{defaultValue[0], defaultValue[1]};
					}
				} else {
					excludeTypesArr = new String[]{defaultValue[0], defaultValue[1]};
				}
			} else {
				excludeTypesArr = new String[]{defaultValue[0], defaultValue[1]};
			}

			// The result list always holds at least the two defaults when options is non-null; for
			// null options it comes back empty.
			List<String> list = new ArrayList<String>(Arrays.asList(excludeTypesArr));

			for (String type : list) {
				if (!TextUtils.isEmpty(type)){
					sourceTypeList.add(type);
				}
			}
			if (sourceTypeList.size() == 0) {
				sourceTypeList.add(defaultValue[0]);
				sourceTypeList.add(defaultValue[1]);
			}
		}
		return sourceTypeList;
	}
    
    /**
     * Turns picked images into entries in the common file store. Original mode copies each file
     * after fixing its rotation; compressed mode re-encodes bitmaps as JPEG. After a successful
     * send the list is cleared, and it is cleared on any exception too.
     */
    public void sendPickPhotoResult(List<ImageBean> imageList, int maxWidth, int maxHeight, boolean ischooseOriginalPic) {
        try {
            JSONObject data = new JSONObject();
            JSONArray tempFilesArr = new JSONArray();

            if (ischooseOriginalPic) {
                for (int index = 0; index < imageList.size(); index++) {
                    JSONObject tempFileObj = new JSONObject();
                    // Each stored path is parsed as a Uri and resolved to a filesystem path before
                    // it is read.
                    String imageOriginalLocalPath = ImageBean.getRealPathFromUri(HybridCore.getInstance().getContext(), Uri.parse(imageList.get(index).getPath()));

                    // A nonzero rotation degree causes the decoded image to be rotated and written
                    // back over the original file as JPEG at quality 100, so the copy made next is
                    // upright.
                    int bitmapDegree = ImageAcquisition.getBitmapDegree(imageOriginalLocalPath);
                    FileOutputStream fileOutputStream = null;
                    if (bitmapDegree != 0) {
                        Bitmap bitmap = BitmapFactory.decodeFile(imageOriginalLocalPath);
                        Bitmap bitmap1 = ImageAcquisition.rotateBitmapByDegree(bitmap, bitmapDegree);
                        fileOutputStream = new FileOutputStream(imageOriginalLocalPath);
                        if (bitmap1 != null) {
                            bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        }
                    }

                    // The returned value is the store-form path given to the page; its size is
                    // read from the resolved common path.
                    String imageOriginalPostFix = GmuUtils.saveToCommonFileData(imageOriginalLocalPath, "image");
                    File f = new File(GmuUtils.getCommonFilePath(imageOriginalPostFix));
                    tempFileObj.put("tempFilePath", imageOriginalPostFix);
                    tempFileObj.put("size", f.length());
                    tempFileObj.put("fileType", "image");
                    tempFilesArr.put(tempFileObj);
                }
                data.put("tempFiles", tempFilesArr);
                data.put("type", "image");
                // In this branch every iteration either adds an entry or throws, so the count
                // reached here is zero.
                data.put("failedCount", imageList.size() - tempFilesArr.length());
            } else {
                // inJustDecodeBounds makes decodeFile read only the header and fill outMimeType
                // without allocating pixels; the same options object is reused for every image.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                for (int index = 0; index < imageList.size(); index++) {
                    JSONObject tempFileObj = new JSONObject();
                    String imageCompressLocalPath = ImageBean.getRealPathFromUri(HybridCore.getInstance().getContext(), Uri.parse(imageList.get(index).getPath()));

                    BitmapFactory.decodeFile(imageCompressLocalPath, options);

                    // Cutting six characters strips the "image/" prefix, for example "image/png"
                    // becomes "png". A file that cannot be decoded leaves the mime type null,
                    // which throws and fails the whole batch through the catch.
                    String imageType = options.outMimeType.substring(6);
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    if (!TextUtils.isEmpty(imageType)) {
                        String imageCompressRemotePath;
                        // A GIF is copied unchanged, because decoding it to a bitmap and
                        // re-encoding as JPEG would keep only one frame.
                        if ("gif".equals(imageType)) {
                            imageCompressRemotePath = GmuUtils.saveToCommonFileData(imageCompressLocalPath, "image");
                        } else {
                            Bitmap bitmap = imageList.get(index).getBitmap();
                            // An image without a bitmap is skipped, and it is counted in
                            // failedCount.
                            if (bitmap == null) {
                                continue;
                            }
                            // Resizing needs maxWidth above zero, a bitmap beyond the bounds, and
                            // a shorter side above 1080. For example, a 3000x1000 landscape image
                            // has height 1000, so it is only re-encoded at quality 70 without
                            // resizing.
                            if (maxWidth > 0 && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
                                if (bitmap.getWidth() >= bitmap.getHeight() && bitmap.getHeight() > 1080) {
                                    MediaUtil.getResizeBmp(bitmap, maxWidth, maxHeight).compress(Bitmap.CompressFormat.JPEG, 70, b);
                                } else if (bitmap.getWidth() <= bitmap.getHeight() && bitmap.getWidth() > 1080) {
                                    MediaUtil.getResizeBmp(bitmap, maxWidth, maxHeight).compress(Bitmap.CompressFormat.JPEG, 70, b);
                                } else {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, b);
                                }
                            } else {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, b);
                            }
                            // The encoded JPEG bytes are written into the store under a name
                            // derived from the local path, through the stream overload.
                            InputStream imageInputStream = new ByteArrayInputStream(b.toByteArray());
                            imageCompressRemotePath = GmuUtils.saveToCommonFileData(imageCompressLocalPath, "image", imageInputStream);
                        }
                        File imageCompressFile = new File(GmuUtils.getCommonFilePath(imageCompressRemotePath));
                        tempFileObj.put("tempFilePath", imageCompressRemotePath);
                        tempFileObj.put("size", imageCompressFile.length());
                        tempFileObj.put("fileType", "image");
                        tempFilesArr.put(tempFileObj);
                    }
                }
                data.put("tempFiles", tempFilesArr);
                data.put("type", "image");
                data.put("failedCount", imageList.size() - tempFilesArr.length());
            }

            // The list is cleared only after a result is actually sent; with no callback it is
            // left intact.
            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript(data);
                imageList.clear();
            }
        } catch (Exception e) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
            imageList.clear();
            e.printStackTrace();
        }
    }

	public void save(JSONObject mViewData) {
		
		// Validation checks the key is present, then that the value is non-empty (10002), then
		// that it resolves to a real path (10004).
		if (!mViewData.has("filePath")) {
	         if(mPluginCallback!=null){
	        	 mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:"+"[filePath]");
	         }
	         return;
	     }
		
		final String filePath = JSONUtil.optString(mViewData, "filePath");
		if (TextUtils.isEmpty(filePath)) {
			if (mPluginCallback != null) {
				mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:"+"[filePath]");
			}
			return;
		}

		final String finalFilePath = GmuUtils.getLightResourceFilePath(filePath);
		if (TextUtils.isEmpty(finalFilePath)) {
			if (mPluginCallback != null) {
				mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:"+"[filePath]"+"不存在");
			}
			return;
		}

		// The permission request is posted to the main looper so that it, and any dialog it
		// raises, runs on the UI thread whatever thread called save.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			public void run() {
				
				String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
				PermissionUtils.requestPermission(HybridCore.getInstance().getPageManager().getCurrentActivity(), permission,
						new PermissionCallback() {
							@Override
							public void onAllPermissionResult(boolean rs) {
								// Saving starts only after the write permission is granted; a
								// denial is reported as 10005.
								if (rs) {
									doSaveToAlbum(finalFilePath);
								} else {
									if (mPluginCallback != null) {
										mPluginCallback.sendFailInfoJavascript(null, "10005", "无权限访问:"+"未获取读写权限！");
									}
								}

							}
						});

			}
		});
	}

	/**
	 * The gallery save reports status 0 as success with a null payload. Any other status becomes
	 * 10004, carrying the listener's message.
	 */
	private void doSaveToAlbum(String filePath) {
		VideoSaveManager.getInstance().saveVideoToGallery(HybridCore.getInstance().getPageManager().getCurrentActivity(),
				filePath, new ISaveResultListener() {
					@Override
					public void onResult(int status, String msg) {
						if (mPluginCallback != null) {
							if (status == 0) {
								mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
							} else {
								mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:"+msg);
							}
						}
					}
				});
	}
}
