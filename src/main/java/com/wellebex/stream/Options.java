package com.wellebex.stream;

import java.util.HashMap;
import java.util.Map;

/**
 * stream.fetch 的请求参数
 */
public class Options {

    /**
     * 返回数据的解析方式
     */
    public enum Type {
        json, jsonp, text, arraybuffer
    }

    private String method;
    private String url;
    private Map<String, String> headers;
    private String body;
    private Type type;
    private int timeout;
    private String taskId;

    private Options(String method, String url, Map<String, String> headers, String body, Type type, int timeout, String taskId) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.type = type;
        this.timeout = timeout;
        this.taskId = taskId;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }

    public Type getType() {
        return type;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getTaskId() {
        return taskId;
    }

    public static class Builder {
        private String method;
        private String url;
        private Map<String, String> headers = new HashMap<>();
        private String body;
        private Type type = Type.text;
        private int timeout;
        private String taskId;

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder putHeader(String key, String value) {
            this.headers.put(key, value);
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        /**
         * json / jsonp / text / arraybuffer，其他值（含空）按 text
         */
        public Builder setType(String type) {
            this.type = Type.text;
            for (Type t : Type.values()) {
                if (t.name().equalsIgnoreCase(type)) {
                    this.type = t;
                    break;
                }
            }
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setTaskId(String taskId) {
            this.taskId = taskId;
            return this;
        }

        public Options createOptions() {
            return new Options(method, url, headers, body, type, timeout, taskId);
        }
    }
}
