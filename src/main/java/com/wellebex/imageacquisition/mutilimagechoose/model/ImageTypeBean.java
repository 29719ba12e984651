package com.wellebex.imageacquisition.mutilimagechoose.model;

/**
 * 预览页的一张图片：本地路径、网络地址（String）或base64解出的Bitmap
 */
public class ImageTypeBean {

    private Object url;

    public Object getUrl() {
        return url;
    }

    public void setUrl(Object url) {
        this.url = url;
    }
}
