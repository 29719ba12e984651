/*
 * Exposes tab bar operations to JavaScript by checking the incoming JSONObject, forwarding the
 * request to the HLAppTabBarManager singleton, and reporting the outcome through the
 * IPluginCallback stored by setPluginCallback. Successes send an empty JSON object. Failures send
 * code 10001 for a missing value, 10002 for a wrong type or format, and 10004 for an out-of-range
 * index or a manager or runtime error. Every report checks the callback for null first, so calls
 * made before setPluginCallback still reach the manager but their results are dropped.
 */
package com.wellebex.JSAPI;

import com.wellebex.gmubase.manager.HLAppTabBarManager;

import org.json.JSONObject;

public class TabBarJSAPI {
    /**
     * Stays null until setPluginCallback runs; every reporting path in this class tests it before
     * use.
     */
    private IPluginCallback mPluginCallback = null;

    public void setPluginCallback(IPluginCallback pluginCallback){
        this.mPluginCallback = pluginCallback;
    }



    /**
     * Builds a fresh option object that holds only the keys that passed checks, with index and url
     * required and the rest optional. The first invalid required field sends one failure and
     * returns, so the manager is not called. Exceptions raised while building, such as a
     * JSONException from put, fall to the final catch and are reported as 10004.
     */
    public void insertItem(JSONObject params){
        try{
            JSONObject option = new JSONObject();
            if( params != null ){
                // ---- 获取必要参数[index]
                if( params.has("index") && !params.isNull("index") ){
                    if(params.opt("index") instanceof Number){
                        // optInt truncates fractional numbers, so the range check sees the
                        // truncated value; for example 2.9 becomes 2 and is accepted.
                        int index = params.optInt("index");
                        // Accepted values are -1 through 4: an index of 5 or -2 is rejected with
                        // 10004, while -1 passes and is forwarded unchanged.
                        if( index < -1 || index >= 5 ){
                            // index超出有效范围
                            if( mPluginCallback != null ){
                                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:[index]超出有效范围");
                            }
                            return;
                        }
                        option.put("index", index );
                    }else{
                        // index类型错误
                        if( mPluginCallback != null ){
                            mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[index]必须为Number类型");
                        }
                        return;
                    }
                }else{
                    // index必填
                    if( mPluginCallback != null ){
                        mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[index]必须非空");
                    }
                    return;
                }

                // ---- 获取必要参数[url]
                if( params.has("url") && !params.isNull("url") ){
                    if(params.opt("url") instanceof String){
                        String tmpurl = params.optString("url");
                        if( tmpurl.startsWith("https://") || tmpurl.startsWith("http://") || tmpurl.startsWith("gmu://") ){
                            option.put("url", tmpurl );
                        }else{
                            // 参数格式不正确:[url]必须是http/https/gmu协议
                            if( mPluginCallback != null ){
                                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[url]必须是http/https/gmu协议");
                            }
                            return;
                        }
                    }else{
                        // url类型错误
                        if( mPluginCallback != null ){
                            mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[url]必须为String类型");
                        }
                        return;
                    }
                }else{
                    // url必填
                    if( mPluginCallback != null ){
                        mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[url]必须非空");
                    }
                    return;
                }

                // Optional fields are copied only when they have the expected JSON type; a value
                // of the wrong type is silently left out instead of causing a failure.
                if( params.has("text") && params.opt("text") instanceof String ){
                    option.put("text", params.optString("text") );
                }

                if( params.has("icon") && params.opt("icon") instanceof String ){
                    option.put("icon", params.optString("icon") );
                }

                if( params.has("selectedIcon") && params.opt("selectedIcon") instanceof String ){
                    option.put("selectedIcon", params.optString("selectedIcon") );
                }

                if( params.has("jutting") && params.opt("jutting") instanceof Boolean ) {
                    option.put("jutting", params.optBoolean("jutting") );
                }

                // The key alone triggers output: a non-numeric or null value, for example "abc",
                // is replaced by the default 0.375. The float literal widens to exactly 0.375 as a
                // double.
                if( params.has("juttedPercent") ) {
                    double juttedPercent = 0.375f;
                    if( params.opt("juttedPercent") instanceof Number ){
                        juttedPercent = params.optDouble("juttedPercent");
                    }
                    option.put("juttedPercent", juttedPercent );
                }
            }else{
                // 未传入参数
                if( mPluginCallback != null ){
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:unknow");
                }
                return;
            }

            // add bundleurl parameter.
            if( mPluginCallback != null && mPluginCallback.getBundleUrl() != null ){
                option.put("bundleurl", mPluginCallback.getBundleUrl() );
            }

            // 调用Manager接口, 完成tabBar的创建操作.
            HLAppTabBarManager.getInstance().insertItem(option, new HLAppTabBarManager.IAppTabBarCall(){

                @Override
                public void success() {
                    if( mPluginCallback != null ){
                        mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
                    }
                }

                @Override
                public void fail(String info) {
                    if( mPluginCallback != null ){
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + info);
                    }
                }

            });
        }catch (Exception e){
            if( mPluginCallback != null ) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
        }
    }

    /**
     * If index is missing, null or not a Number (for example "1"), clearTabArray is called and
     * success is reported at once without a manager callback. Only a numeric index goes through
     * the manager's removeItem path.
     */
    public void removeItem(JSONObject params){
        if( params.has("index") && !params.isNull("index") ){
            if(!(params.opt("index") instanceof Number)) {
                HLAppTabBarManager.getInstance().clearTabArray();
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
                }
                return;
            }
            // The value is truncated by optInt and is not range-checked here, so range handling is
            // left entirely to the manager's removeItem.
            int index = params.optInt("index");
            HLAppTabBarManager.getInstance().removeItem(index, new HLAppTabBarManager.IAppTabBarCall() {
                @Override
                public void success() {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
                    }
                }

                @Override
                public void fail(String info) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + info);
                    }
                }
            });
        }else{
            HLAppTabBarManager.getInstance().clearTabArray();
            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
            }
        }
    }

    /**
     * Both flags default to false and are changed only by real JSON booleans, so a string such as
     * "true" leaves the flag false. A null params object is the only input that is rejected.
     */
    public void update(JSONObject params){

        if( params == null ){
            // 未传入参数
            if( mPluginCallback != null ){
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:unknow");
            }
            return;
        }

        boolean isImmediate = false;
        boolean isDispose = false;
        if( params.has("immediate") && params.opt("immediate") instanceof Boolean ) {
            isImmediate = params.optBoolean("immediate");
        }
        
        if( params.has("disposable") && params.opt("disposable") instanceof Boolean ) {
            isDispose = params.optBoolean("disposable");
        }

        // 调用Manager接口完成update操作.
        HLAppTabBarManager.getInstance().update(isImmediate, isDispose, new HLAppTabBarManager.IAppTabBarCall(){

            @Override
            public void success() {
                if( mPluginCallback != null ){
                    mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
                }
            }

            @Override
            public void fail(String info) {
                if( mPluginCallback != null ){
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + info);
                }
            }

        });
    }

    /**
     * params is never read, so any value, including null, leads to the same revert call.
     */
    public void revertItems(JSONObject params){
        // 调用Manager接口完成revert操作
        HLAppTabBarManager.getInstance().revert(new HLAppTabBarManager.IAppTabBarCall(){

            @Override
            public void success() {
                if( mPluginCallback != null ){
                    mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
                }
            }

            @Override
            public void fail(String info) {
                if( mPluginCallback != null ){
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + info);
                }
            }

        });
    }
}
