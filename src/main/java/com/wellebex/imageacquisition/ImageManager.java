/*
 * Resolves an image path, either a light-resource path or a plain file path, checks the file type,
 * size and quality, then decodes, optionally scales and re-encodes the image into a derived output
 * file. The five-argument compressAndSave builds the output path and runs the checks, then passes
 * the bitmap work to the six-argument overload and wraps the outcome in ImageResult with one of
 * the string codes declared here. getSizeByLightRes uses the same path resolution to report pixel
 * dimensions. All methods are static and share no state.
 */
package com.wellebex.imageacquisition;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LightResourcePathUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.ImageUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * 连续操作图片接口。
 *
 */
public class ImageManager {

    /* 失败*/
    public static final String RESULT_ERROR = "0001";
    /* 成功*/
    public static final String RESULT_OK = "0000";
    //文件不存在
    public static final String RESULT_FILE_NOT_FOUND = "0100";
    //不支持的图片类型
    public static final String RESULT_NOT_SUPPORT_IMAGE_TYPE = "C0001";
    //非法的分辨率
    public static final String RESULT_ILLEGAL_RESOLUTION = "C0002";
    //非法的图片质量
    public static final String RESULT_ILLEGAL_QUALITY = "C0003";

    /**
     * 根据轻资源地址获取图片尺寸
     * @param fileUrl
     * @return 数组0为width 数组1为height
     */
    public static int[] getSizeByLightRes(String fileUrl){
        // Returned as {0, 0} when ImageUtils reports the decoded bitmap as empty.
        int[] sizeList = {0,0};
        if(LightResourcePathUtils.isLightResourcePath(fileUrl)) {
            fileUrl = GmuUtils.getLightResourceFilePath(fileUrl) ;
        }
        Bitmap bitmap = ImageUtils.getBitmapByPath(fileUrl);
        if(!ImageUtils.isEmptyBitmap(bitmap)){
            sizeList[0] = bitmap.getWidth();
            sizeList[1] = bitmap.getHeight();
        }
        return sizeList;
    }

    /**
     * 根据图片路径获取的压缩后的轻资源
     *
     * @return ImageResult
     */
    public static ImageResult compressAndSave(String fileUrl,int quality, int width, int height,List<Integer> imageTypeList) {
        ImageResult result = null;
        String originFilePath = fileUrl;
        File compressLocalImgFile = null;
        String outputImagePath = "";
        //判断是否是轻资源中的图片
        if(LightResourcePathUtils.isLightResourcePath(fileUrl)) {
            originFilePath = GmuUtils.getLightResourceFilePath(fileUrl) ;
            int indexSuffix = originFilePath.lastIndexOf(".");
            if(indexSuffix > 0) {
                // Drops the last extension and appends size and quality, e.g. /d/a.png with width
                // 200, height 100, quality 80 gives /d/a_compress_200X100_80.image next to the
                // source.
                outputImagePath = originFilePath.substring(0,indexSuffix) + "_compress_" + width + "X" + height + "_" + quality + ".image";
            } else {
                // A path with no dot, or only a dot at index 0, gets the suffix appended to the
                // whole path.
                outputImagePath = originFilePath + "_compress_" + width + "X" + height + "_" + quality + ".image";
            }
        } else {
            // Takes the name between the last '/' and the first '.' after it, e.g. /x/pic.v2.jpg
            // gives pic; with no such dot the name stays empty and file-not-found is returned
            // before anything is created.
            int indexFirstSquare = fileUrl.lastIndexOf("/");
            int indexEndSquare = fileUrl.indexOf(".",indexFirstSquare);
            String fileName = "";
            if(indexEndSquare > 0) {
                fileName = fileUrl.substring(indexFirstSquare+1,indexEndSquare);
            }
            if(TextUtils.isEmpty(fileName)) {
                result = new ImageResult(RESULT_FILE_NOT_FOUND,"图片文件不存在");
                return result;
            }
            //输出图片扩展名默认改为image
            String commonOutputFilePath = LightResourcePathUtils.getGmuCommonFilePath();
            File commonOutputDic = new File(commonOutputFilePath);
            // Ensures the common directory exists so the later createNewFile call has a parent
            // directory.
            if(!commonOutputDic.exists()) {
                commonOutputDic.mkdirs();
            }
            String lightResName = fileName + "_compress_"+width+"X"+height+"_"+quality;
            // The output name encodes the requested width, height and quality, so it differs per
            // request variant.
            outputImagePath = LightResourcePathUtils.lightResourceToGmuCommonPath(LightResourcePathUtils.generateGmuLightResource("",lightResName,".image"));
        }
        File imageFile = new File(outputImagePath);
        // A result of 0 is reported below as file-not-found.
        int imageType = ImageUtils.getImageType(new File(originFilePath));

        //没有指定可以更改的图片格式
        if(imageTypeList == null || imageTypeList.isEmpty()) {
            // Without a list, types 2, 1 and 3 are accepted; this only reassigns the parameter.
            imageTypeList = Arrays.asList(2, 1, 3);
        }
        //文件不存在
        if(imageType == 0) {
            result = new ImageResult(RESULT_FILE_NOT_FOUND,"图片文件不存在");
        } else if(!imageTypeList.contains(imageType)) {
            //文件格式非法
            result = new ImageResult(RESULT_NOT_SUPPORT_IMAGE_TYPE,"不支持的图片类型");
        } else if(width < 0  || height < 0) {
            result = new ImageResult(RESULT_ILLEGAL_RESOLUTION,"宽高为非法值");
        } else if(quality < 0 || quality > 100) {
            result = new ImageResult(RESULT_ILLEGAL_QUALITY,"quality非法值");
        } else {
            try {
                if(!imageFile.exists()) {
                    imageFile.createNewFile();
                }
                compressLocalImgFile = compressAndSave(originFilePath,imageFile.getCanonicalPath(),quality,width,height,imageType);
            } catch (OutOfMemoryError e) {
                result = new ImageResult(RESULT_ERROR,"图片尺寸过大，内存不足");
                return result;
            } catch (Exception e) {
            // compressLocalImgFile stays null after such an exception, so the generic
            // compress-failure result follows.
            LogUtils.e("HSLight",e.getMessage());
        }
            if(compressLocalImgFile != null) {
                result = new ImageResult(RESULT_OK,compressLocalImgFile);
            } else {
                result = new ImageResult(RESULT_ERROR,"压缩失败");
            }
        }

        return result;
    }

    /**
     * Decodes the whole source into memory and writes it to outputImagePath, returning that file
     * on success and null when the source is missing, cannot be decoded or the save fails.
     */
    public static File compressAndSave(String originalImagePath, String outputImagePath, int quality,int width,int height,int imgType) {
        Bitmap compressBitmap = null;
        File f = new File(originalImagePath);
        if (f.exists()) {
            compressBitmap = BitmapFactory.decodeFile(originalImagePath);
            if(compressBitmap == null) {
                return null;
            }
            File file = new File(outputImagePath);
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
            //类型1按PNG保存，其余按JPEG保存
            if(imgType == 1) {
                // PNG is lossless, so Android ignores quality for it; quality only affects the
                // JPEG path.
                compressFormat = Bitmap.CompressFormat.PNG;
            }
            // Scales only when both dimensions are positive, e.g. 800 by 0 saves the bitmap at its
            // source size.
            if(width > 0 && height > 0) {
                if(!ImageUtils.save(ImageUtils.compressBySize(compressBitmap,width,height,true),file,compressFormat,quality,true)) {
                    return null;
                } else {
                    return file;
                }
            } else {
                if(!ImageUtils.save(compressBitmap,file,compressFormat,quality,true)) {
                    return null;
                } else {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * Carries a result code plus either the output File in resultData on success or a reason in
     * msg on failure; each constructor sets only one of the two.
     */
    public static class ImageResult {
        private String resultCode;
        private Object resultData;
        private String msg;
        public ImageResult(String resultCode, Object resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }
        /**
         * A String argument selects this overload over the Object one because it is more specific,
         * so messages land in msg.
         */
        public ImageResult(String resultCode,String msg) {
            this.resultCode = resultCode;
            this.msg = msg;
        }
        public String getResultCode() {
            return resultCode;
        }

        public void setResultCode(String resultCode) {
            this.resultCode = resultCode;
        }

        public Object getResultData() {
            return resultData;
        }

        public void setResultData(Object resultData) {
            this.resultData = resultData;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
