package com.wellebex.stream;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP 状态码对应的状态描述（stream.fetch 返回的 statusText）
 */
public class Status {

    private static final String UNKNOWN_STATUS = "unknown status";

    private static final Map<String, String> STATUS_TEXTS = new HashMap<>();

    static {
        STATUS_TEXTS.put("100", "Continue");
        STATUS_TEXTS.put("101", "Switching Protocols");
        STATUS_TEXTS.put("200", "OK");
        STATUS_TEXTS.put("201", "Created");
        STATUS_TEXTS.put("202", "Accepted");
        STATUS_TEXTS.put("203", "Non-Authoritative Information");
        STATUS_TEXTS.put("204", "No Content");
        STATUS_TEXTS.put("205", "Reset Content");
        STATUS_TEXTS.put("206", "Partial Content");
        STATUS_TEXTS.put("300", "Multiple Choices");
        STATUS_TEXTS.put("301", "Moved Permanently");
        STATUS_TEXTS.put("302", "Found");
        STATUS_TEXTS.put("303", "See Other");
        STATUS_TEXTS.put("304", "Not Modified");
        STATUS_TEXTS.put("305", "Use Proxy");
        STATUS_TEXTS.put("307", "Temporary Redirect");
        STATUS_TEXTS.put("308", "Permanent Redirect");
        STATUS_TEXTS.put("400", "Bad Request");
        STATUS_TEXTS.put("401", "Unauthorized");
        STATUS_TEXTS.put("402", "Payment Required");
        STATUS_TEXTS.put("403", "Forbidden");
        STATUS_TEXTS.put("404", "Not Found");
        STATUS_TEXTS.put("405", "Method Not Allowed");
        STATUS_TEXTS.put("406", "Not Acceptable");
        STATUS_TEXTS.put("407", "Proxy Authentication Required");
        STATUS_TEXTS.put("408", "Request Timeout");
        STATUS_TEXTS.put("409", "Conflict");
        STATUS_TEXTS.put("410", "Gone");
        STATUS_TEXTS.put("411", "Length Required");
        STATUS_TEXTS.put("412", "Precondition Failed");
        STATUS_TEXTS.put("413", "Payload Too Large");
        STATUS_TEXTS.put("414", "URI Too Long");
        STATUS_TEXTS.put("415", "Unsupported Media Type");
        STATUS_TEXTS.put("416", "Range Not Satisfiable");
        STATUS_TEXTS.put("417", "Expectation Failed");
        STATUS_TEXTS.put("429", "Too Many Requests");
        STATUS_TEXTS.put("500", "Internal Server Error");
        STATUS_TEXTS.put("501", "Not Implemented");
        STATUS_TEXTS.put("502", "Bad Gateway");
        STATUS_TEXTS.put("503", "Service Unavailable");
        STATUS_TEXTS.put("504", "Gateway Timeout");
        STATUS_TEXTS.put("505", "HTTP Version Not Supported");
    }

    /**
     * @param code 状态码，如 "404"
     * @return 状态描述，未知状态码返回 {@link #UNKNOWN_STATUS}
     */
    public static String getStatusText(String code) {
        String text = STATUS_TEXTS.get(code);
        return text == null ? UNKNOWN_STATUS : text;
    }
}
