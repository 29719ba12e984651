/*
 * Stand-in for Apache Weex's WXImageQuality: the requested quality of an <image>; this project only passes it
 * through, so no constants are defined.
 */
package org.apache.weex.dom;

public enum WXImageQuality {
}
