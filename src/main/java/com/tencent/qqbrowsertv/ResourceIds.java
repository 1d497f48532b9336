/*
 * Attribute tables for two styleables. Each array lists attribute ids, and the matching constants
 * are positions within it; for example, SwitchTextView_textOff = 1 matches arr[1] =
 * R.attr.textOff, so the static block and the constants must change together.
 */
package com.tencent.qqbrowsertv;

public final class ResourceIds {

    public static final class Styleable {

        public static final int[] SwitchTextView;

        public static final int SwitchTextView_textOff = 1;

        public static final int SwitchTextView_textOn = 0;

        public static final int[] ViewPager;

        public static final int ViewPager_defaultPage = 1;

        public static final int ViewPager_extent = 0;

        static {
            int[] arr = new int[2];
            arr[0] = R.attr.textOn;
            arr[1] = R.attr.textOff;
            SwitchTextView = arr;

            arr = new int[2];
            arr[0] = R.attr.extent;
            arr[1] = R.attr.defaultPage;
            ViewPager = arr;
        }
    }
}
