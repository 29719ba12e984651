package com.wellebex.servicegmu.bean;

/**
 * 平台标准下载接口的下载参数
 */
public class DownLoadBean {
    /** 下载地址（完整url，或业务网关下的路径） */
    private String realUrl;
    /** 服务端下发的 download_flag，下载时原样带给服务端 */
    private String downLoadFlag;

    public String getRealUrl() {
        return realUrl;
    }

    public void setRealUrl(String realUrl) {
        this.realUrl = realUrl;
    }

    public String getDownLoadFlag() {
        return downLoadFlag;
    }

    public void setDownLoadFlag(String downLoadFlag) {
        this.downLoadFlag = downLoadFlag;
    }
}
