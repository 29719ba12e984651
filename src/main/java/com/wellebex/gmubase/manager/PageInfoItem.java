package com.wellebex.gmubase.manager;

/**
 * 页面历史记录项
 */
public class PageInfoItem {
    private String pageid;
    private String url;
    private String gmuurl;
    private String gmuname;

    public PageInfoItem() {
    }

    public String getPageid() {
        return pageid;
    }

    public void setPageid(String pageid) {
        this.pageid = pageid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getGmuurl() {
        return gmuurl;
    }

    public void setGmuurl(String gmuurl) {
        this.gmuurl = gmuurl;
    }

    public String getGmuname() {
        return gmuname;
    }

    public void setGmuname(String gmuname) {
        this.gmuname = gmuname;
    }
}
