/*
 * Holds the display settings for an image transfer view: background color, animation duration,
 * drag-to-close and gesture switches, and maximum and minimum scale. Builder gathers these values
 * with its own defaults, and create() copies them into a new config through the config's setters.
 * The config's setters stay public, so values can still change after it is built.
 */
package com.wellebex.imageacquisition.mutilimagechoose.view.transfer;

import android.graphics.Color;

public final class TransferConfig {
    //背景颜色
    private int backgroundColor;
    //缩放时间
    private long duration;
    //是否开启拖拽关闭
    private boolean enableDragClose;
    //是否开启手势缩放
    private boolean enableGesture;
    //最大放大倍数
    private float maxScale;
    //最小缩放倍数
    private float minScale;

    /**
     * A stored 0 counts as unset and is reported as Color.BLACK. Because 0 is also a fully
     * transparent color, setBackgroundColor(0) followed by this getter returns black (0xFF000000).
     */
    public int getBackgroundColor() {
        return backgroundColor == 0 ? Color.BLACK : backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isEnableDragClose() {
        return enableDragClose;
    }

    public void enableDragClose(boolean enableDragClose) {
        this.enableDragClose = enableDragClose;
    }

    /**
     * Use this rather than the constructor to get the Builder defaults. A config made directly
     * starts with duration 0 and drag close off.
     */
    public static Builder build(){
        return new Builder();
    }

    public boolean isEnableGesture() {
        return enableGesture;
    }

    public void enableGesture(boolean enableGesture) {
        this.enableGesture = enableGesture;
    }

    /**
     * Both scale values are stored as given, with no range or ordering check here, and stay 0
     * unless set.
     */
    public float getMaxScale() {
        return maxScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public float getMinScale() {
        return minScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }


    /**
     * Defaults are duration 300, drag close on, gestures off, and color and scales 0, which gives
     * a black background.
     */
    public static class Builder{
        private int backgroundColor;
        private long duration=300;
        private float maxScale;
        private float minScale;
        private boolean enableDragClose=true;
        private boolean enableGesture;

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setMaxScale(float maxScale) {
            this.maxScale = maxScale;
            return this;
        }

        public Builder setMinScale(float minScale) {
            this.minScale = minScale;
            return this;
        }

        public Builder enableDragClose(boolean enableDragClose) {
            this.enableDragClose = enableDragClose;
            return this;
        }

        public Builder enableGesture(boolean enableGesture) {
            this.enableGesture = enableGesture;
            return this;
        }
        
        /**
         * Copies all six fields into a fresh instance, so one builder can create several
         * independent configs.
         */
        public  TransferConfig create(){
            TransferConfig transferConfig=new TransferConfig();
            transferConfig.setBackgroundColor(backgroundColor);
            transferConfig.enableDragClose(enableDragClose);
            transferConfig.enableGesture(enableGesture);
            transferConfig.setMinScale(minScale);
            transferConfig.setDuration(duration);
            transferConfig.setMaxScale(maxScale);
            return transferConfig;
        }
    }
}
