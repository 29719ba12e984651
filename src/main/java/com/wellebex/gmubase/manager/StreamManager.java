package com.wellebex.gmubase.manager;

import com.wellebex.gmubase.network.IStreamHttpAdapter;

/**
 * stream.fetch 的HTTP适配器管理：注册了自定义适配器时由它发请求，否则 stream 使用 GMUDefaultHttpAdapter
 */
public class StreamManager {

    private static StreamManager mInstance = null;

    private IStreamHttpAdapter mStreamHttpAdapter;

    public static synchronized StreamManager getInstance() {
        if (mInstance == null) {
            mInstance = new StreamManager();
        }
        return mInstance;
    }

    public IStreamHttpAdapter getStreamHttpAdapter() {
        return mStreamHttpAdapter;
    }

    /**
     * 注册 stream.fetch 使用的自定义HTTP适配器，传 null 恢复默认
     */
    public void setStreamHttpAdapter(IStreamHttpAdapter streamHttpAdapter) {
        mStreamHttpAdapter = streamHttpAdapter;
    }
}
