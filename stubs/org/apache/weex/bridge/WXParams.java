/*
 * Stand-in for Apache Weex's WXParams: the parameters the JS framework was started with (the custom options).
 */
package org.apache.weex.bridge;

import java.util.Map;

public class WXParams {

    private final Map<String, String> options;

    public WXParams(Map<String, String> options) {
        this.options = options;
    }

    public Map<String, String> getOptions() {
        return options;
    }
}
