/*
 * Stand-in for Apache Weex's JSCallback: a JS function handed to native code (one-shot or kept alive).
 */
package org.apache.weex.bridge;

public interface JSCallback {

    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
