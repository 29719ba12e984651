/*
 * Stand-in for Apache Weex's InitConfig: holds the adapters handed to WXSDKEngine.initialize
 * (only the image adapter and the drawable loader, the two this project sets).
 */
package org.apache.weex;

import org.apache.weex.adapter.IDrawableLoader;
import org.apache.weex.adapter.IWXImgLoaderAdapter;

public class InitConfig {

    private IWXImgLoaderAdapter imgAdapter;
    private IDrawableLoader drawableLoader;

    private InitConfig() {
    }

    public static class Builder {
        private IWXImgLoaderAdapter imgAdapter;
        private IDrawableLoader drawableLoader;

        public Builder setImgAdapter(IWXImgLoaderAdapter imgAdapter) {
            this.imgAdapter = imgAdapter;
            return this;
        }

        public Builder setDrawableLoader(IDrawableLoader drawableLoader) {
            this.drawableLoader = drawableLoader;
            return this;
        }

        public InitConfig build() {
            InitConfig config = new InitConfig();
            config.imgAdapter = imgAdapter;
            config.drawableLoader = drawableLoader;
            return config;
        }
    }
}
