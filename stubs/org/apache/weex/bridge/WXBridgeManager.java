/*
 * Stand-in for Apache Weex's WXBridgeManager: the JS framework is not run; it keeps the init parameters the
 * framework is (re)started with, which stay null until the SDK is initialised.
 */
package org.apache.weex.bridge;

public class WXBridgeManager {

    private static volatile WXBridgeManager sInstance;

    private WXParams mInitParams;

    private WXBridgeManager() {
    }

    public static WXBridgeManager getInstance() {
        if (sInstance == null) {
            synchronized (WXBridgeManager.class) {
                if (sInstance == null) {
                    sInstance = new WXBridgeManager();
                }
            }
        }
        return sInstance;
    }

    /** (Re)starts the JS framework: records the parameters it is started with. */
    public void initScriptsFramework() {
        mInitParams = new WXParams();
    }

    public WXParams getInitParams() {
        return mInitParams;
    }
}
