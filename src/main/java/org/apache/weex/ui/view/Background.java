/*
 * Mutable holder for one view's background settings, read by DrawUtil when a Gmu view draws:
 * image, repeat mode, size spec and corner radii. The setters store values as given and do no
 * validation.
 */
package org.apache.weex.ui.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * 处理背景需要用到的class
 */

public class Background {
        private Drawable drawable;//边框
        /**
         * Corner radii as eight x/y values, two per corner, in the layout Path.addRoundRect
         * expects. Any positive value makes DrawUtil clip to rounded corners.
         */
        private float[] bordarRadius;//边框圆角
        /**
         * Two space-separated percentages, width then height, such as "50% 50%", taken relative to
         * the view's measured size.
         */
        private String bgSize;//大小 宽 高
        private Bitmap image;//背景图片
        /**
         * Compared exactly with the constants below. DrawUtil.drawBackground treats null or empty
         * as REPEAT.
         */
        private String repeatString;//背景填充方式 默认重复

        public static final String NO_REPEAT = "no-repeat";
        public static final String REPEAT_X = "repeat-x";
        public static final String REPEAT_Y = "repeat-y";

        public static final String REPEAT = "repeat";

        public String getBgSize() {
            return bgSize;
        }

        public void setBgSize(String bgSize) {
            this.bgSize = bgSize;
        }


        public Bitmap getImage() {
            return image;
        }

        public void setImage(Bitmap image) {
            this.image = image;
        }

        public String getRepeatString() {
            return repeatString;
        }

        public void setRepeatString(String repeatString) {
            this.repeatString = repeatString;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        public float[] getBordarRadius() {
            return bordarRadius;
        }

        public void setBordarRadius(float[] bordarRadius) {
            this.bordarRadius = bordarRadius;
        }


}
