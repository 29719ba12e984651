package com.wellebex.gmubase.manager;

import com.wellebex.gmubase.Interface.IHsImgLoaderAdapter;
import com.wellebex.gmubase.utils.LogUtils;

/**
 * 图片加载适配器管理：交出集成的图片加载实现（glide 模块的 com.wellebex.glide.hsadapter.ImageAdapter）
 */
public class ImageAdapterManager {
    private static final String TAG = "ImageAdapterManager";
    private static final String GLIDE_ADAPTER_CLASS = "com.wellebex.glide.hsadapter.ImageAdapter";

    private static volatile ImageAdapterManager sInstance;

    private IHsImgLoaderAdapter mImgLoaderAdapter;

    private ImageAdapterManager() {
    }

    public static ImageAdapterManager getInstance() {
        if (sInstance == null) {
            synchronized (ImageAdapterManager.class) {
                if (sInstance == null) {
                    sInstance = new ImageAdapterManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 取图片加载适配器，首次调用时按类名创建集成的实现；未集成时返回 null
     */
    public synchronized IHsImgLoaderAdapter getIHsImgLoaderAdapter() {
        if (mImgLoaderAdapter == null) {
            try {
                Object adapter = Class.forName(GLIDE_ADAPTER_CLASS).newInstance();
                if (adapter instanceof IHsImgLoaderAdapter) {
                    mImgLoaderAdapter = (IHsImgLoaderAdapter) adapter;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "image loader adapter not found: " + e.getMessage());
            }
        }
        return mImgLoaderAdapter;
    }
}
