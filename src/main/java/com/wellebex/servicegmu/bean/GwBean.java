package com.wellebex.servicegmu.bean;

/**
 * 业务网关信息（取配置接口 asgw 下的各网关），以Gson缓存在 light_gwserver_map
 */
public class GwBean {
    private String server = "";
    private String appsecret = "";
    private String gsv = "";
    private String scheme = "";
    private String host = "";

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getAppsecret() {
        return appsecret;
    }

    public void setAppsecret(String appsecret) {
        this.appsecret = appsecret;
    }

    public String getGsv() {
        return gsv;
    }

    public void setGsv(String gsv) {
        this.gsv = gsv;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
