package com.wellebex.gmubase.Interface;

/**
 * Receives the result of URL interception: a result code together with the returned URL.
 */
public interface IInterceptListener {

    /**
     *  url拦截流程完成，结果通过参数传回
     * @param handlerResultCode   拦截结果
     *        IGmuInterceptManager.InterceptHandlerResultCode_Complete
     *        IGmuInterceptManager.InterceptHandlerResultCode_UseSource
     *
     * @param newUrl              拦截结果返回的url
     */
    void onComplete(int handlerResultCode, String newUrl);
}
