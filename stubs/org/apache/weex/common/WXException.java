/*
 * Stand-in for Apache Weex's WXException: the checked exception of module/component registration.
 */
package org.apache.weex.common;

public class WXException extends Exception {

    public WXException(String message) {
        super(message);
    }
}
