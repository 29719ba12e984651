/*
 * Stand-in for Apache Weex's IWXStorageAdapter (as this customised Weex has it: every call is scoped by the page's
 * bundle URL): the backing store of the JS storage module.
 */
package org.apache.weex.appfram.storage;

import java.util.Map;

public interface IWXStorageAdapter {

    void setItem(String key, String value, String bundleurl, OnResultReceivedListener listener);

    void getItem(String key, String bundleurl, OnResultReceivedListener listener);

    void removeItem(String key, String bundleurl, OnResultReceivedListener listener);

    void length(String bundleurl, OnResultReceivedListener listener);

    void getAllKeys(String bundleurl, OnResultReceivedListener listener);

    void setItemPersistent(String key, String value, String bundleurl, OnResultReceivedListener listener);

    void close();

    interface OnResultReceivedListener {
        void onReceived(Map<String, Object> data);
    }
}
