/*
 * Converts design-unit sizes to pixels, scaling width and height separately and font sizes by the
 * smaller of the two factors.
 */
package com.bradanix.xdsdk.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Sizes given in units of a 1080p design (1920 x 1080, turned as the screen is), scaled to this screen.
 */
public class TxwyLayout {

    public static class L1080P {

        private static float scaleW() {
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            // Uses the whole display's metrics; for example, landscape 2560x1440 gives 2560/1920 ≈
            // 1.33, so w(300) = 400, while portrait divides the width by 1080 instead.
            return dm.widthPixels / (dm.widthPixels > dm.heightPixels ? 1920f : 1080f);
        }

        private static float scaleH() {
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            return dm.heightPixels / (dm.widthPixels > dm.heightPixels ? 1080f : 1920f);
        }

        public static int w(int width) {
            return Math.round(width * scaleW());
        }

        public static int h(int height) {
            return Math.round(height * scaleH());
        }

        public static float getFontSize(int size) {
            return size * Math.min(scaleW(), scaleH());
        }
    }
}
