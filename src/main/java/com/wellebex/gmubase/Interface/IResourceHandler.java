/*
 * Contract for resolving a session's resource path and MIME type, with the outcome reported
 * through an IInterceptListener.
 */
package com.wellebex.gmubase.Interface;

public interface IResourceHandler
{
    /**
     * virtualPath:  gmuResource/controls/index.html  gmuResource:设定的key（标识），controls:去掉前后"/"的资源库目录
     */
    void recoverHandler(String sessionId, String resourcePath, String mimeType, IInterceptListener listener);
}
