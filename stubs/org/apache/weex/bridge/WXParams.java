/*
 * Stand-in for Apache Weex's WXParams: the parameters the JS framework was started with (only null-checked here).
 */
package org.apache.weex.bridge;

public class WXParams {
}
