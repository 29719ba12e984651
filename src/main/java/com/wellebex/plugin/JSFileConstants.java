/*
 * Holds two JavaScript sources as Java strings for injection into a page. The bridge script
 * defines window.LightJSBridge and fires a deviceready event. The console script waits for that
 * event and reroutes console output through the bridge. The bridge dispatches deviceready
 * synchronously the moment it runs, so the console script must be injected first or its listener
 * never fires. Both scripts reach native code only through objects they expect on window: hsbridge
 * for calls, and callnativemethod for pull-down refresh and reload.
 */
package com.wellebex.plugin;

public class JSFileConstants {

    /**
     * Replaces the whole console object after deviceready, so every call, console.log included,
     * goes to native as a 'console.log' bridge action with params {level, log]. console.log
     * reports at INFO and loginfo at LOGINFO. The bridge callback is empty, so nothing comes back
     * to the page.
     */
    public static String Console = "document.addEventListener('deviceready', function () {\n" +
            "console = new Object();\n" +
            "console.nativeLog = function(level,log) {\n" +
            "    var params = {'level':level,'log':log};\n" +
            "    LightJSBridge.call('console.log',params,function(data){\n" +
            "    });\n" +
            "};\n" +
            "console.debugLog = function(log) {\n" +
            "    console.nativeLog('DEBUG',log)\n" +
            "};\n" +
            "console.infoLog = function(log) {\n" +
            "    console.nativeLog('INFO',log)\n" +
            "};\n" +
            "console.warnLog = function(log) {\n" +
            "    console.nativeLog('WARN',log)\n" +
            "};\n" +
            "console.errorLog = function(log) {\n" +
            "    console.nativeLog('ERROR',log)\n" +
            "};\n" +
            "console.loginfo = function(log) {\n" +
            "    console.nativeLog('LOGINFO',log)\n" +
            "};\n" +
            "console.log = function(log) {\n" +
            "console.nativeLog('INFO',log)\n" +
            "};\n" +
            "console.debug = console.debugLog;\n" +
            "console.info = console.infoLog;\n" +
            "console.warn = console.warnLog;\n" +
            "console.error = console.errorLog;\n" +
            "}, false);\n";

    /**
     * The early return on an existing LightJSBridge stops a second injection from resetting
     * callbacks and uniqueId, which would orphan pending callbacks. call() stores each callback
     * under ids hsbcb_1, hsbcb_2 and so on, and passes the id to hsbridge.exec with the page URL
     * read once at injection. callbackFromNative finds the callback by that id, ignores unknown
     * ids, and deletes it unless keepalive is true. callSync returns the JSON string from
     * hsbridge.execSync, parsed.
     */
    public static final String hsbridgejs_API25 = "(function(){" +
            "var url=window.location.href;" +
            "if(window.LightJSBridge){" +
            "console.log(\"hsbridge,has loaded hsbridge.js!\"+url);" +
            "return" +
            "}else{" +
            "console.log(\"hsbridge,first load hsbridge.js!\"+url)" +
            "}" +
            "window.LightJSBridge={" +
            "call:call," +
            "callSync:callSync," +
            "callbackFromNative:callbackFromNative," +
            "pageShouldBack:pageShouldBack," +
            "setPulldownRefreshBGColor:setPulldownRefreshBGColor," +
            "switchPulldownRefresh:switchPulldownRefresh," +
            "reloadCurrentPage:reloadCurrentPage" +
            "};" +
            "var callbacks={};" +
            "var uniqueId=1;" +
            "function call(action,param,callback){" +
            "var callbackId=\"hsbcb_\"+(uniqueId++);" +
            "callbacks[callbackId]=callback;" +
            "hsbridge.exec(url,action,callbackId,JSON.stringify(param))" +
            "}" +
            "function callSync(action,param){" +
            "var data=hsbridge.execSync(url,action,JSON.stringify(param));" +
            "var result=JSON.parse(data);" +
            "return result" +
            "}" +
            "function callbackFromNative(callbackid,result,keepalive){" +
            "if(callbackid){" +
            "var callback=callbacks[callbackid];" +
            "if(!callback){return}" +
            "callback(result);" +
            "if(!keepalive){" +
            "delete callbacks[callbackid]" +
            "}" +
            "}" +
            "}" +
            "function pageShouldBack(){" +
            "return\"true\"" +
            "}" +
            "function setPulldownRefreshBGColor(color){" +
            "try{" +
            "window.callnativemethod.setPulldownRefreshBGColor(color)" +
            "}catch(e){" +
            "console.log(e)" +
            "}" +
            "}" +
            "function switchPulldownRefresh(on){" +
            "try{" +
            "window.callnativemethod.enablePulldownRefresh(on)" +
            "}catch(e){" +
            "console.log(e)" +
            "}" +
            "}" +
            "function reloadCurrentPage(){" +
            "try{" +
            "window.callnativemethod.reloadCurrentPage()" +
            "}catch(e){" +
            "console.log(e)" +
            "}" +
            "}" +
            "function sendDeviceReadyEvent(){" +
            "var event=document.createEvent(\"Events\");" +
            "event.initEvent(\"deviceready\",false,false);" +
            "document.dispatchEvent(event)" +
            "}" +
            "sendDeviceReadyEvent()" +
            "})();";

}
