package com.wellebex.gmubase.utils;

/**
 * 轻应用文件资源(LightResource://...)解析结果，由LightResourcePathUtils生成
 */
public class GmuLightResource {

    private String sourcePath;
    private String scheme;
    private String fullFileName;
    private String prefix;
    private String fileName;
    private String suffix;

    public GmuLightResource() {
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setFullFileName(String fullFileName) {
        this.fullFileName = fullFileName;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
