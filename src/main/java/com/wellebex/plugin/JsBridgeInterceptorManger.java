/*
 * Keeps one lazily created, process-wide list of interceptors in the order they were added.
 */
package com.wellebex.plugin;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Description：js调用native前，会回调给业务进行拦截，如果不处理，按照原有流程走，js调用此plugin处理，如果业务处理的拦截器拦截，
 * 则转给拦截器去处理
 */
public class JsBridgeInterceptorManger {



    /** js 调用native 方式的会回调此方法，如果代码处理了，则在拦截器返回true，如果未处理
     * 返回false
     * action:被调用的action
     * param:参数
     */
    public interface CustomJsBridgeInterceptor{
         boolean intercept(String action, JSONObject param);
    }


    private static JsBridgeInterceptorManger mInstance;
    private ArrayList<CustomJsBridgeInterceptor> interceptorArrayList = new ArrayList<>();

    public static JsBridgeInterceptorManger getInstance() {
        if (mInstance == null) {
            mInstance = new JsBridgeInterceptorManger();
        }
        return mInstance;
    }


    /**
     * Appends without checking for null or duplicates and returns the shared instance rather than
     * this, so chaining is only meaningful through getInstance().
     */
    public  JsBridgeInterceptorManger addInterceptor(CustomJsBridgeInterceptor customJsBridgeInterceptor){
         interceptorArrayList.add(customJsBridgeInterceptor);
         return mInstance;
    }

    /**
     * Returns the live list itself, so a caller that changes it changes the registry.
     */
    public ArrayList<CustomJsBridgeInterceptor> getInterceptorArrayList() {
        return interceptorArrayList;
    }
}
