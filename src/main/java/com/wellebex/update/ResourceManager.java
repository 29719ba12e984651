/*
 * Holds one process-wide resource-loading handler. setRecoverHandler stores it under
 * RESOURCE_LOAD, and getRecoverHandler returns it, or null if none has been set.
 */
package com.wellebex.update;

import com.wellebex.gmubase.Interface.IResourceHandler;

import java.util.HashMap;

public class ResourceManager {

    /**
     * 资源加载key
     **/
    public final static String RESOURCE_LOAD = "resourceLoad";

    private HashMap<String, Object> mInterfaces = new HashMap<String, Object>();

    /**
     * The holder class is initialized on the first getInstance call, and class initialization
     * creates exactly one instance.
     */
    private static class SingletonHolder {
        private static final ResourceManager INSTANCE = new ResourceManager();
    }

    private ResourceManager() {

    }
    public static ResourceManager getInstance(){
        return SingletonHolder.INSTANCE;
    }

    /**
     * 获取资源加载接口
     *
     * @return
     */
    public IResourceHandler getRecoverHandler() {

        // The map stores Object, so the value is cast; a handler set as null also comes back as
        // null.
        if (mInterfaces != null && mInterfaces.containsKey(ResourceManager.RESOURCE_LOAD)) {
            return (IResourceHandler) mInterfaces.get(ResourceManager.RESOURCE_LOAD);
        }
        return null;

    }

    /**
     * 设置资源加载回调
     *
     * @param handler
     */
    public void setRecoverHandler(IResourceHandler handler) {

        // Replaces any earlier handler; HashMap accepts a null value here.
        mInterfaces.put(ResourceManager.RESOURCE_LOAD,handler);
    }

}
